// Stand-in for Play Billing's product of a details query.
package t0;

public final class l_2 {
    public final String productId;
    public final String productType;

    public l_2(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }
}
