/*
 * Watches the game WebView's page loads, errors and renderer loss. When a renderer is gone, the
 * current WebView is swapped for a new one loaded in recovery mode, and recoverActiveCareer is
 * set. The next finished load in that view hands the last safe view to the page. Every finished
 * page load also refreshes in-app purchases and the mogul price through the activity's billing
 * state.
 */
package app.bridge;

import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import billing.BillingConnection;
import billing.BillingQuery;

import checks.NullChecks;

import com.google.android.gms.internal.play_billing.x0_2;
import com.my.musiclifesim.MainActivity;
import com.my.musiclifesim.R;

import java.util.Collections;

import org.json.JSONObject;

import t0.BillingResult;

public final class RecoveringWebViewClient extends WebViewClient {
    public final MainActivity activity;

    public RecoveringWebViewClient(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        MainActivity activity = this.activity;
        // The flag is set by onRenderProcessGone, so this block runs only on the first load after
        // a rebuild.
        if (activity.recoverActiveCareer) {
            WebView webView = activity.webView;
            if (webView == null) {
                NullChecks.throwUninitialized("myWebView");
                throw null;
            }
            // The flag is cleared only when the current WebView finishes, so a load from a stale
            // view does not use it up.
            if (view == webView) {
                activity.recoverActiveCareer = false;
                String string = ((SharedPreferences) activity.safePrefs.getValue()).getString("last_safe_view", "dashboard");
                if (string == null) {
                    string = "dashboard";
                }
                // quote makes the stored view a JavaScript string literal, so quotes inside it
                // cannot break the script.
                String quotedView = JSONObject.quote(string);
                if (view != null) {
                    // The sessionStorage write sits in try/catch, so a storage error cannot stop
                    // the marker and the restore hook, which runs only if the page defines it.
                    view.evaluateJavascript("try{sessionStorage.setItem('mls-recovery-view'," + quotedView + ");}catch(e){};window.__mlsNativeRecovered=true;" + "window.mlsRestoreRecoveredSession&&window.mlsRestoreRecoveredSession();", null);
                }
            }
        }
        BillingConnection billingClient = activity.billingClient;
        if (billingClient != null) {
            MainActivityCallback purchaseConsumer = new MainActivityCallback(activity, 6);
            // When submit returns null, the query is reported as unavailable and the consumer runs
            // with an empty purchase list, so it still gets a result.
            if (BillingConnection.submit(new BillingQuery(billingClient, purchaseConsumer, "inapp"), 30000L, new x0_2(billingClient, 5, purchaseConsumer), billingClient.callbackHandler(), billingClient.executorService()) == null) {
                BillingResult billingResult = billingClient.unavailableResult();
                billingClient.logResult(25, 9, billingResult);
                purchaseConsumer.refreshAfterConsume(billingResult, Collections.emptyList());
            }
        }
        // This runs after every finished page, whether or not billing is connected.
        activity.queryMogulPrice();
    }

    @Override
    public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        super.onReceivedError(webView, webResourceRequest, webResourceError);
        Uri url = webResourceRequest != null ? webResourceRequest.getUrl() : null;
        CharSequence description = webResourceError != null ? webResourceError.getDescription() : null;
        // The request and error are checked for null before the message is built, so logging alone
        // cannot throw here.
        Log.e("WebViewError", "Error loading " + url + ": " + description);
    }

    // Replaces a WebView whose renderer is gone with a fresh one and reloads the game in recovery mode.
    @Override
    public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        MainActivity activity = this.activity;
        WebView webView = activity.webView;
        if (webView == null) {
            NullChecks.throwUninitialized("myWebView");
            throw null;
        }
        // A gone renderer in any other WebView is ignored, but true still reports it handled.
        if (view != webView) {
            return true;
        }
        boolean crashed = detail != null && detail.didCrash();
        Log.w("MainActivity", crashed ? "WebView renderer crashed; rebuilding" : "WebView renderer reclaimed by Android; rebuilding");
        // An activity that is closing gets no replacement view.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return true;
        }
        WebView wv = activity.webView;
        if (wv == null) {
            return true;
        }
        ViewGroup parentView = wv.getParent() instanceof ViewGroup g ? g : null;
        // Without a parent ViewGroup the new view would have nowhere to go, so nothing is rebuilt.
        if (parentView == null) {
            return true;
        }
        // Index and layout params are read before removal, so the replacement takes the same slot
        // and size.
        int index = parentView.indexOfChild(wv);
        ViewGroup.LayoutParams params = wv.getLayoutParams();
        // The recovery flag is raised before the new page loads, so onPageFinished can restore the
        // session.
        activity.pendingFlushToken = null;
        activity.recoverActiveCareer = true;
        try {
            // Action 4 flushes the save store on saveExecutor. A rejected task is ignored, so the
            // rebuild still goes ahead.
            activity.saveExecutor.execute(new WebViewTask(activity, 4));
        } catch (Throwable ignored) {
        }
        parentView.removeView(wv);
        try {
            wv.stopLoading();
            wv.destroy();
        } catch (Throwable ignored) {
        }
        // The new view keeps the layout id and is stored on the activity before configureWebView
        // runs and before it is attached.
        WebView rebuilt = new WebView(activity);
        rebuilt.setId(R.id.gameWebView);
        activity.webView = rebuilt;
        activity.configureWebView(rebuilt);
        parentView.addView(rebuilt, index, params);
        // The fragment tells the page that this load is a native recovery.
        rebuilt.loadUrl("file:///android_asset/assets/index.html#mls-native-recovery");
        return true;
    }
}
