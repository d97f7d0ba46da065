/*
 * Runs the account screen, switching between an account panel, a sign-in form and a sign-up form
 * by toggling their visibility. Sign-in, sign-up, forgot-password and logout taps trim and check
 * their inputs, show the shared progress bar and hand the request to WebManager. Results come back
 * later as Event objects on the default EventBus, and onEvent matches them by key and value to
 * hide the progress bar, refresh the layout, start MainActivity or toast an error. Login state is
 * judged only by whether the device key stored in SharedPrefUtil is non-empty, and events arrive
 * only between onStart and onStop.
 */
package air.voclab.com.voclabng.fragments;

import air.voclab.com.voclabng.R;
import air.voclab.com.voclabng.activities.MainActivity;
import air.voclab.com.voclabng.events.Event;
import air.voclab.com.voclabng.utilities.SharedPrefUtil;
import air.voclab.com.voclabng.web.WebManager;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import de.greenrobot.event.EventBus;

public class AccountMenuFragment extends Fragment {
    private static final String TAG = AccountMenuFragment.class.getPackage() + "." + AccountMenuFragment.class.getName();

    @InjectView(R.id.button_save_device_key)
    Button bt_device;

    /**
     * Saves the field's text as it stands, even when empty; the login buttons are not refreshed
     * here but on the next setLayoutComponents call.
     */
    @OnClick(R.id.button_save_device_key)
    void button_save_device_key() {
        SharedPrefUtil.getInstance().saveDeviceKey(devicekey.getText().toString());
    }

    /**
     * This field and bt_device are made visible in onCreateView only when WebManager.HOST contains
     * "power"; otherwise they keep the layout's own visibility.
     */
    @InjectView(R.id.edittext_devicekey)
    EditText devicekey;

    @InjectView(R.id.layout_account_menu)
    LinearLayout layout_account;
    @InjectView(R.id.layout_signin)
    LinearLayout layout_signin;
    @InjectView(R.id.layout_signup)
    LinearLayout layout_signup;
    @InjectView(R.id.edittext_signin_email)
    EditText signin_email;
    @InjectView(R.id.edittext_signin_password)
    EditText signin_password;
    @InjectView(R.id.edittext_signup_username)
    EditText edittext_signup_username;
    @InjectView(R.id.edittext_signup_email)
    EditText edittext_signup_email;
    @InjectView(R.id.edittext_signup_password)
    EditText edittext_signup_password;
    @InjectView(R.id.checkbox_signup_newsletter)
    CheckBox checkbox_signup_newsletter;
    @InjectView(R.id.button_logout)
    Button button_logout;
    @InjectView(R.id.button_show_new_account)
    Button button_show_new_account;

    @InjectView(R.id.button_show_login)
    Button button_show_login;

