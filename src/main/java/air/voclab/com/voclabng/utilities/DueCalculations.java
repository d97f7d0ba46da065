package air.voclab.com.voclabng.utilities;

import air.voclab.com.voclabng.models.WordReview;

import android.app.Activity;

import java.util.Calendar;

/**
 * When a graded word is due next. The rule: easy moves the word one stack up (5 stays 5, 99 back
 * to 1) and soso keeps its stack; the word then waits STACK_DAYS of that stack (half of it for
 * soso), times the personal factor (level and languages known lengthen it, age shortens it),
 * doubled for an accelerated word ("X"). Hard sends it back to stack 1 and brings it again in
 * HARD_DAYS, or at once while the word has had fewer answers than the free-cycles setting
 * (stack1_number_repeated, which ReviewFragment raises with every answer, whatever the stack). The
 * word given is the word before the answer. With the midnight reset on, a date a day or more ahead
 * moves to the start of its day. Cram keeps the due date as it is.
 */
public class DueCalculations {

    /**
     * Days per stack, indexed by stacks 1 to 5. Index 0 is never read.
     */
    private static final double[] STACK_DAYS = {1, 1, 3, 7, 14, 30};
    private static final double HARD_DAYS = 0.25;
    private static final long DAY_SECONDS = 86400;

    public static double dueInDaysFromNow(Activity ctx, String grade, WordReview word) {
        // For cram this is negative when the stored due date has passed. For "hard" within the
        // free cycles it is 0.
        return (dueInDaysFromNowInEpoche(ctx, grade, word) - CommonUtil.timeInSecFromEpoche()) / (double) DAY_SECONDS;
    }

    /**
     * The same moment as dueInDaysFromNow, in seconds since the epoch.
     */
    public static long dueInDaysFromNowInEpoche(Activity ctx, String grade, WordReview word) {
        long now = CommonUtil.timeInSecFromEpoche();
        SharedPrefUtil prefs = SharedPrefUtil.getInstance();
        double days;
        switch (grade) {
            case "easy":
                // E.g. easy at stack 2 reads STACK_DAYS[3], which is 7 days.
                days = STACK_DAYS[word.stack == 5 ? 5 : word.stack > 0 && word.stack < 5 ? word.stack + 1 : 1];
                break;
            case "soso":
                // E.g. soso at stack 4 gives 14 / 2 = 7 days.
                days = STACK_DAYS[word.stack > 0 && word.stack <= 5 ? word.stack : 1] / 2;
                break;
            case "hard":
                // HARD_DAYS is 6 hours, or 21600 s. The personal factors below do not apply to
                // hard.
                return word.stack1_number_repeated < prefs.getFreeCyclesPosition() ? now : now + (long) (HARD_DAYS * DAY_SECONDS);
            default:
                return word.due_at;
        }
        // E.g. level 2, language 1 and age 4 give 1.2 × 1.1 × 0.8 = 1.056, so 7 days become about
        // 7.39.
        days *= (1 + 0.1 * prefs.getLevelPosition()) * (1 + 0.1 * prefs.getLanguagePosition()) * (1 - 0.05 * prefs.getAgePosition());
        if ("X".equals(word.word_accel)) {
            days *= 2;
        }
        long due = now + (long) (days * DAY_SECONDS);
        // Under one day, as with soso at stack 1 (0.5 days times the factor), the exact time is
        // kept.
        if (prefs.getMidnightSpook() && days >= 1) {
            Calendar midnight = Calendar.getInstance();
            // Converts seconds to milliseconds and back; the default time zone decides where the
            // day starts.
            midnight.setTimeInMillis(due * 1000);
            midnight.set(Calendar.HOUR_OF_DAY, 0);
            midnight.set(Calendar.MINUTE, 0);
            midnight.set(Calendar.SECOND, 0);
            midnight.set(Calendar.MILLISECOND, 0);
            due = midnight.getTimeInMillis() / 1000;
        }
        return due;
    }
}
