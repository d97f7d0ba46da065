/*
 * Binds the views of the account menu layout to AccountMenuFragment's fields and routes taps on
 * its buttons to the fragment's handler methods, following ButterKnife's Injector contract. inject
 * looks up each view by resource id in the source with the finder, casts it to the field's widget
 * type and stores it on the target. For clickable ids it also attaches a debouncing listener that
 * calls the matching fragment method. reset later clears the stored view references but leaves the
 * listeners on the views, and inject must run before the fragment reads any of these fields.
 */
package air.voclab.com.voclabng.fragments;

import air.voclab.com.voclabng.R;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

/**
 * The injector sits in the fragment's package so it can assign the package-private view fields and
 * call the package-private click methods directly, without reflection.
 */
public class AccountMenuFragment$$ViewInjector<T extends AccountMenuFragment> implements ButterKnife.Injector<T> {
  /**
   * target is final because every anonymous listener below captures it, so each tap calls back
   * into this same fragment instance.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup; each setOnClickListener must follow its own
    // findRequiredView so the listener lands on the view just found.
    View view;
    // findRequiredView fails with an exception when the id is absent from the inflated layout, and
    // the description string names the binding in that error.
    view = finder.findRequiredView(source, R.id.edittext_devicekey, "field 'devicekey'");
    target.devicekey = (EditText) finder.castView(view, R.id.edittext_devicekey, "field 'devicekey'");
    // A single lookup serves both the field and the click handler, which is why the description
    // names both.
    view = finder.findRequiredView(source, R.id.button_save_device_key, "field 'bt_device' and method 'button_save_device_key'");
    target.bt_device = (Button) finder.castView(view, R.id.button_save_device_key, "field 'bt_device'");
    // The debouncing listener collapses rapid repeat taps, so a double tap does not start two save
    // calls.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.button_save_device_key();
      }
    });
    view = finder.findRequiredView(source, R.id.layout_account_menu, "field 'layout_account'");
    target.layout_account = (LinearLayout) finder.castView(view, R.id.layout_account_menu, "field 'layout_account'");
    view = finder.findRequiredView(source, R.id.layout_signin, "field 'layout_signin'");
    target.layout_signin = (LinearLayout) finder.castView(view, R.id.layout_signin, "field 'layout_signin'");
    view = finder.findRequiredView(source, R.id.layout_signup, "field 'layout_signup'");
    target.layout_signup = (LinearLayout) finder.castView(view, R.id.layout_signup, "field 'layout_signup'");
    view = finder.findRequiredView(source, R.id.edittext_signin_email, "field 'signin_email'");
    target.signin_email = (EditText) finder.castView(view, R.id.edittext_signin_email, "field 'signin_email'");
    view = finder.findRequiredView(source, R.id.edittext_signin_password, "field 'signin_password'");
    target.signin_password = (EditText) finder.castView(view, R.id.edittext_signin_password, "field 'signin_password'");
    view = finder.findRequiredView(source, R.id.edittext_signup_username, "field 'edittext_signup_username'");
    target.edittext_signup_username = (EditText) finder.castView(view, R.id.edittext_signup_username, "field 'edittext_signup_username'");
    view = finder.findRequiredView(source, R.id.edittext_signup_email, "field 'edittext_signup_email'");
    target.edittext_signup_email = (EditText) finder.castView(view, R.id.edittext_signup_email, "field 'edittext_signup_email'");
    view = finder.findRequiredView(source, R.id.edittext_signup_password, "field 'edittext_signup_password'");
    target.edittext_signup_password = (EditText) finder.castView(view, R.id.edittext_signup_password, "field 'edittext_signup_password'");
    view = finder.findRequiredView(source, R.id.checkbox_signup_newsletter, "field 'checkbox_signup_newsletter'");
    target.checkbox_signup_newsletter = (CheckBox) finder.castView(view, R.id.checkbox_signup_newsletter, "field 'checkbox_signup_newsletter'");
    // Logout, show-new-account, show-login and sign-in buttons each get both a field and a
    // debounced click handler, so the fragment can toggle their visibility and react to taps.
    view = finder.findRequiredView(source, R.id.button_logout, "field 'button_logout' and method 'button_logout'");
    target.button_logout = (Button) finder.castView(view, R.id.button_logout, "field 'button_logout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.button_logout();
      }
    });
    view = finder.findRequiredView(source, R.id.button_show_new_account, "field 'button_show_new_account' and method 'button_show_new_account'");
    target.button_show_new_account = (Button) finder.castView(view, R.id.button_show_new_account, "field 'button_show_new_account'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.button_show_new_account();
      }
    });
    view = finder.findRequiredView(source, R.id.button_show_login, "field 'button_show_login' and method 'button_show_login'");
    target.button_show_login = (Button) finder.castView(view, R.id.button_show_login, "field 'button_show_login'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.button_show_login();
      }
    });
    // The single progress bar is stored here and shared by sign-in, sign-up, forgot-password and
    // logout.
    view = finder.findRequiredView(source, R.id.progress_signin, "field 'progress_signin'");
    target.progress_signin = (ProgressBar) finder.castView(view, R.id.progress_signin, "field 'progress_signin'");
    view = finder.findRequiredView(source, R.id.button_signin, "field 'button_signin' and method 'button_sign_in'");
    target.button_signin = (Button) finder.castView(view, R.id.button_signin, "field 'button_signin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.button_sign_in();
      }
    });
    view = finder.findRequiredView(source, R.id.textView_onlyFullVersion, "field 'textView_onlyFullVersion'");
    target.textView_onlyFullVersion = (TextView) finder.castView(view, R.id.textView_onlyFullVersion, "field 'textView_onlyFullVersion'");
    // This id and the next three are bound only for clicks; no field is stored, so reset has
    // nothing to clear for them.
    view = finder.findRequiredView(source, R.id.button_sign_in_cancel, "method 'button_sign_in_cancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.button_sign_in_cancel();
      }
    });
    view = finder.findRequiredView(source, R.id.button_cancel_signup, "method 'button_cancel_signup'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.button_cancel_signup();
      }
    });
    view = finder.findRequiredView(source, R.id.button_ok_signup, "method 'button_ok_signup'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.button_ok_signup();
      }
    });
    // A text view is made clickable the same way as the buttons, since any View accepts a click
    // listener.
    view = finder.findRequiredView(source, R.id.textview_forgot_password, "method 'textview_forgot_password'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.textview_forgot_password();
      }
    });
  }

  /**
   * Nulls every field that inject assigned, 17 in all, so the fragment stops holding view
   * references; the click listeners remain attached to the views themselves.
   */
  @Override public void reset(T target) {
    target.devicekey = null;
    target.bt_device = null;
    target.layout_account = null;
    target.layout_signin = null;
    target.layout_signup = null;
    target.signin_email = null;
    target.signin_password = null;
    target.edittext_signup_username = null;
    target.edittext_signup_email = null;
    target.edittext_signup_password = null;
    target.checkbox_signup_newsletter = null;
    target.button_logout = null;
    target.button_show_new_account = null;
    target.button_show_login = null;
    target.progress_signin = null;
    target.button_signin = null;
    target.textView_onlyFullVersion = null;
  }
}
