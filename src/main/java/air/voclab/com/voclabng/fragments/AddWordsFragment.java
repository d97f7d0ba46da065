/*
 * Lets the user create their own categories and words and browse the words of one category. A
 * category spinner, filled from the local database, sets catID, and catID drives the RecyclerView
 * of words. A category form and a word form are shown or hidden by toggling visibility. Saves are
 * sent through WebManager with a progress dialog on screen. Results come back as EventBus Event
 * objects, and onEvent handles them by closing the dialog and reloading the category list or word
 * list. The fragment is registered only between onStart and onStop, so results posted while it is
 * stopped never reach onEvent.
 */
package air.voclab.com.voclabng.fragments;

import air.voclab.com.voclabng.Constant;
import air.voclab.com.voclabng.R;
import air.voclab.com.voclabng.adapters.AddWordsAdapter;
import air.voclab.com.voclabng.database.DatabaseAddWordsServices;
import air.voclab.com.voclabng.events.Event;
import air.voclab.com.voclabng.models.Category;
import air.voclab.com.voclabng.models.WordReview;
import air.voclab.com.voclabng.utilities.DialogsUtil;
import air.voclab.com.voclabng.web.WebManager;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class AddWordsFragment extends Fragment {
    private static final String TAG = AddWordsFragment.class.getPackage() + "." + AddWordsFragment.class.getName();


    private View rootView;
    @InjectView(R.id.add_word_layout)
    LinearLayout add_word_layout;
    @InjectView(R.id.ll_category_add)
    LinearLayout ll_category_add;
    @InjectView(R.id.ll_add_words_cats)
    LinearLayout ll_add_words_cats;
    @InjectView(R.id.native_word)
    EditText native_word;
    @InjectView(R.id.target_word)
    EditText target_word;
    @InjectView(R.id.phonetic_word)
    EditText phonetic_word;

    @InjectView(R.id.native_sentence)
    EditText native_sentence;
    @InjectView(R.id.target_sentence)
    EditText target_sentence;
    @InjectView(R.id.phonetic_sentence)
    EditText phonetic_sentence;
    @InjectView(R.id.te_category_name)
    EditText te_category_name;
    @InjectView(R.id.form_spinner)
    Spinner form_spinner;

    @InjectView(R.id.level_spinner)
    Spinner level_spinner;
    @InjectView(R.id.category_spinner)
    Spinner category_spinner;
    @InjectView(R.id.words_listView)
    RecyclerView wordList;


    private AddWordsAdapter addWordsAdapter;

    private ArrayList<Category> categories;

    private LinearLayoutManager mLayoutManager;
    /**
     * Set in updateCatList to the same view as category_spinner; the category selection listener
     * is attached to this reference.
     */
    private Spinner spinner_cat;
    private ArrayAdapter<Category> adapter;
    ProgressDialog progressDialog;
    /**
     * Static, so the last chosen category id is shared by all instances and outlives view
     * recreation. It starts at 1 and is used by showWordList and save_word until a spinner
     * selection replaces it.
     */
    public static int catID = 1;
    /**
     * When true, save_word sends an update instead of creating a word; resetWordfields sets it
     * back to false.
     */
    private boolean editMode = false;

    /**
     * Opens the category name form and then clears the word form, which also reloads the word list
     * for catID.
     */
    @OnClick(R.id.add_cat)
    void add_cat(){
        showCatField(true);
        resetWordfields();
    }

    @OnClick(R.id.cancel_word)
    void cancel_word(){
        resetWordfields();

    }

    /**
     * Connectivity is checked before the name, so offline users see the internet message even with
     * an empty name. On success the progress dialog stays up until a "category_created" event
     * arrives.
     */
    @OnClick(R.id.save_category)
   void save_category(){
        if (!WebManager.isInternetAvailable()) {
            Toast.makeText(getActivity(), R.string.no_internet_to_voclab, Toast.LENGTH_LONG).show();
        } else if (te_category_name.getText().toString().isEmpty()) {
            Toast.makeText(getActivity(), R.string.enter_category, Toast.LENGTH_SHORT).show();
        } else {
            WebManager.createCategory(te_category_name.getText().toString());
            showProgressDialog(true);
        }
    }

    @OnClick(R.id.cancel_category)
    void cancel_category(){
        showCatField(false);

    }

    @OnClick(R.id.add_word)
    void add_word(){
        add_word_layout.setVisibility(View.VISIBLE);
        wordList.setVisibility(View.GONE);

    }

    @OnClick(R.id.save_word)
    void save_word(){
        // The word is rejected only when both the target and native words are empty. For example,
        // native "house" with an empty target word passes.
        if (target_word.getText().toString().isEmpty() && native_word.getText().toString().isEmpty()) {
            Toast.makeText(getActivity(), R.string.word_data_missing, Toast.LENGTH_SHORT).show();
        } else if (!WebManager.isInternetAvailable()) {
            Toast.makeText(getActivity(), R.string.no_internet_to_voclab, Toast.LENGTH_LONG).show();
        } else {
            // Edit mode calls updateWord with no arguments; the form values are not passed from
            // here.
            if (editMode) {
                WebManager.updateWord();
            } else {
                // the selected form position indexes the matching value in forms_array_values
                String form = getResources().getStringArray(R.array.forms_array_values)[(int) form_spinner.getSelectedItemId()];
                // The level is sent as the displayed text of the selected level entry, while form
                // is taken from the parallel values array. catID is the static id of the last
                // selected category.
                WebManager.createWord(
                        catID,
                        form,
                        level_spinner.getSelectedItem().toString(),
                        native_word.getText().toString(),
                        target_word.getText().toString(),
                        phonetic_word.getText().toString(),
                        native_sentence.getText().toString(),
                        target_sentence.getText().toString(),
                        phonetic_sentence.getText().toString()
                );
            }
            // Shown on both paths. The "word_created", "word_updated" or "word_error" event closes
            // it.
            showProgressDialog(true);
        }
    }


    /**
     * Switches between the category name form and the category picker plus word list. The name
     * field is emptied in both directions, so a half-typed name is lost on cancel.
     */
    private void showCatField(boolean visible){
        if(visible){
            te_category_name.setText("");
            te_category_name.setVisibility(View.VISIBLE);
            ll_category_add.setVisibility(View.VISIBLE);
            ll_add_words_cats.setVisibility(View.GONE);
            category_spinner.setVisibility(View.GONE);
            wordList.setVisibility(View.GONE);

        }else{
            te_category_name.setText("");
            te_category_name.setVisibility(View.GONE);
            ll_category_add.setVisibility(View.GONE);
            ll_add_words_cats.setVisibility(View.VISIBLE);
            category_spinner.setVisibility(View.VISIBLE);
            wordList.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Each show builds a new cancelable spinner dialog and stores it in progressDialog. Hiding
     * dismisses only the stored dialog, and does nothing if none was ever shown.
     */
    private void showProgressDialog(boolean show){
        if(show){
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(true);
            progressDialog.setMessage("Saving ...");
            progressDialog.show();
        }else if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Reloads the category's words from the local database into a new adapter each call, so
     * deleted or added words appear. It also hides the word form.
     */
    public void showWordList(int catID){

        ArrayList<WordReview> wordReviews = (ArrayList<WordReview>) DatabaseAddWordsServices.getWords(catID);
        addWordsAdapter = new AddWordsAdapter(wordReviews);
        // Same view as the injected wordList field, looked up again from rootView.
        RecyclerView list = (RecyclerView) rootView.findViewById(R.id.words_listView);

        mLayoutManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(mLayoutManager);
        list.setAdapter(addWordsAdapter);
        add_word_layout.setVisibility(View.GONE);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.add_cat:
                // The "add_cat" tag matches the Event key that onEvent answers by creating a
                // category from the event's value.
                DialogsUtil.editTextDialog(getActivity(), "add_cat",
                        getResources().getString(R.string.add_cat),
                        getResources().getString(R.string.add_cat_desc),
                        getResources().getString(R.string.add_cat_hint)).show();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_add_words, container, false);
        ButterKnife.inject(this, rootView);
        setHasOptionsMenu(true);
        // updateCatList reads rootView and fills categories and spinner_cat. It must therefore run
        // after inflation and before the listener is attached and before categories.size() is read
        // below.
        updateCatList();

        if(Constant.hasPhonetics) {
            phonetic_sentence.setVisibility(View.VISIBLE);

            phonetic_word.setVisibility(View.VISIBLE);
        }
        // A Spinner reports its initial selection through onItemSelected once it is laid out. With
        // categories present, catID therefore becomes the first category's id, even though
        // showWordList has already run with the previous catID.
        AdapterView.OnItemSelectedListener catSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> spinner, View container, int position, long id) {
                rootView.findViewById(R.id.words_listView).setVisibility(View.VISIBLE);
                // The spinner adapter wraps this same categories list, so position indexes it
                // directly.
                catID = categories.get(position).id;
                showWordList(catID);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };
        spinner_cat.setOnItemSelectedListener(catSelectedListener);
        // With no own categories yet, the user is sent straight to the category form instead of an
        // empty list.
        if(categories.size() == 0)
            showCatField(true);
        else
            showWordList(catID);
        // This local shadows the injected level_spinner field but refers to the same view.
        Spinner level_spinner = (Spinner) rootView.findViewById(R.id.level_spinner);
        ArrayAdapter<CharSequence> level_adapter = ArrayAdapter.createFromResource(getActivity(), R.array.levels_array, R.layout.spinner_item);
        level_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        level_spinner.setAdapter(level_adapter);

        Spinner form_spinner = (Spinner) rootView.findViewById(R.id.form_spinner);
        // forms_array holds the labels shown to the user. save_word reads the value at the same
        // index from forms_array_values, so the two arrays must stay the same length and order.
        ArrayAdapter<CharSequence> form_adapter = ArrayAdapter.createFromResource(getActivity(), R.array.forms_array, R.layout.spinner_item);
        form_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        form_spinner.setAdapter(form_adapter);

        return rootView;
    }

    /**
     * Builds a fresh adapter over a newly loaded list. The selection listener set on spinner_cat
     * in onCreateView stays attached across calls.
     */
    private void updateCatList(){
        categories = (ArrayList<Category>) DatabaseAddWordsServices.getOwnCategories();
        adapter = new ArrayAdapter<>(getActivity(),
                R.layout.spinner_item, categories);
        spinner_cat = (Spinner) rootView.findViewById(R.id.category_spinner);
        adapter.setDropDownViewResource(R.layout.spinner_custom_item);

        spinner_cat.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        ButterKnife.inject(getActivity());
        // greenrobot EventBus delivers posted objects to this fragment's onEvent methods only
        // while registered. onStop pairs this with unregister, so onStart can register again
        // later.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Each key is tested on its own, and at most one branch matches a given event. "add_cat"
     * creates a category from the dialog text, while the other keys report results of earlier
     * WebManager calls.
     */
    public void onEvent(Event event) {
        if (event.key.equals("add_cat")) {
            WebManager.createCategory(event.value);
        }
        if (event.key.equals("category_created")) {
            showProgressDialog(false);
            updateCatList();
            showCatField(false);
            te_category_name.setText("");
        }
        if (event.key.equals("word_error")) {
            showProgressDialog(false);
        }
        if (event.key.equals("word_deleted")) {
            showWordList(catID);
            showProgressDialog(false);
        }
        if (event.key.equals("word_created")) {
            resetWordfields();
            showProgressDialog(false);

        }
        if (event.key.equals("word_updated")) {
            showProgressDialog(false);
            resetWordfields();

        }
    }

    /**
     * Clears every word input, leaves edit mode, puts both spinners back on their first entry and
     * reloads catID's words. It finishes with the word form hidden and the list visible.
     */
    private void resetWordfields(){
        editMode = false;
        native_word.setText("");
        target_word.setText("");
        phonetic_word.setText("");
        native_sentence.setText("");
        target_sentence.setText("");
        phonetic_sentence.setText("");
        form_spinner.setSelection(0);
        level_spinner.setSelection(0);

        showWordList(catID);
        add_word_layout.setVisibility(View.GONE);
        wordList.setVisibility(View.VISIBLE);
    }
}
