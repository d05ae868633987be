// Stand-in for AndroidX Activity's ComponentActivity: activity-result launchers and the back
// press dispatcher, on the framework Activity (AndroidX's AAR can't be built here).
package activity;

import android.app.Activity;
import android.content.Intent;

import contracts.ResultContract;

import dispatch.Dispatcher;

import java.util.ArrayList;
import java.util.List;

import launcher.ResultCallback;
import launcher.ResultLauncher;

public class ComponentActivity extends Activity {
    private final List<ResultLauncher> launchers = new ArrayList<>();
    private final Dispatcher dispatcher = new Dispatcher(() -> super.onBackPressed());

    // Registers a launcher; its request code is its place in the list.
    public final ResultLauncher registerLauncher(ResultCallback callback, ResultContract contract) {
        ResultLauncher launcher = new ResultLauncher(this, launchers.size(), contract, callback);
        launchers.add(launcher);
        return launcher;
    }

    public final Dispatcher getOnBackPressedDispatcher() {
        return dispatcher;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode >= 0 && requestCode < launchers.size()) {
            ResultLauncher launcher = launchers.get(requestCode);
            launcher.callback.onFileChooserResult(launcher.contract.parseResult(resultCode, data));
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        dispatcher.onBackPressed();
    }
}
