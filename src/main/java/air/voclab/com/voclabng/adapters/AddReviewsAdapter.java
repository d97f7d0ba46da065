/*
 * Shows words offered for review as rows, each with a checkbox that puts the word into the review
 * stack or takes it out again. Binding reads each WordReview's stack to decide whether its box can
 * be used. Clicks go through setCheckItem, which styles the row and passes the new stack value to
 * writeToDB; writeToDB either writes it at once or queues it with SyncManager while a sync runs.
 * One allowance, words_left, is shared by all rows; every click updates it and posts it on the
 * EventBus as a "checked_added_word" event.
 */
package air.voclab.com.voclabng.adapters;

import air.voclab.com.voclabng.Application;
import air.voclab.com.voclabng.Constant;
import air.voclab.com.voclabng.R;
import air.voclab.com.voclabng.database.DatabaseAddWordsServices;
import air.voclab.com.voclabng.events.Event;
import air.voclab.com.voclabng.models.WordReview;
import air.voclab.com.voclabng.utilities.CommonUtil;
import air.voclab.com.voclabng.utilities.LanguageUtil;
import air.voclab.com.voclabng.utilities.SharedPrefUtil;
import air.voclab.com.voclabng.web.SyncManager;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class AddReviewsAdapter extends RecyclerView.Adapter<AddReviewsAdapter.RowHolder> {
    private static final String TAG = AddReviewsAdapter.class.getPackage() + "." + AddReviewsAdapter.class.getName();
    ArrayList<WordReview> mWordReviews;
    View v;
    /**
     * Number of words that may still be added, worked out once when the adapter is built as the
     * free limit minus the words already in review; a limit of 20 with 18 in review gives 2.
     */
    private int words_left = Application.max_free_words - CommonUtil.wordsInReview();

    public AddReviewsAdapter(ArrayList<WordReview> wordReviews) {
        mWordReviews = wordReviews;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Kept as the most recently inflated row; binding uses it only to reach a Context.
        v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_items_add_reviews, viewGroup, false);

        RowHolder rowHolder = new RowHolder(v);
        // Example lines start hidden when the examples setting is off; onBindViewHolder turns them
        // visible only while the setting is on.
        if (!SharedPrefUtil.getInstance().getExamples()) {
            rowHolder.textViewExampleNative.setVisibility(View.GONE);
            rowHolder.textViewExampleTarget.setVisibility(View.GONE);
        }
        // A full version sets the allowance to 100000 each time a row view is created, so the
        // refusal branch in the click handler needs more than 100000 checks before it is taken.
        if (SharedPrefUtil.getInstance().isFullVersion()) {
            words_left = 100000;
        }
        return rowHolder;
    }

    @Override
    public void onBindViewHolder(final RowHolder rowHolder, final int position) {
        final WordReview item = mWordReviews.get(position);

        // The headline is native - target, with the phonetic form added as a third part only when
        // the language has phonetics.
        if (Constant.hasPhonetics) {
            rowHolder.textViewTargetNative.setText(item.text_native
                    + "  -  " +
                    item.text_target_trimmed()
                    + "  -  " +
                    item.text_target_phonetic);
        } else {
            rowHolder.textViewTargetNative.setText(item.text_native
                    + "  -  " +
                    item.text_target_trimmed());
        }

        // Rows are recycled, so a row hidden for an empty example is shown again for an item that
        // has one, while the examples setting is on.
        boolean examples = SharedPrefUtil.getInstance().getExamples();
        if (item.text_native_example.isEmpty()) {
            rowHolder.textViewExampleNative.setVisibility(View.GONE);
        } else if (examples) {
            rowHolder.textViewExampleNative.setVisibility(View.VISIBLE);
        }
        if (item.text_target_example.isEmpty()) {
            rowHolder.textViewExampleTarget.setVisibility(View.GONE);
        } else if (examples) {
            rowHolder.textViewExampleTarget.setVisibility(View.VISIBLE);
        }
        rowHolder.textViewExampleNative.setText(item.text_native_example);
        rowHolder.textViewExampleTarget.setText(item.text_target_example);

        // The Context is cast to Activity, so the list must be hosted in an Activity or this
        // throws ClassCastException.
        String form = LanguageUtil.getWordFormString((Activity) v.getContext(), item.form);

        // from_target words get a kor>NATIVE_ISO label on a blue bar, the others NATIVE_ISO>kor on
        // orange; with NATIVE_ISO "de" and form "noun" the first reads "kor>de (noun)".
        if (item.from_target) {
            rowHolder.textViewDirForm.setText("kor>" + Application.NATIVE_ISO + " (" + form + ")");
            rowHolder.dirColorBar.setBackgroundColor(0xff086ca2);
        } else {
            rowHolder.textViewDirForm.setText(Application.NATIVE_ISO + ">kor (" + form + ")");
            rowHolder.dirColorBar.setBackgroundColor(0xffff8b00);
        }

        // A positive stack means the word is already in review, so its box is hidden and locked on
        // a grey card; the check for 50 below overrides this for words added from this list.
        if (item.stack > 0) {
            rowHolder.checkBox1.setChecked(true);
            rowHolder.checkBox1.setEnabled(false);
            rowHolder.checkBox1.setVisibility(View.GONE);
            rowHolder.card.setBackgroundColor(0xffd4d4d4);
        } else {
            rowHolder.checkBox1.setChecked(false);
            rowHolder.checkBox1.setEnabled(true);
            rowHolder.checkBox1.setVisibility(View.VISIBLE);
            rowHolder.card.setBackgroundColor(Color.WHITE);
        }

        // stack 50 marks a word freshly added here, so it can still be unchecked
        if (item.stack == 50) {
            rowHolder.checkBox1.setChecked(true);
            rowHolder.checkBox1.setEnabled(true);
            rowHolder.checkBox1.setVisibility(View.VISIBLE);
            rowHolder.card.setBackgroundColor(0xffd4d4d4);
        }


        rowHolder.checkBox1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Log.d(TAG, "checked.");
                // isChecked already holds the toggle the user just made, so true here means a new
                // check.
                if (((CheckBox) v).isChecked()) {
                    // A check is accepted while the allowance is 0 or more and lowers it by one;
                    // with 2 left, three checks pass (2, 1, 0 become 1, 0, -1) and a fourth is
                    // turned back.
                    if (words_left > -1) {
                        //reduce words_left
                        words_left--;
                        setCheckItem(true, true, rowHolder, v, item);
                        EventBus.getDefault().post(new Event("checked_added_word", "" + words_left));
                    } else {
                        // With the allowance below 0 the check is undone: the box is cleared,
                        // stack 0 is written, and the unchanged count is still posted.
                        setCheckItem(true, false, rowHolder, v, item);
                        EventBus.getDefault().post(new Event("checked_added_word", "" + words_left));
                    }
                }
                //User removed word from add words dialog
                else {
                    // Unchecking gives one word back to the allowance and writes stack 0 on both
                    // sides of this test.
                    if (words_left > -1) {
                        //increase words_left
                        words_left++;
                        setCheckItem(true, false, rowHolder, v, item);
                        EventBus.getDefault().post(new Event("checked_added_word", "" + words_left));
                    } else {
                        words_left++;
                        setCheckItem(true, false, rowHolder, v, item);
                        EventBus.getDefault().post(new Event("checked_added_word", "" + words_left));
                    }
                }

                // Read after setCheckItem, so a refused check is stored on the model as unchecked.
                item.setChecked(((CheckBox) v).isChecked());

            }
        });
    }

    /**
     * Every caller passes enabled as true, so the box stays usable; the checked flag then settles
     * the final grey or white card and whether stack 50 or 0 is saved.
     */
    private void setCheckItem(boolean enabled, boolean checked, RowHolder rowHolder, View v, WordReview item) {
        if (enabled) {
            rowHolder.checkBox1.setEnabled(true);
            rowHolder.card.setBackgroundColor(Color.WHITE);
        } else {
            rowHolder.checkBox1.setEnabled(false);
            rowHolder.card.setBackgroundColor(0xffd4d4d4);
        }
        if (checked) {
            ((CheckBox) v).setChecked(true);
            rowHolder.checkBox1.setChecked(true);
            rowHolder.card.setBackgroundColor(0xffd4d4d4);
            writeToDB(item.getId(), 50);
        } else {
            ((CheckBox) v).setChecked(false);
            rowHolder.checkBox1.setChecked(false);
            rowHolder.card.setBackgroundColor(Color.WHITE);
            writeToDB(item.getId(), 0);
        }

    }

    /**
     * sync_required is raised before either path is chosen; a queued change gets the current time
     * in seconds as its due time.
     */
    private void writeToDB(long id, int stack) {
        SyncManager.sync_required = true;
        // while a sync is running the change is queued instead of written directly
        if (SyncManager.sync_in_progress) {
            long due_at = CommonUtil.timeInSecFromEpoche();
            SyncManager.addToDelayedReviewObject(id, stack, due_at, false, "", 0, "");
        }
        else {
            DatabaseAddWordsServices.putReviewIntoStack(id, stack);
        }
    }


    @Override
    public int getItemCount() {
        return mWordReviews.size();
    }


    /**
     * Looks up the row's views once at inflation, so each bind only sets text, colours and
     * visibility.
     */
    public class RowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView textViewTargetNative;
        public TextView textViewDirForm;
        public RelativeLayout dirColorBar;
        public LinearLayout card;
        public CheckBox checkBox1;
        public TextView textViewExampleNative;
        public TextView textViewExampleTarget;


        public RowHolder(View v) {
            super(v);

            checkBox1 = (CheckBox) v.findViewById(R.id.checkBox1);
            textViewTargetNative = (TextView) v.findViewById(R.id.textView_target_native);
            textViewDirForm = (TextView) v.findViewById(R.id.textView_dir_form);
            dirColorBar = (RelativeLayout) v.findViewById(R.id.relative_layout_direction);
            card = (LinearLayout) v.findViewById(R.id.addWordsCard);
            textViewExampleNative = (TextView) v.findViewById(R.id.tv_example_native);
            textViewExampleTarget = (TextView) v.findViewById(R.id.tv_example_target);

        }

        @Override
        public void onClick(View v) {
            final int position = getPosition();

        }

    }


}
