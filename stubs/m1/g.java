// Stand-in for Play Billing's subscription update setting.
package m1;

public final class g {
    public final int kind;

    public g(int kind) {
        this.kind = kind;
    }
}
