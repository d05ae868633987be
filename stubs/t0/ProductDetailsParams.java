// Stand-in for Play Billing's per-product purchase parameters: a the product's details.
package t0;

import com.google.android.gms.internal.play_billing.n_2;

public final class ProductDetailsParams {
    public final ProductDetails a;

    public ProductDetailsParams(n_2 builder) {
        this.a = (ProductDetails) builder.c;
    }
}
