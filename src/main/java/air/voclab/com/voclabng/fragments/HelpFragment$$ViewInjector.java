/*
 * Wires the help screen's two buttons to HelpFragment: inject looks up each required view in the
 * source and attaches a debouncing click listener that calls the matching fragment method. reset
 * does nothing because no view is kept in a field.
 */
package air.voclab.com.voclabng.fragments;

import air.voclab.com.voclabng.R;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class HelpFragment$$ViewInjector<T extends HelpFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.bt_method, "method 'bt_method'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.bt_method();
        }
      });
    view = (View) finder.findRequiredView(source, R.id.bt_website, "method 'bt_website'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.bt_website();
        }
      });
  }

  @Override public void reset(T target) {
  }
}
