// Stand-in for Play Billing's client (a billing service is not rebuilt here). It connects and
// answers OK, knows the two products below, and answers unpaid: a purchase flow ends with the
// user's cancel and no purchase, and the owned purchases are none. Nothing here sets paid.
package billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import a0.DebugLog;

import j1.g;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONObject;

import q.PurchasesResult;

import t0.BillingClient;
import t0.BillingClientStateListener;
import t0.BillingFlowParams;
import t0.BillingResult;
import t0.ProductDetails;
import t0.ProductDetailsParams;
import t0.ProductDetailsResponseListener;
import t0.Purchase;
import t0.PurchasesUpdatedListener;
import t0.QueryProductDetailsParams;
import t0.a_2;
import t0.h_2;
import t0.l_2;

public class BillingConnection extends BillingClient {
    // The products on sale: id, formatted price, offer token.
    private static final String[][] CATALOGUE = {
            {"lifetime_premium", "$4.99", "lifetime-premium-offer"},
            {"mogul_pass", "$1.99", "mogul-pass-offer"}};
    // Purchase flows succeed only when paid is true.
    public static volatile boolean paid;

    public final Context context;
    public final PurchasesUpdatedListener purchasesListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Set<String> owned = ConcurrentHashMap.newKeySet();
    // Set once the connection is up.
    public volatile boolean z;

    /**
     * pendingPurchases and builder are ignored here, and no billing service is bound.
     */
    public BillingConnection(g pendingPurchases, Context context, PurchasesUpdatedListener listener, a_2 builder) {
        this.context = context;
        this.purchasesListener = listener;
    }

    public BillingConnection(g pendingPurchases, Context context, a_2 builder) {
        this(pendingPurchases, context, null, builder);
    }

    // Runs task on executor; onTimeout runs instead when it has not finished in time. Null when
    // the executor refuses the task.
    public static Future<?> submit(Callable<?> task, long timeoutMs, Runnable onTimeout, Handler handler, ExecutorService executor) {
        try {
            Future<?> future = executor.submit(task);
            handler.postDelayed(() -> {
                if (future.cancel(true)) {
                    onTimeout.run();
                }
            }, timeoutMs);
            return future;
        } catch (RuntimeException refused) {
            return null;
        }
    }

    public final Handler callbackHandler() {
        return handler;
    }

    public final ExecutorService executorService() {
        return executor;
    }

    // 2 is SERVICE_UNAVAILABLE.
    public final BillingResult unavailableResult() {
        return new BillingResult(2);
    }

    public final void logResult(int event, int operation, BillingResult result) {
        DebugLog.logWarning("Billing event " + event + " in operation " + operation + ": response " + result.a);
    }

    public final boolean E() {
        return z;
    }

    public final void d(BillingClientStateListener listener) {
        z = true;
        handler.post(() -> listener.onBillingSetupFinished(new BillingResult(0)));
    }

    public final List<Purchase> ownedPurchases() {
        List<Purchase> purchases = new ArrayList<>();
        for (String product : owned) {
            purchases.add(new Purchase(Collections.singletonList(product)));
        }
        return purchases;
    }

    @Override
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        try {
            for (Object product : params.a) {
                for (String[] entry : CATALOGUE) {
                    if (z && entry[0].equals(((l_2) product).productId)) {
                        JSONObject json = new JSONObject().put("productId", entry[0]).put("type", "inapp")
                                .put("packageName", context.getPackageName());
                        ArrayList<h_2> offers = new ArrayList<>();
                        offers.add(new h_2(entry[1], entry[2]));
                        found.add(new ProductDetails(json, offers));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        BillingResult result = z ? new BillingResult(0) : unavailableResult();
        handler.post(() -> listener.onBillingQueryResult(result, new PurchasesResult(found)));
    }

    // 1 is USER_CANCELED: unpaid, the flow ends with no purchase.
    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The activity is ignored: no purchase screen opens, unlike Play Billing, where OK only
        // means the flow was launched and the outcome arrives later through the purchases
        // listener.
        String product = ((ProductDetailsParams) params.c.get(0)).a.b.optString("productId");
        BillingResult result = !z ? unavailableResult() : new BillingResult(paid ? 0 : 1);
        List<Purchase> purchases = null;
        if (result.a == 0) {
            owned.add(product);
            purchases = Collections.singletonList(new Purchase(Collections.singletonList(product)));
        }
        List<Purchase> answer = purchases;
        handler.post(() -> purchasesListener.refreshAfterPurchase(result, answer));
        return result;
    }
}
