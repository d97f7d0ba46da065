/*
 * Holds only string constants naming user fields, used as keys; it has no state.
 */
package air.voclab.com.voclabng.models;

public class User {
    public static final String KEY_EMAIL = "email";
    public static final String KEY_NAME = "name";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_NEWSLETTER = "newsletter_subscription";
    public static final String KEY_USER = "user";
}
