package air.voclab.com.voclabng;

import static air.voclab.com.voclabng.ReviewTest.dialog;
import static air.voclab.com.voclabng.ReviewTest.find;
import static air.voclab.com.voclabng.ReviewTest.logs;
import static air.voclab.com.voclabng.ReviewTest.schedule;
import static air.voclab.com.voclabng.ReviewTest.shown;
import static air.voclab.com.voclabng.ReviewTest.started;
import static air.voclab.com.voclabng.ReviewTest.text;
import static air.voclab.com.voclabng.ReviewTest.waitText;
import static air.voclab.com.voclabng.TestSupport.click;
import static air.voclab.com.voclabng.TestSupport.start;
import static air.voclab.com.voclabng.TestSupport.texts;
import static air.voclab.com.voclabng.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import air.voclab.com.voclabng.activities.MainActivity;
import air.voclab.com.voclabng.activities.MultipleChoiceActivity;
import air.voclab.com.voclabng.models.ReviewLogs;
import air.voclab.com.voclabng.utilities.SharedPrefUtil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.activeandroid.util.SQLiteUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Job 5, the multiple-choice quiz, from the cram menu (job 6) and after a review.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuizTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        TestSupport.loadContent();
    }

    /** Whether a and b are a word's two texts, either way round (b may be a's trimmed target). */
    static boolean pair(String a, String b) {
        // The LIKE prefix lets b be a shortened target. The second pair of arguments swaps the
        // roles so either order matches.
        return SQLiteUtils.intQuery("SELECT count(*) FROM WordReviews WHERE (text_native = ? AND text_target LIKE ?)"
                + " OR (text_native = ? AND text_target LIKE ?)", new String[]{a, b + "%", b, a + "%"}) > 0;
    }

    /** The four answer boxes, the one right answer first. */
    static List<ViewGroup> answers(Activity quiz) {
        ViewGroup boxes = (ViewGroup) quiz.findViewById(R.id.tr_parent);
        assertEquals(4, boxes.getChildCount());
        List<ViewGroup> sorted = new ArrayList<>();
        // The right box is inserted at index 0 and the others are appended, so callers take get(0)
        // as right and get(1) as wrong. Exactly one box may match.
        int right = 0;
        for (int i = 0; i < 4; i++) {
            ViewGroup box = (ViewGroup) boxes.getChildAt(i);
            boolean pair = pair(text(quiz, R.id.question_word), texts(box.getChildAt(0)).get(0));
            right += pair ? 1 : 0;
            sorted.add(pair ? 0 : sorted.size(), box);
        }
        assertEquals(1, right);
        return sorted;
    }

    /**
     * The cram menu's sticky list in a quiz with a 2 s countdown: it shows 2 and 1, then four
     * answers; a wrong pick counts and turns red, the right one scores and moves on; a tap on the
     * countdown shows the answers at once. The finish dialog tells the score; only "cM" log rows
     * are stored.
     */
    @Test
    public void cram_quiz_counts_down_scores_and_finishes() throws Exception {
        // The first three stack-1 rows by _id become sticky, which gives the "3 words available"
        // line.
        SQLiteUtils.execSql("UPDATE WordReviews SET sticky = 1 WHERE _id IN"
                + " (SELECT _id FROM WordReviews WHERE stack = 1 ORDER BY _id LIMIT 3)", new Object[0]);
        SharedPrefUtil.getInstance().saveSpDelayPosition(2);
        // The quiz must leave every due date as it found it, as checked against this snapshot at
        // the end.
        String before = schedule();
        Activity cram = ReviewTest.openCramMenu();
        RecyclerView list = (RecyclerView) cram.findViewById(R.id.cram_menu_lists_listView);
        assertEquals(Arrays.asList("Sticky words", "3 words available"), texts(list.getChildAt(0)));
        list.getChildAt(0).performClick();
        click(cram, R.id.mcq_button);
        final Activity quiz = start(MultipleChoiceActivity.class, started(MultipleChoiceActivity.class));

        final List<String> countdown = new ArrayList<>();
        // Each poll records any new countdown text, because it changes between polls. Polling
        // stops once the answers show.
        waitFor(() -> {
            String count = text(quiz, R.id.touch_count).trim();
            if (!count.isEmpty() && !countdown.contains(count)) {
                countdown.add(count);
            }
            return shown(quiz, R.id.tr_parent);
        });
        assertEquals(Arrays.asList("2", "1"), countdown);
        assertFalse(shown(quiz, R.id.touch_layout));
        assertEquals("1/3", text(quiz, R.id.counter_text));

        List<ViewGroup> boxes = answers(quiz);
        boxes.get(1).performClick();
        // A wrong pick counts at once but does not move on.
        assertEquals(" \u27130 -  \u27171", text(quiz, R.id.result_text));
        assertEquals(quiz.getResources().getColor(R.color.red), ((ColorDrawable) boxes.get(1).getChildAt(0).getBackground()).getColor());
        boxes.get(0).performClick();
        assertEquals(" \u27131 -  \u27171", text(quiz, R.id.result_text));
        // After moving on, the answers stay hidden during the countdown until the sensor is
        // tapped.
        waitText(quiz, R.id.counter_text, "2/3");
        assertFalse(shown(quiz, R.id.tr_parent));
        click(quiz, R.id.touch_sensor);
        assertTrue(shown(quiz, R.id.tr_parent));
        answers(quiz).get(0).performClick();
        waitText(quiz, R.id.counter_text, "3/3");
        click(quiz, R.id.touch_sensor);
        answers(quiz).get(0).performClick();

        Dialog end = dialog();
        assertEquals("Quiz completed", text(end, R.id.tv_finish_text));
        assertEquals("Keep practising!", text(end, R.id.tv_finish_text2));
        // 3 right plus the one wrong pick.
        assertEquals("\u2713 :3 \u2717 :1", text(end, R.id.correct_count) + " " + text(end, R.id.wrong_count));
        assertTrue(shown(end, R.id.bt_add_words));
        assertEquals(before, schedule());
        List<ReviewLogs> logs = logs();
        assertEquals(3, logs.size());
        for (ReviewLogs log : logs) {
            // Every row has result NA. Only the first row carries the single wrong pick.
            assertEquals("cM NA " + (log == logs.get(0) ? 1 : 0), log.quiz_type + " " + log.result + " " + log.mcquiz_wrong_count);
        }
        find(end, R.id.back).performClick();
        started(MainActivity.class);
    }

    /**
     * A review's end dialog offers a quiz on the session's words; with no countdown set the answers
     * show at once, and all right gives the top score; with the dialog closed the play button
     * still plays the last word. A quiz left before its end stops its clock.
     */
    @Test
    public void quiz_after_a_review_asks_the_session_words_without_countdown() throws Exception {
        SharedPrefUtil.getInstance().saveSpDelayPosition(0);
        ReviewTest.keepDue(2);
        Activity review = ReviewTest.openReview();
        for (int card = 1; card <= 2; card++) {
            waitText(review, R.id.counter_text, card + "/2");
            click(review, R.id.button_turn_card);
            click(review, R.id.button_green);
        }
        find(dialog(), R.id.another_quiz).performClick();
        Intent intent = started(MultipleChoiceActivity.class);
        assertEquals("review", intent.getStringExtra("type"));
        Activity quiz = start(MultipleChoiceActivity.class, intent);
        for (int step = 1; step <= 2; step++) {
            waitText(quiz, R.id.counter_text, step + "/2");
            waitFor(() -> shown(quiz, R.id.tr_parent));
            // With delay position 0 no countdown shows, and the answers appear straight away.
            assertFalse(shown(quiz, R.id.touch_count));
            String question = text(quiz, R.id.question_word);
            // The question must come from the rows the review just graded.
            assertTrue(SQLiteUtils.intQuery("SELECT count(*) FROM WordReviews WHERE last_time_correct = 'C'"
                    + " AND (text_native = ? OR text_target LIKE ?)", new String[]{question, question + "%"}) > 0);
            answers(quiz).get(0).performClick();
        }
        Dialog end = dialog();
        assertEquals("Awesome!", text(end, R.id.tv_finish_text2));
        assertEquals("\u2713 :2 \u2717 :0", text(end, R.id.correct_count) + " " + text(end, R.id.wrong_count));
        // The dialog is closed with back, and play must still work on the last word.
        end.onBackPressed();
        click(quiz, R.id.bt_play); // plays the last word

        // a quiz left before its end: its clock stops
        ActivityController<MultipleChoiceActivity> left = Robolectric.buildActivity(MultipleChoiceActivity.class, intent).setup();
        waitText(left.get(), R.id.counter_text, "1/2");
        // The clock view is kept so its text can be read after the activity is destroyed. 2.5 s
        // later it must not have changed.
        TextView clock = (TextView) find(left.get(), R.id.timer_text);
        left.pause().stop().destroy();
        String stood = clock.getText().toString();
        TestSupport.pass(2500);
        assertEquals(stood, clock.getText().toString());
    }
}
