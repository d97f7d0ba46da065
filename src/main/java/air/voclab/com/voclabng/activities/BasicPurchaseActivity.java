package air.voclab.com.voclabng.activities;

import air.voclab.com.voclabng.billing.BillingListener;
import air.voclab.com.voclabng.billing.BillingStandIn;
import air.voclab.com.voclabng.utilities.SharedPrefUtil;

/**
 * Buying the full version through the store; the store's answers reach billingListener on the UI
 * thread.
 */
public class BasicPurchaseActivity extends BaseActivity {

    /**
     * The subclass must set this before setupBillingService or pay runs, since every result is
     * reported to it.
     */
    protected BillingListener billingListener;

    private final BillingStandIn store = new BillingStandIn();

    /**
     * Stores the store's price and takes over whether it reports the full version as owned.
     */
    protected void setupBillingService() {
        SharedPrefUtil.getInstance().savePrice(store.getPrice());
        billingListener.onPriceUpdate();
        setFullVersion(store.isFullVersionOwned());
    }

    /**
     * Asks the store to buy the full version; may be called from any thread.
     */
    protected void pay() {
        // The purchase, and the listener calls it triggers, run on the UI thread whichever thread
        // calls pay.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setFullVersion(store.purchaseFullVersion());
            }
        });
    }

    private void setFullVersion(boolean owned) {
        // The saved flag follows the store every time, so an answer of not owned locks the full
        // version again.
        SharedPrefUtil.getInstance().setFullVersionFlag(owned);
        if (owned) {
            billingListener.onUnlockFullVersion();
        } else {
            billingListener.onLockFullVersion();
        }
    }
}
