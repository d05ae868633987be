// Stand-in for Play Billing's client that the builder picks when it asks to reconnect on its own
// (a_2.d). Nothing disconnects this stand-in, so it works as billing.BillingConnection does.
package t0;

import android.content.Context;

import billing.BillingConnection;

import j1.g;

public final class c0_2 extends BillingConnection {
    public c0_2(g pendingPurchases, Context context, PurchasesUpdatedListener listener, a_2 builder) {
        super(pendingPurchases, context, listener, builder);
    }

    public c0_2(g pendingPurchases, Context context, a_2 builder) {
        super(pendingPurchases, context, builder);
    }
}
