/*
 * Binds the stack-0 label. inject finds tv_stack0 in the source, casts it to TextView and stores
 * it on the fragment. reset nulls that field again, so the fragment stops holding the view.
 */
package air.voclab.com.voclabng.fragments;

import air.voclab.com.voclabng.R;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

public class StatisticsFragment$$ViewInjector<T extends StatisticsFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_stack0, "field 'tv_stack0'");
    target.tv_stack0 = finder.castView(view, R.id.tv_stack0, "field 'tv_stack0'");
  }

  @Override public void reset(T target) {
    target.tv_stack0 = null;
  }
}
