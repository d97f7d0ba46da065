package air.voclab.com.voclabng;

import static air.voclab.com.voclabng.TestSupport.click;
import static air.voclab.com.voclabng.TestSupport.nextStarted;
import static air.voclab.com.voclabng.TestSupport.start;
import static air.voclab.com.voclabng.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import air.voclab.com.voclabng.activities.AccountMenuActivity;
import air.voclab.com.voclabng.activities.MainActivity;
import air.voclab.com.voclabng.activities.ProPurchaseActivity;
import air.voclab.com.voclabng.billing.BillingStandIn;
import air.voclab.com.voclabng.utilities.SharedPrefUtil;
import air.voclab.com.voclabng.web.WebManager;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 12: the account screen (sign up, sign out, sign in, forgotten password), full version only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

    /**
     * Password of every account made here; the wrong-password step prefixes it with not-.
     */
    static final String PASSWORD = "secret-77";

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    @After
    public void tearDown() {
        BillingStandIn.setOwned(false);
    }

    /** The full version as the app gets it: the store reports it owned when the purchase screen opens. */
    static void buyFullVersion() {
        // Must come before start, because the purchase screen reads ownership from the store when
        // it opens.
        BillingStandIn.setOwned(true);
        start(ProPurchaseActivity.class);
        assertTrue(SharedPrefUtil.getInstance().isFullVersion());
    }

    static String uniqueEmail() {
        // nanoTime makes each call's address different, so accounts on the shared server do not
        // collide.
        return "tc" + System.nanoTime() + "@example.com";
    }

    /** An account made on the server stand-in through the app's own call; returns its email. */
    static String signUp() throws Exception {
        String email = uniqueEmail();
        WebManager.callSignUpRequest("Mina", email, PASSWORD, false);
        // Sign-up finishes asynchronously; a non-empty device key marks success.
        waitFor(() -> !SharedPrefUtil.getInstance().getDeviceKey().isEmpty());
        return email;
    }

    static void waitForToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void sign_up_out_in_and_forgotten_password_with_the_full_version() throws Exception {
        // Before buying, the screen shows only the full-version note and hides both the sign-in
        // and new-account buttons.
        Activity free = start(AccountMenuActivity.class);
        assertEquals(View.VISIBLE, visibility(free, R.id.textView_onlyFullVersion));
        assertEquals(View.GONE, visibility(free, R.id.button_show_login));
        assertEquals(View.GONE, visibility(free, R.id.button_show_new_account));

        buyFullVersion();
        Activity account = start(AccountMenuActivity.class);
        assertEquals(View.GONE, visibility(account, R.id.textView_onlyFullVersion));
        click(account, R.id.button_show_new_account);
        assertEquals(View.VISIBLE, visibility(account, R.id.layout_signup));
        String email = uniqueEmail();
        type(account, R.id.edittext_signup_username, "Mina");
        type(account, R.id.edittext_signup_email, email);
        // The missing password is rejected with a toast before any request, so the server has no
        // account for this email.
        click(account, R.id.button_ok_signup); // no password
        assertEquals(account.getString(R.string.all_fields_required), ShadowToast.getTextOfLatestToast());
        assertNull(TestSupport.server.account(email));

        type(account, R.id.edittext_signup_password, PASSWORD);
        account.findViewById(R.id.button_ok_signup).performClick(); // the answer waits for the looper
        // The spinner shows while the request is pending; the check further down confirms it hides
        // once the answer arrives.
        assertEquals(View.VISIBLE, visibility(account, R.id.progress_signin));
        waitForToast(account.getString(R.string.account_signed_up));
        // A successful sign-up opens MainActivity.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        JsonObject stored = TestSupport.server.account(email);
        assertEquals("Mina", stored.get("name").getAsString());
        // Sign-up also registers this device on the account.
        assertEquals(1, stored.getAsJsonArray("signed_in_devices").size());
        assertTrue(!SharedPrefUtil.getInstance().getDeviceKey().isEmpty());
        assertEquals(View.VISIBLE, visibility(account, R.id.button_logout));
        assertEquals(View.GONE, visibility(account, R.id.progress_signin));

        click(account, R.id.button_logout);
        // Sign-out clears the local device key and removes the device from the account on the
        // server.
        waitFor(() -> SharedPrefUtil.getInstance().getDeviceKey().isEmpty());
        assertEquals(0, TestSupport.server.account(email).getAsJsonArray("signed_in_devices").size());
        assertEquals(View.GONE, visibility(account, R.id.button_logout));

        // a wrong password gets the fragment's own text for the server's code
        click(account, R.id.button_show_login);
        type(account, R.id.edittext_signin_email, email);
        type(account, R.id.edittext_signin_password, "not-" + PASSWORD);
        click(account, R.id.button_signin);
        // A failed sign-in leaves the device key empty.
        waitForToast(account.getString(R.string.error_password_wrong));
        assertTrue(SharedPrefUtil.getInstance().getDeviceKey().isEmpty());

        click(account, R.id.textview_forgot_password);
        waitForToast(account.getString(R.string.account_password_resent));
        // The password reset request also ends by opening MainActivity.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The email typed before stays in its field; only the password is replaced.
        click(account, R.id.button_show_login);
        type(account, R.id.edittext_signin_password, PASSWORD);
        click(account, R.id.button_signin);
        waitForToast(account.getString(R.string.successfully_logged_in));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(!SharedPrefUtil.getInstance().getDeviceKey().isEmpty());
        // The earlier sign-out removed the first device, so the list holds exactly one again.
        assertEquals(1, TestSupport.server.account(email).getAsJsonArray("signed_in_devices").size());
        assertEquals(View.VISIBLE, visibility(account, R.id.button_logout));
    }
}
