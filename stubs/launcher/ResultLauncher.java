// Stand-in for AndroidX's ActivityResultLauncher.
package launcher;

import android.app.Activity;
import android.os.Bundle;

import contracts.ResultContract;

public final class ResultLauncher {
    public final Activity activity;
    public final int requestCode;
    public final ResultContract contract;
    public final ResultCallback callback;

    public ResultLauncher(Activity activity, int requestCode, ResultContract contract, ResultCallback callback) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.contract = contract;
        this.callback = callback;
    }

    // Throws as startActivityForResult does, for example when no activity takes the intent.
    public void launch(Object input, Bundle options) {
        activity.startActivityForResult(contract.createIntent(input), requestCode, options);
    }
}
