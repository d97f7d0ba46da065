/*
 * Reads and updates WordReview and Category rows through ActiveAndroid for browsing, searching and
 * adding words to review. The list methods filter by category, level and direction and sort by
 * stack, then by native text. The search methods match a substring anywhere and rank exact and
 * prefix hits first. The put methods write the current time into due_at and review_updated_at, so
 * a moved word is due at once. Every method is static and keeps no state between calls.
 */
package air.voclab.com.voclabng.database;

import air.voclab.com.voclabng.models.Category;
import air.voclab.com.voclabng.models.WordReview;
import air.voclab.com.voclabng.utilities.CommonUtil;
import air.voclab.com.voclabng.utilities.SharedPrefUtil;

import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.activeandroid.util.SQLiteUtils;

import java.util.List;

public class DatabaseAddWordsServices {

    /**
     * Origin is compared as text, so 'builtin' rows come before 'own' rows ('b' sorts before 'o'),
     * ordered by code within each origin.
     */
    public static List<Category> getAllCategories() {
        return new Select().from(Category.class).orderBy("origin ASC, code ASC").execute();
    }

    public static List<Category> getOwnCategories() {
        return new Select().from(Category.class).where("origin = 'own'").orderBy("name ASC").execute();
    }

    /**
     * Each word is stored as two rows that differ only in from_target, so this flag picks one
     * translation direction.
     */
    public static List<WordReview> getWordsByCatByDirection(int category, String level, boolean from_target) {
        From from = new Select().from(WordReview.class);
        from.where("category_id = ?", category).where("level = ?", level).where("from_target = ?", from_target)
                .orderBy("stack, text_native ASC");
        return from.execute();
    }

    public static List<WordReview> getWordsByCat(int category, String level) {
        From from = new Select().from(WordReview.class);
        from.where("category_id = ?", category)
                .where("level = ?", level)
                .orderBy("stack, text_native ASC");
        return from.execute();
    }

    public static List<WordReview> getWords(int category) {
        From from = new Select().from(WordReview.class);
        from.where("category_id = ?", category)
                .orderBy("stack, text_native ASC");
        return from.execute();
    }

    /**
     * Rows at stack 6 and above are left out. Within each stack, exact matches rank first, then
     * prefix matches. For the term "cat", "cat" comes before "catch", which comes before "bobcat".
     */
    public static List<WordReview> searchWordsByNative(String search_term) {
        return SQLiteUtils.rawQuery(WordReview.class,
                "SELECT * from WordReviews where text_native like ? and stack<6 order by stack, text_native=? DESC, text_native like ? DESC",
                new String[]{"%" + search_term + "%", search_term, search_term + "%"});
    }

    public static List<WordReview> searchWordsByTarget(String search_term) {
        return SQLiteUtils.rawQuery(WordReview.class,
                "SELECT * from WordReviews where text_target like ? and stack<6 order by stack, text_target=? DESC, text_target like ? DESC",
                new String[]{"%" + search_term + "%", search_term, search_term + "%"});
    }

    public static void putReviewIntoStack(Long id, int stack) {
        long timeSec = CommonUtil.timeInSecFromEpoche();
        // ActiveAndroid's load returns null when no row has this id, so the assignment below would
        // then throw.
        WordReview item = WordReview.load(WordReview.class, id);
        item.stack = stack;
        item.due_at = timeSec;
        item.review_updated_at = timeSec;
        item.save();
    }

    //Update all words from stack 50 to stack 1 and make them due now
    public static void putBulkInReviewSetDue() {
        long timeSec = CommonUtil.timeInSecFromEpoche();
        new Update(WordReview.class).set("stack = 1, due_at =?, review_updated_at=?", timeSec, timeSec).where("stack = ?", 50).execute();
    }

    public static void putWordIntoReview(Long id) {
        long timeSec = CommonUtil.timeInSecFromEpoche();
        WordReview item = WordReview.load(WordReview.class, id);
        item.stack = 1;
        item.due_at = timeSec;
        item.review_updated_at = timeSec;
        item.save();
    }

    /**
     * Picks up to 20 random rows from the level that are still at stack 0, or fewer if not enough
     * exist. Repeated calls can return different sets.
     */
    public static List<WordReview> getWordsForAutoAdd(String level) {
        From from = new Select().from(WordReview.class);
        from.where("level = ?", level)
                .where("stack = 0")
                .orderBy("RANDOM()")
                .limit(20);
        return from.execute();
    }

    public static List<WordReview> getWordsStartUp() {
        // Stores a free-word count of 100 as a side effect of fetching the first A1 words.
        SharedPrefUtil.getInstance().saveNumberFreeWords(100);
        From from = new Select().from(WordReview.class);
        from.where("level = ?", "A1")
                .where("stack = 0")
                .orderBy("RANDOM()")
                .limit(20);
        return from.execute();
    }
}
