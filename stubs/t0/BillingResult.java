// Stand-in for Play Billing's result: a is the response code (0 OK).
package t0;

public final class BillingResult {
    public final int a;

    public BillingResult(int responseCode) {
        this.a = responseCode;
    }
}
