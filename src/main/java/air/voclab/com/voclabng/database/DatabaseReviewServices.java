/*
 * Runs the queries and writes behind review sessions: picking due or cram words at random, saving
 * review outcomes and logs, and counting words per stack, category or sticky flag. Most selections
 * limit stack to 1 through 5 and use RANDOM() with a limit, so each call can return a different
 * subset. Outcomes are saved either to one row by its database id or to the direction row matched
 * by word_id and from_target.
 */
package air.voclab.com.voclabng.database;

import air.voclab.com.voclabng.models.Category;
import air.voclab.com.voclabng.models.ReviewLogs;
import air.voclab.com.voclabng.models.WordReview;

import com.activeandroid.query.Select;
import com.activeandroid.util.SQLiteUtils;

import java.util.List;

public class DatabaseReviewServices {

    /**
     * Returns up to limit random rows at stacks 1 to 5 whose due_at is earlier than the current
     * time in whole seconds (milliseconds divided by 1000).
     */
    public static List<WordReview> getDueWords(int limit) {
        return new Select().
                from(WordReview.class)
                .where("stack > 0")
                .where("stack < 6")
                .where("due_at < ?", System.currentTimeMillis() / 1000).orderBy("RANDOM()").limit(limit).execute();
    }

    /**
     * Unlike the other cram queries, any stack value is accepted here, including 0.
     */
    public static List<WordReview> getCramWordsByStack(int limit, long stack) {
        return new Select().
                from(WordReview.class)
                .where("stack = ?", stack).orderBy("RANDOM()").limit(limit).execute();
    }

    /**
     * Up to limit random sticky rows at stacks 1 to 5.
     */
    public static List<WordReview> getCramWordsSticky(int limit) {
        return new Select().
                from(WordReview.class)
                .where("stack > 0")
                .where("stack < 6")
                .where("sticky = ?", true).orderBy("RANDOM()").limit(limit).execute();
    }

    /**
     * Up to limit random rows from every category at stacks 1 to 5.
     */
    public static List<WordReview> getCramWordsAll(int limit, long cat_id) {
        return new Select().
                from(WordReview.class)
                .where("stack > 0")
                .where("stack < 6").orderBy("RANDOM()").limit(limit).execute();
    }

    /**
     * Same as the all-categories query, but restricted to one category_id.
     */
    public static List<WordReview> getCramWordsByCat(int limit, long cat_id) {
        return new Select().
                from(WordReview.class)
                .where("stack > 0")
                .where("stack < 6")
                .where("category_id = ?", cat_id).orderBy("RANDOM()").limit(limit).execute();
    }

    /**
     * Loads the row by its database id and overwrites its review fields in one save. A missing id
     * makes load return null, so the first assignment throws.
     */
    public static void updateReview(Long id, int newStack, long dueDate, String result, int stack1repeated, long updatedDate, boolean sticky, String wordAccel) {
        WordReview item = WordReview.load(WordReview.class, id);
        item.stack = newStack;
        item.due_at = dueDate;
        item.review_updated_at = updatedDate;
        item.last_time_correct = result;
        item.sticky = sticky;
        item.word_accel = wordAccel;
        item.stack1_number_repeated = stack1repeated;
        item.save();
    }

