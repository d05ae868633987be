// Stand-in for a type of Play Billing's telemetry.
package f1;

public interface TaskExecutor {
}
