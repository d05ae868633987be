package app.bridge;

import com.my.musiclifesim.MainActivity;

import checks.NullChecks;

/**
 * Writes to NativeStore, then posts the boolean outcome to the UI thread with arg3 passed on
 * unchanged. Kind 0 merges and other kinds save; SaveResolveTask receives kind 0 or 1 to
 * match.
 */
public final class SaveStoreRunnable implements Runnable {
    public final int kind;
    public final String arg;
    public final String arg2;
    public final String arg3;
    public final MainActivity object;

    public SaveStoreRunnable(MainActivity mainActivity, String str, String str2, String str3, int i) {
        this.kind = i;
        this.object = mainActivity;
        this.arg = str;
        this.arg2 = str2;
        this.arg3 = str3;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0: {
                MainActivity mainActivity = this.object;
                NativeStore nativeStore = mainActivity.saveStore;
                // saveStore must be set before this runs, or it throws instead of reporting a
                // failed write.
                if (nativeStore != null) {
                    boolean merge = nativeStore.merge(this.arg, this.arg2);
                    mainActivity.runOnUiThread(new SaveResolveTask(mainActivity, this.arg3, merge, 0));
                    break;
                } else {
                    NullChecks.throwUninitialized("nativeSaveStore");
                    throw null;
                }
            }
            default: {
                MainActivity mainActivity = this.object;
                NativeStore nativeStore = mainActivity.saveStore;
                if (nativeStore != null) {
                    boolean putText = nativeStore.save(this.arg, this.arg2);
                    mainActivity.runOnUiThread(new SaveResolveTask(mainActivity, this.arg3, putText, 1));
                    break;
                } else {
                    NullChecks.throwUninitialized("nativeSaveStore");
                    throw null;
                }
            }
        }
    }
}
