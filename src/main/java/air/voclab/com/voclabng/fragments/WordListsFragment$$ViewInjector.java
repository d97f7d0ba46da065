/*
 * Binds views from a WordListsFragment layout to that fragment's fields and hooks the two search
 * buttons to its search methods. Each view is looked up by id through ButterKnife's Finder in the
 * given source. findRequiredView throws when an id is absent, so inject needs a source whose
 * layout holds every id used here. reset nulls the same six fields that inject fills, so the
 * fragment stops holding those views.
 */
package air.voclab.com.voclabng.fragments;

import air.voclab.com.voclabng.R;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class WordListsFragment$$ViewInjector<T extends WordListsFragment> implements ButterKnife.Injector<T> {
  /**
   * Each view is found first and then cast separately, so a missing id and a view of the wrong
   * type give distinct errors that name the field.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.search_block, "field 'search_block'");
    target.search_block = (LinearLayout) finder.castView(view, R.id.search_block, "field 'search_block'");
    view = (View) finder.findRequiredView(source, R.id.edit_text_search, "field 'search_text'");
    target.search_text = (EditText) finder.castView(view, R.id.edit_text_search, "field 'search_text'");
    view = (View) finder.findRequiredView(source, R.id.button_search_native, "field 'button_native' and method 'search_native'");
    target.button_native = (Button) finder.castView(view, R.id.button_search_native, "field 'button_native'");
    // The debouncing listener drops further clicks until the main thread has run again, so a quick
    // double tap runs search_native once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.search_native();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.button_search_target, "field 'button_target' and method 'search_target'");
    target.button_target = (Button) finder.castView(view, R.id.button_search_target, "field 'button_target'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.search_target();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.word_lists_listView, "field 'mList'");
    target.mList = (RecyclerView) finder.castView(view, R.id.word_lists_listView, "field 'mList'");
    view = (View) finder.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
    target.mEmptyView = (TextView) finder.castView(view, R.id.empty_view, "field 'mEmptyView'");
  }

  @Override public void reset(T target) {
    target.search_block = null;
    target.search_text = null;
    target.button_native = null;
    target.button_target = null;
    target.mList = null;
    target.mEmptyView = null;
  }
}
