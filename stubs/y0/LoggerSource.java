// Stand-in for a type of Play Billing's telemetry.
package y0;

public interface LoggerSource {
}
