/*
 * Keeps the app's settings and one-time setup flags in one private SharedPreferences file, reached
 * through a single lazily created instance. init must be given the Application before getInstance
 * is called, or getInstance throws a RuntimeException. Each getter opens the file and returns the
 * stored value, or a fixed default when the key was never written. Each setter writes one key and
 * saves it with a synchronous commit. Some getters turn a saved list position into a value from a
 * string-array resource.
 */
package air.voclab.com.voclabng.utilities;

import air.voclab.com.voclabng.Application;
import air.voclab.com.voclabng.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SharedPrefUtil {
    /**
     * Built from the Package object's string form plus the fully qualified class name; used as the
     * log tag in setLastUpdateSettings.
     */
    private static final String TAG =  SharedPrefUtil.class.getPackage() + "." + SharedPrefUtil.class.getName();

    /**
     * Set only by init; every method reads preferences and resources through this static
     * Application.
     */
    private static Application smApplication;
    /**
     * Created on the first getInstance call; the instance holds no fields of its own, so all state
     * lives in the preferences file.
     */
    private static SharedPrefUtil smUtil = null;

    /**
     * Every key below lives in this one file; renaming it would make all saved values read back as
     * their defaults.
     */
    private static final String SHARED_NAME = "MyPref";

    /**
     * The key strings are what is stored on the device; changing one leaves the old value behind
     * and the getter returns its default.
     */
    private static final String KEY_RESET_SPOOK = "midnight_spook";
    private static final String KEY_CRAM = "cram_limit";
    private static final String KEY_FREE_CYCLES = "free_cycles";
    private static final String KEY_DELAY = "delay";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_LEVEL = "level";
    private static final String KEY_LOCALE = "locale";
    private static final String KEY_AUTO_AUDIO = "auto_audio";
    private static final String KEY_AUTO_SYNC = "auto_sync";
    private static final String KEY_PHONETICS = "phonetics";
    private static final String KEY_TRIALWORDS = "trialwords";
    private static final String KEY_FONT_SIZE = "font_size_adder";
    private static final String KEY_NATIVE_ISO = "native_iso";
    private static final String KEY_NEW1000WORDS_CREATED = "db_new1000words_created";
    private static final String KEY_NEWWORDS_CREATED = "db_newwords_created";
    private static final String KEY_DB_CREATED = "db_created";
    private static final String KEY_DEVICE_KEY = "device_key";
    private static final String KEY_VERSION = "version";
    private static final String KEY_PRICE = "price";
    private static final String KEY_EXAMPLES = "auto_examples";
    private static final String KEY_AGES = "age";
    private static final String KEY_SETTINGS_UPDATE_AT = "updated_at";
    private static final String LAST_SYNC_DATE = "last_sync_date";
    private static final String PLURAL = "plural";

    /**
     * Does not reset smUtil; a second call swaps the Application that the existing instance reads
     * through.
     */
    public static void init(Application application){
        smApplication = application;
    }

    /**
     * Synchronized so two threads calling at once cannot build two instances.
     */
    public static synchronized SharedPrefUtil getInstance() {
        if (smApplication == null) {
            throw new RuntimeException("Application cannot be null. call init before using this method.");
        }

        if (smUtil == null){
            smUtil = new SharedPrefUtil();
        }
        return smUtil;
    }

    /**
     * No method writes false to this key, so once set, isDb1000NewWordsCreated stays true for as
     * long as the file exists.
     */
    public void set1000NewWordsCreated(){
        SharedPreferences pref = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_NEW1000WORDS_CREATED, true);

        // commit writes to disk before returning, so the flag is stored even if the process ends
        // right after; its boolean result is ignored.
        editor.commit(); // commit changes
    }

    /**
     * Returns false until set1000NewWordsCreated has run.
     */
    public boolean isDb1000NewWordsCreated(){
        SharedPreferences prefs = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_NEW1000WORDS_CREATED, false);
    }

    /**
     * The plural setting counts as on until savePluralSetting(false) is called.
     */
    public boolean getPluralSetting(){
        SharedPreferences prefs = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(PLURAL, true);
    }

    public void savePluralSetting(boolean value){
        SharedPreferences pref = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PLURAL, value);
        editor.commit(); // commit changes
    }

    // uses the current phone time
    public void setLastSyncDateNow(){
        SharedPreferences pref = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Stores whatever CommonUtil.timeInSecFromEpoche() returns as a long under the sync-date
        // key.
        editor.putLong(LAST_SYNC_DATE, CommonUtil.timeInSecFromEpoche());
        editor.commit(); // commit changes
    }

    /**
     * Writes 0, which is also the default in getLastSyncDate, so after a reset the app cannot tell
     * this state apart from never having synced.
     */
    public void resetSyncDateNow(){
        SharedPreferences pref = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(LAST_SYNC_DATE, 0);
        editor.commit(); // commit changes
    }

    /**
     * Returns 0 when no sync date was ever stored or after resetSyncDateNow.
     */
    public long getLastSyncDate(){
        SharedPreferences prefs = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        return prefs.getLong(LAST_SYNC_DATE, 0);
    }

    /**
     * One-time flag with no matching clear method; isDbCreated returns true from then on.
     */
    public void setDatabaseCreated(){
        SharedPreferences pref = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_DB_CREATED, true);
        editor.commit(); // commit changes
    }

    /**
     * Returns false until setDatabaseCreated has run.
     */
    public boolean isDbCreated(){
        SharedPreferences prefs = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_DB_CREATED, false);
    }

    /**
     * One-time flag read back by isDbNewWordsCreated; nothing in this class sets it back to false.
     */
    public void setNewWordsCreated(){
        SharedPreferences pref = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_NEWWORDS_CREATED, true);
        editor.commit(); // commit changes
    }

    public boolean isDbNewWordsCreated(){
        SharedPreferences prefs = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_NEWWORDS_CREATED, false);
    }

    public void saveDeviceKey(String device_key){
        SharedPreferences pref = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_DEVICE_KEY, device_key);
        editor.commit(); // commit changes
    }

    /**
     * Returns an empty string when no key has been saved.
     */
    public String getDeviceKey(){
        SharedPreferences prefs = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        return prefs.getString(KEY_DEVICE_KEY, "");
    }

    /**
     * Auto audio defaults to on, while auto sync and phonetics below default to off.
     */
    public boolean getAutoAudio(){
        SharedPreferences prefs = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_AUTO_AUDIO, true);
    }

    public void saveAutoAudio(boolean autoAudio){
        SharedPreferences pref = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_AUTO_AUDIO, autoAudio);
        editor.commit(); // commit changes
    }

    public boolean getAutoSync(){
        SharedPreferences prefs = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_AUTO_SYNC, false);
    }

    public void saveAutoSync(boolean autoSync){
        SharedPreferences pref = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_AUTO_SYNC, autoSync);
        editor.commit(); // commit changes
    }

    public boolean getPhonetics(){
        SharedPreferences prefs = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_PHONETICS, false);
    }

    public void savePhonetics(boolean phonetics){
        SharedPreferences pref = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_PHONETICS, phonetics);
        editor.commit(); // commit changes
    }

    /**
     * Reads the key that saveResetSpook writes; the two methods pair by key, not by name.
     */
    public boolean getMidnightSpook(){
        SharedPreferences prefs = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_RESET_SPOOK, false);
    }

    public void saveResetSpook(boolean spook){
        SharedPreferences pref = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_RESET_SPOOK, spook);

        editor.commit(); // commit changes
    }

    /**
     * Read back by getFreeCyclesPosition, which returns 0 when nothing was saved.
     */
    public void saveFreeCycles(int cycles){
        SharedPreferences pref = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(KEY_FREE_CYCLES, cycles);

        editor.commit(); // commit changes
    }

    public int getFreeCyclesPosition(){
        SharedPreferences prefs = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(KEY_FREE_CYCLES, 0);
    }

    /**
     * Defaults to position 1, whereas most other position getters here default to 0.
     */
    public int getCramPosition(){
        SharedPreferences prefs = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(KEY_CRAM, 1);
    }

    public void saveCramPosition(int position){
        SharedPreferences pref = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(KEY_CRAM, position);
        editor.commit(); // commit changes
    }

    /**
     * Returns "euk" when saveNativeIso has never run.
     */
    public String getLastNativeIso(){
        SharedPreferences prefs = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        return prefs.getString(KEY_NATIVE_ISO, "euk");
    }

    /**
     * Takes no argument: it saves the current static Application.NATIVE_ISO, so that field must
     * hold the wanted value before the call.
     */
    public void saveNativeIso(){
        SharedPreferences pref = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_NATIVE_ISO, Application.NATIVE_ISO);
        editor.commit(); // commit changes
    }

    /**
     * Logs a verbose entry, then stores the given timestamp; getLastSettingsUpdate returns 0 until
     * this has been called.
     */
    public void setLastUpdateSettings(long updatedAt){
        Log.v(TAG, "setLastUpdateSettings");
        SharedPreferences pref = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(KEY_SETTINGS_UPDATE_AT, updatedAt);

        editor.commit(); // commit changes
    }

    public long getLastSettingsUpdate(){
        SharedPreferences prefs = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        return prefs.getLong(KEY_SETTINGS_UPDATE_AT, 0);
    }

    // true = full version, false = something else
    public void setFullVersionFlag(boolean sent_version_was_full){
        // Mode 0 has the same value as Context.MODE_PRIVATE, so this opens the same file as the
        // other methods.
        SharedPreferences pref = smApplication.getSharedPreferences(SHARED_NAME, 0); // 0 - for private mode
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_VERSION, sent_version_was_full);
        editor.commit(); // commit changes
    }

    /**
     * Returns false until setFullVersionFlag(true) has been saved.
     */
    public boolean isFullVersion(){
        SharedPreferences prefs = smApplication.getSharedPreferences(SHARED_NAME, 0);
        boolean is_full_version  = prefs.getBoolean(KEY_VERSION, false);
        return is_full_version;
    }

    public void savePrice(String price){
        // Wraps the given text in parentheses before saving, for example "USD 4.99" is stored as
        // "(USD 4.99)".
        price = "(" + price + ")";

        SharedPreferences pref = smApplication.getSharedPreferences(SHARED_NAME, 0); // 0 - for private mode
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_PRICE, price);

        editor.commit(); // commit changes
    }

    public String getPrice(){
        SharedPreferences prefs = smApplication.getSharedPreferences(SHARED_NAME, 0);
        // The default has no parentheses, so before any savePrice the returned text is formatted
        // differently from a saved price.
        String price = prefs.getString(KEY_PRICE, "USD 9.99");
        return price;
    }

    /**
     * Stores an index into R.array.pref_delay_list_values, not the delay itself.
     */
    public void saveSpDelayPosition(int position){
        SharedPreferences pref = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(KEY_DELAY, position);

        editor.commit(); // commit changes
    }

    public int getSpDelayValue(){
        // maps the saved position to its value in the delay list
        int saved_position = getSpDelayPosition();
        String[] delayValuesArray = smApplication.getResources().getStringArray(R.array.pref_delay_list_values);
        // The saved index selects an entry that is parsed as an int, for example the default
        // position 4 returns the fifth entry; an index outside the array throws
        // ArrayIndexOutOfBoundsException and a non-numeric entry throws NumberFormatException.
        return Integer.parseInt(delayValuesArray[saved_position]);
    }

    public int getSpDelayPosition(){
        SharedPreferences prefs = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        // Defaults to position 4 when no delay was saved.
        return prefs.getInt(KEY_DELAY, 4);
    }

    public void saveAgePosition(int position){
        SharedPreferences pref = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(KEY_AGES, position);

        editor.commit(); // commit changes
    }

    public int getAgePosition(){
        SharedPreferences prefs = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        // Returns 0 when no age position was saved.
        return prefs.getInt(KEY_AGES, 0);
    }

    /**
     * Stores the list position read back by getLanguagePosition, which defaults to 0.
     */
    public void saveLanguagePosition(int position){
        SharedPreferences pref = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(KEY_LANGUAGE, position);
        editor.commit(); // commit changes
    }

    public int getLanguagePosition(){
        SharedPreferences prefs = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(KEY_LANGUAGE, 0);
    }

    // always returns 0
    public int getLanguage(){
        int saved_position = getLanguagePosition();
        String language_id_titles_array[] = smApplication.getResources().getStringArray(R.array.pref_language_list_titles);
        return 0;
    }

    /**
     * Level and locale are saved as list positions under separate keys and both read back as 0
     * when unset.
     */
    public void saveLevelPosition(int position){
        SharedPreferences pref = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(KEY_LEVEL, position);
        editor.commit(); // commit changes
    }

    public void saveLocalePosition(int position){
        SharedPreferences pref = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(KEY_LOCALE, position);
        editor.commit(); // commit changes
    }

    public int getLevelPosition(){
        SharedPreferences prefs = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(KEY_LEVEL, 0);
    }

    public int getLocalePosition(){
        SharedPreferences prefs = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(KEY_LOCALE, 0);
    }

    public int getNumberFreeWords(){
        SharedPreferences prefs = smApplication.getSharedPreferences(SHARED_NAME, 0);
        // Defaults to 300 until saveNumberFreeWords stores another count.
        int integer = prefs.getInt(KEY_TRIALWORDS, 300);
        return integer;
    }

    public void saveNumberFreeWords(int integer){
        SharedPreferences pref = smApplication.getSharedPreferences(SHARED_NAME, 0); // 0 - for private mode
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(KEY_TRIALWORDS, integer);
        editor.commit(); // commit changes
    }

    /**
     * Examples default to on until saveExamples(false) is called.
     */
    public boolean getExamples(){
        SharedPreferences prefs = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_EXAMPLES, true);
    }

    public void saveExamples(boolean examples) {
        SharedPreferences pref = smApplication.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_EXAMPLES, examples);

        editor.commit(); // commit changes
    }

}
