/*
 * Hands the outcome of a save back to the page by calling window.__mlsAndroidSaveResolve with the
 * payload and a success flag. Every action value runs the same script, and nothing happens when
 * the activity has no WebView yet.
 */
package app.bridge;

import android.webkit.WebView;

import checks.NullChecks;

import com.my.musiclifesim.MainActivity;

import org.json.JSONObject;

public final class SaveResolveTask implements Runnable {
    public final MainActivity activity;
    public final String payload;
    public final boolean success;

    public SaveResolveTask(MainActivity mainActivity, String payload, boolean success, int action) {
        // The action is stored, but both branches of run make the same call, so its value does not
        // change the result.
        this.action = action;
        this.activity = mainActivity;
        this.payload = payload;
        this.success = success;
    }

    public final int action;

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                // A missing WebView makes the task a silent no-op rather than an error.
                if (this.activity.webView != null) {
                    // quote yields a JavaScript string literal, for example a"b becomes "a\"b"
                    // with the surrounding quotes.
                    String quoted = JSONObject.quote(this.payload);
                    WebView webView = this.activity.webView;
                    if (webView == null) {
                        NullChecks.throwUninitialized("myWebView");
                        throw null;
                    }
                    // A payload ok with success true produces
                    // window.__mlsAndroidSaveResolve("ok",true). The && guard avoids a script
                    // error when the page has not defined the function.
                    webView.evaluateJavascript("window.__mlsAndroidSaveResolve && window.__mlsAndroidSaveResolve(" + quoted + "," + (this.success ? "true" : "false") + ");", null);
                    return;
                }
                return;
            default:
                if (this.activity.webView != null) {
                    // As in case 0, the payload is quoted and the boolean becomes a literal true
                    // or false.
                    String quoted2 = JSONObject.quote(this.payload);
                    WebView webView2 = this.activity.webView;
                    if (webView2 == null) {
                        NullChecks.throwUninitialized("myWebView");
                        throw null;
                    }
                    webView2.evaluateJavascript("window.__mlsAndroidSaveResolve && window.__mlsAndroidSaveResolve(" + quoted2 + "," + (this.success ? "true" : "false") + ");", null);
                    return;
                }
                return;
        }
    }
}
