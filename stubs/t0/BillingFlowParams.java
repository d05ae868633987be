// Stand-in for Play Billing's purchase flow parameters: c holds the ProductDetailsParams.
package t0;

import java.util.ArrayList;
import java.util.List;

public final class BillingFlowParams {
    public boolean a;
    public m1.g b;
    public List c;
    public ArrayList d;
}
