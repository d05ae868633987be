/*
 * A no-argument callback returning an Object; LazyValue and DispatchRunnable call it.
 */
package functions;

public interface ValueSupplier {
    Object call();
}
