// Stand-in for Play Billing's listener of the connection's state.
package t0;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
}
