// Stand-in for Play Billing's details query parameters: a the products (l_2) asked for.
package t0;

import java.util.List;

public final class QueryProductDetailsParams {
    public List a;

    public QueryProductDetailsParams() {
    }

    public QueryProductDetailsParams(QueryProductDetailsParams builder) {
        this.a = builder.a;
    }

    public void setProductList(List productList) {
        this.a = productList;
    }
}
