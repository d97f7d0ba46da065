/*
 * Connects the main menu layout to MainMenuFragment: inject resolves each required view by id,
 * stores the seven views the fragment reads into its fields, and attaches a debouncing click
 * listener to ten views that forwards the click to the named fragment method. Five views get both
 * a field and a listener, two text views get only a field, and five views get only a listener.
 * reset clears the seven fields but leaves the listeners on the views.
 */
package air.voclab.com.voclabng.fragments;

import air.voclab.com.voclabng.R;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class MainMenuFragment$$ViewInjector<T extends MainMenuFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the quoted description if the id is absent from
    // the layout. castView then checks that the view really is a Button before it is stored, so a
    // layout change shows up at injection rather than at first use.
    view = (View) finder.findRequiredView(source, R.id.review_button, "field 'reviewLabel' and method 'goReviewActivity'");
    target.reviewLabel = (Button) finder.castView(view, R.id.review_button, "field 'reviewLabel'");
    // The debouncing listener drops clicks that arrive before it has been re-enabled after the
    // previous one, so a quick double tap does not start two activities or two syncs.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.goReviewActivity(p0);
        }
      });
    view = (View) finder.findRequiredView(source, R.id.sync_button, "field 'syncButton' and method 'startSync'");
    target.syncButton = (Button) finder.castView(view, R.id.sync_button, "field 'syncButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.startSync(p0);
        }
      });
    view = (View) finder.findRequiredView(source, R.id.add_words_button, "field 'addWordsButton' and method 'goAddWordsActivity'");
    target.addWordsButton = (Button) finder.castView(view, R.id.add_words_button, "field 'addWordsButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.goAddWordsActivity(p0);
        }
      });
    view = (View) finder.findRequiredView(source, R.id.cram_button, "field 'cramButton' and method 'goCramActivity'");
    target.cramButton = (Button) finder.castView(view, R.id.cram_button, "field 'cramButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.goCramActivity(p0);
        }
      });
    view = (View) finder.findRequiredView(source, R.id.textview_trial_label, "field 'trialLabel' and method 'goPurchasecActivity'");
    // The trial label is a TextView, not a Button, yet it is made clickable like the others and
    // forwards to goPurchasecActivity.
    target.trialLabel = (TextView) finder.castView(view, R.id.textview_trial_label, "field 'trialLabel'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.goPurchasecActivity(p0);
        }
      });
    view = (View) finder.findRequiredView(source, R.id.tv_debug, "field 'tvDebug'");
    target.tvDebug = (TextView) finder.castView(view, R.id.tv_debug, "field 'tvDebug'");
    // The fragment only reads and changes these two text views, so they get a field and no
    // listener.
    view = (View) finder.findRequiredView(source, R.id.tv_method, "field 'tv_method'");
    target.tv_method = (TextView) finder.castView(view, R.id.tv_method, "field 'tv_method'");
    view = (View) finder.findRequiredView(source, R.id.imageView_logo, "method 'imageView_logo'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.imageView_logo(p0);
        }
      });
    view = (View) finder.findRequiredView(source, R.id.statistics_button, "method 'goStatActivity'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.goStatActivity(p0);
        }
      });
    view = (View) finder.findRequiredView(source, R.id.bt_list, "method 'bt_list'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          // bt_list takes no parameter, so the clicked view is not passed on.
          target.bt_list();
        }
      });
    view = (View) finder.findRequiredView(source, R.id.imageView_info, "method 'goAboutUsActivity'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.goAboutUsActivity(p0);
        }
      });
    view = (View) finder.findRequiredView(source, R.id.imageView_setting, "method 'goSettingsActivity'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.goSettingsActivity(p0);
        }
      });
  }

  /**
   * Only the fields are nulled, and the click listeners stay attached to the views themselves.
   */
  @Override public void reset(T target) {
    target.reviewLabel = null;
    target.syncButton = null;
    target.addWordsButton = null;
    target.cramButton = null;
    target.trialLabel = null;
    target.tvDebug = null;
    target.tv_method = null;
  }
}
