/*
 * Wires the reset button of the ResetDatabaseFragment layout to the fragment's resetDB method
 * through a debounced click listener; no field is assigned.
 */
package air.voclab.com.voclabng.fragments;

import air.voclab.com.voclabng.R;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class ResetDatabaseFragment$$ViewInjector<T extends ResetDatabaseFragment> implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.reset_db_button, "method 'resetDB'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(android.view.View p0) {
                        target.resetDB();
                    }
                });
    }

    /**
     * Empty because inject stores nothing on the target, so there is nothing to clear.
     */
    @Override public void reset(T target) {
    }
}
