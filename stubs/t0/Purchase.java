// Stand-in for Play Billing's purchase: the products it holds.
package t0;

import java.util.List;

public final class Purchase {
    public final List<String> products;

    public Purchase(List<String> products) {
        this.products = products;
    }
}
