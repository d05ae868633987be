// Stand-in for Play Billing's client type; billing.BillingConnection does the work.
package t0;

import android.app.Activity;

public abstract class BillingClient {
    public abstract void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener);

    public abstract BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);
}
