/*
 * Binds the word-limit screen's seven buttons to WordLimitFragment. inject finds each button by id
 * in the source and stores the three word-count buttons in fields. It attaches a debounced click
 * listener to all seven, and each listener calls the fragment method of the same name. reset
 * clears only the three stored fields.
 */
package air.voclab.com.voclabng.fragments;

import air.voclab.com.voclabng.R;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class WordLimitFragment$$ViewInjector<T extends WordLimitFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field and method so that a missing id can be reported. The
    // layout must therefore contain every id looked up here.
    view = finder.findRequiredView(source, R.id.button_review_twenty_words, "field 'button_review_twenty_words' and method 'button_review_twenty_words'");
    // castView turns the view into the Button field. The same view then receives the click
    // listener, so one lookup serves both.
    target.button_review_twenty_words = finder.castView(view, R.id.button_review_twenty_words, "field 'button_review_twenty_words'");
    // The debouncing listener drops a tap that arrives while an earlier click is still being
    // handled, so one tap leads to one call on the fragment.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.button_review_twenty_words();
        }
      });
    view = finder.findRequiredView(source, R.id.button_review_fifty_words, "field 'button_review_fifty_words' and method 'button_review_fifty_words'");
    target.button_review_fifty_words = finder.castView(view, R.id.button_review_fifty_words, "field 'button_review_fifty_words'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.button_review_fifty_words();
        }
      });
    view = finder.findRequiredView(source, R.id.button_review_hundred_words, "field 'button_review_hundred_words' and method 'button_review_hundred_words'");
    target.button_review_hundred_words = finder.castView(view, R.id.button_review_hundred_words, "field 'button_review_hundred_words'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.button_review_hundred_words();
        }
      });
    // The all-words button and the three time-limit buttons get only listeners and no fields, so
    // reset does not touch them.
    view = finder.findRequiredView(source, R.id.button_review_all_words, "method 'button_review_all_words'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.button_review_all_words();
        }
      });
    view = finder.findRequiredView(source, R.id.button_review_limit_5_minutes, "method 'button_review_limit_5_minutes'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.button_review_limit_5_minutes();
        }
      });
    view = finder.findRequiredView(source, R.id.button_review_limit_10_minutes, "method 'button_review_limit_10_minutes'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.button_review_limit_10_minutes();
        }
      });
    view = finder.findRequiredView(source, R.id.button_review_limit_20_minutes, "method 'button_review_limit_20_minutes'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.button_review_limit_20_minutes();
        }
      });
  }

  /**
   * Only the three button fields are nulled. The click listeners stay on the views.
   */
  @Override public void reset(T target) {
    target.button_review_twenty_words = null;
    target.button_review_fifty_words = null;
    target.button_review_hundred_words = null;
  }
}
