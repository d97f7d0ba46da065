/*
 * Binds the view with id iv_logo in the given source to the target activity's iv_logo() method
 * through a debouncing click listener; reset leaves the target unchanged.
 */
package air.voclab.com.voclabng.activities;

import air.voclab.com.voclabng.R;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class ProPurchaseActivity$$ViewInjector<T extends ProPurchaseActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // ButterKnife throws if the layout lacks iv_logo, so inject must run after the content view is
    // set.
    view = finder.findRequiredView(source, R.id.iv_logo, "method 'iv_logo'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.iv_logo();
        }
      });
  }

  @Override public void reset(T target) {
  }
}
