/*
 * Runs a two-step synchronisation between the local vocabulary review database and a web server,
 * using AQuery for HTTP POSTs and ActiveAndroid for storage. initSync resets shared static state
 * and calls callMergeRequest. That request uploads metadata, settings, changed reviews and review
 * logs, then merges the server's settings, categories, words and reviews into local storage. A
 * short timer then calls callConfirmRequest, which compares a checksum computed from local review
 * rows with the server's; a first mismatch repeats the merge as a full ("deep") upload, and a
 * second one ends the sync as failed. Review results recorded during a sync are queued by
 * addToDelayedReviewObject and written when the sync ends, and outcomes are reported through
 * toasts, the sync notification and EventBus "sync" events.
 */
package air.voclab.com.voclabng.web;

import air.voclab.com.voclabng.R;
import air.voclab.com.voclabng.database.DatabaseReviewServices;
import air.voclab.com.voclabng.events.Event;
import air.voclab.com.voclabng.models.Category;
import air.voclab.com.voclabng.models.ReviewLogs;
import air.voclab.com.voclabng.models.WordReview;
import air.voclab.com.voclabng.utilities.CommonUtil;
import air.voclab.com.voclabng.utilities.SharedPrefUtil;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.activeandroid.util.SQLiteUtils;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncManager {

    private static final String TAG = SyncManager.class.getPackage() + "." + SyncManager.class.getName();
    private static final int OK_CODE = 200;
    /**
     * Application stored by init; it is the AQuery context for every request and is also used to
     * reach the private audio folder and the package info.
     */
    private static Application smApplication;
    /**
     * Activity passed to the initSync call that started the current sync; it is used to show and
     * cancel the sync notification.
     */
    private static Activity currentActivity;
    /**
     * Name of the private app directory that holds per-word audio files, each named by its word id
     * plus .mp3.
     */
    private static final String AUDIO_FOLDER_NAME = "downloadOwnAudio";
    /**
     * Sent unchanged as meta.sync_model in every request body.
     */
    private static final int SYNC_MODEL_NUMBER = 11;
    /**
     * Copied from WebManager once, at class initialisation; each request URL is HOST + API + the
     * endpoint path.
     */
    private static String HOST = WebManager.HOST;
    private static String API = WebManager.API;
    /**
     * Sole instance handed out by getInstance; every method here is static, so the instance
     * carries no state of its own.
     */
    private static SyncManager smManager = new SyncManager();
    /**
     * Review changes queued during a sync. The list is emptied only when initSync starts a new
     * sync, and writeDelayedToDB replays it into the database at each end of a sync.
     */
    private static ArrayList<WordReview> wrdrev = new ArrayList<WordReview>();
    /**
     * Lower bound on review_updated_at in fillReviews. It is loaded from preferences at sync start
     * and set to 0 for a deep sync, so the filter then excludes no non-negative timestamp.
     */
    private static long last_sync_date = 0;
    /**
     * True while the repeated full merge runs; it is sent as meta.full_sync and decides whether a
     * checksum mismatch retries or fails.
     */
    private static boolean deep_sync = false;
    /**
     * Guards against overlapping syncs. initSync sets it, and each success or failure branch of
     * the two callbacks clears it, but it stays set while a deep sync restarts the merge.
     */
    public static boolean sync_in_progress = false;
    /**
     * Starts true and is cleared only after a confirmed successful sync; initAutoSync starts a
     * sync only while it is true.
     */
    public static boolean sync_required = true;

    /**
     * Must run before getInstance or any request, because every call uses the stored Application
     * as its AQuery context.
     */
    public static void init(Application application) {
        smApplication = application;
    }

    /**
     * Throws instead of returning the instance until init has stored an Application.
     */
    public static synchronized SyncManager getInstance() {
        if (smApplication == null) {
            throw new RuntimeException(
                    "Application cannot be null. call init before using this method.");
        }
        return smManager;
    }

    /**
     * Queues a review result for writeDelayedToDB instead of writing it now; the entry carries
     * exactly the fields that updateReview later receives.
     */
    public static void addToDelayedReviewObject(long word_id_db, int newStack, long newDue, boolean newSticky, String resultABC, int repeated, String wrdAccel) {
        WordReview wrItem = new WordReview();
        wrItem.stack = newStack;
        wrItem.word_id_db = word_id_db;
        wrItem.due_at = newDue;
        wrItem.sticky = newSticky;
        wrItem.last_time_correct = resultABC;
        wrItem.stack1_number_repeated = repeated;
        wrItem.word_accel = wrdAccel;
        wrdrev.add(wrItem);
    }

    /**
     * Second step of a sync: posts only the metadata block to sync/confirm and checks the reply
     * against local review rows. The reply must contain now, checksum and due_words_count; a
     * missing key lands in the JSONException branch and ends the sync as failed.
     */
    public static void callConfirmRequest() {

        Log.d(TAG, "start confirm");

        // The AQuery is bound to the Application rather than an activity, so the toasts in the
        // callback use the application context.
        final AQuery aq = new AQuery(smApplication);

        JSONObject input = new JSONObject();
        // A failure here is only logged, so the request still goes out with whatever metadata was
        // filled before the exception.
        try {
            fillMetaData(input);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The callback reads deep_sync when the reply arrives, after any earlier merge has already
        // changed it.
        AjaxCallback<JSONObject> callBack = new AjaxCallback<JSONObject>() {
            public void callback(String url, JSONObject object, AjaxStatus status) {
                Log.d(TAG, url + ": " + status.getCode());

                if (status.getCode() == OK_CODE) {

                    try {

                        String server_time_checksum = object.getString("now");
                        int server_checksum = object.getInt("checksum");
                        int server_due_words_count = object.getInt("due_words_count");

                        // Only rows with stack 1 to 5 count. Example: rows (word_id 10, stack 2,
                        // sticky 1, due) and (word_id 20, stack 3, sticky 0, not due) give 35 + 1
                        // + 1 = 37, which must equal the server checksum, and the due count of 1
                        // must also match due_words_count.
                        int stack_word_checksum = SQLiteUtils.intQuery("SELECT sum(word_id+stack) FROM WordReviews WHERE stack > 0 and stack < 6", new String[]{});

                        int sticky_checksum = SQLiteUtils.intQuery("SELECT sum(sticky) FROM WordReviews WHERE stack > 0 and stack < 6", new String[]{});

                        // The due cutoff is the server's now value, bound as a query parameter, so
                        // the count uses the server's clock rather than the device's.
                        int client_wordsDue = SQLiteUtils.intQuery("SELECT count(*) FROM WordReviews WHERE stack > 0 and stack < 6 and due_at < ?", new String[]{server_time_checksum});

                        int client_checksum = stack_word_checksum + sticky_checksum + client_wordsDue;

                        // Both the combined sum and the due count must match; equal sums alone are
                        // not accepted.
                        if (client_checksum == server_checksum && client_wordsDue == server_due_words_count) {
                            // The sync time is stamped before the queued reviews are applied.
                            // writeDelayedToDB gives those rows an updated_at two seconds ahead of
                            // now, which keeps them inside the next upload's review_updated_at >=
                            // filter when the stored date uses the same epoch seconds.
                            SharedPrefUtil.getInstance().setLastSyncDateNow();
                            writeDelayedToDB();
                            sync_required = false;
                            // Below Jelly Bean, success is shown as a toast; on later versions it
                            // is shown by cancelling the sync notification.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                Toast.makeText(aq.getContext(), aq.getContext().getString(R.string.sync_success), Toast.LENGTH_SHORT).show();
                            } else {
                                CommonUtil.cancelSyncNotification(currentActivity);
                            }
                            // Review logs are removed only after a confirmed match, so a failed or
                            // retried sync sends the same logs again with the next merge.
                            new Delete().from(ReviewLogs.class).execute();
                            sync_in_progress = false;
                            EventBus.getDefault().post(new Event("sync", "success"));
                        } else if (deep_sync){
                            Toast.makeText(aq.getContext(), aq.getContext().getString(R.string.sync_failed), Toast.LENGTH_LONG).show();
                            sync_in_progress = false;
                            writeDelayedToDB();
                            CommonUtil.cancelSyncNotification(currentActivity);
                            EventBus.getDefault().post(new Event("sync", "failed"));
                            Log.d(TAG, "deep sync failed. permanent error. client (" + client_checksum + ")  server (" + server_checksum + ")");
                        } else { //initiate deep sync
                            // First mismatch: resets the upload filter to 0, flags a full sync and
                            // repeats the merge; sync_in_progress stays true and no event is
                            // posted yet.
                            last_sync_date=0;
                            deep_sync = true;
                            callMergeRequest();
                            Toast.makeText(aq.getContext(), aq.getContext().getString(R.string.sync_deep), Toast.LENGTH_SHORT).show();
                            Log.d(TAG, "sync error. checksum do not match. initiate deep sync.");
                        }

                    } catch (JSONException e) {
                        // A malformed reply gets the same cleanup as a failure: queued reviews are
                        // written, the notification is cancelled and a failed event is posted.
                        e.printStackTrace();
                        sync_in_progress = false;
                        writeDelayedToDB();
                        CommonUtil.cancelSyncNotification(currentActivity);
                        EventBus.getDefault().post(new Event("sync", "failed"));
                        Log.d(TAG, "JSON error");
                    }

                } else {
                    // Any status other than 200, including a connection failure, ends the sync as
                    // failed.
                    Toast.makeText(aq.getContext(), (aq.getContext().getString(R.string.no_internet) + " (code A)"), Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "network error");
                    EventBus.getDefault().post(new Event("sync", "failed"));
                    sync_in_progress = false;
                    writeDelayedToDB();
                    CommonUtil.cancelSyncNotification(currentActivity);
                }
            }

        };

        // Every request authenticates with the stored device key sent as a token header.
        callBack.header("Authorization", "Token token=" + SharedPrefUtil.getInstance().getDeviceKey());
        // The 120-second timeout is set through a static AjaxCallback method, not on this callback
        // instance.
        AjaxCallback.setTimeout(120000);
        aq.post(HOST + API + "sync/confirm", input, JSONObject.class, callBack);
    }

    /**
     * Replays every queued review through DatabaseReviewServices.updateReview, in queue order,
     * each with updated_at set to CommonUtil.timeInSecFromEpoche() plus 2. The queue is not
     * emptied here; only the next initSync clears it.
     */
    private static void writeDelayedToDB() {
        for (int i = 0; i < wrdrev.size(); i++) {
            int newStack = wrdrev.get(i).stack;
            long word_id_db = wrdrev.get(i).word_id_db;
            boolean newSticky = wrdrev.get(i).sticky;
            long newDueAt = wrdrev.get(i).due_at;
            String resultABC = wrdrev.get(i).last_time_correct;
            int stack1repeated = wrdrev.get(i).stack1_number_repeated;
            String wrdAccel = wrdrev.get(i).word_accel;
            long updatedAt = CommonUtil.timeInSecFromEpoche() +2;
            Log.d(TAG,"delayed writing to db: "+word_id_db+"  due at: "+newDueAt);
            DatabaseReviewServices.updateReview(word_id_db, newStack, newDueAt, resultABC, stack1repeated, updatedAt, newSticky, wrdAccel);
        }
    }

    /**
     * Starts a sync only when auto sync is enabled, a device key is stored and sync_required is
     * still true.
     */
    public static void initAutoSync(Activity activity) {
        String deviceId = SharedPrefUtil.getInstance().getDeviceKey();
        if (SharedPrefUtil.getInstance().getAutoSync() && !TextUtils.isEmpty(deviceId)) {
            long secondsSinceLastSync = CommonUtil.timeInSecFromEpoche() - SharedPrefUtil.getInstance().getLastSyncDate();
            if (sync_required) {
                initSync(activity);
            }
        }
    }

    /**
     * Does nothing while a sync is running. The order matters: last_sync_date and deep_sync must
     * be set before callMergeRequest, because fillReviews and fillMetaData read them while
     * building the request body.
     */
    public static void initSync(Activity activity) {
        if (!sync_in_progress) {
            currentActivity = activity;
            CommonUtil.showSyncNotification(currentActivity);
            // Clears entries from the previous sync, which writeDelayedToDB left in place.
            wrdrev.removeAll(wrdrev);
            sync_in_progress = true;
            last_sync_date = SharedPrefUtil.getInstance().getLastSyncDate();
            deep_sync = false;
            callMergeRequest();
            Log.v(TAG,"now: "+CommonUtil.timeInSecFromEpoche());
        }
    }

    /**
     * First step of a sync: posts metadata, settings, changed reviews and all stored review logs
     * to sync/merge, then merges the reply and schedules the confirm step.
     */
    private static void callMergeRequest() {

        final AQuery aq = new AQuery(smApplication);

        JSONObject input = new JSONObject();
        // A JSONException or missing package info stops filling at that point, and the partial
        // body is still posted.
        try {
            fillMetaData(input);
            fillSettingsData(input);
            fillReviews(input);
            fillReviewLogs(input);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        AjaxCallback<JSONObject> callBack = new AjaxCallback<JSONObject>() {
            public void callback(String url, JSONObject object, AjaxStatus status) {
                Log.d(TAG, url + ": " + status.getCode());

                if (status.getCode() == OK_CODE) {

                    // merge settings
                    try {
                        // Each section of the reply is merged in its own try block, so a malformed
                        // section is logged and skipped while later sections are still applied;
                        // every section is optional.
                        if (object.has("settings")) {
                            mergeSettings(object.getJSONObject("settings"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // merge categories
                    try {
                        if (object.has("categories")) {
                            mergeCategories(object.getJSONArray("categories"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // merge words
                    try {
                        // Words are merged before reviews, so review updates can find rows for
                        // words that this same reply added.
                        if (object.has("words")) {
                            mergeWords(object.getJSONArray("words"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // merge reviews
                    try {
                        if (object.has("reviews")) {
                            mergeReviews(object.getJSONArray("reviews"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // initiate confirm call
                    final Timer timer = new Timer();
                    // Confirm runs from a one-shot Timer 10 ms later, on the timer's own thread;
                    // the task cancels the timer so that its thread ends after the single run.
                    timer.schedule(new TimerTask() {
                        public void run() {
                            timer.cancel();
                            callConfirmRequest();
                        }
                    }, 10);

                } else {
                    // Server refusals are told apart only by status code and by substrings of the
                    // error text; every non-200 path then runs the same failure cleanup below.
                    if (status.getCode() == 422) {
                        if (status.getError().contains("syncFailed")) {
                            Toast.makeText(aq.getContext(), "SYNC FAILED: " + status.getError(), Toast.LENGTH_LONG).show();
                        }
                        if (status.getError().contains("timeError")) {
                            Toast.makeText(aq.getContext(), aq.getContext().getString(R.string.sync_time_error), Toast.LENGTH_LONG).show();
                        }
                    } else if (status.getCode() == 403) {
                        if (status.getError().contains("unauthorized")) {
                            Toast.makeText(aq.getContext(), "SYNC FAILED: unauthorized", Toast.LENGTH_LONG).show();
                        }
                    } else if (status.getCode() == 500) {
                        Toast.makeText(aq.getContext(), "SYNC FAILED: server error", Toast.LENGTH_LONG).show();

                    } else {
                        Toast.makeText(aq.getContext(), (aq.getContext().getString(R.string.no_internet) + " (code B)"), Toast.LENGTH_LONG).show();
                    }
                    // This cleanup mirrors the confirm step's failure paths: event, notification,
                    // flag reset and writing of the queued reviews.
                    EventBus.getDefault().post(new Event("sync", "failed"));
                    CommonUtil.cancelSyncNotification(currentActivity);
                    Log.d(TAG, "network error");
                    sync_in_progress = false;
                    writeDelayedToDB();
                }
            }
        };

        callBack.header("Authorization", "Token token=" + SharedPrefUtil.getInstance().getDeviceKey());
        AjaxCallback.setTimeout(120000);
        aq.post(HOST + API + "sync/merge", input, JSONObject.class, callBack);
    }

    /**
     * Applies server category changes by category_id. A true _destroy flag deletes the row, an
     * existing row gets name, code and origin overwritten (missing values become empty strings
     * through getWordValue), and an unknown id inserts a new Category. No transaction wraps this
     * loop, so a JSONException partway leaves earlier items applied.
     */
    private static void mergeCategories(JSONArray categoriesJsonArray) throws JSONException {
        Log.d(TAG, "mergeCategories");
        for (int i = 0; i < categoriesJsonArray.length(); i++) {
            Log.d(TAG, "in cat array loop");
            JSONObject jsonObject = categoriesJsonArray.getJSONObject(i);
            int id = jsonObject.getInt("id");
            Log.d(TAG, "cat id " + id);
            if (jsonObject.has("_destroy") && jsonObject.getBoolean("_destroy")) {
                Log.d(TAG, "cat deletion");
                new Delete().from(Category.class).where("category_id = ?", id).execute();

            } else {
                Category cat = new Select().from(Category.class).where("category_id = ?", id).executeSingle();
                if (cat != null) {
                    Log.d(TAG, "cat update");
                    new Update(Category.class).set("name = ?, code =?, origin =?",
                            getWordValue(jsonObject, "name"),
                            getWordValue(jsonObject, "code"),
                            getWordValue(jsonObject, "origin")
                    ).where("category_id = ?", id).execute();
                } else {
                    Log.d(TAG, "cat addition");
                    Category category = new Category();
                    // On insert, fields absent from the JSON keep the model's defaults instead of
                    // becoming empty strings.
                    if (jsonObject.has("id")) {
                        category.id = id;
                    }
                    if (jsonObject.has("code")) {
                        category.code = getWordValue(jsonObject, "code");
                    }
                    if (jsonObject.has("origin")) {
                        category.origin = getWordValue(jsonObject, "origin");
                    }
                    if (jsonObject.has("name")) {
                        category.name = getWordValue(jsonObject, "name");
                    }
                    category.save();
                }
            }
        }
    }

    /**
     * Applies server word changes inside one transaction. If any item throws,
     * setTransactionSuccessful is skipped, endTransaction rolls back every word change from this
     * reply, and the exception reaches the merge callback.
     */
    private static void mergeWords(JSONArray wordsJsonArray) throws JSONException {
        Log.d(TAG, "mergeWordReview");
        ActiveAndroid.beginTransaction();
        try {
            for (int i = 0; i < wordsJsonArray.length(); i++) {
                Log.d(TAG, "in word array loop");
                JSONObject wordJsonObject = wordsJsonArray.getJSONObject(i);
                int wordId = wordJsonObject.getInt("id");

                // Deleting by word_id removes every local row for the word, in both study
                // directions.
                if (wordJsonObject.has("_destroy") && wordJsonObject.getBoolean("_destroy")) {
                    Log.d(TAG, "word deletion");
                    new Delete().from(WordReview.class).where("word_id = ?", wordId).execute();

                } else {
                    // A word counts as known if any row has its word_id; the update below then
                    // rewrites all rows with that word_id, so both direction rows receive the same
                    // content.
                    WordReview word = new Select().from(WordReview.class).where("word_id = ?", wordId).executeSingle();
                    if (word != null) {
                        Log.d(TAG, "word update word id" + wordId + "  " + wordJsonObject.getString("text_native"));
                        // Server keys map to local columns: sentence_* to text_*_example,
                        // updated_at to word_updated_at, and id to both word_id and key.
                        // getWordValue turns missing or null keys into empty strings, so absent
                        // fields are blanked rather than kept.
                        new Update(WordReview.class).set("word_id = ?, category_id =?,form=?,level=?,word_updated_at=?,text_target=?,text_target_example=?,text_native=?,text_native_example=?,text_target_phonetic=?,text_target_phonetic_example=?,audio_web_path=?, origin=?, key=? ",
                                getWordValue(wordJsonObject, "id"),
                                getWordValue(wordJsonObject, "category_id"),
                                getWordValue(wordJsonObject, "form"),
                                getWordValue(wordJsonObject, "level"),
                                getWordValue(wordJsonObject, "updated_at"),
                                getWordValue(wordJsonObject, "text_target"),
                                getWordValue(wordJsonObject, "sentence_target"),
                                getWordValue(wordJsonObject, "text_native"),
                                getWordValue(wordJsonObject, "sentence_native"),
                                getWordValue(wordJsonObject, "text_target_phonetic"),
                                getWordValue(wordJsonObject, "sentence_target_phonetic"),
                                getWordValue(wordJsonObject, "audio_web_path"),
                                getWordValue(wordJsonObject, "origin"),
                                getWordValue(wordJsonObject, "id")
                        ).where("word_id = ?", wordId).execute();

                        // For an existing own word, a path containing own fetches the audio file
                        // again, while an empty path removes the local file.
                        if (getWordValue(wordJsonObject, "origin").equals("own") && getWordValue(wordJsonObject, "audio_web_path").contains("own")) {
                            downloadOwnAudio(getWordValue(wordJsonObject, "audio_web_path"), wordId);
                        }

                        if (getWordValue(wordJsonObject, "origin").equals("own") && getWordValue(wordJsonObject, "audio_web_path").equals("")) {
                            deleteOwnAudio(wordId);
                        }
                    } else {

                        Log.d(TAG, "word addition");
                        // A new word becomes two rows with identical content that differ only in
                        // from_target, one row per study direction.
                        WordReview word_dir_one = new WordReview();

                        if (wordJsonObject.has("id")) {
                            word_dir_one.word_id = wordJsonObject.getInt("id");
                            word_dir_one.key = wordJsonObject.getString("id");
                        }

                        if (wordJsonObject.has("category_id")) {
                            word_dir_one.category_id = wordJsonObject.getInt("category_id");
                        }

                        if (wordJsonObject.has("form")) {
                            word_dir_one.form = wordJsonObject.getString("form");
                        }

                        if (wordJsonObject.has("level")) {
                            word_dir_one.level = wordJsonObject.getString("level");
                        }

                        // updated_at is read only when present and not null, because getLong
                        // throws on a JSON null.
                        if (wordJsonObject.has("updated_at") && !wordJsonObject.isNull("updated_at")) {
                            word_dir_one.word_updated_at = wordJsonObject.getLong("updated_at");
                        }

                        if (wordJsonObject.has("text_target")) {
                            word_dir_one.text_target = wordJsonObject.getString("text_target");
                        }

                        if (wordJsonObject.has("text_native")) {
                            word_dir_one.text_native = wordJsonObject.getString("text_native");
                        }

                        if (wordJsonObject.has("sentence_native")) {
                            // Sentence fields go through getWordValue, which maps JSON null to an
                            // empty string; the other text fields are read with getString.
                            word_dir_one.text_native_example = getWordValue(wordJsonObject, "sentence_native");
                        }

                        if (wordJsonObject.has("sentence_target")) {
                            word_dir_one.text_target_example = getWordValue(wordJsonObject, "sentence_target");
                        }

                        if (wordJsonObject.has("sentence_target_phonetic")) {
                            word_dir_one.text_target_phonetic_example = getWordValue(wordJsonObject, "sentence_target_phonetic");
                        }

                        if (wordJsonObject.has("text_target_phonetic")) {
                            word_dir_one.text_target_phonetic = wordJsonObject.getString("text_target_phonetic");
                        }

                        if (wordJsonObject.has("origin")) {
                            word_dir_one.origin = wordJsonObject.getString("origin");
                        }

                        if (wordJsonObject.has("audio_web_path")) {
                            word_dir_one.audio_web_path = wordJsonObject.getString("audio_web_path");
                        }

                        // from_target true marks the first direction row; mergeReviews maps it to
                        // direction 1 when matching server reviews.
                        word_dir_one.from_target = true;
                        word_dir_one.save();

                        // The second row repeats the same field mapping, so both blocks must
                        // change together to keep the rows identical.
                        WordReview word_dir_two = new WordReview();

                        if (wordJsonObject.has("id")) {
                            word_dir_two.word_id = wordJsonObject.getInt("id");
                            word_dir_two.key = wordJsonObject.getString("id");
                        }

                        if (wordJsonObject.has("category_id")) {
                            word_dir_two.category_id = wordJsonObject.getInt("category_id");
                        }

                        if (wordJsonObject.has("form")) {
                            word_dir_two.form = wordJsonObject.getString("form");
                        }

                        if (wordJsonObject.has("level")) {
                            word_dir_two.level = wordJsonObject.getString("level");
                        }

                        if (wordJsonObject.has("updated_at") && !wordJsonObject.isNull("updated_at")) {
                            word_dir_two.word_updated_at = wordJsonObject.getLong("updated_at");
                        }

                        if (wordJsonObject.has("text_target")) {
                            word_dir_two.text_target = wordJsonObject.getString("text_target");
                        }

                        if (wordJsonObject.has("text_native")) {
                            word_dir_two.text_native = wordJsonObject.getString("text_native");
                        }

                        if (wordJsonObject.has("sentence_native")) {
                            word_dir_two.text_native_example = getWordValue(wordJsonObject, "sentence_native");
                        }

                        if (wordJsonObject.has("sentence_target")) {
                            word_dir_two.text_target_example = getWordValue(wordJsonObject, "sentence_target");
                        }

                        if (wordJsonObject.has("sentence_target_phonetic")) {
                            word_dir_two.text_target_phonetic_example = getWordValue(wordJsonObject, "sentence_target_phonetic");
                        }

                        if (wordJsonObject.has("text_target_phonetic")) {
                            word_dir_two.text_target_phonetic = wordJsonObject.getString("text_target_phonetic");
                        }

                        if (wordJsonObject.has("origin")) {
                            word_dir_two.origin = wordJsonObject.getString("origin");
                        }

                        if (wordJsonObject.has("audio_web_path")) {
                            word_dir_two.audio_web_path = wordJsonObject.getString("audio_web_path");
                        }

                        word_dir_two.from_target = false;
                        word_dir_two.save();

                        // Audio for a new word is checked on the second row only: own words with
                        // an own path, or edited words with an audios path.
                        if (word_dir_two.origin.equals("own") && word_dir_two.audio_web_path.contains("own")) {
                             downloadOwnAudio(word_dir_two.audio_web_path, word_dir_two.word_id);
                        }
                        if (word_dir_two.origin.equals("edited") && word_dir_two.audio_web_path.contains("audios")) {
                            downloadOwnAudio(word_dir_two.audio_web_path, word_dir_two.word_id);
                        }


                    }
                }
            }

            // Reached only when every item succeeded; without it, endTransaction discards all the
            // changes.
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * Replaces the word's local audio file: any existing file is deleted first, then a download
     * starts into the private audio folder under the word id. The callback is empty, so the
     * download outcome is not checked and the merge does not wait for it.
     */
    private static void downloadOwnAudio(String path, final int word_id) {
        AQuery aq = new AQuery(smApplication);
        File dir = smApplication.getDir(AUDIO_FOLDER_NAME, Context.MODE_PRIVATE);
        File file = new File(dir, String.valueOf(word_id) + ".mp3");
        Log.d(TAG, "download mp3: " + word_id);
        if (file.exists()) file.delete();
        aq.download(path, file, new AjaxCallback<File>() {
            @Override
            public void callback(String url, File file, AjaxStatus status) {
            }
        });
    }

    /**
     * Removes the word's local audio file if it is present; a missing file is not treated as an
     * error.
     */
    private static void deleteOwnAudio(final int word_id) {
        File dir = smApplication.getDir(AUDIO_FOLDER_NAME, Context.MODE_PRIVATE);
        File file = new File(dir, String.valueOf(word_id) + ".mp3");
        Log.d(TAG, "delete mp3: " + word_id);
        if (file.exists()) file.delete();
    }

    /**
     * Applies server review state per word and direction inside one transaction, with the same
     * all-or-nothing rollback as mergeWords.
     */
    private static void mergeReviews(JSONArray reviewsJsonArray) throws JSONException {

        ActiveAndroid.beginTransaction();
        try {
            for (int i = 0; i < reviewsJsonArray.length(); i++) {
                JSONObject reviewJsonObject = reviewsJsonArray.getJSONObject(i);
                int wordId = reviewJsonObject.getInt("word_id");
                int direction = 0;

                // from_target true maps to 1 and false to 0, the values compared with the
                // from_target column; getBoolean throws when the key is missing, which rolls back
                // the whole batch.
                if (reviewJsonObject.getBoolean("from_target")) {
                    direction = 1;
                } else {
                    direction = 0;
                }

                // Deletion flags are ignored here because mergeWords already removes deleted
                // words.
                if (reviewJsonObject.has("_destroy") && reviewJsonObject.getBoolean("_destroy")) {
                    Log.d(TAG, "review deletion. should not exist. covered in words.");

                } else {
                    // The existence check uses word_id only, but the update below also matches the
                    // direction, so a review for a direction that has no row updates nothing.
                    WordReview review = new Select().from(WordReview.class).where("word_id = ?", wordId).executeSingle();
                    if (review != null) {
                        Log.d(TAG, "review update id " + wordId + "   from target  " + reviewJsonObject.getBoolean("from_target"));

                        // A missing or null due_at becomes 0, and sticky becomes 1 or 0 for the
                        // integer column.
                        long due_date_converted = 0;
                        if (reviewJsonObject.has("due_at") && !reviewJsonObject.isNull("due_at")) {
                            due_date_converted = reviewJsonObject.getLong("due_at");
                        }

                        int sticky_converted = 0;
                        if (reviewJsonObject.getBoolean("sticky")) {
                            sticky_converted = 1;
                        }

                        // stack and last_time_correct come through getWordValue, so missing values
                        // become empty strings; stack1_number_repeated and updated_at are required
                        // and throw if absent.
                        new Update(WordReview.class).set("stack = ?, due_at =?,sticky=?,last_time_correct=?,word_accel=?,stack1_number_repeated=?,review_updated_at=?",
                                getWordValue(reviewJsonObject, "stack"),
                                due_date_converted,
                                sticky_converted,
                                getWordValue(reviewJsonObject, "last_time_correct"),
                                getWordValue(reviewJsonObject, "word_accel"),
                                reviewJsonObject.getInt("stack1_number_repeated"),
                                reviewJsonObject.getLong("updated_at")
                        ).where("word_id = ? AND from_target = ?", wordId, direction).execute();

                    } else {
                        Log.d(TAG, "review addition. Should not exist.");
                        new WordReview().save();
                    }
                }
            }

            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * Returns the property as a string, or an empty string when it is missing, JSON null or
     * unreadable; for example origin null gives an empty string and level 3 gives "3".
     */
    private static String getWordValue(JSONObject wrdObj, String property) {
        String returnValue = "";
        if (wrdObj.has(property)) {
            if (!wrdObj.isNull(property)) {
                try {
                    returnValue = wrdObj.getString(property);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return returnValue;
    }

    /**
     * Uploads every stored review log on each merge; logs are deleted only after a confirmed sync,
     * so they are sent again until one succeeds.
     */
    private static void fillReviewLogs(JSONObject input) throws JSONException {
        JSONArray reviewLogsJsonArray = new JSONArray();
        List<ReviewLogs> reviewLogs = new Select().from(ReviewLogs.class).execute();
        for (ReviewLogs reviewLog : reviewLogs) {
            JSONObject reviewLogJsonObject = new JSONObject();
            reviewLogJsonObject.put("word_id", reviewLog.word_id);
            reviewLogJsonObject.put("from_target", reviewLog.from_target);
            reviewLogJsonObject.put("quiz_type", reviewLog.quiz_type);
            reviewLogJsonObject.put("result", reviewLog.result);
            reviewLogJsonObject.put("due_date", reviewLog.due_date);
            reviewLogJsonObject.put("mcquiz_wrong_count", reviewLog.mcquiz_wrong_count);
            reviewLogJsonObject.put("new_stack", reviewLog.new_stack);
            reviewLogJsonObject.put("review_date", reviewLog.review_date);
            reviewLogJsonObject.put("response_time_ms", reviewLog.response_time_ms);
            reviewLogJsonObject.put("ll_date_at", reviewLog.ll_date_at);

            reviewLogsJsonArray.put(reviewLogJsonObject);
        }
        input.put("review_logs", reviewLogsJsonArray);
    }

    /**
     * Uploads rows with a positive stack whose review_updated_at is at or after last_sync_date.
     * Example: with last_sync_date 1000, a row updated at 1000 is sent but one updated at 999 is
     * not; in a deep sync the bound is 0.
     */
    private static void fillReviews(JSONObject input) throws JSONException {
        Log.v(TAG, "last sync date= " + last_sync_date);
        JSONArray reviewsJsonArray = new JSONArray();
        List<WordReview> reviews = new Select().from(WordReview.class).where("stack > 0 AND review_updated_at >= ?", last_sync_date).execute();
        for (WordReview wordReview : reviews) {
            JSONObject reviewJsonObject = new JSONObject();
            reviewJsonObject.put("word_id", wordReview.word_id);
            reviewJsonObject.put("from_target", wordReview.from_target);
            reviewJsonObject.put("updated_at", wordReview.review_updated_at);
            reviewJsonObject.put("stack", wordReview.stack);
            reviewJsonObject.put("sticky", wordReview.sticky);
            // String concatenation turns a null last_time_correct into the text null instead of
            // omitting the key.
            reviewJsonObject.put("last_time_correct", "" + wordReview.last_time_correct);
            reviewJsonObject.put("word_accel", wordReview.word_accel);
            reviewJsonObject.put("stack1_number_repeated", wordReview.stack1_number_repeated);
            reviewJsonObject.put("due_at", wordReview.due_at);

            reviewsJsonArray.put(reviewJsonObject);
        }

        input.put("reviews", reviewsJsonArray);
    }

    /**
     * updated_at is required: if it is missing, getDouble throws before any setting is saved, and
     * the merge callback skips the settings section. The double is cast to long, so 1500.9 is
     * stored as 1500, and every other key is saved only when present.
     */
    private static void mergeSettings(JSONObject settingsJsonObject) throws JSONException {
        Log.v(TAG, "in merge settings");
        SharedPrefUtil.getInstance().setLastUpdateSettings((long) settingsJsonObject.getDouble("updated_at"));
        if (settingsJsonObject.has("language_count")) {
            SharedPrefUtil.getInstance().saveLanguagePosition(settingsJsonObject.getInt("language_count"));
        }
        if (settingsJsonObject.has("learning_age")) {
            SharedPrefUtil.getInstance().saveAgePosition(settingsJsonObject.getInt("learning_age"));
        }
        if (settingsJsonObject.has("learning_level")) {
            SharedPrefUtil.getInstance().saveLevelPosition(settingsJsonObject.getInt("learning_level"));
        }
        if (settingsJsonObject.has("stack1freecycles")) {
            SharedPrefUtil.getInstance().saveFreeCycles(settingsJsonObject.getInt("stack1freecycles"));
        }
        if (settingsJsonObject.has("midnight_spook")) {
            SharedPrefUtil.getInstance().saveResetSpook(settingsJsonObject.getBoolean("midnight_spook"));
        }
    }

    private static void fillSettingsData(JSONObject input) throws JSONException {
        JSONObject settingsJsonObject = new JSONObject();
        // The settings timestamp is sent as a whole number, and the position values are sent as
        // strings.
        settingsJsonObject.put("updated_at", SharedPrefUtil.getInstance().getLastSettingsUpdate());
        settingsJsonObject.put("language_count", "" + SharedPrefUtil.getInstance().getLanguagePosition());
        settingsJsonObject.put("learning_age", "" + SharedPrefUtil.getInstance().getAgePosition());
        settingsJsonObject.put("learning_level", "" + SharedPrefUtil.getInstance().getLevelPosition());
        settingsJsonObject.put("stack1freecycles", "" + SharedPrefUtil.getInstance().getFreeCyclesPosition());
        // midnight_spook is sent as a boolean rather than a string.
        settingsJsonObject.put("midnight_spook", SharedPrefUtil.getInstance().getMidnightSpook());
        input.put("settings", settingsJsonObject);
    }

    /**
     * Builds the meta block sent with both merge and confirm: request time, a fixed target code,
     * the native language from Application.NATIVE_ISO, the installed version name, the sync model
     * and the deep-sync flag. A failed package lookup throws NameNotFoundException, which both
     * callers only log.
     */
    private static void fillMetaData(JSONObject input) throws JSONException, PackageManager.NameNotFoundException {
        JSONObject metaJsonObject = new JSONObject();
        metaJsonObject.put("timestamp", CommonUtil.timeInSecFromEpoche());
        metaJsonObject.put("target", "kor");
        metaJsonObject.put("native", air.voclab.com.voclabng.Application.NATIVE_ISO);
        metaJsonObject.put("app_version", smApplication.getPackageManager().getPackageInfo(smApplication.getPackageName(), 0).versionName);
        metaJsonObject.put("sync_model", SYNC_MODEL_NUMBER);
        // Reflects deep_sync at the moment the body is built, so the confirm that follows a deep
        // merge also reports true.
        metaJsonObject.put("full_sync", deep_sync);
        input.put("meta", metaJsonObject);
    }
}
