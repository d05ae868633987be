// Stand-in for Play Billing's time-out answer: the listener hears SERVICE_TIMEOUT (-3) and no
// purchases.
package com.google.android.gms.internal.play_billing;

import billing.BillingConnection;

import java.util.Collections;

import t0.BillingResult;
import t0.PurchasesResponseListener;

public final class x0_2 implements Runnable {
    public final BillingConnection client;
    public final int operation;
    public final PurchasesResponseListener listener;

    public x0_2(BillingConnection client, int operation, PurchasesResponseListener listener) {
        this.client = client;
        this.operation = operation;
        this.listener = listener;
    }

    @Override
    public void run() {
        BillingResult timeout = new BillingResult(-3);
        client.logResult(24, operation, timeout);
        listener.refreshAfterConsume(timeout, Collections.emptyList());
    }
}
