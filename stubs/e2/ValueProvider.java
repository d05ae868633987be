// Stand-in for a type of Play Billing's telemetry.
package e2;

public interface ValueProvider {
    Object get();
}
