// Stand-in for Play Billing's listener of a product details query's answer.
package t0;

public interface ProductDetailsResponseListener {
    void onBillingQueryResult(BillingResult billingResult, q.PurchasesResult purchasesResult);
}
