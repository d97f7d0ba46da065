/*
 * Shows the user's saved words in a RecyclerView, one list at a time: a numbered stack, the
 * dropped stack, the sticky words, or search results matched on native or target text. Each choice
 * goes through updateList, which swaps in a fresh adapter and toggles an empty-state view. The
 * fragment remembers the last list loader and a scroll position in lastWordFunction, lastStack and
 * listPosition, and onEvent uses them to reload that list after a word is edited. Events arrive
 * only between onStart and onStop, and a fresh creation also schedules a showcase hint on the
 * overflow menu.
 */
package air.voclab.com.voclabng.fragments;

import air.voclab.com.voclabng.Application;
import air.voclab.com.voclabng.R;
import air.voclab.com.voclabng.activities.WordListActivity;
import air.voclab.com.voclabng.adapters.WordListsAdapter;
import air.voclab.com.voclabng.database.DatabaseWordListServices;
import air.voclab.com.voclabng.events.Event;
import air.voclab.com.voclabng.models.WordReview;
import air.voclab.com.voclabng.utilities.SharedPrefUtil;
import air.voclab.com.voclabng.utilities.ShowcaseUtil;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class WordListsFragment extends Fragment {

    private static final String TAG = WordListsFragment.class.getPackage() + "." + WordListsFragment.class.getName();
    private WordListsAdapter mEditWordsAdapter;

    @InjectView(R.id.button_search_target)
    Button button_target;

    @InjectView(R.id.button_search_native)
    Button button_native;

    @InjectView(R.id.search_block)
    LinearLayout search_block;

    @InjectView(R.id.edit_text_search)
    EditText search_text;

    @InjectView(R.id.word_lists_listView)
    RecyclerView mList;

    @InjectView(R.id.empty_view)
    TextView mEmptyView;

    private View rootView;
    private LinearLayoutManager mLayoutManager;
    /**
     * Names which loader last filled the list and is compared as a string in onEvent. It must
     * match one of the case labels there, or a "wordEdited" event reloads nothing.
     */
    private String lastWordFunction = "updateStacks()";
    /**
     * Stack passed to updateStacks on reload; 1 matches the stack that onCreateView shows.
     */
    private int lastStack = 1;
    /**
     * Adapter position of the first visible row, captured on "setScrollPosition" and restored
     * after a "wordEdited" reload; it starts at the top.
     */
    private int listPosition = 0;

    /**
     * Both search buttons read the same text field; only the search direction differs.
     */
    @OnClick(R.id.button_search_native)
    void search_native() {
        searchWordList(search_text.getText().toString(), false);
    }
    @OnClick(R.id.button_search_target)
    void search_target() {
        searchWordList(search_text.getText().toString(), true);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_list, menu);

        Log.v(TAG, "menu size: " + menu.size());
        // Stack titles are only set when the inflated menu holds more than one item. Any lookup
        // failure, such as findItem returning null for a missing stack item, is swallowed so the
        // menu still shows.
        if (menu.size() > 1) {
            try {
                menu.findItem(R.id.action_stack1).setTitle(getResources().getString(R.string.stack) + " 1");
                menu.findItem(R.id.action_stack2).setTitle(getResources().getString(R.string.stack) + " 2");
                menu.findItem(R.id.action_stack3).setTitle(getResources().getString(R.string.stack) + " 3");
                menu.findItem(R.id.action_stack4).setTitle(getResources().getString(R.string.stack) + " 4");
                menu.findItem(R.id.action_stack5).setTitle(getResources().getString(R.string.stack) + " 5");
            } catch (Exception e) {
            }
        }

        // The examples checkbox mirrors the stored preference each time the menu is built.
        MenuItem item_examples = menu.findItem(R.id.action_examples);
        if (SharedPrefUtil.getInstance().getExamples())
            item_examples.setChecked(true);
        else item_examples.setChecked(false);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every item routed here becomes the activity title, including the examples toggle.
        getActivity().setTitle(item.getTitle());

        // Toggling examples flips the check mark and the stored preference, then replaces this
        // WordListActivity with a new one so the list is shown again with the new setting.
        if (item.getItemId() == R.id.action_examples) {
            if (item.isChecked()) {
                item.setChecked(false);
                SharedPrefUtil.getInstance().saveExamples(false);
            }
            else {
                item.setChecked(true);
                SharedPrefUtil.getInstance().saveExamples(true);
            }
            Intent wordList = new Intent(getActivity(), WordListActivity.class);
            getActivity().startActivity(wordList);
            getActivity().finish();
        }

        // Each branch records what it loaded so that "wordEdited" can repeat it. The search item
        // shows the search bar and loads stack 1 first; every other list item hides the bar. The
        // examples item matches no case and falls through to the superclass.
        switch (item.getItemId()) {
            case R.id.action_search:
                search_block.setVisibility(View.VISIBLE);
                updateStacks(1);
                lastWordFunction = "updateStacks()";
                lastStack = 1;
                return true;
            case R.id.action_sticky:
                search_block.setVisibility(View.GONE);
                updateSticky();
                lastWordFunction = "updateSticky()";
                return true;
            case R.id.action_stack1:
                search_block.setVisibility(View.GONE);
                updateStacks(1);
                lastWordFunction = "updateStacks()";
                lastStack = 1;
                return true;
            case R.id.action_stack2:
                search_block.setVisibility(View.GONE);
                updateStacks(2);
                lastWordFunction = "updateStacks()";
                lastStack = 2;
                return true;
            case R.id.action_stack3:
                search_block.setVisibility(View.GONE);
                updateStacks(3);
                lastWordFunction = "updateStacks()";
                lastStack = 3;
                return true;
            case R.id.action_stack4:
                search_block.setVisibility(View.GONE);
                updateStacks(4);
                lastWordFunction = "updateStacks()";
                lastStack = 4;
                return true;
            case R.id.action_stack5:
                search_block.setVisibility(View.GONE);
                updateStacks(5);
                lastWordFunction = "updateStacks()";
                lastStack = 5;
                return true;
            case R.id.action_dropped:
                search_block.setVisibility(View.GONE);
                // The dropped list is fetched as stack 99, and that number is stored in lastStack
                // like the others so a reload fetches the same list.
                updateStacks(99);
                lastWordFunction = "updateStacks()";
                lastStack = 99;
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_word_list, container, false);
        ButterKnife.inject(this, rootView);
        // The search bar starts hidden and the menu's search item reveals it. The buttons are
        // labelled with the native language code and the fixed target code "kor".
        search_block.setVisibility(View.GONE);
        button_native.setText(Application.NATIVE_ISO);
        button_target.setText("kor");

        // Without this call, the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);

        // Stack 1 is the initial list, matching the starting values of lastWordFunction and
        // lastStack.
        updateStacks(1);
        getActivity().setTitle(getResources().getString(R.string.stack) + " 1");

        return rootView;
    }

    /**
     * Loads one stack from the database and shows it; the menu supplies stack numbers 1 to 5 or
     * 99.
     */
    private void updateStacks(int stack) {
        ArrayList<WordReview> wordLists = (ArrayList<WordReview>) DatabaseWordListServices.getWordsByStack(stack);
        updateList(wordLists);
    }

    private void updateSticky() {
        ArrayList<WordReview> wordLists = (ArrayList<WordReview>) DatabaseWordListServices.getWordsSticky();
        updateList(wordLists);
    }

    /**
     * Shows exactly one of the empty message and the list, based on the current adapter's item
     * count.
     */
    private void checkAdapterIsEmpty() {
        if (mEditWordsAdapter.getItemCount() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
            mList.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each call builds a new adapter and layout manager, so the list returns to the top and
     * onEvent has to scroll back afterwards. The observer rechecks emptiness when the adapter
     * reports a full data change, and the direct call covers the initial state.
     */
    private void updateList(ArrayList<WordReview> arrList) {
        mEditWordsAdapter = new WordListsAdapter(arrList);
        mEditWordsAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                checkAdapterIsEmpty();
            }
        });
        mLayoutManager = new LinearLayoutManager(getActivity());
        mList.setLayoutManager(mLayoutManager);
        mList.setAdapter(mEditWordsAdapter);
        checkAdapterIsEmpty();
    }

    /**
     * When from_target is true the term is matched against target text, and when false against
     * native text. The result replaces the current list, but lastWordFunction is left unchanged,
     * so a later edit reloads the list chosen before the search.
     */
    public void searchWordList(String search_term, Boolean from_target) {
        ArrayList<WordReview> wordReviews;
        if (from_target)
            wordReviews = (ArrayList<WordReview>) DatabaseWordListServices.searchWordsByTarget(search_term);
        else
            wordReviews = (ArrayList<WordReview>) DatabaseWordListServices.searchWordsByNative(search_term);
        updateList(wordReviews);
    }

    @Override
    public void onStart() {
        super.onStart();
        ButterKnife.inject(getActivity());
        // Registered only while started; onStop unregisters so that no events reach the fragment
        // while it is stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * EventBus calls this for each posted Event while the fragment is registered. Events are told
     * apart by their key and value strings, and unknown keys are ignored.
     */
    public void onEvent(Event event) {

        // The inner switches map strings to step numbers; an unmatched value leaves -1 and shows
        // nothing.
        int showCaseStep = -1;
        switch (event.key) {

            case "ShowCase":
                switch (event.value) {
                    // This is the same string that onActivityCreated hands to showOverflowMenu.
                    case "showCaseListEdit":
                        showCaseStep = 0;
                        break;
                }
                switch (showCaseStep) {
                    case 0:
                        ShowcaseUtil.show(getActivity(), R.id.edit_group,
                                R.string.showcase_lists_edit_title,
                                R.string.showcase_lists_edit_descr,
                                R.style.ShowcaseThemeClose, null, 0, 0, 80, 1);
                        break;
                }
                break;


            case "wordEdited":
                // reload whichever list was shown last and restore the scroll position
                int wordAction = -1;
                switch (lastWordFunction) {
                    case "updateStacks()":
                        wordAction = 0;
                        break;
                    case "updateSticky()":
                        wordAction = 1;
                        break;
                }
                switch (wordAction) {
                    case 0:
                        updateStacks(lastStack);
                        mList.scrollToPosition(listPosition);
                        break;
                    case 1:
                        updateSticky();
                        mList.scrollToPosition(listPosition);
                        break;
                }
                break;

            case "setScrollPosition":
                // Reads the position from the layout manager currently attached, which updateList
                // replaces on each load.
                LinearLayoutManager layoutManager = (LinearLayoutManager) mList.getLayoutManager();
                listPosition = layoutManager.findFirstVisibleItemPosition();
                break;

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The hint runs only on a fresh creation, not when the fragment is restored from saved
        // state.
        if (savedInstanceState == null) {

            final View view = getActivity().findViewById(R.id.app_bar);

            // Posting to the app bar defers the hint until after the current layout pass. isAdded
            // guards against the fragment being detached by the time it runs, when getActivity
            // would be null.
            view.post(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {

                        ShowcaseUtil.showOverflowMenu(getActivity(),
                                R.string.showcase_lists_menu_title,
                                R.string.showcase_lists_menu_descr,
                                R.style.ShowcaseThemeNext, "showCaseListEdit", 81);

                    }
                }
            });
        }
    }
}
