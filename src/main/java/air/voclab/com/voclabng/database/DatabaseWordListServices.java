/*
 * Serves the word-list screens: listing rows by stack or sticky flag in native-text order, editing
 * one row's review state, and searching rows at stacks 1 to 5.
 */
package air.voclab.com.voclabng.database;

import air.voclab.com.voclabng.models.WordReview;

import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.activeandroid.util.SQLiteUtils;

import java.util.List;

public class DatabaseWordListServices {

    public static List<WordReview> getWordsByStack(int stack) {

        From from = new Select().from(WordReview.class);
        from.where("stack = ?", stack)
                .orderBy("text_native ASC");
        return from.execute();
    }

    /**
     * Both where calls apply together, so only sticky rows below stack 6 are returned.
     */
    public static List<WordReview> getWordsSticky() {

        From from = new Select().from(WordReview.class);
        from.where("stack < 6");
        from.where("sticky = ?", true)
                .orderBy("text_native ASC");
        return from.execute();
    }

    /**
     * Overwrites stack, due date, accel, sticky and update time in one save. load returns null for
     * an unknown id.
     */
    public static void editWord(Long id, int newStack, long dueDate, String accel, boolean sticky, long updatedDate) {
        WordReview item = WordReview.load(WordReview.class, id);
        item.stack = newStack;
        item.due_at = dueDate;
        item.review_updated_at = updatedDate;
        item.word_accel = accel;
        item.sticky = sticky;
        item.save();
    }

    /**
     * Same ranking as the add-words search, but rows at stack 0 are excluded and results are not
     * grouped by stack, so exact matches come first across all stacks.
     */
    public static List<WordReview> searchWordsByNative(String search_term) {
        return SQLiteUtils.rawQuery(WordReview.class,
                "SELECT * from WordReviews where stack > 0 and stack < 6 and text_native like ? order by text_native=? DESC, text_native like ? DESC",
                new String[]{"%" + search_term + "%", search_term, search_term + "%"});
    }

    public static List<WordReview> searchWordsByTarget(String search_term) {
        return SQLiteUtils.rawQuery(WordReview.class,
                "SELECT * from WordReviews where stack > 0 and stack < 6  and text_target like ? order by text_target=? DESC, text_target like ? DESC",
                new String[]{"%" + search_term + "%", search_term, search_term + "%"});
    }
}