    /**
     * Replaces the account panel with the sign-in form; button_sign_in_cancel reverses exactly
     * these two changes.
     */
    @OnClick(R.id.button_show_login)
    void button_show_login() {
        layout_account.setVisibility(View.GONE);
        layout_signin.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the account panel with the sign-up form; button_cancel_signup reverses it.
     */
    @OnClick(R.id.button_show_new_account)
    void button_show_new_account() {
        layout_account.setVisibility(View.GONE);
        layout_signup.setVisibility(View.VISIBLE);
    }

    @InjectView(R.id.progress_signin)
    ProgressBar progress_signin;

    @InjectView(R.id.button_signin)
    Button button_signin;
    @InjectView(R.id.textView_onlyFullVersion)
    TextView textView_onlyFullVersion;

    @OnClick(R.id.button_sign_in_cancel)
    void button_sign_in_cancel() {
        layout_account.setVisibility(View.VISIBLE);
        layout_signin.setVisibility(View.GONE);
    }

    @OnClick(R.id.button_cancel_signup)
    void button_cancel_signup() {
        layout_account.setVisibility(View.VISIBLE);
        layout_signup.setVisibility(View.GONE);
    }

    private AlertDialog mSignInDialog;
    private AlertDialog mSignUpDialog;

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to container
        // itself.
        this.rootView = inflater.inflate(R.layout.fragment_account_menu, container, false);

        // This must run before setLayoutComponents and setFullVersion, which both read injected
        // fields.
        ButterKnife.inject(this, rootView);

        setHasOptionsMenu(true);
        setLayoutComponents();
        // Order matters: with no stored key, setLayoutComponents makes login and new-account
        // VISIBLE, and setFullVersion then hides them again when the app is not the full version.
        this.setFullVersion();

        // Manual device key entry is only offered on the "power" host
        if(WebManager.HOST.contains("power")) {
            this.devicekey.setVisibility(View.VISIBLE);
            this.bt_device.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    /**
     * Only hides controls and never re-shows them, so a later setLayoutComponents call from
     * onEvent can make the login buttons visible again.
     */
    private void setFullVersion() {
        if (!SharedPrefUtil.getInstance().isFullVersion()) {
            button_show_login.setVisibility(View.GONE);
            button_show_new_account.setVisibility(View.GONE);
            textView_onlyFullVersion.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.button_ok_signup)
    void button_ok_signup() {
        String usernameString = edittext_signup_username.getText().toString().trim();
        String emailString = edittext_signup_email.getText().toString().trim();
        String passwordString = edittext_signup_password.getText().toString().trim();

        // The password field is found through the activity to get a window token, and the soft
        // keyboard for that window is closed before any validation toast.
        EditText myEditText = (EditText) getActivity().findViewById(R.id.edittext_signup_password);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(myEditText.getWindowToken(), 0);

        // Values are trimmed first, so a username of "   " becomes "" and triggers the
        // all-fields-required toast.
        if (TextUtils.isEmpty(emailString) || TextUtils.isEmpty(passwordString) || TextUtils.isEmpty(usernameString)) {
            Toast.makeText(getActivity(), getString(R.string.all_fields_required), Toast.LENGTH_LONG).show();
        } else {
            progress_signin.setVisibility(View.VISIBLE);
            // The progress bar stays visible until a "sign_up_dialog" event arrives in onEvent.
            WebManager.callSignUpRequest(usernameString, emailString, passwordString, checkbox_signup_newsletter.isChecked());
        }
    }


    @OnClick(R.id.textview_forgot_password)
    void textview_forgot_password() {

        // Only the sign-in email is needed; the result comes back as a "forgot_pass_dialog" event
        // whose success value is "success", not "ok".
        String emailString = signin_email.getText().toString().trim();

        EditText myEditText = (EditText) getActivity().findViewById(R.id.edittext_signin_password);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(myEditText.getWindowToken(), 0);

        if (TextUtils.isEmpty(emailString)) {
            Toast.makeText(getActivity(), getString(R.string.email_password_required), Toast.LENGTH_LONG).show();
        } else {
            progress_signin.setVisibility(View.VISIBLE);
            WebManager.callForgotPassRequest(emailString);
        }
    }

    @OnClick(R.id.button_signin)
    void button_sign_in() {
        String emailString = signin_email.getText().toString().trim();
        String passwordString = signin_password.getText().toString().trim();

        EditText myEditText = (EditText) getActivity().findViewById(R.id.edittext_signin_password);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(myEditText.getWindowToken(), 0);

        if (TextUtils.isEmpty(emailString) || TextUtils.isEmpty(passwordString)) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.email_password_required), Toast.LENGTH_LONG).show();
        } else {
            progress_signin.setVisibility(View.VISIBLE);
            // The result arrives as an event with key "sing_in_dialog", the spelling onEvent
            // checks for.
            WebManager.getInstance().callSignInRequest(emailString, passwordString);
        }
    }

    @OnClick(R.id.button_logout)
    void button_logout() {
        // Logout needs no input and is not blocked while another request is in progress; its
        // result arrives as a "sign_out" event.
        progress_signin.setVisibility(View.VISIBLE);
        WebManager.callLogoutRequest();
    }


