/*
 * Adapts a store flush to ValueSupplier, so code that runs suppliers can trigger the flush and
 * receive EmptyMarker back.
 */
package dispatch;

import app.bridge.NativeStore;

import functions.ValueSupplier;

import results.EmptyMarker;

// Kind 1 flushes the store's pending recovery writes.
public final class DispatchAction implements ValueSupplier {
    public final NativeStore store;

    public DispatchAction(int kind, NativeStore store) {
        this.store = store;
    }

    @Override
    public final Object call() {
        this.store.flushPending();
        return EmptyMarker.INSTANCE;
    }
}
