// Stand-in for Play Billing's product details answer.
package q;

import java.util.List;

public final class PurchasesResult {
    public final List productDetailsList;

    public PurchasesResult(List productDetailsList) {
        this.productDetailsList = productDetailsList;
    }
}
