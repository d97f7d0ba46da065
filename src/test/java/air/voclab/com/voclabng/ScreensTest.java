/*
 * Robolectric tests of the secondary screens: statistics charts, settings and their effect on
 * other screens, sign-up with auto sync, database reset, purchase, the information screens and the
 * help dialogs. Most tests first call StartTest.loadedAndDue and adjust rows with StartTest.edit,
 * then open activities with TestSupport.start. They check views, preferences, database counts,
 * toasts, or the intents that nextStarted and startedClass report. Two pieces of global state that
 * tests change, the owned flag of BillingStandIn and the default Locale, are put back after every
 * test.
 */
package air.voclab.com.voclabng;

import static air.voclab.com.voclabng.StartTest.DAY;
import static air.voclab.com.voclabng.StartTest.count;
import static air.voclab.com.voclabng.StartTest.edit;
import static air.voclab.com.voclabng.StartTest.loadedAndDue;
import static air.voclab.com.voclabng.StartTest.startedClass;
import static air.voclab.com.voclabng.TestSupport.click;
import static air.voclab.com.voclabng.TestSupport.nextStarted;
import static air.voclab.com.voclabng.TestSupport.start;
import static air.voclab.com.voclabng.TestSupport.texts;
import static air.voclab.com.voclabng.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.voclab.com.voclabng.activities.AboutUsActivity;
import air.voclab.com.voclabng.activities.AccountMenuActivity;
import air.voclab.com.voclabng.activities.CramMenuActivity;
import air.voclab.com.voclabng.activities.LoadingDataActivity;
import air.voclab.com.voclabng.activities.MainActivity;
import air.voclab.com.voclabng.activities.MultipleChoiceActivity;
import air.voclab.com.voclabng.activities.OurMethodActivity;
import air.voclab.com.voclabng.activities.ProPurchaseActivity;
import air.voclab.com.voclabng.activities.ResetDatabaseActivity;
import air.voclab.com.voclabng.activities.ReviewActivity;
import air.voclab.com.voclabng.activities.SettingsActivity;
import air.voclab.com.voclabng.activities.SplashActivity;
import air.voclab.com.voclabng.activities.StatisticsActivity;
import air.voclab.com.voclabng.billing.BillingStandIn;
import air.voclab.com.voclabng.models.Category;
import air.voclab.com.voclabng.models.ReviewLogs;
import air.voclab.com.voclabng.models.WordReview;
import air.voclab.com.voclabng.utilities.SharedPrefUtil;
import air.voclab.com.voclabng.web.SyncManager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.activeandroid.util.SQLiteUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.view.ColumnChartView;

