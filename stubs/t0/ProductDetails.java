// Stand-in for Play Billing's product details: b its JSON, i its one-time offers.
package t0;

import java.util.ArrayList;

import org.json.JSONObject;

public final class ProductDetails {
    public final JSONObject b;
    public final ArrayList<h_2> i;

    public ProductDetails(JSONObject json, ArrayList<h_2> offers) {
        this.b = json;
        this.i = offers;
    }

    public h_2 getOneTimePurchaseOfferDetails() {
        return i.isEmpty() ? null : i.get(0);
    }
}
