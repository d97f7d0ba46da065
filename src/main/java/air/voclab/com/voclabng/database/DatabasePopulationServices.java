/*
 * Writes downloaded categories and words into the local Categories and WordReviews tables. Each
 * batch method casts the untyped result to a list, runs all its writes in one ActiveAndroid
 * transaction and reports a progress value per item to the listener. A word is created as two
 * WordReview rows, one for each direction, both starting at stack 0, so later updates keyed by
 * word_id reach both rows. removeOldWords moves a fixed set of keys to stack 98 outside any
 * transaction.
 */
package air.voclab.com.voclabng.database;

import air.voclab.com.voclabng.models.Category;
import air.voclab.com.voclabng.models.Word;
import air.voclab.com.voclabng.models.WordReview;
import air.voclab.com.voclabng.utilities.CommonUtil;
import air.voclab.com.voclabng.web.OnRetrieveSourcesListener;

import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.util.SQLiteUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class DatabasePopulationServices {

    private static final String TAG = DatabasePopulationServices.class.getPackage() + "." + DatabasePopulationServices.class.getName();

    /**
     * Renames existing categories matched by code and returns the progress counter advanced by one
     * per category, so the caller can continue counting from it.
     */
    public static int updateCategories(Object result, OnRetrieveSourcesListener onRetrieveSourcesListener, int mCurrentValue) {
        Log.v(TAG, "Database updateCategories");
        // The result must be an ArrayList of Category; any other type throws ClassCastException
        // here.
        ArrayList<Category> categories = (ArrayList<Category>) result;
        // If any statement throws before setTransactionSuccessful, endTransaction in the finally
        // block rolls back every update in the batch.
        ActiveAndroid.beginTransaction();
        try {
            for (Category category : categories) {
                String cat_name = "";
                String code_id = String.valueOf(category.code);

                if (category.name != null) {
                    cat_name = category.name;
                }
                // A null name is written as an empty string, not skipped. A code with no matching
                // row changes nothing.
                SQLiteUtils.intQuery("UPDATE Categories set name = ? where code =?", new String[]{cat_name, code_id});

                // Post-increment reports the old value. Starting at 5 with three categories, the
                // listener sees 5, 6 and 7, and 8 is returned.
                onRetrieveSourcesListener.onProgressUpdate(mCurrentValue++);
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
        return mCurrentValue;
    }

    /**
     * Inserts each category as a new row marked 'builtin', copying id, name and code, and returns
     * the advanced progress counter like updateCategories.
     */
    public static int createCategories(Object result, OnRetrieveSourcesListener onRetrieveSourcesListener, int mCurrentValue) {
        Log.v(TAG, "Database createCategories");
        ArrayList<Category> categories = (ArrayList<Category>) result;
        ActiveAndroid.beginTransaction();
        try {
            for (Category category : categories) {
                Category cat_item = new Category();
                cat_item.id = category.id;
                cat_item.name = category.name;
                cat_item.origin = "builtin";
                cat_item.code = category.code;
                cat_item.save();
                onRetrieveSourcesListener.onProgressUpdate(mCurrentValue++);
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
        return mCurrentValue;
    }

    /**
     * Overwrites the text and example columns of rows whose word_id matches. Because both
     * direction rows share word_id, one Word updates two rows. The counter advances locally but is
     * not returned.
     */
    public static void updateWords(Object result, OnRetrieveSourcesListener onRetrieveSourcesListener, int mCurrentValue) {
        Log.v(TAG, "Database updateWords");
        ArrayList<Word> words = (ArrayList<Word>) result;
        ActiveAndroid.beginTransaction();
        try {
            for (Word word : words) {
                Log.v(TAG, "updating "+word.text_native);

                String phonetic_text = "";
                String target_text = "";
                String native_text = "";
                String example_phonetic_text = "";
                String example_target_text = "";
                String example_native_text = "";
                // Null text fields are written as empty strings, so an update can clear a column
                // but never leaves it null.
                String word_id = String.valueOf(word.id);

                if (word.text_native != null) {
                    native_text = word.text_native;
                }
                if (word.text_target != null) {
                    target_text = word.text_target;
                }
                if (word.text_target_phonetic != null) {
                    phonetic_text = word.text_target_phonetic;
                }
                if (word.text_native_example != null) {
                    example_native_text = word.text_native_example;
                }
                if (word.text_target_example != null) {
                    example_target_text = word.text_target_example;
                }
                if (word.text_target_phonetic_example != null) {
                    example_phonetic_text = word.text_target_phonetic_example;
                }
                SQLiteUtils.intQuery("UPDATE WordReviews set text_native = ?, text_target_phonetic =?, text_target=? , text_native_example=?, text_target_example=?, text_target_phonetic_example=?  where word_id =?",
                        new String[]{native_text, phonetic_text, target_text, example_native_text, example_target_text, example_phonetic_text, word_id});

                onRetrieveSourcesListener.onProgressUpdate(mCurrentValue++);
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * Each key is updated in its own statement with no transaction, so a failure partway leaves
     * earlier keys already changed. All rows get the same review_updated_at taken once before the
     * loop.
     */
    public static void removeOldWords() {
        String[] removeArray = new String[]{"a409aljc","a489ljvt","b651iuze","c068crub","c084llyu","c129ncqg","c191rdde","c379xakv","c417axmi","d128opva","d146vhcx","d851chxx","e241azoy","e313enhl","e816cspa","e816xydk","e832eobv","f058owks","f075epkb","g826mvss","g988evhh","h027nvse","h283mimd","h556ahrv","h833voad","h950iida","h972qrhl","h994cvrd","i046thnw","i116gzsn","i617hfam","i623zrqk","i633qgyw","i794yevi","i869xfmx","i887ffzq","i991pujq","j126nfaj","j138qhbh","j329loci","k166npsu","k235vthb","k319uxpm","k479qxpi","l007zqzv","l089tlsc","l210gphz","l469znsk","m987wtdf","o326ndmu","o513fjru","o939zizc","o973jjet","o975tvco","o976tvco","p057jyzi","p531wmbe","p761fxxi","q069qebq","q461zmqk","q540ogcx","q556zlzs","q609gmpw","q611mxnd","q756pyix","q757pyix","q778cyhh","q792urqz","r028hjka","r315vskp","r325gtsg","s0410hom","s476zmrx","t247tipi","t435tbtq","t747tzww","t920fgkz","u594lwni","u853lvtt","v030ntsa","v124cohf","v223wfsc","w074dvyt","w231ulep","w372zhwg","w521llmo","w6810qnv","w722uvrj","w743ohvl","w791prmh","w996johu","w997johu","x002jpao","x225ushe","x290stgr","x311jqmh","x916ibuj"};
        String string_review_updated_at = String.valueOf(CommonUtil.timeInSecFromEpoche());
        for (String key : removeArray) {
            SQLiteUtils.intQuery("UPDATE WordReviews set stack = 98, review_updated_at=? where key =?",
                    new String[]{string_review_updated_at,key});
            System.out.println(key);
        }

    }

    /**
     * Same as createWords, but only words whose id is greater than 9999 are inserted. Progress
     * still advances for skipped words, so the count matches the input size.
     */
    public static void createNewWords(Object result, OnRetrieveSourcesListener onRetrieveSourcesListener, int mCurrentValue) {
        Log.v(TAG, "Database createWords");
        ArrayList<Word> words = (ArrayList<Word>) result;
        ActiveAndroid.beginTransaction();
        try {
            for (Word word : words) {
                if(word.id > 9999) {
                    addWordItemToDB(word);
                }
                onRetrieveSourcesListener.onProgressUpdate(mCurrentValue++);
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * Saves two rows for the word that are identical except for from_target: false first, then
     * true. For a Word with id 10001, both rows get word_id 10001. Both use the word's updated_at
     * for review_updated_at and word_updated_at.
     */
    private  static void addWordItemToDB(Word word) {
            //1. Non-reverse word
            WordReview item = new WordReview();
            Log.v(TAG,"createWords "+word.id);
            item.word_id = word.id;
            item.category_id = word.category_id;
            item.form = word.form;
            item.level = word.level;
            item.key = word.key;
            item.review_updated_at = word.updated_at;
            item.word_updated_at = word.updated_at;
            item.text_native = word.text_native;
            item.text_target_phonetic = word.text_target_phonetic;
            item.text_target = word.text_target;
            // Stack 0 with an empty last_time_correct and word_accel is the starting state for
            // both rows.
            item.stack = 0;
            item.from_target = false;
            item.last_time_correct = "";
            item.word_accel = "";
            item.text_native_example = word.text_native_example;
            item.text_target_example = word.text_target_example;
            item.text_target_phonetic_example = word.text_target_phonetic_example;
            item.origin = "builtin";
            item.audio_web_path = word.audio_web_path;
            item.save();

            //2. Reverse word
            WordReview item_reverse = new WordReview();
            item_reverse.word_id = word.id;
            item_reverse.category_id = word.category_id;
            item_reverse.form = word.form;
            item_reverse.level = word.level;
            item_reverse.key = word.key;
            item_reverse.review_updated_at = word.updated_at;
            item_reverse.word_updated_at = word.updated_at;
            item_reverse.text_native = word.text_native;
            item_reverse.text_target_phonetic = word.text_target_phonetic;
            item_reverse.text_target = word.text_target;
            item_reverse.stack = 0;
            item_reverse.from_target = true;
            item_reverse.last_time_correct = "";
            item_reverse.word_accel = "";
            item_reverse.text_native_example = word.text_native_example;
            item_reverse.text_target_example = word.text_target_example;
            item_reverse.text_target_phonetic_example = word.text_target_phonetic_example;
            item_reverse.origin = "builtin";
            item_reverse.audio_web_path = word.audio_web_path;
            item_reverse.save();
    }

    /**
     * Inserts every word as a pair of direction rows inside one transaction. An exception on any
     * word rolls back the whole batch.
     */
    public static void createWords(Object result, OnRetrieveSourcesListener onRetrieveSourcesListener, int mCurrentValue) {
        Log.v(TAG, "Database createWords");
        ArrayList<Word> words = (ArrayList<Word>) result;
        ActiveAndroid.beginTransaction();
        try {
            for (Word word : words) {

                addWordItemToDB(word);

                onRetrieveSourcesListener.onProgressUpdate(mCurrentValue++);
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }
}
