/*
 * Binds the SettingsFragment layout to the fragment. inject stores the five checkboxes, the
 * restore button and the restore view in the target's fields. It also attaches debounced click
 * listeners for the restore, login and reset buttons, each calling the fragment method of the same
 * name. reset nulls the seven stored fields. The spinners are not handled here; the fragment finds
 * them itself.
 */
package air.voclab.com.voclabng.fragments;

import air.voclab.com.voclabng.R;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class SettingsFragment$$ViewInjector<T extends SettingsFragment> implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The checkboxes get fields only; the fragment sets their change listeners in
        // onCreateView.
        view = (View) finder.findRequiredView(source, R.id.cb_auto_audio, "field 'cb_auto_audio'");
        target.cb_auto_audio = finder.castView(view, R.id.cb_auto_audio, "field 'cb_auto_audio'");
        view = (View) finder.findRequiredView(source, R.id.cb_auto_sync, "field 'cb_auto_sync'");
        target.cb_auto_sync = finder.castView(view, R.id.cb_auto_sync, "field 'cb_auto_sync'");
        view = (View) finder.findRequiredView(source, R.id.cb_examples, "field 'cb_examples'");
        target.cb_examples = finder.castView(view, R.id.cb_examples, "field 'cb_examples'");
        view = (View) finder.findRequiredView(source, R.id.cb_plural, "field 'cb_plural'");
        target.cb_plural = finder.castView(view, R.id.cb_plural, "field 'cb_plural'");
        view = (View) finder.findRequiredView(source, R.id.cb_midnight_spook, "field 'cb_midnight_spook'");
        target.cb_midnight_spook = finder.castView(view, R.id.cb_midnight_spook, "field 'cb_midnight_spook'");
        // The restore button is both stored and clickable, so the same view gets a field and a
        // listener.
        view = (View) finder.findRequiredView(source, R.id.bt_restore, "field 'bt_restore' and method 'bt_restore'");
        target.bt_restore = finder.castView(view, R.id.bt_restore, "field 'bt_restore'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(android.view.View p0) {
                        target.bt_restore();
                    }
                });
        // The field is a plain View, so no cast is needed before storing it.
        view = (View) finder.findRequiredView(source, R.id.v_restore, "field 'v_restore'");
        target.v_restore = view;
        // Login and reset are listener-only bindings with no field, so reset leaves them out.
        view = (View) finder.findRequiredView(source, R.id.bt_login, "method 'bt_login'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(android.view.View p0) {
                        target.bt_login();
                    }
                });
        view = (View) finder.findRequiredView(source, R.id.bt_reset, "method 'bt_reset'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(android.view.View p0) {
                        target.bt_reset();
                    }
                });
    }

    /**
     * Clears exactly the fields inject assigned; the click listeners remain on the views.
     */
    @Override public void reset(T target) {
        target.cb_auto_audio = null;
        target.cb_auto_sync = null;
        target.cb_examples = null;
        target.cb_plural = null;
        target.cb_midnight_spook = null;
        target.bt_restore = null;
        target.v_restore = null;
    }
}
