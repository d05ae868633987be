/*
 * Deletes the recovery file for one key through NativeStore when called. It returns
 * EmptyMarker.INSTANCE as its no-value result, so the deletion fits code that expects a
 * ValueSupplier.
 */
package app.bridge;

import functions.ValueSupplier;

import results.EmptyMarker;

public final class StoreKeyTask implements ValueSupplier {
    public final String key;
    public final NativeStore store;

    public StoreKeyTask(NativeStore recordStore, String key) {
        this.store = recordStore;
        this.key = key;
    }

    @Override
    public final Object call() {
        this.store.deleteRecoveryFile(this.key);
        return EmptyMarker.INSTANCE;
    }
}