/**
 * Jobs 9, 10, 11, 15 and 16: statistics, settings, reset, purchase, our method, about and the
 * help dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * The default locale is saved because the settings test ends with German as the default, which
     * would otherwise carry over to later tests in the same process.
     */
    private Locale locale;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        locale = Locale.getDefault();
    }

    @After
    public void tearDown() {
        // Clears the owned flag so a test that buys the full version leaves later tests unpaid.
        BillingStandIn.setOwned(false);
        Locale.setDefault(locale);
    }

    /**
     * Renders each column's first value as its label followed by its value cast to int, for
     * example "D0 (17) 17"; other values in a column are not read.
     */
    private static String chart(Activity activity, int id) {
        StringBuilder shown = new StringBuilder();
        for (Column column : ((ColumnChartView) activity.findViewById(id)).getColumnChartData().getColumns()) {
            shown.append(new String(column.getValues().get(0).getLabelAsChars())).append(' ')
                    .append((int) column.getValues().get(0).getValue()).append(' ');
        }
        return shown.toString().trim();
    }

    @Test
    public void statistics_show_words_per_stack_and_due_words_per_day() throws Exception {
        loadedAndDue();
        // Going by the expected charts, the last argument is a word count: one word goes to stack
        // 3, due in a day and a half, and two to stack 5, due in four and a half. That leaves 17
        // in stack 1 due today; 1.5 days lands in column D2 and 4.5 days in D5, and the other 28
        // of the 48 words count as Stack 0.
        edit(3, DAY * 3 / 2, false, 1);
        edit(5, DAY * 9 / 2, false, 2);

        Activity statistics = start(StatisticsActivity.class);
        assertEquals("D0 (17) 17 D1 (0) 0 D2 (1) 1 D3 (0) 0 D4 (0) 0 D5 (2) 2 D6 (0) 0", chart(statistics, R.id.day_chart));
        assertEquals("S1 (17) 17 S2 (0) 0 S3 (1) 1 S4 (0) 0 S5 (2) 2", chart(statistics, R.id.stack_chart));
        assertEquals("Stack 0 (28)", ((TextView) statistics.findViewById(R.id.tv_stack0)).getText().toString());

        // The help item opens an AlertDialog whose message is the statistics help string.
        shadowOf(statistics).clickMenuItem(R.id.action_help);
        ShadowAlertDialog help = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Help", help.getTitle().toString());
        assertEquals(statistics.getString(R.string.help_descr_statistics), help.getMessage().toString());
    }

    @Test
    public void settings_are_stored_and_reach_the_screens_that_read_them() throws Exception {
        loadedAndDue();
        Activity settings = start(SettingsActivity.class);
        SharedPrefUtil prefs = SharedPrefUtil.getInstance();
        // Each box is toggled once; the assertions after the loop show auto audio, examples and
        // plural start checked and midnight spook starts unchecked.
        int[] boxes = {R.id.cb_auto_audio, R.id.cb_examples, R.id.cb_plural, R.id.cb_midnight_spook};
        for (int id : boxes) {
            click(settings, id);
        }
        assertFalse(prefs.getAutoAudio());
        assertFalse(prefs.getExamples());
        assertFalse(prefs.getPluralSetting());
        assertTrue(prefs.getMidnightSpook());

        int[] spinners = {R.id.sp_delay, R.id.sp_free_cycles, R.id.sp_cram_max, R.id.sp_age_list, R.id.sp_language_list,
                R.id.sp_level_list, R.id.sp_locale_list};
        // Position 0 of the cram spinner is the "10" entry checked below, which caps the cram
        // review later on; locale position 2 is what turns the start to German.
        int[] positions = {2, 3, 0, 6, 5, 4, 2};
        for (int i = 0; i < spinners.length; i++) {
            ((Spinner) settings.findViewById(spinners[i])).setSelection(positions[i]);
            TestSupport.pass(50);
        }
        assertEquals(2, prefs.getSpDelayPosition());
        assertEquals(2, prefs.getSpDelayValue());
        assertEquals(3, prefs.getFreeCyclesPosition());
        assertEquals(0, prefs.getCramPosition());
        assertEquals(6, prefs.getAgePosition());
        assertEquals(5, prefs.getLanguagePosition());
        assertEquals(4, prefs.getLevelPosition());
        assertEquals(2, prefs.getLocalePosition());
        assertTrue(prefs.getLastSettingsUpdate() > 0);

        // the screen opened again shows what is stored
        Activity again = start(SettingsActivity.class);
        assertFalse(((CheckBox) again.findViewById(R.id.cb_auto_audio)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.cb_midnight_spook)).isChecked());
        assertEquals(6, ((Spinner) again.findViewById(R.id.sp_age_list)).getSelectedItemPosition());
        // Reopening the screen confirms the widgets are filled from the stored preferences rather
        // than from the previous activity.
        assertEquals("10", ((Spinner) again.findViewById(R.id.sp_cram_max)).getSelectedItem());

        // the cram limit of 10 caps a cram review of all 20 words
        Activity cram = start(CramMenuActivity.class);
        click(cram, R.id.cram_button);
        final Activity review = start(ReviewActivity.class, nextStarted());
        // The cram review of all 20 words is expected to show a counter of 1/10, because the cram
        // maximum chosen above limits it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1/10".equals(((TextView) review.findViewById(R.id.counter_text)).getText().toString());
            }
        });

        // the chosen German reaches the start, which loads the content in German
        start(SplashActivity.class);
        // The splash screen goes on to load data and sets the default locale to German, so locale
        // restoring in tearDown is needed.
        assertEquals(LoadingDataActivity.class.getName(), startedClass());
        assertEquals("de", Locale.getDefault().getLanguage());
    }

    @Test
    public void auto_sync_is_offered_with_an_account_and_replaces_the_sync_button() throws Exception {
        loadedAndDue();
        // Ownership is set and the purchase screen opened first, so the full version is in place
        // before the account screen is used.
        BillingStandIn.setOwned(true);
        start(ProPurchaseActivity.class);
        Activity account = start(AccountMenuActivity.class);
        click(account, R.id.button_show_new_account);
        click(account, R.id.button_ok_signup);
        // Pressing OK with every field empty only shows the all-fields-required toast.
        assertEquals(account.getString(R.string.all_fields_required), ShadowToast.getTextOfLatestToast());
        ((EditText) account.findViewById(R.id.edittext_signup_username)).setText("Mina");
        ((EditText) account.findViewById(R.id.edittext_signup_email)).setText("ta-sync-" + System.nanoTime() + "@example.com");
        ((EditText) account.findViewById(R.id.edittext_signup_password)).setText("secret12");
        click(account, R.id.button_ok_signup);
        // Sign-up finishes asynchronously, and a non-empty device key marks it done; only then
        // does the main menu show the sync button.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !SharedPrefUtil.getInstance().getDeviceKey().isEmpty();
            }
        });
        assertEquals(View.VISIBLE, start(MainActivity.class).findViewById(R.id.sync_button).getVisibility());

        Activity settings = start(SettingsActivity.class);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.cb_auto_sync).getVisibility());
        click(settings, R.id.cb_auto_sync);
        assertTrue(SharedPrefUtil.getInstance().getAutoSync());
        // With auto sync on, the main menu hides the manual sync button.
        assertEquals(View.GONE, start(MainActivity.class).findViewById(R.id.sync_button).getVisibility());
        // Waits until the sync flag clears, so the test does not end while a sync it started is
        // still running.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !SyncManager.sync_in_progress;
            }
        });
    }

    @Test
    public void reset_database_returns_every_word_to_stack_zero() throws Exception {
        loadedAndDue();
        // Seeds what the reset must undo: edited stacks with sticky words and a stack-99 row, an
        // own word and an own category, a log row, and a last sync date.
        edit(3, DAY, true, 2);
        edit(99, 0, false, 1);
        WordReview own = new WordReview();
        own.origin = "own";
        own.stack = 2;
        own.save();
        Category ownCategory = new Category();
        ownCategory.origin = "own";
        ownCategory.id = 500;
        ownCategory.save();
        ReviewLogs log = new ReviewLogs();
        log.result = "easy";
        log.save();
        SharedPrefUtil.getInstance().setLastSyncDateNow();

        Activity settings = start(SettingsActivity.class);
        // The login button is expected to open the account menu before the reset button is tried.
        click(settings, R.id.bt_login);
        assertEquals(AccountMenuActivity.class.getName(), startedClass());
        click(settings, R.id.bt_reset);
        Activity reset = start(ResetDatabaseActivity.class, nextStarted());
        click(reset, R.id.reset_db_button);
        assertEquals("Database reset", ShadowToast.getTextOfLatestToast());

        // All 48 content rows return to stack 0, not due, not sticky and with no result; a total
        // of 48 rather than 49 shows that the own word was removed, not reset.
        assertEquals(48, count("stack = 0 and due_at = 0 and sticky = 0 and last_time_correct = ''"));
        assertEquals(48, count("1"));
        assertEquals(0, SQLiteUtils.intQuery("SELECT count(*) FROM Categories WHERE origin = 'own'", new String[0]));
        // Only the own category is deleted; the 4 content categories remain.
        assertEquals(4, SQLiteUtils.intQuery("SELECT count(*) FROM Categories", new String[0]));
        assertEquals(0, SQLiteUtils.intQuery("SELECT count(*) FROM ReviewLogs", new String[0]));
        assertEquals(0, SharedPrefUtil.getInstance().getLastSyncDate());
        Activity main = start(MainActivity.class);
        assertEquals("No words due for review", ((Button) main.findViewById(R.id.review_button)).getText().toString());
    }

    @Test
    public void purchase_stays_locked_while_unpaid_and_unlocks_when_paid() throws Exception {
        Activity purchase = start(ProPurchaseActivity.class);
        Button pay = purchase.findViewById(R.id.purchase_button);
        assertEquals("Buy the full version for (USD 4.99)", pay.getText().toString());
        // Without ownership, tapping buy leaves the full version off and the button enabled.
        click(purchase, R.id.purchase_button);
        assertFalse(SharedPrefUtil.getInstance().isFullVersion());
        assertTrue(pay.isEnabled());

        // opened from the word limit, it tries to pay at once: still unpaid
        Intent fromLimit = new Intent(purchase, ProPurchaseActivity.class).putExtra("launchpayment", "yes");
        Activity launched = start(ProPurchaseActivity.class, fromLimit);
        TestSupport.pass(1200);
        assertFalse(SharedPrefUtil.getInstance().isFullVersion());
        assertTrue(launched.findViewById(R.id.purchase_button).isEnabled());

        BillingStandIn.setOwned(true);
        // Once owned, the same tap turns the full version on, relabels the button and disables it.
        click(purchase, R.id.purchase_button);
        assertTrue(SharedPrefUtil.getInstance().isFullVersion());
        assertEquals("You have full version already", pay.getText().toString());
        assertFalse(pay.isEnabled());

        // The full version hides the trial label, the upgrade views on the method screen and the
        // restore button in settings.
        Activity main = start(MainActivity.class);
        assertEquals(View.GONE, main.findViewById(R.id.textview_trial_label).getVisibility());
        Activity method = start(OurMethodActivity.class);
        assertEquals(View.GONE, method.findViewById(R.id.bt_upgrade).getVisibility());
        assertEquals(View.GONE, method.findViewById(R.id.tv_upgrade2).getVisibility());
        Activity settings = start(SettingsActivity.class);
        assertEquals(View.GONE, settings.findViewById(R.id.bt_restore).getVisibility());

        // the store's answer is taken over each time the screen opens
        BillingStandIn.setOwned(false);
        start(ProPurchaseActivity.class);
        assertFalse(SharedPrefUtil.getInstance().isFullVersion());
    }

    @Test
    public void our_method_and_about_open_their_screens() throws Exception {
        // Each button on the method screen is checked through the activity class of the intent it
        // starts.
        Activity method = start(OurMethodActivity.class);
        assertTrue(texts(method.getWindow().getDecorView()).contains("Our method"));
        assertEquals(View.VISIBLE, method.findViewById(R.id.bt_upgrade).getVisibility());
        click(method, R.id.bt_personal);
        assertEquals(SettingsActivity.class.getName(), startedClass());
        click(method, R.id.bt_upgrade);
        assertEquals(ProPurchaseActivity.class.getName(), startedClass());
        click(method, R.id.bt_upgrade2);
        assertEquals(ProPurchaseActivity.class.getName(), startedClass());

        Activity about = start(AboutUsActivity.class);
        assertTrue(texts(about.getWindow().getDecorView()).contains("How it works"));
        click(about, R.id.bt_website);
        // The website button starts a view intent for the site's address rather than an activity
        // of the app.
        Intent website = nextStarted();
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        assertEquals("http://www.studyhub.example", website.getDataString());
        click(about, R.id.bt_method);
        assertEquals(OurMethodActivity.class.getName(), startedClass());
        click(about, R.id.bt_preferences);
        assertEquals(SettingsActivity.class.getName(), startedClass());
    }

    @Test
    public void help_dialogs_explain_cram_mode_the_quiz_and_the_review() throws Exception {
        loadedAndDue();
        Activity cram = start(CramMenuActivity.class);
        shadowOf(cram).clickMenuItem(R.id.action_help);
        ShadowAlertDialog cramHelp = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Cram mode", cramHelp.getTitle().toString());
        assertEquals(cram.getString(R.string.cram_description), cramHelp.getMessage().toString());

        // The quiz is opened with type "none" just to reach its help menu.
        Activity quiz = start(MultipleChoiceActivity.class,
                new Intent(cram, MultipleChoiceActivity.class).putExtra("type", "none"));
        shadowOf(quiz).clickMenuItem(R.id.action_help);
        ShadowAlertDialog quizHelp = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Multiple-choice quiz", quizHelp.getTitle().toString());
        assertEquals(quiz.getString(R.string.help_mcq_para), quizHelp.getMessage().toString());

        Activity review = start(ReviewActivity.class,
                new Intent(cram, ReviewActivity.class).putExtra("type", "review").putExtra("number_words", 10000));
        // The review help is a custom dialog rather than an AlertDialog, so its texts are
        // collected from its view tree.
        shadowOf(review).clickMenuItem(R.id.action_help);
        Dialog reviewHelp = ShadowDialog.getLatestDialog();
        assertTrue(reviewHelp.isShowing());
        List<String> shown = texts(reviewHelp.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("How it works"));
        // This dialog must not show the website and method buttons.
        assertFalse(shown.contains(review.getString(R.string.help_website_button)));
        assertFalse(shown.contains(review.getString(R.string.help_method_button)));
    }
}
