/*
 * Attaches debouncing click listeners to the cram menu's two start buttons, which call the
 * target's button_mcq and button_cram. No view fields are bound.
 */
package air.voclab.com.voclabng.fragments;

import air.voclab.com.voclabng.R;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class CramMenuFragment$$ViewInjector<T extends air.voclab.com.voclabng.fragments.CramMenuFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mcq_button, "method 'button_mcq'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.button_mcq();
        }
      });
    view = finder.findRequiredView(source, R.id.cram_button, "method 'button_cram'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.button_cram();
        }
      });
  }

  /**
   * inject sets no fields on the target, so there is nothing to clear here.
   */
  @Override public void reset(T target) {
  }
}
