// Stand-in for Play Billing's owned-purchases query task: it answers the listener on the
// connection's callback handler.
package billing;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import t0.BillingResult;
import t0.PurchasesResponseListener;

public final class BillingQuery implements Callable<Object> {
    public final BillingConnection client;
    public final PurchasesResponseListener listener;
    public final String productType;

    public BillingQuery(BillingConnection client, PurchasesResponseListener listener, String productType) {
        this.client = client;
        this.listener = listener;
        this.productType = productType;
    }

    // Only one-time ("inapp") products are sold here.
    @Override
    public Object call() {
        BillingResult result = client.E() ? new BillingResult(0) : client.unavailableResult();
        List purchases = client.E() && "inapp".equals(productType) ? client.ownedPurchases() : Collections.emptyList();
        client.callbackHandler().post(() -> listener.refreshAfterConsume(result, purchases));
        return null;
    }
}
