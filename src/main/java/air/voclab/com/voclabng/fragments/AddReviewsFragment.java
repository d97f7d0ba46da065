/*
 * Lets the user browse words to add for review, filtered by category, level and direction
 * spinners, or searched by text in the native or target language. Each spinner listener updates
 * one of the shared fields `catID`, `level` or `direction` and reloads the list through
 * `showWordList`, which queries `DatabaseAddWordsServices` and installs a fresh adapter on the
 * RecyclerView. Between `onStart` and `onStop` the fragment listens on EventBus for free-word
 * count updates and for showcase tour steps; `onActivityCreated` shows the first step. The search
 * menu action swaps the spinners for the search block, and cancel swaps them back and reloads the
 * filtered list.
 */
package air.voclab.com.voclabng.fragments;

import air.voclab.com.voclabng.Application;
import air.voclab.com.voclabng.R;
import air.voclab.com.voclabng.activities.AddReviewsActivity;
import air.voclab.com.voclabng.adapters.AddReviewsAdapter;
import air.voclab.com.voclabng.database.DatabaseAddWordsServices;
import air.voclab.com.voclabng.events.Event;
import air.voclab.com.voclabng.models.Category;
import air.voclab.com.voclabng.models.WordReview;
import air.voclab.com.voclabng.utilities.CommonUtil;
import air.voclab.com.voclabng.utilities.SharedPrefUtil;
import air.voclab.com.voclabng.utilities.ShowcaseUtil;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.Target;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"UnnecessaryLocalVariable", "AccessStaticViaInstance"})
public class AddReviewsFragment extends Fragment {

    private static final String TAG = AddReviewsFragment.class.getPackage() + "." + AddReviewsFragment.class.getName();

    @InjectView(R.id.search_block)
    LinearLayout search_block;
    @InjectView(R.id.spinner_block)
    LinearLayout spinner_block;
    @InjectView(R.id.category_spinner)
    Spinner category_block;
    @InjectView(R.id.edit_text_search)
    EditText search_text;
    @InjectView(R.id.button_search_native)
    Button button_native;
    @InjectView(R.id.button_search_target)
    Button button_target;
    @InjectView(R.id.textview_words_in_review)
    TextView words_in_review;
    private AddReviewsAdapter addReviewsAdapter;
    private LinearLayoutManager mLayoutManager;
    private View rootView;
    // These defaults drive the first list load: level "A1", category ID 1, and a null direction,
    // which `showWordList` treats as both directions.
    private String level = "A1";
    private int catID = 1;
    private Boolean direction = null;
    // Computed once when the fragment is constructed; a negative result makes
    // `recalculateFreeWords` show the all-in-review text. For example, a limit of 20 with 20 words
    // in review gives 0, while 21 words gives -1.
    private int words_left = Application.max_free_words - CommonUtil.wordsInReview();

