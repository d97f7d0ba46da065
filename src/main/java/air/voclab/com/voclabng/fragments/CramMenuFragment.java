/*
 * Lets the user pick a list of words in review and start either a review or a multiple-choice quiz
 * on it. onCreateView builds the rows: the sticky list, then stacks with words in review, then
 * categories with words in review. A row choice arrives as a CramMenuEvent and sets selectedType
 * and selectedTypeValue. Both buttons pass those as intent extras and clear the adapter's
 * selection. Event messages with key "ShowCase" drive the tutorial highlights, which
 * onActivityCreated starts on a fresh launch.
 */
package air.voclab.com.voclabng.fragments;

import air.voclab.com.voclabng.R;
import air.voclab.com.voclabng.activities.MultipleChoiceActivity;
import air.voclab.com.voclabng.activities.ReviewActivity;
import air.voclab.com.voclabng.adapters.CramMenuListAdapter;
import air.voclab.com.voclabng.database.DatabaseReviewServices;
import air.voclab.com.voclabng.events.CramMenuEvent;
import air.voclab.com.voclabng.events.Event;
import air.voclab.com.voclabng.models.Category;
import air.voclab.com.voclabng.utilities.DialogsUtil;
import air.voclab.com.voclabng.utilities.ShowcaseUtil;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;

public class CramMenuFragment extends Fragment {
    private static final String TAG = CramMenuFragment.class.getPackage() + "." + CramMenuFragment.class.getName();
    public static final String KEY_TYPE = "type";
    public static final String KEY_VALUE = "value";
    /**
     * "none" and 0 are sent by both buttons when no "cramCatPos" event has arrived.
     */
    private String selectedType = "none";
    private long selectedTypeValue = 0;
    private View rootView;
    private CramMenuListAdapter cramMenuListAdapter;
    private LinearLayoutManager mLayoutManager;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_help:
                DialogsUtil.helpDialog(getActivity(), getResources().getString(R.string.main_menu_cram_mode),
                        getResources().getString(R.string.cram_description),
                        "OK").show();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @OnClick(R.id.mcq_button)
    void button_mcq() {
        Intent intent = new Intent(getActivity(), MultipleChoiceActivity.class);
        intent.putExtra(KEY_TYPE, selectedType);
        intent.putExtra(KEY_VALUE, selectedTypeValue);

        // The selection is cleared before the new activity starts, so returning to this screen
        // shows no highlighted row. The extras above have already captured the chosen values.
        cramMenuListAdapter.resetSelection();

        startActivity(intent);
    }

    @OnClick(R.id.cram_button)
    void button_cram() {
        Intent intent = new Intent(getActivity(), ReviewActivity.class);
        intent.putExtra(KEY_TYPE, selectedType);
        intent.putExtra(KEY_VALUE, selectedTypeValue);
        cramMenuListAdapter.resetSelection();
        startActivity(intent);
    }

