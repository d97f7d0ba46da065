/*
 * Stores a word together with its review state as a row of the ActiveAndroid table WordReviews,
 * and reads the same fields from JSON through Gson. word_id, category_id, level and text_native
 * are indexed columns. Review progress lives in stack, sticky and the timestamp columns.
 */
package air.voclab.com.voclabng.models;

import air.voclab.com.voclabng.utilities.CommonUtil;
import air.voclab.com.voclabng.utilities.SharedPrefUtil;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

@Table(name = "WordReviews", id = "_id")
public class WordReview extends Model {

    @Column(index = true, name = "word_id")
    @SerializedName("id")
    public int word_id;

    /**
     * Not a column, so ActiveAndroid never saves or loads it.
     */
    public long word_id_db;

    @Column(index = true, name = "category_id")
    @SerializedName("category_id")
    public int category_id;

    @Column(index = true, name = "level")
    @SerializedName("level")
    public String level;

    @Column(name = "form")
    @SerializedName("form")
    public String form;

    @Column(name = "origin")
    @SerializedName("origin")
    public String origin;

    @Column(name = "key")
    @SerializedName("key")
    public String key;

    @Column(index = true, name = "text_native")
    @SerializedName("text_native")
    public String text_native;

    @Column(name = "text_native_example")
    @SerializedName("text_native_example")
    public String text_native_example;

    @Column(name = "text_target")
    @SerializedName("text_target")
    public String text_target;

    @Column(name = "text_target_example")
    @SerializedName("text_target_example")
    public String text_target_example;

    @Column(name = "text_target_phonetic")
    @SerializedName("text_target_phonetic")
    public String text_target_phonetic;

    @Column(name = "text_target_phonetic_example")
    @SerializedName("text_target_phonetic_example")
    public String text_target_phonetic_example;

    @Column(name = "audio_web_path")
    @SerializedName("audio_web_path")
    public String audio_web_path;

    @Column(name = "stack")
    @SerializedName("stack")
    public int stack;

    @Column(name = "review_updated_at")
    @SerializedName("review_updated_at")
    public long review_updated_at;

    @Column(name = "due_at")
    @SerializedName("due_at")
    public long due_at;

    /**
     * These start as an empty string or zero on a new object rather than null.
     */
    @Column(name = "last_time_correct")
    @SerializedName("last_time_correct")
    public String last_time_correct = "";

    @Column(name = "word_accel")
    @SerializedName("word_accel")
    public String word_accel = "";

    @Column(name = "stack1_number_repeated")
    @SerializedName("stack1_number_repeated")
    public int stack1_number_repeated = 0;

    @Column(name = "word_updated_at")
    @SerializedName("word_updated_at")
    public long word_updated_at;

    @Column(name = "from_target")
    @SerializedName("from_target")
    public boolean from_target;

    @Column(name = "sticky")
    @SerializedName("sticky")
    public boolean sticky;

    private boolean checked;

    /**
     * With the plural setting on, this returns text_target unchanged. Otherwise it splits
     * text_target on the pattern from CommonUtil.trimLetter("kor") and keeps the part before the
     * first match. String.split treats that pattern as a regular expression, and text with no
     * match comes back whole. In the split branch text_target must not be null.
     */
    public String text_target_trimmed() {
        String trimChar = (CommonUtil.trimLetter("kor"));
        boolean show_plural = SharedPrefUtil.getInstance().getPluralSetting();
        return show_plural ? text_target : text_target.split(trimChar)[0];
    }

    @Override
    public String toString() {
        return text_target + " " + text_native + " stack: " + stack + " dir: " + " id: " + word_id;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }
}