    @SuppressWarnings("StatementWithEmptyBody")
    public void onEvent(Event event) {
        // The event value must be a decimal integer or `parseInt` throws. This key then falls
        // through the switch below to its default branch.
        if (event.key.equals("checked_added_word")) {
            words_left = Integer.parseInt(event.value);
            recalculateFreeWords();
        }
        switch (event.key) {
            case "ShowCase":
                // Showcase tour: each step names the next one to show
                switch (event.value) {
                    case "showCaseLevel":
                        // The seventh argument is the event value for the following tour step, so
                        // each step chains level, then direction, then search.
                        ShowcaseUtil.show(getActivity(), R.id.level_spinner, R.string.showcase_addmanual_level_title, R.string.showcase_addmanual_level_descr, R.style.ShowcaseThemeNext, "showCaseDirection", 0, 0, 1, 1.2f);
                        break;
                    case "showCaseDirection":
                        ShowcaseUtil.show(getActivity(), R.id.direction_spinner, R.string.showcase_addmanual_direction_title, R.string.showcase_addmanual_direction_descr, R.style.ShowcaseThemeNext, "showCaseSearch", 0, 0, 2, 1.2f);
                        break;
                    case "showCaseSearch":
                        // Points at a fixed screen spot rather than a view: 85% of the display
                        // width and 50 pixels from the top. On a 1080-pixel-wide display that
                        // gives x = 918.
                        Target searchTarget = new Target() {
                            @Override
                            public Point getPoint() {
                                WindowManager wm = (WindowManager) getActivity().getSystemService(getActivity().WINDOW_SERVICE);
                                Display display = wm.getDefaultDisplay();
                                Point size = new Point();
                                display.getSize(size);
                                int width = size.x;
                                int y = 50;
                                int x = (int)(width*0.85);
                                return new Point(x, y);
                            }
                        };

                        new ShowcaseView.Builder(getActivity())
                                .setContentTitle(R.string.showcase_addmanual_search_title)
                                .setContentText(R.string.showcase_addmanual_search_descr)
                                .setTarget(searchTarget)
                                .singleShot(4)
                                .hideOnTouchOutside()
                                .scaleCircle(1.2f)
                                .setStyle(R.style.ShowcaseThemeNext)
                                .build();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events reach `onEvent` only while the fragment is started; registering again without
        // unregistering would be rejected by EventBus.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @OnClick(R.id.button_search_native)
    void search_native() {
        // The native button searches the native-language side with the current text.
        searchWordList(search_text.getText().toString(), false);
    }

    @OnClick(R.id.button_search_target)
    void search_target() {
        searchWordList(search_text.getText().toString(), true);
    }



    public AddReviewsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_add_reviews, container,
                false);

        // The injected fields stay null until this call, so every use of them below must come
        // after it.
        ButterKnife.inject(this, rootView);
        setHasOptionsMenu(true);

        // Full-version users have no free-word limit, so the counter is hidden for them.
        if (SharedPrefUtil.getInstance().isFullVersion() == true) {
            words_in_review.setVisibility(View.GONE);
        }
        search_block.setVisibility(View.GONE);
        button_native.setText(Application.NATIVE_ISO);
        // The target-language label is fixed to "kor" here and in the direction entries below.
        button_target.setText("kor");

        spinner_block.setVisibility(View.VISIBLE);
        category_block.setVisibility(View.VISIBLE);


        // The cast requires `getAllCategories` to return an `ArrayList`. The list is captured by
        // the category listener to map a spinner position to a category ID.
        final ArrayList<Category> categories = (ArrayList<Category>) DatabaseAddWordsServices.getAllCategories();

        ArrayAdapter<Category> adapter =
                new ArrayAdapter<Category>(getActivity(), R.layout.spinner_item,
                        categories);
        // This is the same view held in `category_block`, looked up a second time.
        Spinner spinner = (Spinner) rootView.findViewById(R.id.category_spinner);
        adapter.setDropDownViewResource(R.layout.spinner_custom_item);
        spinner.setAdapter(adapter);

        Spinner level_spinner = (Spinner) rootView.findViewById(R.id.level_spinner);
        ArrayAdapter<CharSequence> level_adapter = ArrayAdapter.createFromResource(
                getActivity(), R.array.levels_array,
                R.layout.spinner_item);
        level_adapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        level_spinner.setAdapter(level_adapter);

//Direction spinner
        List<String> dir_array = new ArrayList<>();
        // The entry order must match the position checks in `dirSelectedListener`: 0 gives true, 1
        // gives false and 2 gives null.
        dir_array.add("kor" + ">" + Application.NATIVE_ISO);
        dir_array.add(Application.NATIVE_ISO + ">" + "kor");
        dir_array.add("kor" + "<" + ">" + Application.NATIVE_ISO);
        ArrayAdapter<String> dir_adapter = new ArrayAdapter<String>(
                getActivity(), R.layout.spinner_item, dir_array);
        dir_adapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        Spinner dir_spinner = (Spinner) rootView.findViewById(R.id.direction_spinner);
        dir_spinner.setAdapter(dir_adapter);
        AdapterView.OnItemSelectedListener dirSelectedListener = new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> dir_spinner, View container,
                                       int position, long id) {
                // Position 2 (both directions) sets `direction` to null, which selects the
                // unfiltered query in `showWordList`.
                if (position == 0)
                    direction = true;
                else if (position == 1)
                    direction = false;
                else
                    direction = null;
                showWordList(catID, level, direction);

            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        };

        AdapterView.OnItemSelectedListener catSelectedListener = new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> spinner, View container,
                                       int position, long id) {
                // Makes the list visible again whenever a category is chosen.
                rootView.findViewById(R.id.words_listView).setVisibility(View.VISIBLE);
                catID = categories.get(position).id;
                showWordList(catID, level, direction);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        //Level spinner
        AdapterView.OnItemSelectedListener levelSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> level_spinner, View container,
                                       int position, long id) {
                // The displayed text of the chosen `levels_array` entry becomes the level passed
                // to the database query.
                level = String.valueOf(level_spinner.getItemAtPosition(position));
                showWordList(catID, level, direction);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        // Android spinners usually report their initial selection once laid out, so these
        // listeners may reload the list again after the direct call below.
        spinner.setOnItemSelectedListener(catSelectedListener);
        level_spinner.setOnItemSelectedListener(levelSelectedListener);
        dir_spinner.setOnItemSelectedListener(dirSelectedListener);




        // Loads the list once with the default filters so it is filled before any spinner reports
        // a selection.
        showWordList(catID, level, direction);
        // This runs after injection because it writes to `words_in_review`.
        recalculateFreeWords();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first tour step is shown only on a fresh creation, not after a state restore.
        // Posting defers it until the spinner has been laid out, and `isAdded` skips it if the
        // fragment was detached in the meantime.
        if (savedInstanceState == null) {
            final View v = getActivity().findViewById(R.id.category_spinner);
            v.post(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        ShowcaseUtil.show(getActivity(), R.id.category_spinner, R.string.showcase_addmanual_cat_title, R.string.showcase_addmanual_cat_descr, R.style.ShowcaseThemeNext, "showCaseLevel", 0, 0, 3, 1.2f);
                    }
                }
            });
        }
    }

    private void recalculateFreeWords() {
        // Zero still shows a count, for example "0" followed by the trial text; only -1 or less
        // shows the all-in-review text.
        if (words_left > -1)
            words_in_review.setText(words_left + " " + getResources().getString(R.string.add_for_review_words_left_trial));
        else
            words_in_review.setText(getResources().getString(R.string.all_words_in_review));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The activity title is set to the tapped item's title for every item, including search
        // and examples.
        getActivity().setTitle(item.getTitle());
        // Toggling examples saves the preference and replaces this AddReviewsActivity with a new
        // one so the list reloads with the new setting. The switch below still runs for this item.
        if (item.getItemId() == R.id.action_examples) {
            if (item.isChecked()) {
                item.setChecked(false);
                SharedPrefUtil.getInstance().saveExamples(false);
            } else {
                item.setChecked(true);
                SharedPrefUtil.getInstance().saveExamples(true);
            }
            Intent wordList = new Intent(getActivity(), AddReviewsActivity.class);
            getActivity().startActivity(wordList);
            getActivity().finish();
        }
        // Because `action_examples` has no case here, it also reaches the default branch and is
        // passed to the superclass after the activity is finished.
        switch (item.getItemId()) {
            case R.id.action_search:
                // Search mode hides both spinner containers; `search_cancel` restores them.
                search_block.setVisibility(View.VISIBLE);
                spinner_block.setVisibility(View.GONE);
                category_block.setVisibility(View.GONE);
                result = true;
                break;
            default:
                // For items this fragment does not handle, the base Fragment implementation
                // decides the result.
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;

    }

    @OnClick(R.id.button_cancel_search)
    void search_cancel() {
        // Leaving search mode reloads the list from the current spinner filters, because a search
        // replaced the adapter.
        search_block.setVisibility(View.GONE);
        spinner_block.setVisibility(View.VISIBLE);
        category_block.setVisibility(View.VISIBLE);
        showWordList(catID, level, direction);
    }

    // `from_target` is unboxed, so a null value would throw; both callers pass a literal.
    public void searchWordList(String search_term, Boolean from_target) {
        ArrayList<WordReview> wordReviews;
        if (from_target) {
            wordReviews = (ArrayList<WordReview>) DatabaseAddWordsServices.searchWordsByTarget(search_term);

        } else {
            wordReviews = (ArrayList<WordReview>) DatabaseAddWordsServices.searchWordsByNative(search_term);
        }

        // This local adapter shadows the field, so the field keeps the last browse adapter rather
        // than the search one.
        AddReviewsAdapter addReviewsAdapter = new AddReviewsAdapter(wordReviews);
        RecyclerView list = (RecyclerView) rootView.findViewById(R.id.words_listView);
        // Each call installs a new layout manager along with the new adapter, so the list starts
        // from the top.
        mLayoutManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(mLayoutManager);
        list.setAdapter(addReviewsAdapter);
    }

    public void showWordList(int category, String level, Boolean from_target) {
        ArrayList<WordReview> wordReviews;
        // Null means no direction filter, so all words for the category and level are loaded; true
        // or false uses the direction query.
        if (from_target == null) {
            wordReviews = (ArrayList<WordReview>) DatabaseAddWordsServices.getWordsByCat(category, level);
        } else {

            wordReviews = (ArrayList<WordReview>) DatabaseAddWordsServices.getWordsByCatByDirection(category, level, from_target);
        }

        // The adapter field is replaced on every reload, whether from a spinner change, cancel or
        // the initial load.
        addReviewsAdapter = new AddReviewsAdapter(wordReviews);
        RecyclerView list = (RecyclerView) rootView.findViewById(R.id.words_listView);
        mLayoutManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(mLayoutManager);
        list.setAdapter(addReviewsAdapter);
    }

}
