/*
 * Turns a bundled JSON asset of categories and words into models on a background thread and hands
 * them to the database population services, reporting progress through listeners. It also sends
 * account, category, word, error-report and promoted-app requests to the HTTP API and announces
 * each outcome as an EventBus event keyed by a string. The parse path runs from
 * parseCategoriesAndWords through a worker thread, parseData, the collecting listener and
 * populateDb to onCompletedAll. Asset loading and the AQuery requests read the Application stored
 * by init, so init must run first. Requests that change categories or words send the device key
 * that sign-in or sign-up saved.
 */
package air.voclab.com.voclabng.web;

import air.voclab.com.voclabng.R;
import air.voclab.com.voclabng.database.DatabaseAddWordsServices;
import air.voclab.com.voclabng.database.DatabasePopulationServices;
import air.voclab.com.voclabng.events.Event;
import air.voclab.com.voclabng.events.ObjectEvent;
import air.voclab.com.voclabng.fragments.AddWordsFragment;
import air.voclab.com.voclabng.models.Category;
import air.voclab.com.voclabng.models.PromotedSite;
import air.voclab.com.voclabng.models.Word;
import air.voclab.com.voclabng.models.WordReview;
import air.voclab.com.voclabng.utilities.CommonUtil;
import air.voclab.com.voclabng.utilities.LanguageUtil;
import air.voclab.com.voclabng.utilities.SharedPrefUtil;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.activeandroid.query.Delete;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web manager. All the job has to be done in it
 *
 */
public class WebManager {

    /**
     * Request field for the device identifier. Sign-in and sign-up fill it with Build.MODEL, while
     * logout and error reports put the saved device key under the same literal name.
     */
    private static final String KEY_DEVICE_ID = "device_id";
    /**
     * Response field read after a successful sign-in or sign-up. Its value is saved through
     * SharedPrefUtil and later sent as "Token token=<key>" in the Authorization header of category
     * and word requests.
     */
    private static final String KEY_DEVICE_KEY = "device_key";
    /**
     * Only this exact HTTP status counts as success in every callback; any other code, including
     * other 2xx codes, takes the error branch.
     */
    private static final int OK_CODE = 200;

    /**
     * Tag. Currently is a package name plus class name
     */
    private static final String TAG = WebManager.class.getPackage() + "." + WebManager.class.getName();
    /**
     * Read once from the "api.host" system property when the class loads, with a fallback default.
     * It is public and not final, so it can be reassigned. Endpoints are built as HOST + API +
     * path, for example HOST + "/api/v1/" + "account/signin". isInternetAvailable resolves the
     * host part of this value.
     */
    public static String HOST = System.getProperty("api.host", "https://www.wordtrainer.example");
    public static String API = "/api/v1/";
    /**
     * Null until init runs. getInstance checks it, but the static request methods use it directly,
     * so calling them before init passes null to AQuery.
     */
    private static Application smApplication;
    /**
     * Created eagerly when the class loads, so getInstance only hands back this one object and
     * never constructs.
     */
    private static WebManager smManager = new WebManager();

    /**
     * Stores the Application used for assets, AQuery and string resources. A later call replaces
     * the stored one.
     */
    public static void init(Application application) {
        smApplication = application;
    }


    /**
     * Get current instance of manager
     *
     * @return instance. This method don't return null
     */
    public synchronized static WebManager getInstance() {
        // Fails fast rather than returning a manager whose asset loading would dereference a null
        // Application.
        if (smApplication == null) {
            throw new RuntimeException("Application cannot be null. call init before using this method.");
        }
        return smManager;
    }

