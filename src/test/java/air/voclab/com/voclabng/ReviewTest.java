package air.voclab.com.voclabng;

import static air.voclab.com.voclabng.TestSupport.click;
import static air.voclab.com.voclabng.TestSupport.nextStarted;
import static air.voclab.com.voclabng.TestSupport.start;
import static air.voclab.com.voclabng.TestSupport.texts;
import static air.voclab.com.voclabng.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.voclab.com.voclabng.activities.CramMenuActivity;
import air.voclab.com.voclabng.activities.MainActivity;
import air.voclab.com.voclabng.activities.MultipleChoiceActivity;
import air.voclab.com.voclabng.activities.ReviewActivity;
import air.voclab.com.voclabng.activities.WordLimitActivity;
import air.voclab.com.voclabng.models.ReviewLogs;
import air.voclab.com.voclabng.models.WordReview;
import air.voclab.com.voclabng.utilities.SharedPrefUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.activeandroid.util.SQLiteUtils;
import com.github.amlcurran.showcaseview.ShowcaseView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * Job 4, the review session as the main menu starts it, and job 6's cram review. The helpers
 * below serve QuizTest and WordListTest too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReviewTest {

    /**
     * One day in seconds. Due dates are whole seconds since the epoch, so a wait of 3 days is 3 *
     * 86400 = 259200.
     */
    static final long DAY = 86400;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        TestSupport.loadContent();
    }

    static long now() {
        // Epoch seconds, the unit of due_at. Checks that compare against it allow 2 seconds,
        // because the clock can tick between taking the time and the tap.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Leaves that many loaded words due, since a second ago (the loading made them due at its own
     * second, and due means due_at < now); the others fall due in ten days.
     */
    static void keepDue(int count) {
        // The first statement makes every stack-1 row due. The second pushes all but the lowest
        // `count` _ids ten days out. With the twenty stack-1 rows the content loads, keepDue(4)
        // leaves four due and sixteen waiting. All four share one due_at.
        SQLiteUtils.execSql("UPDATE WordReviews SET due_at = ? WHERE stack = 1", new Object[]{now() - 1});
        SQLiteUtils.execSql("UPDATE WordReviews SET due_at = ? WHERE stack = 1 AND _id NOT IN"
                + " (SELECT _id FROM WordReviews WHERE stack = 1 ORDER BY _id LIMIT ?)", new Object[]{now() + 10 * DAY, count});
    }

    /** The view of an Activity, a Dialog or a View. */
    static View find(Object in, int id) {
        // Anything that is neither an Activity nor a Dialog is cast to View, so any other type
        // throws ClassCastException.
        return in instanceof Activity ? ((Activity) in).findViewById(id)
                : in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id);
    }

    static String text(Object in, int id) {
        return ((TextView) find(in, id)).getText().toString();
    }

    static boolean shown(Object in, int id) {
        return find(in, id).getVisibility() == View.VISIBLE;
    }

    static void waitText(final Activity activity, final int id, final String expected) throws Exception {
        waitFor(() -> expected.equals(text(activity, id)));
    }

    /** The days a grade button tells ("in 0.25 days"). */
    static double days(Activity review, int id) {
        // Takes the second space-separated word, so "in 0.25 days" gives 0.25. A label in any
        // other shape fails to parse.
        return Double.parseDouble(text(review, id).split(" ")[1]);
    }

    static WordReview row(String where, Object... args) {
        return new Select().from(WordReview.class).where(where, args).executeSingle();
    }

    static List<ReviewLogs> logs() {
        return new Select().from(ReviewLogs.class).orderBy("_id").execute();
    }

    /** The intent of the next activity started, which must be the one given. */
    static Intent started(Class<? extends Activity> activity) throws Exception {
        Intent intent = nextStarted();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The dialog shown last, once it shows. */
    static Dialog dialog() throws Exception {
        // Both checks are needed: a dialog left over from earlier may exist without showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    static Activity openReview() throws Exception {
        click(start(MainActivity.class), R.id.review_button);
        return startReview(started(ReviewActivity.class));
    }

    static Activity startReview(Intent intent) throws Exception {
        final Activity review = start(ReviewActivity.class, intent);
        // The words load before the card shows, so callers can read the counter and card as soon
        // as this returns.
        waitFor(() -> shown(review, R.id.card_view));
        return review;
    }

    static Activity openCramMenu() throws Exception {
        click(start(MainActivity.class), R.id.cram_button);
        Activity cram = start(CramMenuActivity.class, started(CramMenuActivity.class));
        // Clears the overlays before any test taps on the cram screen.
        closeTours(cram);
        return cram;
    }

    /** A one-finger swipe on the fragment's root view, from its padding, where no child takes it. */
    static void swipe(Activity review, float dx, float dy) {
        View root = review.getFragmentManager().findFragmentById(R.id.container).getView();
        // Starts 3 px inside the edge opposite the motion, so the whole stroke stays on the view.
        // For example, dx = -300 starts at width - 3.
        float x = dx < 0 ? root.getWidth() - 3 : 3;
        float y = dy < 0 ? root.getHeight() - 3 : 3;
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // Runs what the gesture posted, so callers can assert at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Menu menu(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.app_bar)).getMenu();
    }

    /** Picks an item of the toolbar's menu as a tap on it does. */
    static void menu(Activity activity, int id) {
        // The flags are 0, as for a plain tap on the item.
        menu(activity).performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps away the guided-tour overlays, each on its button. */
    static void closeTours(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Scans from the top child down.
        for (int i = decor.getChildCount() - 1; i >= 0; i--) {
            if (decor.getChildAt(i) instanceof ShowcaseView) {
                decor.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                // A click can change the children. The scan restarts from the new last child after
                // the loop's i--, and it ends only when a full pass finds no ShowcaseView.
                i = decor.getChildCount();
            }
        }
    }

    /** Every row's stack and due date, to tell that the schedule did not change. */
    static String schedule() {
        // Gives "stack:due_at " per row in _id order, for example "1:12345 2:67890 ". Two calls
        // are equal only when no stack or due date moved.
        StringBuilder all = new StringBuilder();
        for (Object o : new Select().from(WordReview.class).orderBy("_id").execute()) {
            all.append(((WordReview) o).stack).append(':').append(((WordReview) o).due_at).append(' ');
        }
        return all.toString();
    }

    /**
     * Four due words graded easy (turn button), so-so (swipe down), hard with sticky ticked, and
     * drop: each answer stores the stack, the due date its button told, the result and a log row;
     * after the last card the end dialog offers a quiz, adding words and the main menu.
     */
    @Test
    public void graded_session_stores_stacks_due_dates_and_logs_then_ends_with_the_dialog() throws Exception {
        keepDue(4);
        // a session left while its words load (the database held meanwhile): they come to nothing
        Intent session = new Intent(RuntimeEnvironment.getApplication(), ReviewActivity.class)
                .putExtra("type", "review").putExtra("number_words", 4);
        ActiveAndroid.beginTransaction();
        try {
            // The database is held in a transaction, so this session is built and destroyed before
            // its loading can finish.
            Robolectric.buildActivity(ReviewActivity.class, session).setup().pause().stop().destroy();
        } finally {
            ActiveAndroid.endTransaction();
        }
        // Gives the abandoned session time to run out. The four log rows asserted below show it
        // stored nothing.
        TestSupport.pass(500);

        // Any due row serves, since keepDue gave all four the same due_at. The dropped word must
        // keep it.
        long dropDue = row("stack = 1 AND due_at < ?", now() + DAY).due_at;
        Activity review = openReview();
        assertEquals("1/4", text(review, R.id.counter_text));
        assertFalse(shown(review, R.id.answer_group));
        click(review, R.id.button_turn_card);
        assertTrue(shown(review, R.id.answer_group));
        // Stack-1 waits: easy 3 days, so-so 0.5 and hard 0.25.
        assertEquals(3, days(review, R.id.button_green_days), 0.01);
        assertEquals(0.5, days(review, R.id.button_orange_days), 0.01);
        assertEquals(0.25, days(review, R.id.button_red_days), 0.01);
        long easyAt = now();
        click(review, R.id.button_green);
        waitText(review, R.id.counter_text, "2/4");

        swipe(review, 0, 300);
        assertTrue(shown(review, R.id.answer_group));
        long sosoAt = now();
        click(review, R.id.button_orange);
        waitText(review, R.id.counter_text, "3/4");

        click(review, R.id.button_turn_card);
        click(review, R.id.button_sticky);
        long hardAt = now();
        click(review, R.id.button_red);
        waitText(review, R.id.counter_text, "4/4");
        click(review, R.id.button_turn_card);
        click(review, R.id.button_black);
        Dialog end = dialog();
        assertTrue(texts(end.getWindow().getDecorView()).containsAll(Arrays.asList(
                "Review finished", "Practise these words in a quiz", "Add new words", "Back to main menu")));

        WordReview easy = row("last_time_correct = 'C'");
        assertEquals(2, easy.stack);
        // 3 * 86400 = 259200 seconds after the tap, within 2.
        assertEquals(easyAt + 3 * DAY, easy.due_at, 2);
        WordReview soso = row("last_time_correct = 'B'");
        assertEquals(1, soso.stack);
        // Half a day is 43200 seconds; stack stays 1.
        assertEquals(sosoAt + DAY / 2, soso.due_at, 2);
        WordReview hard = row("last_time_correct = 'A'");
        assertEquals(1, hard.stack);
        // A quarter day is 21600 seconds; the word stays on stack 1 and keeps the sticky tick.
        assertEquals(hardAt + DAY / 4, hard.due_at, 2);
        assertTrue(hard.sticky);
        WordReview drop = row("last_time_correct = 'N'");
        // Drop moves the word to stack 99 and leaves its due date as it was.
        assertEquals(99, drop.stack);
        assertEquals(dropDue, drop.due_at);
        assertEquals(1, drop.stack1_number_repeated);
        // a log row per answer, in order, each with the session's time stamp
        List<ReviewLogs> logs = logs();
        assertEquals(4, logs.size());
        WordReview[] graded = {easy, soso, hard, drop};
        for (int i = 0; i < 4; i++) {
            ReviewLogs log = logs.get(i);
            WordReview w = graded[i];
            // Log fields mirror the graded row. "sR" is the review's quiz type, and result is the
            // stored letter.
            assertEquals("sR " + w.last_time_correct + " " + w.word_id + " " + w.from_target + " " + w.stack + " " + w.due_at,
                    log.quiz_type + " " + log.result + " " + log.word_id + " " + log.from_target + " " + log.new_stack + " " + log.due_date);
            // All answers of one session carry the first log's ll_date_at.
            assertEquals(logs.get(0).ll_date_at, log.ll_date_at);
        }

        find(end, R.id.back).performClick();
        started(MainActivity.class);
        // The dropped word keeps a past due date, yet stack 99 leaves it out of the due count.
        assertEquals("No words due for review", text(start(MainActivity.class), R.id.review_button));
    }

    /**
     * Swipes right and left move between cards and store nothing, swipes down and up turn the card;
     * the phonetics button and the menu's examples item change the card; the accelerated item
     * doubles the easy wait, stored with "X", and follows the next word.
     */
    @Test
    public void swipes_phonetics_examples_and_accelerated_review() throws Exception {
        keepDue(3);
        Activity review = openReview();
        closeTours(review);
        String first = text(review, R.id.word_text);
        // Right moves forward and left moves back. Only vertical swipes turn the card.
        swipe(review, 300, 0);
        waitText(review, R.id.counter_text, "2/3");
        assertNotEquals(first, text(review, R.id.word_text));
        swipe(review, -300, 0);
        waitText(review, R.id.counter_text, "1/3");
        assertEquals(first, text(review, R.id.word_text));
        swipe(review, 0, 300);
        assertTrue(shown(review, R.id.answer_group));
        swipe(review, 0, -300);
        assertFalse(shown(review, R.id.answer_group));
        assertEquals(first, text(review, R.id.word_text));
        // Moving and turning by swipe write no log row.
        assertEquals(0, logs().size());

        // Turns the card unless its label already reads "kor". This way word_text holds the side
        // the row lookup below matches.
        if (!"kor".equals(text(review, R.id.tv_iso))) {
            click(review, R.id.button_turn_card);
        }
        String korean = text(review, R.id.word_text);
        // Matched as a prefix of text_target.
        WordReview word = row("text_target LIKE ?", korean + "%");
        click(review, R.id.bt_phonetics);
        assertEquals(word.text_target_phonetic, text(review, R.id.word_text));
        assertEquals(word.text_target_phonetic_example, text(review, R.id.example_text));
        click(review, R.id.bt_phonetics);
        assertEquals(korean, text(review, R.id.word_text));
        // Two taps restore the text and leave the stored setting off.
        assertFalse(SharedPrefUtil.getInstance().getPhonetics());

        // The examples item toggles both the view and the stored preference.
        menu(review, R.id.action_examples);
        assertFalse(shown(review, R.id.example_text));
        assertFalse(SharedPrefUtil.getInstance().getExamples());
        menu(review, R.id.action_examples);
        assertTrue(shown(review, R.id.example_text));

        if (!shown(review, R.id.answer_group)) {
            click(review, R.id.button_turn_card);
        }
        assertEquals(3, days(review, R.id.button_green_days), 0.01);
        // Accelerated doubles the waits: easy 3 to 6 days, so-so 0.5 to 1.
        menu(review, R.id.action_acc_review);
        assertTrue(menu(review).findItem(R.id.action_acc_review).isChecked());
        assertEquals(6, days(review, R.id.button_green_days), 0.01);
        assertEquals(1, days(review, R.id.button_orange_days), 0.01);
        long easyAt = now();
        click(review, R.id.button_green);
        waitText(review, R.id.counter_text, "2/3");
        WordReview accelerated = row("last_time_correct = 'C'");
        assertEquals("X", accelerated.word_accel);
        // 6 * 86400 = 518400 seconds after the tap.
        assertEquals(easyAt + 6 * DAY, accelerated.due_at, 2);
        // The tick lasts for one word only; the next card is back to 3 days.
        assertFalse(menu(review).findItem(R.id.action_acc_review).isChecked());
        click(review, R.id.button_turn_card);
        assertEquals(3, days(review, R.id.button_green_days), 0.01);
    }

    /**
     * More than 20 due words send the review button to WordLimitActivity, which hides the caps
     * above the words in review. Its 20-word cap reaches the session; its 5-minute cap, counted
     * on after the screen was left and come back to, ends the session at the 300th second with
     * the time-up dialog, whose OK goes to the main menu, the answers given staying stored.
     */
    @Test
    public void word_limit_screen_caps_the_session_by_words_and_by_time() throws Exception {
        // Makes all 48 rows due on stack 1, above the 20 that sends the button to the limit
        // screen.
        SQLiteUtils.execSql("UPDATE WordReviews SET stack = 1, due_at = ?", new Object[]{now() - 1});
        Activity main = start(MainActivity.class);
        assertEquals("You have 48 words due for review", text(main, R.id.review_button));
        click(main, R.id.review_button);
        Activity limit = start(WordLimitActivity.class, started(WordLimitActivity.class));
        // With 48 due, the 50 and 100 caps lie above the count and are hidden.
        assertTrue(shown(limit, R.id.button_review_twenty_words));
        assertFalse(shown(limit, R.id.button_review_fifty_words));
        assertFalse(shown(limit, R.id.button_review_hundred_words));
        click(limit, R.id.button_review_twenty_words);
        assertEquals("1/20", text(startReview(nextStarted()), R.id.counter_text));

        click(limit, R.id.button_review_limit_5_minutes);
        ActivityController<ReviewActivity> timed = Robolectric.buildActivity(ReviewActivity.class, nextStarted()).setup();
        Activity review = timed.get();
        waitFor(() -> shown(review, R.id.card_view));
        // The time cap sets no word cap: all 48 are in the session.
        assertEquals("1/48", text(review, R.id.counter_text));
        click(review, R.id.button_turn_card);
        click(review, R.id.button_green);
        waitText(review, R.id.counter_text, "2/48");
        // Leaving and coming back must not restart the timer.
        timed.pause().stop();
        timed.restart().resume();
        // the looper's clock jumps to a second before the 300th tick, then to it
        int seconds = Integer.parseInt(text(review, R.id.timer_text).split(":")[1]);
        // The timer reads m:ss of elapsed time. Only the seconds are parsed, so this holds while
        // under a minute has passed. For example, at 0:02 the clock is idled 297 seconds to reach
        // 4:59.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(299 - seconds));
        assertEquals("4:59", text(review, R.id.timer_text));
        // At second 299 the session is still running.
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog timeUp = (AlertDialog) dialog();
        assertTrue(texts(timeUp.getWindow().getDecorView()).contains("Time is up! Your answers have been saved."));
        timeUp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        started(MainActivity.class);
        // The answer given before time ran out stays stored.
        assertEquals(2, row("last_time_correct = 'C'").stack);
    }

    /**
     * Cram mode: the stack row hands its stack to the quiz; a category row starts a review of the
     * category's words with the next-card button only, which stores the sticky tick and "cR" log
     * rows and changes no stack or due date.
     */
    @Test
    public void cram_review_of_a_category_changes_only_sticky_and_the_log() throws Exception {
        // Taken before any cram step; must equal the schedule after the session.
        String before = schedule();
        Activity cram = openCramMenu();
        RecyclerView list = (RecyclerView) cram.findViewById(R.id.cram_menu_lists_listView);
        // Row 0 is the stack row; the rows after it are categories.
        assertEquals(Arrays.asList("Stack 1", "20 words available"), texts(list.getChildAt(0)));
        list.getChildAt(0).performClick();
        click(cram, R.id.mcq_button);
        Intent quiz = started(MultipleChoiceActivity.class);
        assertEquals("stack", quiz.getStringExtra("type"));
        // The stack number travels as a long extra.
        assertEquals(1, quiz.getLongExtra("value", 0));

        // the category with the fewest words, two at least when there is one
        View pick = null;
        // Each category's second text reads "N words available". The first word is parsed.
        int words = 0;
        for (int i = 1; i < list.getChildCount(); i++) {
            int n = Integer.parseInt(texts(list.getChildAt(i)).get(1).split(" ")[0]);
            // The first row is always taken. Later rows replace it when they have at least two
            // words and either fewer words or the current pick has under two. For example, counts
            // 1, 5, 3 end on 3.
            if (pick == null || (n >= 2 && (n < words || words < 2))) {
                pick = list.getChildAt(i);
                words = n;
            }
        }
        pick.performClick();
        click(cram, R.id.cram_button);
        Activity review = startReview(nextStarted());
        assertEquals("1/" + words, text(review, R.id.counter_text));
        assertEquals(texts(pick).get(0), text(review, R.id.tv_category));
        assertTrue(shown(review, R.id.button_cram_forward));
        // Cram shows only the next-card button, with no grade buttons and no accelerated item.
        assertFalse(shown(review, R.id.button_green) || shown(review, R.id.button_black));
        assertFalse(menu(review).findItem(R.id.action_acc_review).isVisible());
        for (int card = 1; card <= words; card++) {
            waitText(review, R.id.counter_text, card + "/" + words);
            click(review, R.id.button_turn_card);
            if (card == 1) {
                // Ticks sticky on the first card only, so exactly one row ends sticky.
                click(review, R.id.button_sticky);
            }
            click(review, R.id.button_cram_forward);
        }
        Dialog end = dialog();
        assertTrue(shown(end, R.id.another_quiz));
        assertFalse(shown(end, R.id.add));

        // Cram changes no stack or due date.
        assertEquals(before, schedule());
        assertEquals(1, new Select().from(WordReview.class).where("sticky = 1").count());
        // One "cR" row per card, with result "NA".
        assertEquals(words, logs().size());
        for (ReviewLogs log : logs()) {
            assertEquals("cR NA", log.quiz_type + " " + log.result);
        }
    }
}
