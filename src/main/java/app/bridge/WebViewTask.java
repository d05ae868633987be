/*
 * Each action either calls a purchase or unlock result hook on the page, flushes the native save
 * store, or pauses the WebView. Actions 0 and 4 block in flushAndWait, so they belong on a
 * background executor. The page calls need the WebView set and throw when it is missing. Action 0
 * chains into action 7 on the UI thread, so the pause happens only after the flush completes.
 */
package app.bridge;

import android.webkit.WebView;

import checks.NullChecks;

import com.my.musiclifesim.MainActivity;

// Runs one of several UI or save-store steps for the activity, chosen by action.
public final class WebViewTask implements Runnable {
    public final MainActivity activity;

    public WebViewTask(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    public final int action;

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                NativeStore db = this.activity.saveStore;
                if (db != null) {
                    // flushAndWait blocks until pending saves are written, and is skipped when no
                    // save store exists.
                    NativeStore.flushAndWait(db);
                }
                final MainActivity activity = this.activity;
                // WebView methods must run on the UI thread, so the pause step is posted there
                // rather than run here.
                activity.runOnUiThread(new WebViewTask(activity, 7));
                return;
            case 1:
                WebView webView = this.activity.webView;
                if (webView == null) {
                    NullChecks.throwUninitialized("myWebView");
                    throw null;
                }
                // This call has no existence guard, so the page must define
                // restorePurchaseSuccess, unlike the mogul calls.
                webView.evaluateJavascript("window.restorePurchaseSuccess();", null);
                return;
            case 2:
                WebView webView2 = this.activity.webView;
                if (webView2 == null) {
                    NullChecks.throwUninitialized("myWebView");
                    throw null;
                }
                webView2.evaluateJavascript("window.unlockMogulSuccess && window.unlockMogulSuccess();", null);
                return;
            case 3:
                WebView webView3 = this.activity.webView;
                if (webView3 == null) {
                    NullChecks.throwUninitialized("myWebView");
                    throw null;
                }
                webView3.evaluateJavascript("window.restorePurchaseFailed();", null);
                return;
            case 4:
                // This action only flushes, with no follow-up. onRenderProcessGone queues it
                // before it destroys the old WebView.
                NativeStore dbToRecover = this.activity.saveStore;
                if (dbToRecover != null) {
                    NativeStore.flushAndWait(dbToRecover);
                }
                return;
            case 5:
                WebView webView4 = this.activity.webView;
                if (webView4 == null) {
                    NullChecks.throwUninitialized("myWebView");
                    throw null;
                }
                webView4.evaluateJavascript("window.unlockMogulSuccess && window.unlockMogulSuccess();", null);
                return;
            case 6:
                WebView webView5 = this.activity.webView;
                if (webView5 == null) {
                    NullChecks.throwUninitialized("myWebView");
                    throw null;
                }
                webView5.evaluateJavascript("window.unlockPremiumSuccess();", null);
                return;
            case 7:
                // paused is read again on the UI thread because it may have changed while the
                // flush was running.
                if (this.activity.paused) {
                    WebView webView6 = this.activity.webView;
                    if (webView6 != null) {
                        webView6.onPause();
                        return;
                    }
                    return;
                }
                return;
            case 8:
                WebView webView7 = this.activity.webView;
                if (webView7 == null) {
                    NullChecks.throwUninitialized("myWebView");
                    throw null;
                }
                // Action 8 sends the same premium unlock as action 6.
                webView7.evaluateJavascript("window.unlockPremiumSuccess();", null);
                return;
            default:
                WebView webView8 = this.activity.webView;
                if (webView8 == null) {
                    NullChecks.throwUninitialized("myWebView");
                    throw null;
                }
                // Any action value not listed above, such as 9, sends the guarded mogul unlock,
                // like actions 2 and 5.
                webView8.evaluateJavascript("window.unlockMogulSuccess && window.unlockMogulSuccess();", null);
                return;
        }
    }
}
