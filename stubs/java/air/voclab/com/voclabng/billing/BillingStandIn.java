/*
 * Stand-in for the app store's billing service, which can't be had here. It offers the full
 * version at a fixed price and answers unpaid: a purchase is refused and nothing is owned. Only a
 * test's own call of setOwned(true) makes it answer paid.
 */
package air.voclab.com.voclabng.billing;

public class BillingStandIn {

    private static boolean owned = false;

    public static void setOwned(boolean value) {
        owned = value;
    }

    public String getPrice() {
        return "USD 4.99";
    }

    public boolean isFullVersionOwned() {
        return owned;
    }

    public boolean purchaseFullVersion() {
        return owned;
    }
}
