// Stand-in for Play Billing's listener of a purchase flow's answer.
package t0;

public interface PurchasesUpdatedListener {
    void refreshAfterPurchase(BillingResult billingResult, java.util.List purchases);
}