    /**
     * Updates the single direction row identified by word_id and from_target rather than by
     * database id. Every value is bound as a string, so booleans are turned into "1" or "0" first
     * to match how ActiveAndroid stores them as integers.
     */
    public static void updateReview_inreviews(int word_id, int newStack, long dueDate, String result, int stack1repeated, long updatedDate, boolean sticky, String wordAccel, boolean from_target) {
        String string_word_id = String.valueOf(word_id);
        String string_dueDate = String.valueOf(dueDate);
        String string_review_updated_at = String.valueOf(updatedDate);
        String stack1_number_repeated = String.valueOf(stack1repeated);
        String string_newStack = String.valueOf(newStack);
        String string_sticky;
        String string_from_target;
        if (sticky) string_sticky = "1";
        else string_sticky = "0";
        if (from_target) string_from_target = "1";
        else string_from_target = "0";

        SQLiteUtils.rawQuery(
                WordReview.class,
                "UPDATE WordReviews SET stack=?,due_at=?,review_updated_at=?,last_time_correct=?,sticky=?,word_accel=?,stack1_number_repeated=? WHERE word_id=? AND from_target=?",
                 new String[]{string_newStack, string_dueDate, string_review_updated_at, result, string_sticky, wordAccel, stack1_number_repeated,string_word_id,string_from_target}
                 );
    }
    /**
     * Changes only the sticky flag of one direction row, with the same "1"/"0" conversion as
     * updateReview_inreviews.
     */
    public static void updateSticky_inreviews(int word_id, boolean sticky, boolean from_target) {
        String string_word_id = String.valueOf(word_id);
        String string_sticky;
        String string_from_target;
        if (sticky) string_sticky = "1";
        else string_sticky = "0";
        if (from_target) string_from_target = "1";
        else string_from_target = "0";

        SQLiteUtils.rawQuery(
                WordReview.class,
                "UPDATE WordReviews SET sticky=? WHERE word_id=? AND from_target=?",
                new String[]{string_sticky,string_word_id,string_from_target}
        );
    }

    /**
     * Appends a new ReviewLogs row and never updates an existing one. updatedAt fills both
     * review_date and updated_at, and reviewLogTS goes to ll_date_at.
     */
    public static void addReviewLog(int newStack, long dueDate, String result, int wordID, long updatedAt,
                                    boolean fromTarget, String quizType, int mcQuizWrongCount, long responseInMS, long reviewLogTS) {
        ReviewLogs item = new ReviewLogs();
        item.new_stack = newStack;
        item.review_date = updatedAt;
        item.due_date = dueDate;
        item.result = result;
        item.word_id = wordID;
        item.updated_at = updatedAt;
        item.from_target = fromTarget;
        item.quiz_type = quizType;
        item.mcquiz_wrong_count = mcQuizWrongCount;
        item.response_time_ms = responseInMS;
        item.ll_date_at = reviewLogTS;
        item.save();

    }

    public static List<Category> getCategoriesInReview() {
        return new Select().from(Category.class).orderBy("Code ASC").execute();
    }

    /**
     * Counts rows at exactly this stack, with no category or direction filter.
     */
    public static int getWordsInReviewCountByStack(int stack) {
        return new Select().
                from(WordReview.class)
                .where("stack = ?", stack).count();
    }

    /**
     * Counts only rows at stacks 1 to 5, so stack 0 and stack 6 and above are excluded.
     */
    public static int getWordsInReviewCountByCategory(int cat_id) {
        return new Select().
                from(WordReview.class)
                .where("category_id = ?", cat_id)
                .where("stack > 0")
                .where("stack < 6")
                .count();
    }

    /**
     * The only bound is stack below 6, so sticky rows at stack 0 are counted too.
     */
    public static int getStickyWordsInReview(){
        return new Select().
                from(WordReview.class)
                .where("stack < 6 AND sticky = ?", true).count();
    }

    /**
     * Returns a list of at most one random row with the same form whose target and native texts
     * both differ from the given ones. The list is empty if none match.
     */
    public static List<WordReview> getRandomWord(String text_target, String text_native, String form) {
        return new Select().
                from(WordReview.class)
                .where("text_target <> ?", text_target)
                .where("text_native <> ?", text_native)
                .where("form = ?", form)
                .where("stack < 6")
                .orderBy("RANDOM()")
                .limit(1)
                .execute();
    }

    /**
     * executeSingle returns the first matching category, or null when none has this number.
     */
    public static Category getCategory(int catNr) {
        return new Select().
                from(Category.class)
                .where("category_id = ?", catNr).executeSingle();
    }

}
