// Stand-in for a type of Play Billing's telemetry.
package a0;

public interface ConfigHolder {
    Object get();
}
