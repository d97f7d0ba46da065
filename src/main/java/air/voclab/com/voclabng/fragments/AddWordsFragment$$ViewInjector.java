/*
 * Binds AddWordsFragment's views and click handlers from an inflated layout. inject looks up each
 * required view by resource id and casts it into the matching field of the target. It then
 * attaches debouncing click listeners that call the target's handler methods. reset later nulls
 * the view fields. inject must run before any of those fields is read.
 */
package air.voclab.com.voclabng.fragments;

import air.voclab.com.voclabng.R;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

/**
 * The binder sits in the fragment's package, so it can assign the fragment's fields that have no
 * access modifier. T lets it also serve subclasses of AddWordsFragment.
 */
public class AddWordsFragment$$ViewInjector<T extends air.voclab.com.voclabng.fragments.AddWordsFragment> implements ButterKnife.Injector<T> {
  /**
   * source is the inflated root that finder searches. ButterKnife's required lookup fails with an
   * error that quotes the description string if an id is absent, so a layout that drops any of
   * these ids breaks injection for the whole fragment.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    // One View local is reused for every lookup, and each castView converts it to the declared
    // type of the field it fills.
    View view;
    view = finder.findRequiredView(source, R.id.add_word_layout, "field 'add_word_layout'");
    target.add_word_layout = finder.castView(view, R.id.add_word_layout, "field 'add_word_layout'");
    view = finder.findRequiredView(source, R.id.ll_category_add, "field 'll_category_add'");
    target.ll_category_add = finder.castView(view, R.id.ll_category_add, "field 'll_category_add'");
    view = finder.findRequiredView(source, R.id.ll_add_words_cats, "field 'll_add_words_cats'");
    target.ll_add_words_cats = finder.castView(view, R.id.ll_add_words_cats, "field 'll_add_words_cats'");
    view = finder.findRequiredView(source, R.id.native_word, "field 'native_word'");
    target.native_word = finder.castView(view, R.id.native_word, "field 'native_word'");
    view = finder.findRequiredView(source, R.id.target_word, "field 'target_word'");
    target.target_word = finder.castView(view, R.id.target_word, "field 'target_word'");
    view = finder.findRequiredView(source, R.id.phonetic_word, "field 'phonetic_word'");
    target.phonetic_word = finder.castView(view, R.id.phonetic_word, "field 'phonetic_word'");
    view = finder.findRequiredView(source, R.id.native_sentence, "field 'native_sentence'");
    target.native_sentence = finder.castView(view, R.id.native_sentence, "field 'native_sentence'");
    view = finder.findRequiredView(source, R.id.target_sentence, "field 'target_sentence'");
    target.target_sentence = finder.castView(view, R.id.target_sentence, "field 'target_sentence'");
    view = finder.findRequiredView(source, R.id.phonetic_sentence, "field 'phonetic_sentence'");
    target.phonetic_sentence = finder.castView(view, R.id.phonetic_sentence, "field 'phonetic_sentence'");
    view = finder.findRequiredView(source, R.id.te_category_name, "field 'te_category_name'");
    target.te_category_name = finder.castView(view, R.id.te_category_name, "field 'te_category_name'");
    view = finder.findRequiredView(source, R.id.form_spinner, "field 'form_spinner'");
    target.form_spinner = finder.castView(view, R.id.form_spinner, "field 'form_spinner'");
    view = finder.findRequiredView(source, R.id.level_spinner, "field 'level_spinner'");
    target.level_spinner = finder.castView(view, R.id.level_spinner, "field 'level_spinner'");
    view = finder.findRequiredView(source, R.id.category_spinner, "field 'category_spinner'");
    target.category_spinner = finder.castView(view, R.id.category_spinner, "field 'category_spinner'");
    // The words_listView id fills the field named wordList; the description string names the
    // field, not the id.
    view = finder.findRequiredView(source, R.id.words_listView, "field 'wordList'");
    target.wordList = finder.castView(view, R.id.words_listView, "field 'wordList'");
    // From here on, views are looked up only to attach listeners. Each listener ignores its View
    // argument and calls the target method of the same name. ButterKnife's debouncing drops a
    // second click that arrives before the first has been released on the main thread.
    view = finder.findRequiredView(source, R.id.add_cat, "method 'add_cat'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.add_cat();
        }
      });
    view = finder.findRequiredView(source, R.id.cancel_word, "method 'cancel_word'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.cancel_word();
        }
      });
    view = finder.findRequiredView(source, R.id.save_category, "method 'save_category'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.save_category();
        }
      });
    view = finder.findRequiredView(source, R.id.cancel_category, "method 'cancel_category'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.cancel_category();
        }
      });
    view = finder.findRequiredView(source, R.id.add_word, "method 'add_word'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.add_word();
        }
      });
    view = finder.findRequiredView(source, R.id.save_word, "method 'save_word'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.save_word();
        }
      });
  }

  /**
   * Nulls all fourteen view fields that inject set. The click listeners stay attached to the views
   * themselves, since only the fragment's references are cleared.
   */
  @Override public void reset(T target) {
    target.add_word_layout = null;
    target.ll_category_add = null;
    target.ll_add_words_cats = null;
    target.native_word = null;
    target.target_word = null;
    target.phonetic_word = null;
    target.native_sentence = null;
    target.target_sentence = null;
    target.phonetic_sentence = null;
    target.te_category_name = null;
    target.form_spinner = null;
    target.level_spinner = null;
    target.category_spinner = null;
    target.wordList = null;
  }
}
