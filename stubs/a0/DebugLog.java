// Stand-in for Play Billing's log.
package a0;

import android.util.Log;

public final class DebugLog {
    public static void logError(String message) {
        Log.e("BillingClient", message);
    }

    public static void logWarning(String message) {
        Log.w("BillingClient", message);
    }
}
