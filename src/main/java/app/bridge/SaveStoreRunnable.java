/*
 * Performs one NativeStore write on whatever thread runs it, then hands the boolean result to
 * SaveResolveTask on the UI thread so the caller's request, matched by requestId, can be settled.
 */
package app.bridge;

import com.my.musiclifesim.MainActivity;

import checks.NullChecks;

/**
 * Writes to NativeStore, then posts the boolean outcome to the UI thread with requestId passed on
 * unchanged. Kind 0 merges and other kinds save; SaveResolveTask receives kind 0 or 1 to
 * match.
 */
public final class SaveStoreRunnable implements Runnable {
    public final int kind;
    public final String key;
    public final String value;
    public final String requestId;
    public final MainActivity activity;

    public SaveStoreRunnable(MainActivity activity, String key, String value, String requestId, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.key = key;
        this.value = value;
        this.requestId = requestId;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0: {
                MainActivity mainActivity = this.activity;
                NativeStore nativeStore = mainActivity.saveStore;
                if (nativeStore != null) {
                    boolean merged = nativeStore.merge(this.key, this.value);
                    // The task is queued only after merge returns, so its flag reflects the
                    // finished write.
                    mainActivity.runOnUiThread(new SaveResolveTask(mainActivity, this.requestId, merged, 0));
                    break;
                } else {
                    NullChecks.throwUninitialized("nativeSaveStore");
                    throw null;
                }
            }
            default: {
                MainActivity mainActivity = this.activity;
                NativeStore nativeStore = mainActivity.saveStore;
                if (nativeStore != null) {
                    boolean saved = nativeStore.save(this.key, this.value);
                    // Any kind other than 0, including 2 or more, reports back as kind 1.
                    mainActivity.runOnUiThread(new SaveResolveTask(mainActivity, this.requestId, saved, 1));
                    break;
                } else {
                    NullChecks.throwUninitialized("nativeSaveStore");
                    throw null;
                }
            }
        }
    }
}
