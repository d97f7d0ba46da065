/*
 * Binds the settings menu layout to its fragment. inject finds the preferences button in the given
 * source and attaches a debounced click listener to it, and that listener calls the fragment's
 * bt_preferences method.
 */
package air.voclab.com.voclabng.fragments;

import air.voclab.com.voclabng.R;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class SettingsMenuFragment$$ViewInjector<T extends SettingsMenuFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.bt_preferences, "method 'bt_preferences'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.bt_preferences();
        }
      });
  }

  /**
   * No view is stored in a field, so reset has nothing to clear.
   */
  @Override public void reset(T target) {
  }
}
