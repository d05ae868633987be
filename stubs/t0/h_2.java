// Stand-in for Play Billing's one-time offer: a its formatted price, b its offer token.
package t0;

public final class h_2 {
    public final String a;
    public final String b;

    public h_2(String formattedPrice, String offerToken) {
        this.a = formattedPrice;
        this.b = offerToken;
    }
}