    /**
     * Parse categories and words from JSON and stored into database
     *
     * @param onRetrieveSourcesListener event listener
     */
    public void parseCategoriesAndWords(final OnRetrieveSourcesListener onRetrieveSourcesListener) {

        // Collects both parsed lists and calls populateDb only once categories and words have both
        // arrived. It also forwards progress to the caller's listener.
        final OnParseCompleteListener downloadCompleteListener = new OnParseCompleteListener() {

            // Each flag is set only by its own completion callback. parseData reports categories
            // first and words second on the same thread, so the population check passes exactly
            // when the words arrive.
            boolean isCategoriesLoaded, isWordsLoaded;
            ArrayList<Category> mCategories;
            ArrayList<Word> mWords;
            // Doubled total handed to the caller. For example, 10 categories and 40 words give 50
            // parse steps and a bar maximum of 100. Parsing counts up to 50, and the rest of the
            // range is left to the database services, which receive the last value as their
            // starting point.
            int mSummaryProgress;
            // Last progress value reported by parsing. When both lists are complete it equals the
            // number of categories plus words, and it is passed to populateDb as the starting
            // point for the database steps.
            int mCurrentValue;

            // Both error callbacks forward the message to the caller unchanged. parseData itself
            // never calls them.
            @Override
            public void onServiceError(String error) {
                onRetrieveSourcesListener.onError(error);
            }

            @Override
            public void onUnknownError(String error) {
                onRetrieveSourcesListener.onError(error);
            }

            @Override
            public void onCompletedCategories(ArrayList<Category> categories) {
                Log.v(TAG, "complete cats");
                isCategoriesLoaded = true;
                mCategories = categories;
                //Trying to pass categories to database
                checkForComplete();
            }

            @Override
            public void onCompletedWords(ArrayList<Word> words) {
                Log.v(TAG, "complete words");
                isWordsLoaded = true;
                mWords = words;
                checkForComplete();
            }

            @Override
            public void onSetupProgressBar(int summary) {
                mSummaryProgress = summary * 2;
                onRetrieveSourcesListener.onSetupProgressBar(mSummaryProgress);
            }

            @Override
            public void onProgressUpdate(int value) {
                mCurrentValue = value;
                onRetrieveSourcesListener.onProgressUpdate(mCurrentValue);
            }

            // Called after each completion, so the first call, with only categories loaded, does
            // nothing.
            private void checkForComplete() {
                Log.v(TAG, "check complete");
                if (isCategoriesLoaded && isWordsLoaded) {
                    populateDb(onRetrieveSourcesListener, mWords, mCategories, mCurrentValue);
                }
            }
        };

        // Parsing and database population both run on this new thread. The listener callbacks
        // fired from parseData and populateDb, including onCompletedAll, therefore arrive on the
        // worker thread, not on the caller's thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                parseData(downloadCompleteListener);
            }
        });
        thread.start();
    }


    /**
     * Parsing categories and words from JSON
     *
     * @param downloadCompleteListener listener
     */
    private void parseData(final OnParseCompleteListener downloadCompleteListener) {
        // Returns null when the asset cannot be read or parsed.
        JSONObject jsonObject = loadJsonFromAssets();
        ArrayList<Category> categories = new ArrayList<>();
        ArrayList<Word> words = new ArrayList<>();
        int progressValue = 0;
        try {

            // Separator used by String.split below, which treats it as a regular expression. It is
            // derived from the native language code by CommonUtil.
            final String trimLetter = CommonUtil.trimLetter(air.voclab.com.voclabng.Application.NATIVE_ISO);
            // Both arrays are required. A missing key throws JSONException, which is only printed
            // at the end, so no completion callback fires and populateDb is never reached.
            JSONArray jCategories = jsonObject.getJSONArray("categories");
            final JSONArray jWords = jsonObject.getJSONArray("words");

            // Used once to size the bar. For example, 3 categories and 5 words give 8, and each
            // element parsed below then adds one to the progress.
            final int summaryCount = jCategories.length() + jWords.length();

            downloadCompleteListener.onSetupProgressBar(summaryCount);

            for (int i = 0; i < jCategories.length(); i++) {
                JSONObject jCategory = jCategories.getJSONObject(i);
                // A fresh builder and deserializer are made for every element. The deserializer
                // uses its own plain Gson without the adapter, so mapping the generic fields does
                // not call the deserializer again.
                GsonBuilder gsonBuilderCat = new GsonBuilder();
                JsonDeserializer<Category> deserializer = new JsonDeserializer<Category>() {

                    @Override
                    public Category deserialize(JsonElement json, Type typeOfT,
                            JsonDeserializationContext context) throws JsonParseException {
                        // Looks up the localized name under "name_" followed by the native
                        // language code, such as "name_" + NATIVE_ISO read from Application.
                        JsonElement nativeCat = json.getAsJsonObject().get("name_" + air.voclab.com.voclabng.Application.NATIVE_ISO);
                        Gson gson = new GsonBuilder().excludeFieldsWithModifiers(
                                Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
                                .serializeNulls().create();
                        Category category = gson.fromJson(json, Category.class);
                        // Replaces whatever the generic mapping put into name with the localized
                        // value.
                        category.name = nativeCat.getAsString();
                        return category;
                    }
                };
                //Creating category along with name parsing
                gsonBuilderCat.registerTypeAdapter(Category.class, deserializer);
                // The org.json object is turned back into text because Gson only parses from its
                // own input types.
                Category category = gsonBuilderCat.create().fromJson(jCategory.toString(), Category.class);
                categories.add(category);
                progressValue++;
                downloadCompleteListener.onProgressUpdate(progressValue);
            }
            // Called before any word is parsed. The listener only records the list at this point,
            // so database work waits for the words.
            downloadCompleteListener.onCompletedCategories(categories);

            for (int i = 0; i < jWords.length(); i++) {
                JSONObject jWord = jWords.getJSONObject(i);
                GsonBuilder gsonBuilder = new GsonBuilder();
                JsonDeserializer<Word> deserializer = new JsonDeserializer<Word>() {

                    @Override
                    public Word deserialize(JsonElement json, Type typeOfT,
                            JsonDeserializationContext context) throws JsonParseException {
                        // Native text and example come from keys suffixed with the native language
                        // code, in the same way as the category name.
                        JsonElement nativeText = json.getAsJsonObject().get("text_" + air.voclab.com.voclabng.Application.NATIVE_ISO);
                        JsonElement nativeExample = json.getAsJsonObject().get("example_" + air.voclab.com.voclabng.Application.NATIVE_ISO);
                        Gson gson = new GsonBuilder().excludeFieldsWithModifiers(
                                Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
                                .serializeNulls().create();
                        Word word = gson.fromJson(json, Word.class);
                        // Both values must be present and non-null to be used. If either one is
                        // missing or JSON null, both native fields are set to "", so a word never
                        // keeps one value without the other.
                        if (nativeExample != null && nativeText != null && !nativeExample.isJsonNull() && !nativeText.isJsonNull()) {
                            String result = nativeText.getAsString();
                            // Keeps only the part before the first match of the separator. With a
                            // separator of ",", the text "house,home" becomes "house". Text
                            // without the separator is kept whole.
                            result = result.split(trimLetter)[0];
                            word.text_native = result;
                            word.text_native_example = nativeExample.getAsString();
                        } else {
                            // Logs the word id so the asset entries without native text can be
                            // traced.
                            Log.e(TAG, "JSON NULL IN ID " + word.id);
                            word.text_native = "";
                            word.text_native_example = "";
                        }
                        return word;
                    }
                };
                //Creating word along with text parsing
                gsonBuilder.registerTypeAdapter(Word.class, deserializer);
                Word word = gsonBuilder.create().fromJson(jWord.toString(), Word.class);
                words.add(word);
                progressValue++;
                downloadCompleteListener.onProgressUpdate(progressValue);
            }
            // Triggers checkForComplete, which now finds both flags set and runs populateDb on
            // this same thread.
            downloadCompleteListener.onCompletedWords(words);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Load JSON from assets
     *
     * @return JSONObject or null if can't load
     */
    private JSONObject loadJsonFromAssets() {
        String json;
        JSONObject result = null;
        try {
            // Reads the whole asset into one buffer sized by available() and filled by a single
            // read call, then decodes it as UTF-8.
            InputStream is = smApplication.getAssets().open("vl_content.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
            result = new JSONObject(json);
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Create database if not created or add new words if available
     *
     * @param onRetrieveSourcesListener event listener
     * @param words                     parsed words
     * @param categories                parsed categories
     */
    private void populateDb(final OnRetrieveSourcesListener onRetrieveSourcesListener, ArrayList<Word> words, ArrayList<Category> categories, int mCurrentValue) {
        // First launch creates everything; later launches update the existing data. The
        // SharedPrefUtil flags decide which one-time steps still run.
        if (SharedPrefUtil.getInstance().isDbCreated()) {
            Log.v(TAG, "Database exists");
            // One-time step: old words are removed once, and the flag is set right after so later
            // launches skip the step.
            if (!SharedPrefUtil.getInstance().isDbNewWordsCreated()) {
                DatabasePopulationServices.removeOldWords();
                SharedPrefUtil.getInstance().setNewWordsCreated();
            }
            // Each service returns the progress value it reached, which the next service uses as
            // its starting point. The value returned by updateWords is not kept, so createNewWords
            // starts from the value reached after the categories.
            int currentValue = DatabasePopulationServices.updateCategories(categories, onRetrieveSourcesListener, mCurrentValue);
            DatabasePopulationServices.updateWords(words, onRetrieveSourcesListener, currentValue);


            // Second one-time step, guarded by its own flag in the same way as the removal above.
            if (!SharedPrefUtil.getInstance().isDb1000NewWordsCreated()) {
                DatabasePopulationServices.createNewWords(words, onRetrieveSourcesListener, currentValue);
                SharedPrefUtil.getInstance().set1000NewWordsCreated();
            }
        } else {
            Log.v(TAG, "database new");
            // The created flag is set only at the end of this branch, so an interrupted first run
            // takes this branch again. Deleting the rows with origin 'builtin' first keeps
            // built-in rows from being created twice, while rows with other origins, such as those
            // saved by createWord or createCategory, remain.
            new Delete().from(WordReview.class).where("origin = 'builtin'").execute();
            new Delete().from(Category.class).where("origin = 'builtin'").execute();

            int currentValue = DatabasePopulationServices.createCategories(categories, onRetrieveSourcesListener, mCurrentValue);
            DatabasePopulationServices.createWords(words, onRetrieveSourcesListener, currentValue);

            // Read before the flags are written. An empty key, which means no sign-in or sign-up
            // has saved one, decides below whether starter words are queued.
            String deviceId = SharedPrefUtil.getInstance().getDeviceKey();

            // Setting all three flags marks both one-time steps as done for a fresh database, so
            // the next launch goes straight to the update path.
            SharedPrefUtil.getInstance().setNewWordsCreated();
            SharedPrefUtil.getInstance().set1000NewWordsCreated();
            SharedPrefUtil.getInstance().setDatabaseCreated();
            if (TextUtils.isEmpty(deviceId)) {
                addRandomStartUpWords();
            }

        }
        // Reached from both branches once all database work has finished, and still on the worker
        // thread.
        onRetrieveSourcesListener.onCompletedAll();
    }

    /**
     * Adding first random words for study
     */
    private void addRandomStartUpWords() {
        // Each word the service picks for start-up is moved into review by its id. An empty list
        // adds nothing.
        List<WordReview> startUpWords = DatabaseAddWordsServices.getWordsStartUp();
        for (WordReview wordReview : startUpWords) {
            DatabaseAddWordsServices.putWordIntoReview(wordReview.getId());
        }
    }

    /**
     * Calling sign in request
     */
    public static void callSignInRequest(final String emailString, final String passwordString) {
        // The body has target and native at the top level, device_id set to the device model, and
        // a nested user object with email and password. On a 200 response the returned device key
        // is saved and an "ok" event is posted.
        AQuery aq = new AQuery(smApplication);

        JSONObject input = new JSONObject();
        try {
            fillTargetAndNativeData(input);
            input.put(KEY_DEVICE_ID, Build.MODEL);
            JSONObject userJsonObject = new JSONObject();
            userJsonObject.put("email", emailString);
            userJsonObject.put("password", passwordString);
            input.put("user", userJsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.v(TAG, "callSignInRequest");
        // AQuery sends the request asynchronously, and the result is handled only in the callback
        // below.
        aq.post(HOST + API + "account/signin", input, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                Log.d(TAG, url + ": " + status.getCode());

                if (status.getCode() == OK_CODE) {
                    try {
                        // If a 200 response has no device_key, the exception is printed and no
                        // event is posted, so the dialog waiting on "sing_in_dialog" receives
                        // nothing.
                        SharedPrefUtil.getInstance().saveDeviceKey(object.getString(KEY_DEVICE_KEY));
                        // Subscribers must match the exact key "sing_in_dialog", which differs
                        // from "sign_up_dialog" used for sign-up.
                        EventBus.getDefault().post(new Event("sing_in_dialog", "ok"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    processingError(status, "sing_in_dialog");
                }
            }
        });
    }

    /**
     * Adds the fixed target "kor" and a native key that LanguageUtil derives from the default
     * locale string, such as "en_US". It writes into whatever object it is given, so callers
     * decide whether these fields sit at the top level or inside user.
     */
    private static void fillTargetAndNativeData(JSONObject input) throws JSONException {
        input.put("target", "kor");
        input.put("native", LanguageUtil.getLanguageKeyForItems(Locale.getDefault().toString()));
    }

    /**
     * Picks one message and posts it under keyEvent. A network error uses the localized
     * no_internet string. Otherwise a JSON error body's "error" field is used, then the raw error
     * text, then the status message, and finally "Unknown error". For example, the body
     * {"error":"Email taken"} posts "Email taken", while a non-JSON body "Bad Gateway" is posted
     * as is.
     */
    private static void processingError(AjaxStatus status, String keyEvent) {
        if (status.getCode() == AjaxStatus.NETWORK_ERROR) {
            EventBus.getDefault().post(new Event(keyEvent,
                    smApplication.getString(R.string.no_internet)));
        } else {
            if (!TextUtils.isEmpty(status.getError())) {
                String error;
                try {
                    error = new JSONObject(status.getError()).getString("error");
                } catch (JSONException e) {
                    // A body that is not JSON, or JSON without an "error" field, is used verbatim.
                    error = status.getError();
                    e.printStackTrace();
                }
                // An empty "error" value falls through to the status message instead of posting an
                // empty string.
                if (!TextUtils.isEmpty(error)) {
                    EventBus.getDefault().post(new Event(keyEvent, error));
                    return;
                }
            }
            if (!TextUtils.isEmpty(status.getMessage())) {
                EventBus.getDefault().post(new Event(keyEvent, status.getMessage()));
            } else {
                EventBus.getDefault().post(new Event(keyEvent, "Unknown error"));
            }
        }
    }

    /**
     * Calling sign up request
     */
    public static void callSignUpRequest(String usernameString, String emailString, final String passwordString, boolean isSubscribe) {
        // Unlike sign-in, target and native are written inside the user object, while device_id
        // stays at the top level. The success and error events use the key "sign_up_dialog".
        Log.v(TAG, "callSignUpRequest");
        AQuery aq = new AQuery(smApplication);
        JSONObject input = new JSONObject();
        try {
            JSONObject userJsonObject = new JSONObject();
            userJsonObject.put("name", usernameString);
            userJsonObject.put("email", emailString);
            userJsonObject.put("password", passwordString);
            userJsonObject.put("newsletter_subscription", isSubscribe);
            // Must run before the user object is attached, because it writes into userJsonObject
            // itself.
            fillTargetAndNativeData(userJsonObject);
            input.put("user", userJsonObject);
            input.put(KEY_DEVICE_ID, Build.MODEL);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        aq.post(HOST + API + "account/signup", input, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                Log.d(TAG, url + ": " + status.getCode());

                if (status.getCode() == OK_CODE) {
                    try {
                        SharedPrefUtil.getInstance().saveDeviceKey(object.getString(KEY_DEVICE_KEY));
                        EventBus.getDefault().post(new Event("sign_up_dialog", "ok"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    processingError(status, "sign_up_dialog");
                }
            }
        });
    }

    /**
     * Calling forgot password request
     */
    public static void callForgotPassRequest(final String emailString) {
        // Sends the email along with target and native. Success posts "success" rather than "ok"
        // under "forgot_pass_dialog", so subscribers check for that value.
        Log.v(TAG, "callForgotPassRequest");
        AQuery aq = new AQuery(smApplication);
        JSONObject input = new JSONObject();
        try {
            input.put("email", emailString);
            fillTargetAndNativeData(input);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        aq.post(HOST + API + "account/forgot", input, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                Log.d(TAG, url + ": " + status.getCode());

                if (status.getCode() == OK_CODE) {
                    Log.v(TAG, "activation email resend");
                    EventBus.getDefault().post(new Event("forgot_pass_dialog", "success"));
                } else {
                    processingError(status, "forgot_pass_dialog");
                }
            }
        });
    }

    /**
     * Method to create category on server
     */
    public static void createCategory(final String categoryName) {

        // Posts {"category":{"name":...}} with the device key as the token. On a 200 response it
        // saves the returned category locally, stores its id for AddWordsFragment and posts
        // "category_created".
        AQuery aq = new AQuery(smApplication);
        JSONObject category = new JSONObject();
        JSONObject input = new JSONObject();
        try {
            category.put("name", categoryName);
            input.put("category", category);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final AjaxCallback<JSONObject> callBack = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {

                Log.d(TAG, url + ": " + status.getCode());
                if (status.getCode() == OK_CODE) {
                    try {
                        JSONObject objectCat = object.getJSONObject("category");
                        Category category = new Category();

                        if (objectCat.has("id")) {
                            category.id = objectCat.getInt("id");
                        }
                        if (objectCat.has("code")) {
                            // When the response carries a code field, an empty string is stored
                            // rather than the server's value.
                            category.code = "";
                        }
                        if (objectCat.has("origin")) {
                            category.origin = objectCat.getString("origin");
                        }
                        if (objectCat.has("name")) {
                            category.name = objectCat.getString("name");
                        }
                        // Saved before the id is read again below, so a response without an id
                        // still leaves a saved row even though the event posted is "word_error".
                        category.save();

                        // Shared static handoff: the word-adding screen reads the new category id
                        // from here after the "category_created" event.
                        AddWordsFragment.catID = objectCat.getInt("id");
                        EventBus.getDefault().post(new Event("category_created", "ok"));
                    } catch (JSONException e) {

                        e.printStackTrace();
                        Log.d(TAG, "JSON error " + e);
                        EventBus.getDefault().post(new Event("word_error", "ok"));
                    }
                } else {
                    // "word_error" is posted on every failure. A null error text shows the
                    // no_internet toast tagged "(code A)". An error containing "has already been
                    // taken" shows "Category already exist", and any other error text shows the
                    // toast tagged "(code AB)".
                    if (status.getError() == null) {
                        Toast.makeText(aq.getContext(), aq.getContext().getString(R.string.no_internet) + " (code A)", Toast.LENGTH_SHORT).show();
                    }
                    EventBus.getDefault().post(new Event("word_error", "ok"));

                    if (status.getError() != null && status.getError().contains("has already been taken")) {
                        Toast.makeText(aq.getContext(), "Category already exist", Toast.LENGTH_SHORT).show();
                    } else if (status.getError() != null) {
                        Toast.makeText(aq.getContext(), aq.getContext().getString(R.string.no_internet) + " (code AB)", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        callBack.header("Authorization", "Token token=" + SharedPrefUtil.getInstance().getDeviceKey());
        // Called on the class rather than on this callback, so the 120000 ms (two minute) timeout
        // also applies to later AQuery requests in the process.
        AjaxCallback.setTimeout(120000);
        aq.post(HOST + API + "categories", input, JSONObject.class, callBack);
    }

    /**
     * Notifies that a word was updated
     */
    public static void updateWord() {
        // Makes no request; it only tells subscribers that a word changed.
        EventBus.getDefault().post(new Event("word_updated", "ok"));
    }

    /**
     * Method to delete word on server
     */
    public static void deleteWord(final Long id) {

        AQuery aq = new AQuery(smApplication);
        JSONObject input = new JSONObject();
        try {
            input.put("form", "a");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final AjaxCallback<JSONObject> callBack = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {

                // Every response shows a toast with the status code before being handled.
                Toast.makeText(aq.getContext(), "Status " + status.getCode(), Toast.LENGTH_SHORT).show();
                Log.d(TAG, url + ": " + status.getCode());
                Log.d(TAG, url + ": " + status.getError());
                Log.d(TAG, url + ": " + status.getMessage());
                Log.d(TAG, url + ": " + String.valueOf(object));

                if (status.getCode() == OK_CODE) {
                    Toast.makeText(aq.getContext(), "OK " + String.valueOf(id), Toast.LENGTH_SHORT).show();
                    // Removes every local WordReview with this word id, which includes both rows
                    // that createWord saves for one word.
                    new Delete()
                            .from(WordReview.class)
                            .where("word_id = ?", id)
                            .execute();
                    // Posts the same "word_created" key that createWord uses, so one subscriber
                    // handles refreshes after both creation and deletion.
                    EventBus.getDefault().post(new Event("word_created", "ok"));


                } else {
                    EventBus.getDefault().post(new Event("word_error", "ok"));
                    Toast.makeText(aq.getContext(), aq.getContext().getString(R.string.no_internet) + " " + String.valueOf(id), Toast.LENGTH_SHORT).show();
                }
            }
        };
        callBack.header("Authorization", "Token token=" + SharedPrefUtil.getInstance().getDeviceKey());
        // The id goes into the path as words/<id>, and the request carries the same token header
        // as the other word calls.
        aq.delete(HOST + API + "words/" + id, JSONObject.class, callBack);
    }

    /**
     * Method to create word on server
     */
    public static void createWord(int category_id, String form, String level, String text_native, String text_target, String text_target_phonetic, String text_native_sentence, String text_target_sentence, String text_phonetic_sentence) {

        // Wraps the fields in a "word" object. The sentence parameters are sent as
        // sentence_native, sentence_target and sentence_target_phonetic.
        AQuery aq = new AQuery(smApplication);
        JSONObject word = new JSONObject();
        JSONObject input = new JSONObject();
        try {
            word.put("category_id", category_id);
            word.put("form", form);
            word.put("level", level);
            word.put("text_native", text_native);
            word.put("text_target", text_target);
            word.put("text_target_phonetic", text_target_phonetic);
            word.put("sentence_native", text_native_sentence);
            word.put("sentence_target", text_target_sentence);
            word.put("sentence_target_phonetic", text_phonetic_sentence);
            input.put("word", word);
        } catch (JSONException e) {
            e.printStackTrace();
            EventBus.getDefault().post(new Event("word_error", "ok"));
        }

        final AjaxCallback<JSONObject> callBack = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {

                Log.d(TAG, url + ": " + status.getCode());
                if (status.getCode() == OK_CODE) {
                    try {
                        JSONObject wordJsonObject = object.getJSONObject("word");

                        // The server's word is stored as two WordReview rows built from the same
                        // JSON, one with from_target true and one with false. Only fields present
                        // in the response are copied.
                        WordReview word_dir_one = new WordReview();
                        if (wordJsonObject.has("id")) {
                            word_dir_one.word_id = wordJsonObject.getInt("id");
                            // key holds the same id as text.
                            word_dir_one.key =  wordJsonObject.getString("id");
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
                        if (wordJsonObject.has("updated_at")) {
                            word_dir_one.word_updated_at = wordJsonObject.getLong("updated_at");
                        }
                        if (wordJsonObject.has("text_target")) {
                            word_dir_one.text_target = wordJsonObject.getString("text_target");
                        }
                        if (wordJsonObject.has("text_native")) {
                            word_dir_one.text_native = wordJsonObject.getString("text_native");
                        }
                        if (wordJsonObject.has("sentence_native")) {
                            // getWordValue stores a JSON null or a missing sentence as an empty
                            // string.
                            word_dir_one.text_native_example = getWordValue(wordJsonObject, "sentence_native");
                        }
                        if (wordJsonObject.has("sentence_target")) {
                            word_dir_one.text_target_example = getWordValue(wordJsonObject, "sentence_target");
                        }
                        if (wordJsonObject.has("sentence_target_phonetic")) {
                            word_dir_one.text_target_phonetic_example =  getWordValue(wordJsonObject, "sentence_target_phonetic");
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
                        word_dir_one.from_target = true;
                        word_dir_one.save();

                        WordReview word_dir_two = new WordReview();
                        if (wordJsonObject.has("id")) {
                            word_dir_two.word_id = wordJsonObject.getInt("id");
                            word_dir_two.key =  wordJsonObject.getString("id");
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
                        if (wordJsonObject.has("updated_at")) {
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
                        // Posted only after both rows are saved. A JSON error in either copy posts
                        // "word_error" instead, and the first row may already be saved by then.
                        EventBus.getDefault().post(new Event("word_created", "ok"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                        EventBus.getDefault().post(new Event("word_error", "ok"));
                        Log.d(TAG, "JSON error " + e);
                    }

                } else {
                    EventBus.getDefault().post(new Event("word_error", "ok"));
                    Toast.makeText(aq.getContext(), aq.getContext().getString(R.string.no_internet) + " (code A)", Toast.LENGTH_SHORT).show();
                }
            }
        };
        callBack.header("Authorization", "Token token=" + SharedPrefUtil.getInstance().getDeviceKey());
        AjaxCallback.setTimeout(120000);
        aq.post(HOST + API + "words", input, JSONObject.class, callBack);
    }

    /**
     * Returns an empty string when the property is missing, is JSON null, or cannot be read as a
     * string.
     */
    private static String getWordValue(JSONObject wrdObj, String property) {
        String returnValue = "";
        if (wrdObj.has(property) && !wrdObj.isNull(property)) {
            try {
                returnValue = wrdObj.getString(property);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return returnValue;
    }

    /**
     * Checks the Internet connection between the device and the server
     *
     * @return displays the Internet connection status
     */
    public static boolean isInternetAvailable() {

        boolean available = false;
        // Permits network access on the calling thread so the lookup below can run even on the
        // main thread. The relaxed policy stays on that thread after this method returns.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        try {
            // An InetAddress never equals a String, so the result depends only on whether name
            // resolution of HOST's host succeeds. Any exception, such as a malformed URL or an
            // unknown host, leaves the result false.
            if (!InetAddress.getByName(new URL(HOST).getHost()).equals("")) {
                available = true;
            }
        } catch (Exception e) {
        }
        return available;
    }

    /**
     * Calling sign out request
     */
    public static void callLogoutRequest() {
        Log.v(TAG, "callLogoutRequest");
        AQuery aq = new AQuery(smApplication);
        JSONObject input = new JSONObject();
        try {
            // Here device_id carries the saved device key, whereas sign-in and sign-up send the
            // device model under the same name.
            input.put("device_id", SharedPrefUtil.getInstance().getDeviceKey());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        aq.post(HOST + API + "account/signout", input, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                Log.d(TAG, url + ": " + status.getCode());
                if (status.getCode() == OK_CODE) {
                    EventBus.getDefault().post(new Event("sign_out", "ok"));
                } else {
                    processingError(status, "sign_out");
                }
            }
        });
    }

    /**
     * Sends the word's texts, id, native and target codes, device key, app version and the user's
     * comment. Unlike fillTargetAndNativeData, the language codes go under native_iso and
     * target_iso. Success posts "error_report_done", and failures post under "error_report_error".
     */
    public static void reportErrorRequest(final WordReview word, final String userComment) {
        Log.v(TAG, "reportErrorRequest");
        AQuery aq = new AQuery(smApplication);
        JSONObject input = new JSONObject();
        try {
            input.put("target_word", word.text_target);
            input.put("native_word", word.text_native);
            input.put("phonetic_word", word.text_target_phonetic);
            input.put("native_iso", LanguageUtil.getLanguageKeyForItems(Locale.getDefault().toString()));
            input.put("target_iso", "kor");
            input.put("word_id", word.word_id);
            input.put("device_id", SharedPrefUtil.getInstance().getDeviceKey());
            // A missing package name is caught below, and the body is sent with the fields that
            // were added before the failure.
            input.put("app_version", smApplication.getPackageManager().getPackageInfo(smApplication.getPackageName(), 0).versionName);
            input.put("user_comment", userComment);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        aq.post(HOST + API + "words/wrong", input, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                Log.d(TAG, url + ": " + status.getCode());
                if (status.getCode() == OK_CODE) {
                    EventBus.getDefault().post(new Event("error_report_done", "ok"));
                } else {
                    processingError(status, "error_report_error");
                }
            }
        });
    }

    /*
        Get other apps from server
     */
    public void getPromotedSites() {
        // Unlike the other requests, this is an instance method, and it needs no token. Each entry
        // in "apps" is mapped straight to PromotedSite by Gson, and the list travels in an
        // ObjectEvent. A 200 response with a null body goes to processingError, while a malformed
        // body posts nothing.
        Log.v(TAG, "getPromotedSites");
        AQuery aq = new AQuery(smApplication);
        // This endpoint is outside API and is requested with GET. The language "kor" is part of
        // the path.
        aq.ajax(HOST + "/promoted_apps/kor", JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                Log.d(TAG, url + ": " + status.getCode());
                if (status.getCode() == OK_CODE && object != null) {
                    ArrayList<PromotedSite> promotedSites = new ArrayList<>();

                    try {
                        JSONArray sitesJsonArray = object.getJSONArray("apps");
                        for (int i = 0; i < sitesJsonArray.length(); i++) {
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            PromotedSite promotedSite = gsonBuilder.create().fromJson(sitesJsonArray.get(i).toString(), PromotedSite.class);
                            promotedSites.add(promotedSite);
                        }
                        ObjectEvent objectEvent = new ObjectEvent("promoted_sites", "ok");
                        objectEvent.setResult(promotedSites);
                        EventBus.getDefault().post(objectEvent);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    processingError(status, "promoted_sites");
                }
            }
        });
    }

    /**
     * Implemented by the collecting listener in parseCategoriesAndWords. parseData calls
     * onSetupProgressBar once and onProgressUpdate once per element, then onCompletedCategories
     * followed by onCompletedWords.
     */
    public interface OnParseCompleteListener {

        public void onServiceError(String error);

        public void onUnknownError(String error);

        public void onCompletedCategories(ArrayList<Category> categories);

        public void onCompletedWords(ArrayList<Word> words);

        public void onSetupProgressBar(int summary);

        public void onProgressUpdate(int value);
    }

}
