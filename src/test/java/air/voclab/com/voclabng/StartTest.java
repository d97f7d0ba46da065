/*
 * Covers the launcher routing, the first-run content load, and the main menu: its due count,
 * reminder alarms, buttons, free-version limit and guided tour. Each test starts from
 * TestSupport.setUp. Activities are started through TestSupport.start, and the screen each one
 * requests is read back by popping intents with nextStarted, wrapped here as startedClass.
 * Database state is checked with count, which counts WordReviews rows. The helpers loadedAndDue,
 * edit and addWordsInReview shape that state before the menu is started. The default locale is
 * saved before each test and restored after it, because one test switches it.
 */
package air.voclab.com.voclabng;

import static air.voclab.com.voclabng.TestSupport.click;
import static air.voclab.com.voclabng.TestSupport.loadContent;
import static air.voclab.com.voclabng.TestSupport.nextStarted;
import static air.voclab.com.voclabng.TestSupport.start;
import static air.voclab.com.voclabng.TestSupport.texts;
import static air.voclab.com.voclabng.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.voclab.com.voclabng.activities.AboutUsActivity;
import air.voclab.com.voclabng.activities.AddReviewsMenuActivity;
import air.voclab.com.voclabng.activities.CramMenuActivity;
import air.voclab.com.voclabng.activities.LoadingDataActivity;
import air.voclab.com.voclabng.activities.MainActivity;
import air.voclab.com.voclabng.activities.OurMethodActivity;
import air.voclab.com.voclabng.activities.ProPurchaseActivity;
import air.voclab.com.voclabng.activities.ReviewActivity;
import air.voclab.com.voclabng.activities.SettingsActivity;
import air.voclab.com.voclabng.activities.SplashActivity;
import air.voclab.com.voclabng.activities.StatisticsActivity;
import air.voclab.com.voclabng.activities.WordLimitActivity;
import air.voclab.com.voclabng.activities.WordListActivity;
import air.voclab.com.voclabng.database.DatabaseAddWordsServices;
import air.voclab.com.voclabng.database.DatabaseWordListServices;
import air.voclab.com.voclabng.models.WordReview;
import air.voclab.com.voclabng.utilities.CommonUtil;
import air.voclab.com.voclabng.utilities.MyReceiver;
import air.voclab.com.voclabng.utilities.SharedPrefUtil;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.activeandroid.util.SQLiteUtils;
import com.github.amlcurran.showcaseview.ShowcaseView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Jobs 1 to 3: the start, the first-run loading and the main menu.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Seconds in a day, 24 × 60 × 60. It is added to timeInSecFromEpoche values as seconds, and
     * multiplied by 1000 when compared with alarm times in milliseconds.
     */
    static final long DAY = 86400;
    /**
     * Holds the default locale from before the test, because the German case changes the
     * process-wide default and it would otherwise leak into later tests.
     */
    private Locale locale;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        locale = Locale.getDefault();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /** The WordReviews rows that the clause matches, its values bound to its "?" in order. */
    static int count(String where, Object... values) {
        // intQuery takes String arguments, so each value goes through String.valueOf. For example,
        // count("stack = ? and level = ?", 1, "A1") binds "1" and "A1". The clause itself is
        // pasted in raw, so count("1") counts every row.
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = String.valueOf(values[i]);
        }
        return SQLiteUtils.intQuery("SELECT count(*) FROM WordReviews WHERE " + where, args);
    }

    static String startedClass() throws Exception {
        return nextStarted().getComponent().getClassName();
    }

    @Test
    public void splash_opens_loading_on_first_run_main_menu_after_and_loading_again_for_a_new_language()
            throws Exception {
        // With nothing loaded yet, the splash should request the loading screen. loadContent then
        // completes the load before the language is checked.
        start(SplashActivity.class);
        assertEquals(LoadingDataActivity.class.getName(), startedClass());
        loadContent();
        assertEquals("eus", SharedPrefUtil.getInstance().getLastNativeIso());

        start(SplashActivity.class);
        assertEquals(MainActivity.class.getName(), startedClass());

        // the device language changes to German: the content is loaded again in German
        Locale.setDefault(Locale.GERMANY);
        start(SplashActivity.class);
        assertEquals(LoadingDataActivity.class.getName(), startedClass());
        loadContent();
        assertEquals("ger", SharedPrefUtil.getInstance().getLastNativeIso());
        WordReview water = new Select().from(WordReview.class).where("key = ?", "k0001").executeSingle();
        assertEquals("Wasser", water.text_native);
        // There are still 48 rows, 24 words × 2 directions, after a second load. So the reload
        // replaces the rows rather than adding to them, and the 20 starter words are back in stack
        // 1.
        assertEquals(48, count("1"));
        assertEquals(20, count("stack = 1"));
        start(SplashActivity.class);
        assertEquals(MainActivity.class.getName(), startedClass());
    }

    @Test
    public void first_run_loads_the_content_and_puts_twenty_starter_words_into_review() throws Exception {
        // Starts the loading screen directly, not through the splash, so the loading runs without
        // the splash's intent.
        final Activity loading = start(LoadingDataActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loading.findViewById(R.id.next_button).getVisibility() == View.VISIBLE;
            }
        });
        // texts gathers the text of the views under the decor view. The ready message must be
        // among them.
        assertTrue(texts(loading.getWindow().getDecorView()).contains("All words are ready. Tap Next to start learning."));

        // 4 categories and 24 words, each word in both directions, in the native language
        assertEquals(4, SQLiteUtils.intQuery("SELECT count(*) FROM Categories WHERE origin = 'builtin'", new String[0]));
        assertEquals(1, SQLiteUtils.intQuery("SELECT count(*) FROM Categories WHERE code = 'food' and name = 'Food'", new String[0]));
        // 24 words in two directions give 48 builtin rows. Filtering on from_target = 1 keeps one
        // direction, which gives 24. That is why k0001 matches two rows below.
        assertEquals(48, count("origin = 'builtin'"));
        assertEquals(24, count("from_target = 1"));
        assertEquals(2, count("key = 'k0001' and text_target = '물' and text_native = 'water' and text_native_example = 'Some water, please.'"));
        // 20 starter words of level A1 are due now in stack 1, the others wait in stack 0
        assertEquals(20, count("stack = 1 and level = 'A1' and due_at <= ?", CommonUtil.timeInSecFromEpoche()));
        assertEquals(28, count("stack = 0"));
        assertEquals("eus", SharedPrefUtil.getInstance().getLastNativeIso());

        // Next should request the main menu and finish the loading screen, so Back does not return
        // to it.
        click(loading, R.id.next_button);
        assertEquals(MainActivity.class.getName(), startedClass());
        assertTrue(loading.isFinishing());
    }

    @Test
    public void main_menu_shows_due_words_and_schedules_reminders_that_post_a_notification() throws Exception {
        // Starts with the 20 starter words due. Moving one of them two days ahead leaves 19 due
        // now.
        loadedAndDue();
        // one word is due only in two days
        edit(1, 2 * DAY, false, 1);

        Activity main = start(MainActivity.class);
        Button review = main.findViewById(R.id.review_button);
        assertEquals("You have 19 words due for review", review.getText().toString());
        assertTrue(review.isEnabled());
        TextView trial = main.findViewById(R.id.textview_trial_label);
        assertEquals(View.VISIBLE, trial.getVisibility());
        assertEquals("Free version: tap here to get the full version", trial.getText().toString());
        // With the free version and no account, the sync button is expected to be gone.
        assertEquals(View.GONE, main.findViewById(R.id.sync_button).getVisibility());

        // reminders in 1, 10 and 20 days with the words due by then
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        // The shadow's list is copied into an ArrayList so that it can be sorted into trigger
        // order. Index 0 is then the 1-day reminder.
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = new ArrayList<>(shadowOf(alarms).getScheduledAlarms());
        assertEquals(3, scheduled.size());
        Collections.sort(scheduled);
        int[] days = {1, 10, 20};
        // The day-1 reminder counts 19, because the word moved two days ahead is not due yet. By
        // days 10 and 20 that word is due too, so the count is 20.
        int[] due = {19, 20, 20};
        for (int i = 0; i < 3; i++) {
            Intent intent = shadowOf(scheduled.get(i).operation).getSavedIntent();
            assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, scheduled.get(i).type);
            assertEquals(MyReceiver.class.getName(), intent.getComponent().getClassName());
            // Converts the remaining time to days. For example, a trigger 864,000,000 ms after
            // elapsedRealtime gives 864,000,000 / 86,400,000 = 10. Rounding absorbs the few
            // milliseconds between scheduling and this check.
            assertEquals(days[i], Math.round((scheduled.get(i).triggerAtTime - SystemClock.elapsedRealtime()) / (double) (DAY * 1000)));
            assertEquals("You have " + due[i] + " words due for review", intent.getStringExtra("body_key"));
        }

        // the alarm reaches MyReceiver, which posts the reminder
        shadowOf(alarms).fireAlarm(scheduled.get(0));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("VocLab", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("You have 19 words due for review", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the reminder is expected to open the splash, which then routes as on any start.
        assertEquals(SplashActivity.class.getName(),
                shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());

        // the next start schedules the reminders again with the counts of then
        edit(1, 2 * DAY, false, 2);
        start(MainActivity.class);
        scheduled = new ArrayList<>(shadowOf(alarms).getScheduledAlarms());
        Collections.sort(scheduled);
        assertEquals(3, scheduled.size());
        assertEquals("You have 18 words due for review", shadowOf(scheduled.get(0).operation).getSavedIntent().getStringExtra("body_key"));
    }

    @Test
    public void main_menu_buttons_open_their_screens() throws Exception {
        // no words in review yet: cram mode is refused
        Activity empty = start(MainActivity.class);
        assertEquals("No words due for review", ((Button) empty.findViewById(R.id.review_button)).getText().toString());
        click(empty, R.id.cram_button);
        assertEquals(empty.getString(R.string.add_words_to_review), ShadowToast.getTextOfLatestToast());
        // Cram with an empty review only shows a toast. No activity is requested.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        loadedAndDue();
        Activity main = start(MainActivity.class);
        click(main, R.id.review_button);
        Intent review = nextStarted();
        assertEquals(ReviewActivity.class.getName(), review.getComponent().getClassName());
        assertEquals("review", review.getStringExtra("type"));
        // With 20 due, the review button opens ReviewActivity directly, with 10000 as
        // number_words, and skips the word-limit picker.
        assertEquals(10000, review.getIntExtra("number_words", 0));
        click(main, R.id.add_words_button);
        assertEquals(AddReviewsMenuActivity.class.getName(), startedClass());
        click(main, R.id.cram_button);
        assertEquals(CramMenuActivity.class.getName(), startedClass());
        // cram_mode is a static flag on Application. The cram button sets it, and the review path
        // below is expected to clear it again.
        assertTrue(Application.cram_mode);
        click(main, R.id.bt_list);
        assertEquals(WordListActivity.class.getName(), startedClass());
        click(main, R.id.statistics_button);
        assertEquals(StatisticsActivity.class.getName(), startedClass());
        click(main, R.id.imageView_info);
        assertEquals(AboutUsActivity.class.getName(), startedClass());
        click(main, R.id.imageView_setting);
        assertEquals(SettingsActivity.class.getName(), startedClass());
        click(main, R.id.imageView_logo);
        assertEquals(OurMethodActivity.class.getName(), startedClass());
        click(main, R.id.textview_trial_label);
        assertEquals(ProPurchaseActivity.class.getName(), startedClass());

        // more than 20 words due: the word limit is picked first
        WordReview next = new Select().from(WordReview.class).where("stack = 0").executeSingle();
        DatabaseAddWordsServices.putWordIntoReview(next.getId());
        TestSupport.pass(1000);
        click(main, R.id.review_button);
        assertEquals(WordLimitActivity.class.getName(), startedClass());
        assertFalse(Application.cram_mode);
    }

    @Test
    public void free_word_limit_offers_the_full_version() throws Exception {
        // loadContent puts 20 words in review. Adding 80 reaches 100, the free limit.
        loadContent();
        // 100 words in review, the free limit the first run stores
        addWordsInReview(80);
        Activity main = start(MainActivity.class);
        click(main, R.id.add_words_button);
        // The add-words button shows an upgrade dialog instead of starting a screen.
        // getLatestDialog returns it, cast to AlertDialog for its views.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("You have reached the word limit of the free version. Get the full version for USD 9.99 to keep adding words.",
                ((TextView) dialog.findViewById(R.id.tv_proupgrade)).getText().toString());
        // The dialog's another_quiz button opens the purchase screen with "launchpayment" set to
        // "yes".
        dialog.findViewById(R.id.another_quiz).performClick();
        Intent purchase = nextStarted();
        assertEquals(ProPurchaseActivity.class.getName(), purchase.getComponent().getClassName());
        assertEquals("yes", purchase.getStringExtra("launchpayment"));

        // over the limit: adding is off and the label says why
        addWordsInReview(1);
        main = start(MainActivity.class);
        assertFalse(main.findViewById(R.id.add_words_button).isEnabled());
        assertEquals(main.getString(R.string.continue_studying),
                ((TextView) main.findViewById(R.id.textview_trial_label)).getText().toString());
    }

    @Test
    public void guided_tour_walks_through_the_main_menu_once() throws Exception {
        loadContent();
        Activity main = start(MainActivity.class);
        // The tour is expected to show these five overlays in this order.
        String[] titles = {"Welcome!", "Add words", "Review", "Practise any time", "Cram mode"};
        for (String title : titles) {
            // child only looks at the decor view's direct children, so the overlay is expected to
            // be attached right under the decor view.
            ShowcaseView overlay = child(main.getWindow().getDecorView(), ShowcaseView.class);
            assertNotNull(title, overlay);
            assertEquals(title, texts(overlay).get(0));
            // Clicks the overlay's first Button child. Idling the main looper lets the next step's
            // overlay be attached before the next pass of the loop.
            child(overlay, Button.class).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(child(main.getWindow().getDecorView(), ShowcaseView.class));
        // A fresh main menu shows no overlay, so the finished tour is remembered across starts.
        assertNull(child(start(MainActivity.class).getWindow().getDecorView(), ShowcaseView.class));
    }

    /** The content loaded, and a second gone by so that the starter words count as due. */
    static void loadedAndDue() throws Exception {
        // Content loaded and one second passed so that the starter words count as due.
        loadContent();
        TestSupport.pass(1000);
    }

    /** Gives n words of stack 1 another stack, due date and sticky flag, as the word list's edit does. */
    static void edit(int stack, long dueInSeconds, boolean sticky, int n) {
        // Only words still in stack 1 are picked, whatever the stack argument. If stack 1 holds
        // fewer than n words, only those are edited. Each word gets due = now + dueInSeconds, an
        // empty string and the edit time as now.
        List<WordReview> words = new Select().from(WordReview.class).where("stack = 1").limit(n).execute();
        for (WordReview word : words) {
            DatabaseWordListServices.editWord(word.getId(), stack, CommonUtil.timeInSecFromEpoche() + dueInSeconds, "",
                    sticky, CommonUtil.timeInSecFromEpoche());
        }
    }

    private static void addWordsInReview(int n) {
        // Each call numbers its words from 0: word_id 1000 + i and key "x" + i, each new row
        // saved. They sit in stack 2, due in three days. So they count as in review but do not
        // change the number due now.
        for (int i = 0; i < n; i++) {
            WordReview word = new WordReview();
            word.word_id = 1000 + i;
            word.key = "x" + i;
            word.origin = "builtin";
            word.level = "A2";
            word.stack = 2;
            word.due_at = CommonUtil.timeInSecFromEpoche() + 3 * DAY;
            word.save();
        }
    }

    /**
     * Returns the first direct child of the given type, or null if there is none. parent must be a
     * ViewGroup, or the cast throws. Nested views are not searched.
     */
    private static <T extends View> T child(View parent, Class<T> type) {
        for (int i = 0; i < ((ViewGroup) parent).getChildCount(); i++) {
            if (type.isInstance(((ViewGroup) parent).getChildAt(i))) {
                return type.cast(((ViewGroup) parent).getChildAt(i));
            }
        }
        return null;
    }
}
