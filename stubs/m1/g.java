// Stand-in for Play Billing's subscription update setting.
package m1;

public final class g {
    public g(int kind) {
    }
}
