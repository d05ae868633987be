/*
 * Carries one deferred action, with kind picking the branch and script holding its text. Kind 0
 * builds a single "inapp" product query and hands the answer to MainActivityCallback kind 5, which
 * starts the purchase; kind 1 is what MainActivityCallback kind 3 posts with an already quoted
 * price. The remaining kinds evaluate script in the WebView, show it as a toast, or give it to
 * MainActivity.completeFlush.
 */
package app.bridge;

import android.webkit.WebView;
import android.widget.Toast;

import com.my.musiclifesim.MainActivity;

import java.util.Collections;
import java.util.List;

import checks.NullChecks;

import a0.DebugLog;

import t0.BillingClient;
import t0.QueryProductDetailsParams;

/**
 * Kind 0 queries a product whose id is in script, 1 pushes a price to the page, 2 shows a toast, 3
 * and 4 run script as JS, and 5 and others pass script to completeFlush.
 */
public final class ScriptRunnable implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final String script;

    public ScriptRunnable(MainActivity activity, String script, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.script = script;
    }

    /**
     * Shorthand for kind 0, with the product id stored in script.
     */
    public ScriptRunnable(String productId, MainActivity activity) {
        this.kind = 0;
        this.script = productId;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0: {
                com.google.android.gms.internal.play_billing.n_2 productBuilder = new com.google.android.gms.internal.play_billing.n_2(14, false);
                productBuilder.c = this.script;
                productBuilder.d = "inapp";
                List productList = Collections.singletonList(productBuilder.d());
                QueryProductDetailsParams queryProductDetailsParams = new QueryProductDetailsParams();
                queryProductDetailsParams.setProductList(productList);
                List list = queryProductDetailsParams.a;
                // If the built params hold no list, only an error is logged and billingClient is
                // never consulted.
                if (list != null) {
                    QueryProductDetailsParams builtParams = new QueryProductDetailsParams(queryProductDetailsParams);
                    MainActivity mainActivity = this.activity;
                    BillingClient billingClient = mainActivity.billingClient;
                    if (billingClient != null) {
                        // A billingClient not yet assigned ends in an exception instead of a
                        // query.
                        billingClient.queryProductDetailsAsync(builtParams, new MainActivityCallback(mainActivity, 5));
                        break;
                    } else {
                        NullChecks.throwUninitialized("billingClient");
                        throw null;
                    }
                } else {
                    DebugLog.logError("Product list must be set to a non empty list.");
                    break;
                }
            }
            case 1: {
                MainActivity mainActivity = this.activity;
                String str = this.script;
                WebView webView = mainActivity.webView;
                // Kind 1 throws when webView is unset, while kinds 3 and 4 skip the script
                // silently.
                if (webView == null) {
                    NullChecks.throwUninitialized("myWebView");
                    throw null;
                }
                // With str holding "$4.99" in quotes, the page runs window.setMogulStorePrice &&
                // window.setMogulStorePrice("$4.99"); the && guard skips the call when the page
                // has not defined the function.
                webView.evaluateJavascript("window.setMogulStorePrice && window.setMogulStorePrice(" + str + ");", null);
                break;
            }
            case 2: {
                Toast.makeText(this.activity, this.script, Toast.LENGTH_LONG).show();
                break;
            }
            case 3: {
                WebView webView = this.activity.webView;
                if (webView != null) {
                    webView.evaluateJavascript(this.script, null);
                    break;
                }
                break;
            }
            case 4: {
                WebView webView = this.activity.webView;
                if (webView != null) {
                    webView.evaluateJavascript(this.script, null);
                    break;
                }
                break;
            }
            case 5: {
                // completeFlush receives script unchanged; kind 5 and any unlisted kind behave the
                // same.
                this.activity.completeFlush(this.script);
                break;
            }
            default: {
                this.activity.completeFlush(this.script);
                break;
            }
        }
    }
}
