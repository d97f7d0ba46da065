package air.voclab.com.voclabng;

import air.voclab.com.voclabng.models.WordReview;
import air.voclab.com.voclabng.utilities.SharedPrefUtil;
import air.voclab.com.voclabng.web.SyncManager;
import air.voclab.com.voclabng.web.WebManager;

import com.activeandroid.ActiveAndroid;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Starts the database and the managers, and holds the state the screens share.
 */
public class Application extends android.app.Application {

    /**
     * Native content code of the loaded words; LoadingDataActivity sets it before parsing.
     */
    public static String NATIVE_ISO;
    public static int max_free_words;
    public static boolean cram_mode = false;
    public static String sDefSystemLanguage;
    public static Locale sDefLocale;
    /**
     * The words of the last review session, shuffled, for the quiz that follows it.
     */
    public static ArrayList<WordReview> words_cloned;

    @Override
    public void onCreate() {
        super.onCreate();
        // ActiveAndroid and the preferences are set up first, because the managers and the reads
        // below go through them.
        ActiveAndroid.initialize(this);
        SharedPrefUtil.init(this);
        WebManager.init(this);
        SyncManager.init(this);
        // This is the code saved by the last completed load. LoadingDataActivity replaces it with
        // one derived from the device locale.
        NATIVE_ISO = SharedPrefUtil.getInstance().getLastNativeIso();
        max_free_words = SharedPrefUtil.getInstance().getNumberFreeWords();
    }
}
