/*
 * Handles results for MainActivity from the file chooser and from the billing client, with the
 * kind given at construction picking each method's branch. File chooser results become a Uri array
 * handed once to the activity's pending fileChooserCallback. Product detail answers either send
 * the first offer's price to the page (kind 3) or launch a purchase for the first product (other
 * kinds, such as the 5 used by ScriptRunnable). Purchase lists go through postUnlocks, which
 * queues WebViewTask instances on the UI thread.
 */
package app.bridge;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.my.musiclifesim.MainActivity;

import launcher.FileChooserResult;
import launcher.ResultCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import checks.NullChecks;

import org.json.JSONObject;

import a0.DebugLog;

import q.PurchasesResult;

import t0.BillingClient;
import t0.BillingClientStateListener;
import t0.BillingFlowParams;
import t0.BillingResult;
import t0.ProductDetails;
import t0.ProductDetailsParams;
import t0.ProductDetailsResponseListener;
import t0.Purchase;
import t0.PurchasesResponseListener;
import t0.PurchasesUpdatedListener;
import t0.h_2;

public final class MainActivityCallback implements ResultCallback, BillingClientStateListener, ProductDetailsResponseListener,
        PurchasesResponseListener, PurchasesUpdatedListener {
    /**
     * Most callback methods read this to pick a branch; refreshAfterPurchase ignores it.
     */
    public final int kind;
    public final MainActivity activity;

    public MainActivityCallback(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // launcher.ResultCallback
    public void onFileChooserResult(Object input) {
        // Kind 0 takes a FileChooserResult, kind 1 a single Uri and any other kind a List of Uris;
        // each delivers only when a fileChooserCallback is pending.
        switch (this.kind) {
            case 0: {
                FileChooserResult result = (FileChooserResult) input;
                MainActivity mainActivity = this.activity;
                if (mainActivity.fileChooserCallback != null) {
                    // parseResult turns the result code and Intent into the Uri array the WebView
                    // expects, and can yield null for a result with no usable pick.
                    Uri[] parseResult = WebChromeClient.FileChooserParams.parseResult(result.resultCode, result.data);
                    ValueCallback valueCallback = mainActivity.fileChooserCallback;
                    if (valueCallback != null) {
                        valueCallback.onReceiveValue(parseResult);
                    }
                    // Cleared after delivery so the same callback is never handed a second value
                    // by a later result.
                    mainActivity.fileChooserCallback = null;
                    break;
                }
                break;
            }
            case 1: {
                Uri uri = (Uri) input;
                MainActivity mainActivity = this.activity;
                ValueCallback valueCallback = mainActivity.fileChooserCallback;
                if (valueCallback != null) {
                    // A null Uri is passed on as null rather than as an empty array.
                    Uri[] uris = uri != null ? new Uri[]{uri} : null;
                    valueCallback.onReceiveValue(uris);
                    mainActivity.fileChooserCallback = null;
                    break;
                }
                break;
            }
            default: {
                List picked = (List) input;
                MainActivity mainActivity = this.activity;
                ValueCallback valueCallback = mainActivity.fileChooserCallback;
                if (valueCallback != null) {
                    // A list of two Uris becomes a two-element array; a null list is delivered as
                    // null.
                    Uri[] uris = picked != null ? (Uri[]) picked.toArray(new Uri[0]) : null;
                    valueCallback.onReceiveValue(uris);
                    mainActivity.fileChooserCallback = null;
                    break;
                }
                break;
            }
        }
    }

    @Override // t0.ProductDetailsResponseListener
    public void onBillingQueryResult(BillingResult billingResult, PurchasesResult purchasesResult) {
        String price;
        switch (this.kind) {
            // Kind 3 only reads the price: it needs a of 0, a non-empty product list, a non-null
            // offer list and a first offer whose a is non-null; if any of these fails nothing is
            // sent to the page.
            case 3: {
                billingResult.getClass();
                if (billingResult.a == 0) {
                    List list = (List) purchasesResult.productDetailsList;
                    list.getClass();
                    ProductDetails productDetails = list.isEmpty() ? null : (ProductDetails) list.get(0);
                    if (productDetails != null) {
                        ArrayList offers = productDetails.i;
                        if (offers != null) {
                            h_2 offer = (h_2) (offers.isEmpty() ? null : offers.get(0));
                            if (offer != null && (price = offer.a) != null) {
                                MainActivity mainActivity = this.activity;
                                // JSONObject.quote turns a price such as $4.99 into the JS string
                                // literal "$4.99", which ScriptRunnable kind 1 splices into the
                                // setMogulStorePrice call on the UI thread.
                                mainActivity.runOnUiThread(new ScriptRunnable(mainActivity, JSONObject.quote(price), 1));
                                break;
                            }
                        }
                    }
                }
                break;
            }
            // Other kinds, including the kind 5 that ScriptRunnable passes to
            // queryProductDetailsAsync, build a BillingFlowParams for the first returned product
            // and start the purchase.
            default: {
                billingResult.getClass();
                List detailsList = (List) purchasesResult.productDetailsList;
                detailsList.getClass();
                // A non-zero a or an empty list ends here with nothing logged and no flow
                // launched.
                if (billingResult.a == 0 && !detailsList.isEmpty()) {
                    ProductDetails productDetails = (ProductDetails) detailsList.get(0);
                    com.google.android.gms.internal.play_billing.n_2 paramsBuilder = new com.google.android.gms.internal.play_billing.n_2(13, false);
                    paramsBuilder.c = productDetails;
                    // The one-time offer's b is copied only when the offer exists and b is
                    // non-null; otherwise paramsBuilder.d keeps whatever the builder started with.
                    if (productDetails.getOneTimePurchaseOfferDetails() != null) {
                        productDetails.getOneTimePurchaseOfferDetails().getClass();
                        String offerToken = productDetails.getOneTimePurchaseOfferDetails().b;
                        if (offerToken != null) {
                            paramsBuilder.d = offerToken;
                        }
                    }
                    // A null first product skips to a logged warning instead of building params.
                    if ((ProductDetails) paramsBuilder.c != null) {
                        List paramsList = Collections.singletonList(new ProductDetailsParams(paramsBuilder));
                        ArrayList paramsCopy = new ArrayList(paramsList);
                        if (!paramsCopy.isEmpty()) {
                            Iterator it = paramsCopy.iterator();
                            while (it.hasNext()) {
                                // Any null entry aborts the whole method with a logged error
                                // before any flow is built.
                                if (((ProductDetailsParams) it.next()) == null) {
                                    DebugLog.logError("ProductDetailsParams cannot be null.");
                                    return;
                                }
                            }
                            BillingFlowParams billingFlowParams = new BillingFlowParams();
                            // a becomes true only when the first params' optString lookup of
                            // "packageName" yields a non-empty string.
                            billingFlowParams.a = !((ProductDetailsParams) paramsCopy.get(0)).a.b.optString("packageName").isEmpty();
                            boolean hasOldPurchaseInfo = true;
                            // Both lookups are TextUtils.isEmpty(null), which is true, so
                            // hasOldPurchaseInfo ends false and the else branch below is taken.
                            if (TextUtils.isEmpty(null) && TextUtils.isEmpty(null)) {
                                hasOldPurchaseInfo = false;
                            }
                            boolean isEmpty = TextUtils.isEmpty(null);
                            if (hasOldPurchaseInfo && !isEmpty) {
                                DebugLog.logError("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
                                break;
                            } else {
                                billingFlowParams.b = new m1.g(12);
                                billingFlowParams.d = new ArrayList();
                                // List.copyOf rejects null elements, which the loop above has
                                // already ruled out, and leaves the params with an unmodifiable
                                // list.
                                billingFlowParams.c = List.copyOf(paramsCopy);
                                MainActivity mainActivity = this.activity;
                                BillingClient billingClient = mainActivity.billingClient;
                                // A billingClient not yet assigned on MainActivity ends in an
                                // exception rather than a launch.
                                if (billingClient != null) {
                                    billingClient.launchBillingFlow(mainActivity, billingFlowParams);
                                    break;
                                } else {
                                    NullChecks.throwUninitialized("billingClient");
                                    throw null;
                                }
                            }
                        } else {
                            DebugLog.logError("Details of the products must be provided.");
                            break;
                        }
                    } else {
                        DebugLog.logWarning("ProductDetails is required for constructing ProductDetailsParams.");
                        break;
                    }
                }
                break;
            }
        }
    }

    // Kind 11 hears the billing connection: once it answers OK, the mogul price is asked for.
    @Override // t0.BillingClientStateListener
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (this.kind == 11 && billingResult.a == 0) {
            this.activity.queryMogulPrice();
        }
    }

    /**
     * Every kind routes purchase updates through postUnlocks and discards its result, so unlike
     * refreshAfterConsume no failure is reported to the page.
     */
    @Override // t0.PurchasesUpdatedListener
    public void refreshAfterPurchase(BillingResult billingResult, List list) {
        postUnlocks(billingResult, list);
    }

    /**
     * The owned purchases, checked as after a purchase. A restore (kind 4) that finds neither
     * product tells the page it failed.
     */
    @Override // t0.PurchasesResponseListener
    public void refreshAfterConsume(BillingResult billingResult, List list) {
        if (!postUnlocks(billingResult, list) && this.kind == 4) {
            MainActivity mainActivity = this.activity;
            mainActivity.runOnUiThread(new WebViewTask(mainActivity, 3));
        }
    }

    /**
     * Posts only what an OK result's purchases show, in the order 8, 9, 1, 2: 8 when
     * lifetime_premium is owned, 9 and 2 when mogul_pass is, 1 when either is. Returns whether
     * either was found.
     */
    private boolean postUnlocks(BillingResult billingResult, List list) {
        MainActivity mainActivity = this.activity;
        boolean premium = false;
        boolean mogul = false;
        // A non-zero a or a null list leaves both flags false, so nothing is posted and false is
        // returned.
        if (billingResult.a == 0 && list != null) {
            for (Object purchase : list) {
                List products = ((Purchase) purchase).products;
                // Flags only ever turn on: with two purchases, one holding lifetimePremiumSku and
                // one mogulPassSku, both end true and tasks 8, 9, 1, 2 are queued.
                premium |= products.contains(mainActivity.lifetimePremiumSku);
                mogul |= products.contains(mainActivity.mogulPassSku);
            }
        }
        if (premium) {
            mainActivity.runOnUiThread(new WebViewTask(mainActivity, 8));
        }
        if (mogul) {
            mainActivity.runOnUiThread(new WebViewTask(mainActivity, 9));
        }
        if (premium || mogul) {
            mainActivity.runOnUiThread(new WebViewTask(mainActivity, 1));
        }
        if (mogul) {
            mainActivity.runOnUiThread(new WebViewTask(mainActivity, 2));
        }
        return premium || mogul;
    }
}
