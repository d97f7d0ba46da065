package air.voclab.com.voclabng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import air.voclab.com.voclabng.models.WordReview;
import air.voclab.com.voclabng.utilities.DueCalculations;
import air.voclab.com.voclabng.utilities.SharedPrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;

/**
 * The next due dates of DueCalculations, as ReviewFragment asks for them: the word before the
 * answer, the grade of the pressed button.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DueCalculationsTest {

    /**
     * DAY is in seconds. SECOND is 1.5 s expressed in days, about 0.0000174, which covers the
     * clock moving between the two calls and the truncation to whole seconds.
     */
    private static final double DAY = 86400;
    private static final double SECOND = 1.5 / DAY;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    static WordReview word(int stack, String accel, int answers) {
        WordReview word = new WordReview();
        word.stack = stack;
        word.word_accel = accel;
        word.stack1_number_repeated = answers;
        // A fixed due date lets the cram check compare against a known value.
        word.due_at = 1234567890L;
        return word;
    }

    /**
     * The days the button label tells for the grade; the stored date must be the same moment.
     */
    static double days(String grade, WordReview word) {
        // The label's days and the stored epoch seconds are both taken from now. Subtracting now
        // and dividing by DAY must give back the label's days within 1.5 s.
        double label = DueCalculations.dueInDaysFromNow(null, grade, word);
        long stored = DueCalculations.dueInDaysFromNowInEpoche(null, grade, word);
        assertEquals(grade + " stack " + word.stack, label, (stored - System.currentTimeMillis() / 1000) / DAY, SECOND);
        return label;
    }

    @Test
    public void easy_and_soso_wait_by_stack_hard_a_quarter_day_and_cram_keeps_the_date() {
        // Both tables are indexed by stack - 1, so stack 1 gives 3 days for easy and 0.5 for soso.
        double[] easy = {3, 7, 14, 30, 30};
        double[] soso = {0.5, 1.5, 3.5, 7, 15};
        for (int stack = 1; stack <= 5; stack++) {
            assertEquals("easy from stack " + stack, easy[stack - 1], days("easy", word(stack, "", 3)), SECOND);
            assertEquals("soso in stack " + stack, soso[stack - 1], days("soso", word(stack, "", 3)), SECOND);
            assertEquals("hard in stack " + stack, 0.25, days("hard", word(stack, "", 3)), SECOND);
        }
        // a dropped word graded easy comes back to stack 1
        assertEquals(1, days("easy", word(99, "", 3)), SECOND);
        assertEquals(1234567890L, DueCalculations.dueInDaysFromNowInEpoche(null, "cram", word(3, "", 3)));
    }

    @Test
    public void accelerated_personal_settings_free_cycles_and_midnight() {
        assertEquals(6, days("easy", word(1, "X", 3)), SECOND);
        assertEquals(3, days("soso", word(2, "X", 3)), SECOND);
        assertEquals(0.25, days("hard", word(2, "X", 3)), SECOND);

        // advanced level and five languages lengthen the wait, the oldest age group shortens it
        SharedPrefUtil prefs = SharedPrefUtil.getInstance();
        prefs.saveLevelPosition(5);
        prefs.saveLanguagePosition(5);
        prefs.saveAgePosition(6);
        // 3 × 1.5 × 1.5 × 0.7 = 4.725 days.
        assertEquals(3 * 1.5 * 1.5 * 0.7, days("easy", word(1, "", 3)), SECOND);
        // These positions are reset so the checks below use the unscaled waits.
        prefs.saveLevelPosition(0);
        prefs.saveLanguagePosition(0);
        prefs.saveAgePosition(0);

        // two free cycles: hard brings the word back at once for its first two answers
        prefs.saveFreeCycles(2);
        // With 2 free cycles, answers 0 and 1 get a wait of 0. The third answer (index 2) is back
        // to the normal 0.25.
        assertEquals(0, days("hard", word(1, "", 0)), SECOND);
        assertEquals(0, days("hard", word(1, "", 1)), SECOND);
        assertEquals(0.25, days("hard", word(1, "", 2)), SECOND);
        prefs.saveFreeCycles(0);

        // midnight reset: a wait of a day or more ends at the start of its day, shorter ones stay
        prefs.saveResetSpook(true);
        // An easy wait of 3 days ends at local midnight starting the day 3 days from now. One
        // second of tolerance allows for the clock moving on.
        long now = System.currentTimeMillis() / 1000;
        long due = DueCalculations.dueInDaysFromNowInEpoche(null, "easy", word(1, "", 3));
        Calendar midnight = Calendar.getInstance();
        midnight.setTimeInMillis((now + 3 * 86400) * 1000);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        assertEquals(midnight.getTimeInMillis() / 1000, due, 1);
        // Cutting back to midnight can only shorten the 3 days.
        assertTrue(days("easy", word(1, "", 3)) <= 3);
        assertEquals(0.5, days("soso", word(1, "", 3)), SECOND);
        assertEquals(0.25, days("hard", word(1, "", 3)), SECOND);
    }
}
