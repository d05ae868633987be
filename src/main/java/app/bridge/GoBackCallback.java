/*
 * Takes the page's answer to the native back script and, unless the page reports that it handled
 * back itself, moves the WebView back one history entry when it has one.
 */
package app.bridge;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import checks.NullChecks;

import com.my.musiclifesim.MainActivity;

public final class GoBackCallback implements ValueCallback<String> {
    public final MainActivity activity;

    public GoBackCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onReceiveValue(String result) {
        // evaluateJavascript hands over the result as JSON text, so only a script result of
        // boolean true arrives as "true". A missing handler yields "null" and still leads to
        // navigation.
        if (NullChecks.areEqual(result, "true")) {
            return;
        }
        MainActivity activity = this.activity;
        WebView webView = activity.webView;
        if (webView == null) {
            NullChecks.throwUninitialized("myWebView");
            throw null;
        }
        if (webView.canGoBack()) {
            WebView webView2 = activity.webView;
            if (webView2 != null) {
                webView2.goBack();
            } else {
                NullChecks.throwUninitialized("myWebView");
                throw null;
            }
        }
    }
}
