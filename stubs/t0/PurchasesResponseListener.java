// Stand-in for Play Billing's listener of an owned-purchases query's answer.
package t0;

public interface PurchasesResponseListener {
    void refreshAfterConsume(BillingResult billingResult, java.util.List purchases);
}