    /**
     * Only the "cramCatPos" key changes the selection. stackNrOrCat is a stack number or a
     * category id, depending on quizType.
     */
    public void onEvent(CramMenuEvent event) {
        if (event.key.equals("cramCatPos")) {
            selectedType = event.quizType;
            selectedTypeValue = event.stackNrOrCat;
            Log.v(TAG, "selectedTypeValue: " + selectedTypeValue);
            Log.v(TAG, "selectedType: " + selectedType);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_cram_menu, container, false);
        ButterKnife.inject(this, rootView);
        setHasOptionsMenu(true);
        ArrayList<Category> categoryArrayList = (ArrayList<Category>) DatabaseReviewServices.getCategoriesInReview();
        // Iterator.remove drops categories with no words in review during the walk itself, which
        // removing from the list directly would break with a ConcurrentModificationException.
        Iterator<Category> iterator = categoryArrayList.iterator();
        while (iterator.hasNext()) {
            Category cat_obj = iterator.next();
            int numberWords = DatabaseReviewServices.getWordsInReviewCountByCategory(cat_obj.id);
            if(numberWords > 0)
                cat_obj.numberInReview = numberWords;
            else
                iterator.remove();
        }


        // runNr counts down from 5 to 1, and each stack that has words is inserted at index 0.
        // Stacks 5, 4, 3, 2, 1 are therefore added in that order and end up as stack 1 first,
        // stack 5 last, all ahead of the categories.
        for (int i = 1; i < 6; i++) {
            int runNr = 6 - i;
            if (DatabaseReviewServices.getWordsInReviewCountByStack(6-i) > 0) {

                Category cat_item = new Category();
                cat_item.name = getResources().getString(R.string.stack) + " " + runNr;
                cat_item.code = "stack";
                cat_item.stackForCramMenu = runNr;
                cat_item.numberInReview = DatabaseReviewServices.getWordsInReviewCountByStack(6-i);
                categoryArrayList.add(0, cat_item);
            }
        }

        // The sticky row is inserted last at index 0, so it ends up above all stacks.
        if((DatabaseReviewServices.getStickyWordsInReview()) > 0) {
            Category sticky_item = new Category();
            sticky_item.name = getResources().getString(R.string.progress_lists_sticky_list);
            sticky_item.code = "sticky";
            sticky_item.numberInReview = DatabaseReviewServices.getStickyWordsInReview();
            categoryArrayList.add(0, sticky_item);
        }

        cramMenuListAdapter = new CramMenuListAdapter(categoryArrayList);

        RecyclerView list = (RecyclerView) rootView.findViewById(R.id.cram_menu_lists_listView);

        mLayoutManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(mLayoutManager);
        list.setAdapter(cramMenuListAdapter);
        // The adapter's selection is cleared as soon as it is attached, before any row is tapped.
        cramMenuListAdapter.resetSelection();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cramMenuListAdapter is created in onCreateView, which must have run for this call to
        // have an adapter.
        cramMenuListAdapter.resetSelection();
    }

    /**
     * Only the "ShowCase" key is handled. The value "showCramMenu" highlights the quiz button and
     * passes "showMCQMenu", the value the second switch reacts to. "showMCQMenu" highlights the
     * category title and passes null. The two inner switches test the same value, so at most one
     * of them acts.
     */
    public void onEvent(Event event) {
        switch (event.key) {
            case "ShowCase":
                switch (event.value) {
                    case "showCramMenu":
                        ShowcaseUtil.show(getActivity(),
                                R.id.mcq_button,
                                R.string.cram_launch_quiz,
                                R.string.showcase_crammenu_mcq_descr,
                                R.style.ShowcaseThemeNext,
                                "showMCQMenu", 0, 0, 30, 1.0f);
                }
                switch (event.value) {
                    case "showMCQMenu":
                        ShowcaseUtil.show(getActivity(),
                                R.id.textView_category,
                                R.string.showcase_crammenu_list_title,
                                R.string.showcase_crammenu_list_descr,
                                R.style.ShowcaseThemeNext,
                                null, 0, -50, 31, 0.7f);
                }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The tutorial starts only on a fresh creation, not when the fragment is restored from
        // saved state.
        if (savedInstanceState == null) {
            View view = getActivity().findViewById(R.id.cram_button);
            // Posting to the button's queue delays the highlight until the view has been attached
            // and laid out.
            view.post(new Runnable() {
                @Override
                public void run() {
                    // The fragment may be detached before the posted Runnable runs; this check
                    // skips the highlight in that case.
                    if (isAdded()) {
                        ShowcaseUtil.show(getActivity(),
                                R.id.cram_button,
                                R.string.cram_launch_review,
                                R.string.cram_description,
                                R.style.ShowcaseThemeNext,
                                "showCramMenu", 0, 0, 32, 1.0f);
                    }
                }
            });
        }
    }

}
