// Stand-in for a type of Play Billing's telemetry.
package a1;

public interface DependencyFactory {
    Object get();
}
