/*
 * Tests syncing: the main menu's sync button, the automatic sync after a review session, and the
 * deep sync that a checksum mismatch starts. Before each test, SyncManager's static state is reset
 * through reflection, the content is loaded, the full version is bought and an account is signed
 * up. The billing flag and SyncManager are reset again after the test. Sync results come back as
 * "sync" events on the default EventBus. Events collects them, and next hands them out in order.
 * After each sync, the server account held by TestSupport.server is compared with the local rows
 * in review.
 */
package air.voclab.com.voclabng;

import static air.voclab.com.voclabng.TestSupport.click;
import static air.voclab.com.voclabng.TestSupport.loadContent;
import static air.voclab.com.voclabng.TestSupport.start;
import static air.voclab.com.voclabng.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import air.voclab.com.voclabng.activities.MainActivity;
import air.voclab.com.voclabng.activities.ReviewActivity;
import air.voclab.com.voclabng.billing.BillingStandIn;
import air.voclab.com.voclabng.events.Event;
import air.voclab.com.voclabng.models.WordReview;
import air.voclab.com.voclabng.utilities.SharedPrefUtil;
import air.voclab.com.voclabng.web.SyncManager;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.activeandroid.util.SQLiteUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Job 13: sync (merge, then confirm by checksum; a deep sync on a mismatch) from the main menu's
 * button and automatically after a review.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SyncTest {

    /** Collects the events the app posts. */
    public static class Events {
        /**
         * A copy-on-write list lets events be appended while find iterates, whichever thread the
         * app posts from.
         */
        final List<Event> seen = new CopyOnWriteArrayList<>();
        /**
         * Index just past the last event taken. find starts there, so next consumes events in
         * order. For example, with seen = [sync a, other, sync b], the first next("sync") returns
         * a and sets read = 1, and the second returns b.
         */
        int read;

        /**
         * greenrobot EventBus 2 delivers to public methods named onEvent on the registered object.
         */
        public void onEvent(Event event) {
            seen.add(event);
        }

        static Events listen() {
            Events events = new Events();
            EventBus.getDefault().register(events);
            return events;
        }

        /** Waits for an event under the key not taken yet and takes it; returns its value. */
        String next(String key) throws Exception {
            // waitFor polls until a matching event arrives. Then find runs again to get its index.
            waitFor(() -> find(key) >= 0);
            int i = find(key);
            read = i + 1;
            return seen.get(i).value;
        }

        int find(String key) {
            for (int i = read; i < seen.size(); i++) {
                if (seen.get(i).key.equals(key)) {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * The signed-up account's email, used to look up its reviews and logs on the test server.
     */
    private String email;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        resetSyncManager();
        loadContent();
        AccountTest.buyFullVersion();
        email = AccountTest.signUp();
    }

    @After
    public void tearDown() throws Exception {
        // Clears the bought full version so that the next test starts unpaid.
        BillingStandIn.setOwned(false);
        resetSyncManager();
    }

    /** SyncManager's static state outlives a test. */
    static void resetSyncManager() throws Exception {
        // deep_sync and wrdrev are private statics, so they are reached through reflection with a
        // null receiver. Otherwise a queue or deep flag left over from one test would change the
        // next.
        SyncManager.sync_in_progress = false;
        SyncManager.sync_required = true;
        Field deep = SyncManager.class.getDeclaredField("deep_sync");
        deep.setAccessible(true);
        deep.set(null, false);
        Field queue = SyncManager.class.getDeclaredField("wrdrev");
        queue.setAccessible(true);
        ((List<?>) queue.get(null)).clear();
    }

    /** The local reviews (stack > 0) are the server's: word/direction/stack/sticky, sorted. */
    void assertServerHoldsTheLocalReviews() {
        // Each review becomes "word_id/from_target/stack/sticky". The server side uses
        // JsonElement's toString, and the local side uses the fields. Both lists are sorted, so
        // only the contents must match, not the order.
        List<String> server = new ArrayList<>();
        List<String> local = new ArrayList<>();
        for (JsonElement e : TestSupport.server.account(email).getAsJsonArray("reviews")) {
            JsonObject r = e.getAsJsonObject();
            server.add(r.get("word_id") + "/" + r.get("from_target") + "/" + r.get("stack") + "/" + r.get("sticky"));
        }
        for (WordReview w : new Select().from(WordReview.class).where("stack > 0").<WordReview>execute()) {
            local.add(w.word_id + "/" + w.from_target + "/" + w.stack + "/" + w.sticky);
        }
        Collections.sort(server);
        Collections.sort(local);
        assertEquals(local, server);
    }

    static Activity mainMenu() {
        Activity main = start(MainActivity.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.sync_button).getVisibility()); // auto sync is off
        return main;
    }

    static String sync(Activity main, Events events) throws Exception {
        Button button = (Button) main.findViewById(R.id.sync_button);
        button.performClick(); // the answers wait for the main looper
        // While the sync runs, the button is disabled and shows the please-wait text. It is
        // expected back to enabled with its normal label once the "sync" event arrives.
        assertFalse(button.isEnabled());
        assertEquals(main.getString(R.string.please_wait), button.getText().toString());
        String result = events.next("sync");
        assertTrue(button.isEnabled());
        assertEquals(main.getString(R.string.main_menu_sync_device), button.getText().toString());
        return result;
    }

    @Test
    public void sync_button_sends_the_reviews_and_the_checksums_match() throws Exception {
        Events events = Events.listen();
        // the menu left while the sync runs: back on it, the button is ready again
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
        Button button = (Button) left.get().findViewById(R.id.sync_button);
        button.performClick();
        left.pause().stop();
        assertEquals("success", events.next("sync"));
        left.restart().resume();
        assertTrue(button.isEnabled());
        assertEquals(left.get().getString(R.string.main_menu_sync_device), button.getText().toString());

        Activity main = mainMenu();
        assertEquals("success", sync(main, events));
        // The 20 starter words are the only reviews, and the server must hold exactly those.
        assertEquals(20, StartTest.count("stack > 0"));
        assertServerHoldsTheLocalReviews();
        assertFalse(SyncManager.sync_required);
        assertTrue(SharedPrefUtil.getInstance().getLastSyncDate() > 0);
        // A first sync with matching checksums must not show the deep-sync toast.
        assertFalse(ShadowToast.showedToast(main.getString(R.string.sync_deep)));
    }

    @Test
    public void a_review_session_syncs_by_itself_with_auto_sync_on() throws Exception {
        // With auto sync on, the review itself has to start the sync. The menu's sync button is
        // not used.
        SharedPrefUtil.getInstance().saveAutoSync(true);
        Events events = Events.listen();
        Activity review = startReview(2);

        // easy with sticky ticked: stack 2, due later; then dropped: stack 99, outside the checksum
        click(review, R.id.button_turn_card);
        click(review, R.id.button_sticky);
        click(review, R.id.button_green);
        // The counter reading "2/2" shows the second card is on screen before it is answered.
        waitFor(() -> "2/2".equals(((TextView) review.findViewById(R.id.counter_text)).getText().toString()));
        click(review, R.id.button_turn_card);
        click(review, R.id.button_black);
        assertEquals("success", events.next("sync"));

        // due_at is compared with the current second, so the easy answer must have pushed the word
        // past now.
        assertEquals(1, StartTest.count("stack = 2 AND sticky = 1 AND due_at > ?", System.currentTimeMillis() / 1000));
        assertEquals(1, StartTest.count("stack = 99"));
        assertServerHoldsTheLocalReviews();
        // One log per answer gives two logs.
        assertEquals(2, TestSupport.server.account(email).getAsJsonArray("review_logs").size());
        assertEquals(20, StartTest.count("stack > 0")); // nothing added or lost locally
        assertFalse(SyncManager.sync_required);
    }

    @Test
    public void a_checksum_mismatch_runs_a_deep_sync_that_matches_or_fails_for_good() throws Exception {
        Events events = Events.listen();
        Activity main = mainMenu();
        assertEquals("success", sync(main, events));
        // Remembers the first stack-1 row, to tamper with it directly in the database.
        long row = SQLiteUtils.intQuery("SELECT min(_id) FROM WordReviews WHERE stack = 1", new String[0]);

        // behind the app's back: a stack the incremental merge does not send (old updated_at)
        SQLiteUtils.execSql("UPDATE WordReviews SET stack = 3, review_updated_at = 1000 WHERE _id = ?", new Object[]{row});
        assertEquals("success", sync(main, events));
        assertTrue(ShadowToast.showedToast(main.getString(R.string.sync_deep)));
        assertEquals(1, StartTest.count("_id = ? AND stack = 1", row)); // the server's review came back
        assertServerHoldsTheLocalReviews();

        // a review the server holds and the device lacks: the deep sync cannot mend it
        SQLiteUtils.execSql("DELETE FROM WordReviews WHERE _id = ?", new Object[]{row});
        assertEquals("failed", sync(main, events));
        assertTrue(ShadowToast.showedToast(main.getString(R.string.sync_failed)));
        assertFalse(SyncManager.sync_in_progress);
    }

    /** A review started in the second the words were put in would find none due yet. */
    static Activity startReview(int words) throws Exception {
        // Takes the current whole second and waits until the clock is strictly past it. Only then
        // is the review started.
        long now = System.currentTimeMillis() / 1000;
        waitFor(() -> System.currentTimeMillis() / 1000 > now);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReviewActivity.class);
        intent.putExtra("type", "review");
        intent.putExtra("number_words", words);
        Activity review = start(ReviewActivity.class, intent);
        // The review is ready once its turn-card button is visible.
        waitFor(visible(review, R.id.button_turn_card));
        return review;
    }

    static Callable<Boolean> visible(Activity activity, int id) {
        // Visibility is read again on each call, so waitFor sees the change as it happens.
        return () -> activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
