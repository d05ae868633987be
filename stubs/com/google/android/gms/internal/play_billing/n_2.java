// Stand-in for Play Billing's parameter builder. Kind 14 builds a product (c its id);
// kind 13 holds a ProductDetails in c and its offer token in d for ProductDetailsParams.
package com.google.android.gms.internal.play_billing;

import t0.l_2;

public final class n_2 {
    public Object c;
    public String d;

    public n_2(int kind, boolean unused) {
    }

    public l_2 d() {
        return new l_2((String) c);
    }
}