    /**
     * Maps known server error codes to localized strings and shows any other value verbatim, so
     * "emailNotFound" toasts R.string.error_email_not_found while "timeout" toasts "timeout".
     */
    private void showErrorMessage(String eventMessage){
        //Toast error messages
        String errorMessage="";

        switch(eventMessage){
            case "notActive":
                errorMessage=getActivity().getString(R.string.error_account_not_activated);
                break;

            case "wrongPassword":
                errorMessage=getActivity().getString(R.string.error_password_wrong);
                break;

            case "passwordInvalid":
                errorMessage=getActivity().getString(R.string.error_password_invalid);
                break;

            case "nameInvalid":
                errorMessage=getActivity().getString(R.string.error_username_too_long);
                break;

            case "emailAlreadyExists":
                errorMessage=getActivity().getString(R.string.error_email_already_exists);
                break;

            case "emailSyntaxWrong":
                errorMessage=getActivity().getString(R.string.error_email_format);
                break;

            case "emailNotFound":
                errorMessage=getActivity().getString(R.string.error_email_not_found);
                break;

            case "xxx":
                errorMessage="xxx";
                break;

            default:
                errorMessage=eventMessage;
        }

        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * EventBus calls this for each posted Event while the fragment is registered. The four key
     * checks are independent ifs, but since the keys differ at most one block runs, and any
     * non-success value is routed to showErrorMessage.
     */
    public void onEvent(Event event) {
        if (event.key.equals("sing_in_dialog")) {
            if (event.value.equals("ok")) {
                layout_account.setVisibility(View.VISIBLE);
                layout_signin.setVisibility(View.GONE);
                progress_signin.setVisibility(View.GONE);
                setLayoutComponents();
                Toast.makeText(getActivity(), getString(R.string.successfully_logged_in), Toast.LENGTH_LONG).show();
                // After a successful sign-in, MainActivity is started on top of this screen.
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
            } else {
                progress_signin.setVisibility(View.GONE);
                showErrorMessage(event.value);
            }
        }
        if (event.key.equals("sign_up_dialog")) {
            if (event.value.equals("ok")) {
                layout_account.setVisibility(View.VISIBLE);
                layout_signup.setVisibility(View.GONE);
                progress_signin.setVisibility(View.GONE);
                setLayoutComponents();
                Toast.makeText(getActivity(), getString(R.string.account_signed_up), Toast.LENGTH_LONG).show();
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
            } else {
                progress_signin.setVisibility(View.GONE);
                showErrorMessage(event.value);
            }
        }
        if (event.key.equals("forgot_pass_dialog")) {
            if (event.value.equals("success")) {
                // Clearing the stored key makes setLayoutComponents treat the user as logged out
                // and show the login buttons again.
                SharedPrefUtil.getInstance().saveDeviceKey("");
                progress_signin.setVisibility(View.GONE);
                setLayoutComponents();
                Toast.makeText(getActivity(), getString(R.string.account_password_resent), Toast.LENGTH_LONG).show();
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
            } else {
                progress_signin.setVisibility(View.GONE);
                showErrorMessage(event.value);
            }
        }
        if (event.key.equals("sign_out")) {
            if (event.value.equals("ok")) {
                // With the key emptied, setLayoutComponents hides logout and shows login and
                // new-account.
                SharedPrefUtil.getInstance().saveDeviceKey("");
                progress_signin.setVisibility(View.GONE);
                setLayoutComponents();
            } else {
                progress_signin.setVisibility(View.GONE);
                showErrorMessage(event.value);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop keeps events from reaching views while the
        // fragment is stopped; EventBus rejects a second register of the same subscriber.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Uses the stored device key as the login flag: for "" logout is hidden and both login buttons
     * are shown, and for any non-empty key the reverse holds.
     */
    private void setLayoutComponents() {
        String deviceId = SharedPrefUtil.getInstance().getDeviceKey();

        if (TextUtils.isEmpty(deviceId)) {
            button_logout.setVisibility(View.GONE);
            button_show_login.setVisibility(View.VISIBLE);
            button_show_new_account.setVisibility(View.VISIBLE);
        } else {
            button_logout.setVisibility(View.VISIBLE);
            button_show_login.setVisibility(View.GONE);
            button_show_new_account.setVisibility(View.GONE);
        }
    }
}
