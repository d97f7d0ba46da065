/*
 * Robolectric tests that drive the add-words flows through real activities: the add menu opened
 * from the main menu, automatic filling of review, manual ticking against the free-word count, and
 * own words made through the account server. Screens are reached by clicking buttons and then
 * starting the intent the app last fired, as read by nextStarted. Results are checked in the word
 * table through StartTest.count and CommonUtil.wordsInReview. tearDown sets billing ownership back
 * to false, so a purchase made in one test does not carry into later ones.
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.voclab.com.voclabng.activities.AccountMenuActivity;
import air.voclab.com.voclabng.activities.AddReviewsActivity;
import air.voclab.com.voclabng.activities.AddReviewsMenuActivity;
import air.voclab.com.voclabng.activities.AddWordsActivity;
import air.voclab.com.voclabng.activities.MainActivity;
import air.voclab.com.voclabng.activities.ProPurchaseActivity;
import air.voclab.com.voclabng.billing.BillingStandIn;
import air.voclab.com.voclabng.utilities.CommonUtil;
import air.voclab.com.voclabng.utilities.SharedPrefUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.activeandroid.util.SQLiteUtils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Job 7: adding words to review (auto-add, manual ticks with the free-word limit) and own words.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddWordsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        // Every test needs the word content loaded; the auto-add test relies on its 20 words in
        // stack 1.
        loadContent();
    }

    @After
    public void tearDown() {
        BillingStandIn.setOwned(false);
    }

    /** The add-words menu, opened from the main menu's button as a user does. */
    static Activity openAddMenu() throws Exception {
        Activity main = start(MainActivity.class);
        // The menu is started with the intent that the main button fired, not a fresh one, so it
        // gets whatever extras the main menu set.
        click(main, R.id.add_words_button);
        Intent menu = nextStarted();
        assertEquals(AddReviewsMenuActivity.class.getName(), menu.getComponent().getClassName());
        return start(AddReviewsMenuActivity.class, menu);
    }

    @Test
    public void auto_add_fills_review_and_the_free_version_gets_the_pro_popup() throws Exception {
        // Starting point for the numbers below: 20 words already in review.
        assertEquals(20, StartTest.count("stack = 1"));
        Activity menu = openAddMenu();
        // In the free version the own-words button is hidden and only the pro teaser shows.
        assertEquals(View.GONE, menu.findViewById(R.id.add_words).getVisibility());

        // own words are for the full version: the teaser opens the purchase popup
        click(menu, R.id.add_words_pro);
        AlertDialog pro = (AlertDialog) ShadowDialog.getLatestDialog();
        String text = ((TextView) pro.findViewById(R.id.tv_proupgrade)).getText().toString();
        // The popup must name the price and show no bracketed part.
        assertTrue(text, text.contains("USD 9.99") && !text.contains("("));
        // The popup's another_quiz view acts as its buy button: clicking it fires
        // ProPurchaseActivity with launchpayment set to "yes".
        pro.findViewById(R.id.another_quiz).performClick();
        Intent purchase = nextStarted();
        assertEquals(ProPurchaseActivity.class.getName(), purchase.getComponent().getClassName());
        assertEquals("yes", purchase.getStringExtra("launchpayment"));

        click(menu, R.id.auto_add_button);
        Button auto = (Button) menu.findViewById(R.id.auto_add_button);
        // While words are being added, the button shows adding_words and stays disabled.
        assertEquals(menu.getString(R.string.adding_words), auto.getText().toString());
        assertFalse(auto.isEnabled());
        // the 8 A1 rows left, then A2 (20 rows; B1 is skipped once 20 are reached)
        assertEquals(0, StartTest.count("stack = 0 AND level IN ('A1', 'A2')"));
        // Worked count: 20 already in review, plus the 8 A1 rows left, plus 20 A2 rows, gives 48.
        assertEquals(48, CommonUtil.wordsInReview());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        // the menu left within the 1.5 s: the app opens nothing and does not crash
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // The default handler is swapped so that throwables from any thread are collected rather
        // than thrown; the finally block puts the old handler back for later tests.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // A separate menu is built through a controller so that it can be paused, stopped and
            // destroyed right after the tap, inside the 1.5 s delay.
            ActivityController<AddReviewsMenuActivity> left = Robolectric.buildActivity(AddReviewsMenuActivity.class).setup();
            click(left.get(), R.id.auto_add_button);
            left.pause().stop().destroy();
            // Letting 2 s pass runs beyond the 1.5 s, so any delayed step has had its chance to
            // fire.
            TestSupport.pass(2000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // No crash was recorded, and the destroyed menu started no screen.
        assertEquals("[]", crashes.toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void ticked_words_go_into_review_up_to_the_free_word_limit() throws Exception {
        // Worked limit: 23 free words minus the 20 in review leaves 3.
        SharedPrefUtil.getInstance().saveNumberFreeWords(23); // 20 in review: 3 words left
        Activity menu = openAddMenu();
        click(menu, R.id.manual_add_button);
        Intent intent = nextStarted();
        assertEquals(AddReviewsActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<AddReviewsActivity> screen = Robolectric.buildActivity(AddReviewsActivity.class, intent).setup();
        // The pause and resume come before any tick, so the label below must still react to ticks
        // after a resume.
        screen.pause().resume(); // covered a moment, as by a dialog: the count below still follows the ticks
        Activity add = screen.get();
        TextView left = (TextView) add.findViewById(R.id.textview_words_in_review);
        assertEquals("3 " + add.getString(R.string.add_for_review_words_left_trial), left.getText().toString());

        // Each spinner change is idled on the main looper by select, so the list has been rebuilt
        // before it is read.
        select(add, R.id.category_spinner, 3);  // sorted by code: actions, describing, food, people
        select(add, R.id.level_spinner, 1);     // A2
        select(add, R.id.direction_spinner, 2); // both directions
        assertTrue(texts(add.findViewById(R.id.spinner_block)).contains("A2"));
        RecyclerView list = (RecyclerView) add.findViewById(R.id.words_listView);
        // 3 words times 2 directions gives 6 rows.
        assertEquals(6, list.getAdapter().getItemCount()); // 3 A2 words of "people", both ways

        // four ticks pass (the count may reach -1), the fifth is refused and unticked again
        for (int i = 0; i < 5; i++) {
            // The ticks move the count 3, 2, 1, 0, -1; the fifth tick, at -1, is refused.
            row(list, i).performClick();
        }
        assertFalse(row(list, 4).isChecked());
        // Ticked words are counted by stack = 50: the four accepted ticks give 4.
        assertEquals(4, StartTest.count("stack = 50"));
        // Once the count falls below zero, the label shows all_words_in_review instead of a
        // number.
        assertEquals(add.getString(R.string.all_words_in_review), left.getText().toString());
        row(list, 0).performClick(); // unticking gives the slot back
        // Unticking row 0 moves the count from -1 back to 0, which allows one more tick.
        assertEquals("0 " + add.getString(R.string.add_for_review_words_left_trial), left.getText().toString());
        row(list, 4).performClick();
        assertTrue(row(list, 4).isChecked());
        // Row 4 took the slot that row 0 freed, so the total stays at 4.
        assertEquals(4, StartTest.count("stack = 50"));

        // search by the native text
        shadowOf(add).clickMenuItem(R.id.action_search);
        assertEquals(View.VISIBLE, add.findViewById(R.id.search_block).getVisibility());
        ((EditText) add.findViewById(R.id.edit_text_search)).setText("friend");
        click(add, R.id.button_search_native);
        String found = texts(list).toString();
        // Rows read "native  -  target": the friend word matches, and a word that does not match
        // is filtered out.
        assertTrue(found, found.contains("friend  -  친구") && !found.contains("만나다"));

        // every word, some without examples: rows scrolled into view show the examples they have
        SQLiteUtils.execSql("UPDATE WordReviews SET text_native_example = '', text_target_example = '' WHERE _id % 3 = 0", new Object[0]);
        ((EditText) add.findViewById(R.id.edit_text_search)).setText("");
        // With the examples of every third id blanked, an empty search lists all words, mixing
        // rows with and without examples.
        click(add, R.id.button_search_native);
        // Rows scrolled into view must show their own examples and never ones left over from a
        // reused row.
        TestSupport.examplesFollowTheirRows(list, R.id.tv_example_native, R.id.tv_example_target);

        // the examples item replaces the screen with a new one
        shadowOf(add).clickMenuItem(R.id.action_examples);
        // The examples item finishes this screen and starts a new AddReviewsActivity in its place.
        assertTrue(add.isFinishing());
        assertEquals(AddReviewsActivity.class.getName(), nextStarted().getComponent().getClassName());

        // back in the main menu the ticked words are in review, one past the limit
        Activity main = start(MainActivity.class);
        // 20 in review plus the 4 ticked words gives 24, one past the limit of 23.
        assertEquals(24, CommonUtil.wordsInReview());
        assertFalse(CommonUtil.freeWordsavailable());
        // With no free words left, the main menu's trial label reads continue_studying.
        assertEquals(main.getString(R.string.continue_studying),
                ((TextView) main.findViewById(R.id.textview_trial_label)).getText().toString());
    }

    @Test
    public void own_words_need_the_full_version_and_an_account_and_are_made_on_the_server() throws Exception {
        // Own words need the full version, so it is bought first; tearDown undoes the purchase.
        AccountTest.buyFullVersion();
        Activity menu = openAddMenu();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.add_words).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.add_words_pro).getVisibility());

        // without a device key the app asks to sign in first
        click(menu, R.id.add_words);
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(menu.getString(R.string.need_login), shadowOf(login).getMessage().toString());
        // The positive button leads on to the account menu only after the main looper has been
        // idled.
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AccountMenuActivity.class.getName(), nextStarted().getComponent().getClassName());

        // signUp returns the email under which the server account is looked up below.
        String email = AccountTest.signUp();
        click(menu, R.id.add_words);
        Intent intent = nextStarted();
        assertEquals(AddWordsActivity.class.getName(), intent.getComponent().getClassName());
        Activity words = start(AddWordsActivity.class, intent);

        // no own category yet: the name field is offered; an empty name is refused
        assertEquals(View.VISIBLE, words.findViewById(R.id.ll_category_add).getVisibility());
        click(words, R.id.save_category);
        // An empty category name is refused with a toast.
        assertEquals(words.getString(R.string.enter_category), ShadowToast.getTextOfLatestToast());
        AccountTest.type(words, R.id.te_category_name, "Travel");
        click(words, R.id.save_category);
        // The progress dialog is captured before waiting, so the test can check that it closed
        // once the category list appeared.
        ProgressDialog saving = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitFor(SyncTest.visible(words, R.id.ll_add_words_cats));
        assertFalse(saving.isShowing());
        Spinner categories = (Spinner) words.findViewById(R.id.category_spinner);
        assertTrue(categories.getSelectedItem().toString().contains("Travel"));
        JsonObject account = TestSupport.server.account(email);
        // The category is made on the server: it is the first entry in the account's categories.
        assertEquals("Travel", account.getAsJsonArray("categories").get(0).getAsJsonObject().get("name").getAsString());

        click(words, R.id.add_word);
        click(words, R.id.save_word); // both texts empty
        // A word with both texts empty is refused with word_data_missing.
        assertEquals(words.getString(R.string.word_data_missing), ShadowToast.getTextOfLatestToast());
        AccountTest.type(words, R.id.target_word, "여권");
        AccountTest.type(words, R.id.native_word, "passport");
        AccountTest.type(words, R.id.target_sentence, "여권을 보여 주세요.");
        // Level position 1 is A2, as the server word shows further down.
        select(words, R.id.level_spinner, 1);
        click(words, R.id.save_word);
        waitFor(SyncTest.visible(words, R.id.words_listView));

        JsonObject word = TestSupport.server.account(email).getAsJsonArray("words").get(0).getAsJsonObject();
        assertEquals("passport", word.get("text_native").getAsString());
        assertEquals("A2", word.get("level").getAsString());
        // The one server word gives 2 local rows with its id and origin 'own', one for each
        // direction.
        assertEquals(2, StartTest.count("word_id = ? AND origin = 'own' AND text_target = '여권'", word.get("id").getAsInt()));
        String list = texts(words.findViewById(R.id.words_listView)).toString();
        assertTrue(list, list.contains("passport  -  여권"));

        // more words in the category (the food words moved there): rows scrolled into view show
        // the examples they have, the passport having no native one
        SQLiteUtils.execSql("UPDATE WordReviews SET category_id = ? WHERE category_id = 1",
                new Object[]{account.getAsJsonArray("categories").get(0).getAsJsonObject().get("id").getAsInt()});
        // The screen is opened again with the same intent so that it reads the food rows just
        // moved into the own category.
        RecyclerView own = (RecyclerView) start(AddWordsActivity.class, intent).findViewById(R.id.words_listView);
        // More than 2 rows means the moved words are listed alongside the passport's rows.
        waitFor(() -> own.getAdapter() != null && own.getAdapter().getItemCount() > 2);
        TestSupport.examplesFollowTheirRows(own, R.id.tv_example_native, R.id.tv_example_target);
    }

    static CheckBox row(RecyclerView list, int position) {
        // Each list row holds its tick box as checkBox1; the tests click and read that box.
        return (CheckBox) TestSupport.row(list, position).findViewById(R.id.checkBox1);
    }

    static void select(Activity activity, int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        // Idling the main looper lets the spinner's selection listener run before the caller goes
        // on.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
