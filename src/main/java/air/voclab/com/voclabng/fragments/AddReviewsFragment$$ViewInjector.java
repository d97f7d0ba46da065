/*
 * Binds the fragment's view fields and click handlers from a root view. `inject` looks up each
 * required view by resource ID, casts it to the field's type and stores it on the target. It also
 * attaches debouncing click listeners to three buttons that call the fragment's search and cancel
 * methods. `reset` clears the same seven fields but leaves the click listeners on the views.
 */
package air.voclab.com.voclabng.fragments;

import air.voclab.com.voclabng.R;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class AddReviewsFragment$$ViewInjector<T extends air.voclab.com.voclabng.fragments.AddReviewsFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // `findRequiredView` fails when the ID is absent from the layout, and the quoted description
    // names the field or method in that error; each `castView` then converts the view to the
    // field's declared type.
    view = finder.findRequiredView(source, R.id.search_block, "field 'search_block'");
    target.search_block = finder.castView(view, R.id.search_block, "field 'search_block'");
    view = finder.findRequiredView(source, R.id.spinner_block, "field 'spinner_block'");
    target.spinner_block = finder.castView(view, R.id.spinner_block, "field 'spinner_block'");
    // The category spinner's ID is stored in a field named `category_block`, so the fragment
    // reaches the spinner under that name.
    view = finder.findRequiredView(source, R.id.category_spinner, "field 'category_block'");
    target.category_block = finder.castView(view, R.id.category_spinner, "field 'category_block'");
    view = finder.findRequiredView(source, R.id.edit_text_search, "field 'search_text'");
    target.search_text = finder.castView(view, R.id.edit_text_search, "field 'search_text'");
    view = finder.findRequiredView(source, R.id.button_search_native, "field 'button_native' and method 'search_native'");
    target.button_native = finder.castView(view, R.id.button_search_native, "field 'button_native'");
    // The debouncing listener drops a click that arrives right after one was just handled, so a
    // double tap runs the search only once.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.search_native();
        }
      });
    view = finder.findRequiredView(source, R.id.button_search_target, "field 'button_target' and method 'search_target'");
    target.button_target = finder.castView(view, R.id.button_search_target, "field 'button_target'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.search_target();
        }
      });
    view = finder.findRequiredView(source, R.id.textview_words_in_review, "field 'words_in_review'");
    target.words_in_review = finder.castView(view, R.id.textview_words_in_review, "field 'words_in_review'");
    // The cancel button is bound only to a method and has no field, which is why `reset` has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.button_cancel_search, "method 'search_cancel'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.search_cancel();
        }
      });
  }

  /**
   * Only the view fields are nulled here; the listeners set in `inject` still hold a reference to
   * the target through their closures.
   */
  @Override public void reset(T target) {
    target.search_block = null;
    target.spinner_block = null;
    target.category_block = null;
    target.search_text = null;
    target.button_native = null;
    target.button_target = null;
    target.words_in_review = null;
  }
}
