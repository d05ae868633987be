package dispatch;

import app.bridge.NativeStore;

import functions.ValueSupplier;

import java.util.concurrent.CountDownLatch;

/**
 * Runs on the store's executor. Kind 5 runs a supplier, 6 drains the store's pending recovery
 * writes and 7 counts a latch down.
 */
public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public DispatchRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 5:
                ((ValueSupplier) this.target).call();
                return;
            case 6: {
                NativeStore store = (NativeStore) this.target;
                // Cleared first, so a write queued during the flush schedules a drain of its own.
                store.drainScheduled.set(false);
                store.flushPending();
                return;
            }
            default:
                ((CountDownLatch) this.target).countDown();
        }
    }
}
