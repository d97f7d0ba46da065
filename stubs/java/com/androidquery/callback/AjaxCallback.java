// Stand-in for AQuery's AjaxCallback (android-query; the served version lacks calls the app makes),
// written from its callers.
package com.androidquery.callback;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request headers and the result handler of one call. The call runs on a worker thread;
 * callback() is called on the main thread. A result is null when the call failed or the body
 * does not parse as the requested type.
 */
public class AjaxCallback<T> {

    private static volatile int timeout = 30000;

    private final Map<String, String> headers = new LinkedHashMap<>();

    /** Connect and read timeout in milliseconds for all later calls. */
    public static void setTimeout(int ms) {
        timeout = ms;
    }

    /** A header sent with the request. */
    public AjaxCallback<T> header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    /** Override to handle the result; called on the main thread. */
    public void callback(String url, T object, AjaxStatus status) {
    }

    /** Runs the request on a worker thread (used by AQuery). */
    public void async(final String method, final String url, final JSONObject body, final Class<T> type, final File target) {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                deliver(url, request(method, url, body, type, target));
            }
        }, "AjaxCallback " + method + " " + url);
        worker.setDaemon(true);
        worker.start();
    }

    private Object[] request(String method, String url, JSONObject body, Class<T> type, File target) {
        HttpURLConnection c = null;
        int code = AjaxStatus.NETWORK_ERROR;
        String message = null;
        try {
            c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(timeout);
            c.setReadTimeout(timeout);
            c.setRequestMethod(method);
            for (Map.Entry<String, String> h : headers.entrySet()) c.setRequestProperty(h.getKey(), h.getValue());
            if (body != null) {
                byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                // Not in streaming mode: there a 401 answer throws inside HttpURLConnection and
                // its error body (e.g. {"error":"wrongPassword"}) is lost.
                OutputStream out = c.getOutputStream();
                out.write(bytes);
                out.close();
            }
            code = c.getResponseCode();
            message = c.getResponseMessage();
            if (code < 200 || code >= 300) {
                InputStream err = c.getErrorStream();
                return new Object[]{null, new AjaxStatus(code, message, err == null ? null : text(err))};
            }
            Object result;
            if (type == File.class) {
                File parent = target.getParentFile();
                if (parent != null) parent.mkdirs();
                copy(c.getInputStream(), new FileOutputStream(target));
                result = target;
            } else {
                String text = text(c.getInputStream());
                result = type == JSONObject.class ? parse(text) : type == String.class ? text : null;
            }
            return new Object[]{result, new AjaxStatus(code, message, null)};
        } catch (IOException e) {
            if (target != null) target.delete();
            return new Object[]{null, new AjaxStatus(code, message != null ? message : String.valueOf(e.getMessage()), null)};
        } finally {
            if (c != null) c.disconnect();
        }
    }

    @SuppressWarnings("unchecked")
    private void deliver(final String url, final Object[] outcome) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback(url, (T) outcome[0], (AjaxStatus) outcome[1]);
            }
        });
    }

    private static JSONObject parse(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    private static String text(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        } finally {
            in.close();
            out.close();
        }
    }
}
