/*
 * Holds a word as received in JSON through Gson. The target-language fields read keys ending in
 * _kor. text_native and text_native_example have no key mapping, so Gson fills them only from keys
 * matching their own names.
 */
package air.voclab.com.voclabng.models;

import com.google.gson.annotations.SerializedName;

public class Word {

    @SerializedName("category_id")
    public int category_id;
    @SerializedName("id")
    public int id;
    @SerializedName("level")
    public String level;
    @SerializedName("form")
    public String form;
    @SerializedName("origin")
    public String origin;
    @SerializedName("key")
    public String key;
    @SerializedName("text_kor")
    public String text_target;
    @SerializedName("example_kor")
    public String text_target_example;
    @SerializedName("phonetic_kor")
    public String text_target_phonetic;
    @SerializedName("ph_exam_kor")
    public String text_target_phonetic_example;
    public String text_native;
    public String text_native_example;
    @SerializedName("updated_at")
    public long updated_at;
    @SerializedName("audio_web_path")
    public String audio_web_path;

}
