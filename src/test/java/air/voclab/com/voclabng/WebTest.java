package air.voclab.com.voclabng;

import static air.voclab.com.voclabng.TestSupport.loadContent;
import static air.voclab.com.voclabng.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.voclab.com.voclabng.events.Event;
import air.voclab.com.voclabng.events.ObjectEvent;
import air.voclab.com.voclabng.models.PromotedSite;
import air.voclab.com.voclabng.models.Word;
import air.voclab.com.voclabng.models.WordReview;
import air.voclab.com.voclabng.utilities.CommonUtil;
import air.voclab.com.voclabng.web.WebManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.List;

/**
 * Job 14 (report a wrong word), job 17 (WebManager's calls no screen makes) and the rules of
 * WebManager's error messages and word parsing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebTest {

    @Before
    public void setUp() throws Exception {
        // Runs before any listener registers, so each test's Events land on the new default
        // EventBus that TestSupport.setUp leaves behind rather than on one carried over from an
        // earlier test.
        TestSupport.setUp();
    }

    @Test
    public void a_wrong_word_reported_from_the_review_reaches_the_server() throws Exception {
        loadContent();
        Activity review = SyncTest.startReview(1);
        // The count is taken rather than assumed to be zero, so the later check only needs exactly
        // one new report after this point.
        final int before = TestSupport.server.wrongWordReports().size();

        // Listening starts before the cancel, so a report_error event posted by the negative
        // button would be recorded and caught by the check below.
        SyncTest.Events events = SyncTest.Events.listen();
        reportMenu(review).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling delivers anything the cancel posted before the assertion looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        // A result of -1 means no event with that key was seen.
        assertEquals(-1, events.find("report_error")); // cancel sends nothing

        // The menu is opened a second time, because the cancel dismissed the first dialog and
        // reportMenu returns the latest one shown.
        AlertDialog dialog = reportMenu(review);
        assertEquals(review.getString(R.string.report_wrong_word_description), shadowOf(dialog).getMessage().toString());
        ((EditText) shadowOf(dialog).getView()).setText("The example uses the wrong verb.");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The toast appears only after the server has answered, so the report must be recorded by
        // the time the wait ends.
        AccountTest.waitForToast("report send");
        List<JsonObject> reports = TestSupport.server.wrongWordReports();
        assertEquals(before + 1, reports.size());
        // Reports are appended in order, so the new one sits at index before.
        JsonObject report = reports.get(before);
        assertEquals("The example uses the wrong verb.", report.get("user_comment").getAsString());
        assertEquals("kor", report.get("target_iso").getAsString());
        // The word_id sent with the report is looked up locally, so target_word can be checked
        // against that word's stored text_target.
        WordReview word = new Select().from(WordReview.class)
                .where("word_id = ?", report.get("word_id").getAsInt()).executeSingle();
        assertEquals(word.text_target, report.get("target_word").getAsString());
        String card = ((TextView) review.findViewById(R.id.word_text)).getText().toString();
        // The card may show either face, the trimmed target text or the native text, so either
        // value is accepted.
        assertTrue(card, card.equals(word.text_target_trimmed()) || card.equals(word.text_native));
    }

    /**
     * Fires the toolbar item directly, with no overflow menu opened, then idles so the dialog can
     * show. The isShowing check keeps callers from working on a dismissed dialog.
     */
    static AlertDialog reportMenu(Activity review) {
        ((Toolbar) review.findViewById(R.id.app_bar)).getMenu().performIdentifierAction(R.id.action_report_error, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void promoted_sites_and_deleting_an_own_word() throws Exception {
        SyncTest.Events events = SyncTest.Events.listen();
        WebManager.getInstance().getPromotedSites();
        // next only waits for the event, so last then pulls the event object itself to read its
        // result list.
        events.next("promoted_sites");
        @SuppressWarnings("unchecked")
        List<PromotedSite> sites = (List<PromotedSite>) ((ObjectEvent) last(events, "promoted_sites")).getResult();
        String names = "";
        for (PromotedSite site : sites) {
            names += site.name + "; ";
        }
        // Every name is followed by "; ", so three sites give the trailing separator.
        assertEquals("Hangul Reader; Korean Verb Drill; Hanja Cards; ", names); // Korean ones, by position

        String email = AccountTest.signUp();
        WebManager.createCategory("Kitchen");
        assertEquals("ok", events.next("category_created"));
        // The new category's id comes from the server's copy of the account, not from the app.
        int category = TestSupport.server.account(email).getAsJsonArray("categories").get(0).getAsJsonObject().get("id").getAsInt();
        WebManager.createWord(category, "noun", "A1", "spoon", "숟가락", "sutgarak", "", "", "");
        assertEquals("ok", events.next("word_created"));
        final long id = TestSupport.server.account(email).getAsJsonArray("words").get(0).getAsJsonObject().get("id").getAsLong();
        // Two local rows carry the new word's id once creation succeeds.
        assertEquals(2, StartTest.count("word_id = ?", id));

        WebManager.deleteWord(id + 1); // no such word: the server refuses, nothing is deleted
        assertEquals("ok", events.next("word_error"));
        assertEquals(2, StartTest.count("word_id = ?", id));

        WebManager.deleteWord(id);
        // A successful delete is reported under the word_created key.
        assertEquals("ok", events.next("word_created"));
        assertEquals(0, StartTest.count("word_id = ?", id));
        assertEquals(0, TestSupport.server.account(email).getAsJsonArray("words").size());
    }

    /**
     * Scans the recorded events from newest to oldest and returns the most recent one with the
     * key, or null when none has it.
     */
    static Event last(SyncTest.Events events, String key) {
        for (int i = events.seen.size() - 1; i >= 0; i--) {
            if (events.seen.get(i).key.equals(key)) {
                return events.seen.get(i);
            }
        }
        return null;
    }

    @Test
    public void error_messages_are_chosen_from_network_body_and_status() throws Exception {
        SyncTest.Events events = SyncTest.Events.listen();
        String host = WebManager.HOST;
        WebManager.HOST = "http://127.0.0.1:1"; // nobody listens there
        try {
            WebManager.callForgotPassRequest("mina@example.com");
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_internet), events.next("forgot_pass_dialog"));
        } finally {
            WebManager.HOST = host;
        }

        // nanoTime makes the address new, so the server cannot know it.
        WebManager.callForgotPassRequest("nobody" + System.nanoTime() + "@example.com");
        assertEquals("emailNotFound", events.next("forgot_pass_dialog")); // the JSON body's "error"
        WebManager.callLogoutRequest(); // no device key
        assertEquals("deviceKeyMissing", events.next("sign_out"));

        // The order of precedence, traced: a non-empty body wins ("Bad gateway"), a null body
        // falls back to the status message ("Bad Gateway"), and an empty body with a null message
        // gives "Unknown error".
        assertEquals("Bad gateway", processingError(502, "Bad Gateway", "Bad gateway"));  // a plain body
        assertEquals("Bad Gateway", processingError(502, "Bad Gateway", null));           // the status message
        assertEquals("Unknown error", processingError(502, null, ""));
    }

    /** WebManager.processingError on the given status; returns the message it posts. */
    static String processingError(int code, String message, String error) throws Exception {
        // A listener of its own receives only what this call posts, and it is unregistered in the
        // finally block so it stops collecting afterwards.
        SyncTest.Events events = SyncTest.Events.listen();
        // The arguments are passed as code, status message, then error body, matching this
        // helper's parameters.
        Constructor<AjaxStatus> status = AjaxStatus.class.getDeclaredConstructor(int.class, String.class, String.class);
        status.setAccessible(true);
        Method method = WebManager.class.getDeclaredMethod("processingError", AjaxStatus.class, String.class);
        method.setAccessible(true);
        try {
            // The receiver is null because the method is static, and "rule" is the key under which
            // the message is posted.
            method.invoke(null, status.newInstance(code, message, error), "rule"); // posts at once
            return events.next("rule");
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }

    /**
     * parseData reads only the shipped asset, which has no null texts; its word step (the Gson
     * deserializer it builds) is taken by reflection and given words built here.
     */
    @Test
    public void a_null_or_missing_native_text_or_example_empties_both_native_fields() throws Exception {
        // The native language code forms the keys text_<iso> and example_<iso> in the JSON built
        // below.
        String iso = Application.NATIVE_ISO;
        // When both native fields are present, text_native keeps only the part before the comma:
        // "water, drink" gives "water".
        assertEquals("water", parseWord("{\"id\":1,\"text_kor\":\"물\",\"text_" + iso + "\":\"water, drink\",\"example_" + iso + "\":\"Water, please.\"}").text_native);
        // A null native text empties the native example as well, while the target text is still
        // read.
        Word noText = parseWord("{\"id\":2,\"text_kor\":\"밥\",\"text_" + iso + "\":null,\"example_" + iso + "\":\"Rice, please.\"}");
        assertEquals("", noText.text_native);
        assertEquals("", noText.text_native_example);
        assertEquals("밥", noText.text_target);
        // A null example empties the native text too, even though one was given.
        Word noExample = parseWord("{\"id\":3,\"text_kor\":\"사과\",\"text_" + iso + "\":\"apple\",\"example_" + iso + "\":null}");
        assertEquals("", noExample.text_native);
        assertEquals("", noExample.text_native_example);
        Word untranslated = parseWord("{\"id\":4,\"text_kor\":\"배\"}"); // no keys for the language
        assertEquals("", untranslated.text_native);
        assertEquals("", untranslated.text_native_example);
    }

    @SuppressWarnings("unchecked")
    static Word parseWord(String json) throws Exception {
        // Anonymous classes are named WebManager$1, $2 and so on; the loop tries them in order and
        // stops at the first missing name, or at 49.
        for (int i = 1; i < 50; i++) {
            Class<?> c;
            try {
                c = Class.forName(WebManager.class.getName() + "$" + i);
            } catch (ClassNotFoundException e) {
                break;
            }
            // Class.getMethod picks the most specific return type among methods with the same
            // parameters, so a Word deserializer reports Word rather than its bridge method's
            // Object.
            if (!JsonDeserializer.class.isAssignableFrom(c)
                    || c.getMethod("deserialize", JsonElement.class, Type.class, com.google.gson.JsonDeserializationContext.class).getReturnType() != Word.class) {
                continue;
            }
            // An anonymous class has exactly one constructor.
            Constructor<?> constructor = c.getDeclaredConstructors()[0];
            constructor.setAccessible(true);
            Object[] args = new Object[constructor.getParameterCount()];
            for (int p = 0; p < args.length; p++) {
                Class<?> type = constructor.getParameterTypes()[p];
                // Each parameter is filled by its type: the WebManager instance for the enclosing
                // object, and CommonUtil.trimLetter of the native code for any other.
                args[p] = type == WebManager.class ? WebManager.getInstance() : CommonUtil.trimLetter(Application.NATIVE_ISO);
            }
            JsonDeserializer<Word> step = (JsonDeserializer<Word>) constructor.newInstance(args);
            // The context is passed as null, which works only as long as this deserializer does
            // not use it for words.
            return step.deserialize(JsonParser.parseString(json), Word.class, null);
        }
        // Reached when every class up to the first gap was tried and none returned Word.
        throw new AssertionError("WebManager's word deserializer not found");
    }
}
