// Stand-in for a type of Play Billing's telemetry.
package z0;

public interface SettingsRepository {
}
