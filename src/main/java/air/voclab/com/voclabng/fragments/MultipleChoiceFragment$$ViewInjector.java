/*
 * Binds the views of the multiple-choice screen to the fragment's fields and wires its two image
 * buttons to fragment methods. inject looks up each view by id in source and stores it in target.
 * reset sets the same fields back to null so the views can be released.
 */
package air.voclab.com.voclabng.fragments;

import air.voclab.com.voclabng.R;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class MultipleChoiceFragment$$ViewInjector<T extends air.voclab.com.voclabng.fragments.MultipleChoiceFragment>
implements ButterKnife.Injector<T> {
  /**
   * Each required lookup throws an exception naming the field when the id is absent, and castView
   * does the same when the view has the wrong type. So a layout missing any of these ids stops
   * injection at that view.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.counter_text, "field 'counter_text'");
    target.counter_text = finder.castView(view, R.id.counter_text, "field 'counter_text'");
    view = finder.findRequiredView(source, R.id.timer_text, "field 'timer_text'");
    target.timer_text = finder.castView(view, R.id.timer_text, "field 'timer_text'");
    view = finder.findRequiredView(source, R.id.form_text, "field 'form_text'");
    target.form_text = finder.castView(view, R.id.form_text, "field 'form_text'");
    view = finder.findRequiredView(source, R.id.result_text, "field 'result_text'");
    target.result_text = finder.castView(view, R.id.result_text, "field 'result_text'");
    view = finder.findRequiredView(source, R.id.touch_layout, "field 'touchLayout'");
    target.touchLayout = finder.castView(view, R.id.touch_layout, "field 'touchLayout'");
    view = finder.findRequiredView(source, R.id.touch_count, "field 'touchCount'");
    target.touchCount = finder.castView(view, R.id.touch_count, "field 'touchCount'");
    view = finder.findRequiredView(source, R.id.touch_sensor, "field 'touchSensor'");
    target.touchSensor = finder.castView(view, R.id.touch_sensor, "field 'touchSensor'");
    view = finder.findRequiredView(source, R.id.tr_parent, "field 'trParent'");
    target.trParent = finder.castView(view, R.id.tr_parent, "field 'trParent'");
    view = finder.findRequiredView(source, R.id.bt_play, "field 'buttonPlay' and method 'playMP3Now'");
    target.buttonPlay = finder.castView(view, R.id.bt_play, "field 'buttonPlay'");
    // The debouncing listener ignores a second click that arrives before the first one has been
    // processed, so the target method is called once per burst.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.playMP3Now();
        }
      });
    view = finder.findRequiredView(source, R.id.bt_phonetics, "field 'buttonPhonetics' and method 'togglePhonetics'");
    target.buttonPhonetics = finder.castView(view, R.id.bt_phonetics, "field 'buttonPhonetics'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.togglePhonetics();
        }
      });
  }

  /**
   * Clears exactly the fields that inject sets. The click listeners stay on the views themselves.
   */
  @Override public void reset(T target) {
    target.counter_text = null;
    target.timer_text = null;
    target.form_text = null;
    target.result_text = null;
    target.touchLayout = null;
    target.touchCount = null;
    target.touchSensor = null;
    target.trParent = null;
    target.buttonPlay = null;
    target.buttonPhonetics = null;
  }
}
