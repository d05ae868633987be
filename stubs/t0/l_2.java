// Stand-in for Play Billing's product of a details query.
package t0;

public final class l_2 {
    public final String productId;

    public l_2(String productId) {
        this.productId = productId;
    }
}
