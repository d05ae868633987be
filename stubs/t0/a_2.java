// Stand-in for Play Billing's client builder: a the pending-purchases setting, c the purchases
// listener, d whether the client reconnects on its own.
package t0;

import android.content.Context;

import app.bridge.MainActivityCallback;

import j1.g;

public final class a_2 {
    public g a;
    public MainActivityCallback c;
    public boolean d;

    public a_2(Context context) {
    }

    // Whether the reconnecting client (c0_2) is asked for.
    public final boolean a() {
        return d;
    }
}
