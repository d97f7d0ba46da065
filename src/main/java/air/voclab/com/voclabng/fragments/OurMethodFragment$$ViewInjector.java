/*
 * Connects the views of an inflated OurMethodFragment layout to the fragment. inject looks up each
 * required view by id, stores the upgrade buttons and texts in the fragment's fields, and attaches
 * click listeners that call the matching fragment methods. reset clears the stored fields again.
 * The target's fields stay null until inject has run, so the fragment may only touch them
 * afterwards.
 */
package air.voclab.com.voclabng.fragments;

import air.voclab.com.voclabng.R;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class OurMethodFragment$$ViewInjector<T extends OurMethodFragment> implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The description names both the field and the method, so a failed lookup reports every
        // binding that depends on this id.
        view = (View) finder.findRequiredView(source, R.id.bt_upgrade, "field 'bt_upgrade' and method 'bt_upgrade'");
        target.bt_upgrade = finder.castView(view, R.id.bt_upgrade, "field 'bt_upgrade'");
        // DebouncingOnClickListener drops a click that follows another too closely, so one tap
        // runs bt_upgrade once.
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(android.view.View p0) {
                        target.bt_upgrade();
                    }
                });
        view = (View) finder.findRequiredView(source, R.id.bt_upgrade2, "field 'bt_upgrade2' and method 'bt_upgrade2'");
        target.bt_upgrade2 = finder.castView(view, R.id.bt_upgrade2, "field 'bt_upgrade2'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(android.view.View p0) {
                        target.bt_upgrade2();
                    }
                });
        view = (View) finder.findRequiredView(source, R.id.tv_upgrade, "field 'tv_upgrade'");
        target.tv_upgrade = finder.castView(view, R.id.tv_upgrade, "field 'tv_upgrade'");
        view = (View) finder.findRequiredView(source, R.id.tv_upgrade2, "field 'tv_upgrade2'");
        target.tv_upgrade2 = finder.castView(view, R.id.tv_upgrade2, "field 'tv_upgrade2'");
        // Only a listener is bound here, with no field holding this button, so reset has nothing
        // to clear for it.
        view = (View) finder.findRequiredView(source, R.id.bt_personal, "method 'bt_personal'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(android.view.View p0) {
                        target.bt_personal();
                    }
                });
    }

    /**
     * Clears exactly the four fields inject assigned; the click listeners stay on the views
     * themselves.
     */
    @Override public void reset(T target) {
        target.bt_upgrade = null;
        target.bt_upgrade2 = null;
        target.tv_upgrade = null;
        target.tv_upgrade2 = null;
    }
}
