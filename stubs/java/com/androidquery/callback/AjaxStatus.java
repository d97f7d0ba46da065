// Stand-in for AQuery's AjaxStatus (android-query; the served version lacks calls the app makes),
// written from its callers.
package com.androidquery.callback;

/** Outcome of one call: HTTP status, response message and error body. */
public class AjaxStatus {

    /** getCode() when no connection could be made or no response was read. */
    public static final int NETWORK_ERROR = -101;

    private final int code;
    private final String message;
    private final String error;

    AjaxStatus(int code, String message, String error) {
        this.code = code;
        this.message = message;
        this.error = error;
    }

    /** The HTTP status code, or NETWORK_ERROR. */
    public int getCode() {
        return code;
    }

    /** The HTTP response message (the exception's message for a network error). */
    public String getMessage() {
        return message;
    }

    /** The body of a failed response, or null when there is none. */
    public String getError() {
        return error;
    }
}
