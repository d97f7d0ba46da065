// Stand-in for AQuery (android-query; the served 0.25.9 lacks post(String, JSONObject, Class,
// AjaxCallback)), written from its callers.
package com.androidquery;

import android.content.Context;

import com.androidquery.callback.AjaxCallback;

import org.json.JSONObject;

import java.io.File;

/**
 * HTTP calls over HttpURLConnection on a worker thread; each result goes to the callback's
 * callback(url, result, status) on the main thread.
 */
public class AQuery {

    private final Context context;

    public AQuery(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** GET url; the body is delivered as type (JSONObject, String or File). */
    public <T> void ajax(String url, Class<T> type, AjaxCallback<T> callback) {
        // Returns nothing here, unlike AQuery, whose ajax() returns the AQuery for chaining.
        callback.async("GET", url, null, type, null);
    }

    /** POST url with input as the JSON request body. */
    public <T> void post(String url, JSONObject input, Class<T> type, AjaxCallback<T> callback) {
        callback.async("POST", url, input, type, null);
    }

    /** DELETE url. */
    public <T> void delete(String url, Class<T> type, AjaxCallback<T> callback) {
        callback.async("DELETE", url, null, type, null);
    }

    /** GET url and save the body to target; the result is target, or null on failure. */
    public void download(String url, File target, AjaxCallback<File> callback) {
        callback.async("GET", url, null, File.class, target);
    }
}
