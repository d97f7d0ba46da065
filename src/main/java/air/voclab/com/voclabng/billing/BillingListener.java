/*
 * Callbacks that the billing code uses to report full-version lock, unlock and price changes.
 */
package air.voclab.com.voclabng.billing;

public interface BillingListener {

    void onUnlockFullVersion();

    void onLockFullVersion();

    void onPriceUpdate();
}
