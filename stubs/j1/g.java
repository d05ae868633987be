// Stand-in for Play Billing's pending-purchases setting.
package j1;

public final class g {
    public g(int kind) {
    }
}
