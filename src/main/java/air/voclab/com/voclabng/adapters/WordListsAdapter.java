/*
 * Shows the words in review as cards with their text, optional examples, form, time until due, and
 * sticky, accelerated and direction badges; the card colour depends on whether the last answer was
 * correct. Tapping the edit group posts the row position on the EventBus and opens the edit dialog
 * for the word. Tapping the headline plays the word's audio. The examples setting is read when
 * rows are created and again on every bind.
 */
package air.voclab.com.voclabng.adapters;

import air.voclab.com.voclabng.Constant;
import air.voclab.com.voclabng.R;
import air.voclab.com.voclabng.events.Event;
import air.voclab.com.voclabng.models.WordReview;
import air.voclab.com.voclabng.utilities.AutoResizeTextView;
import air.voclab.com.voclabng.utilities.CommonUtil;
import air.voclab.com.voclabng.utilities.DialogsUtil;
import air.voclab.com.voclabng.utilities.LanguageUtil;
import air.voclab.com.voclabng.utilities.SharedPrefUtil;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class WordListsAdapter extends RecyclerView.Adapter<WordListsAdapter.RowHolder> {
    private static final String TAG = WordListsAdapter.class.getPackage() + "." + WordListsAdapter.class.getName();
    /**
     * Holds the most recently created holder; onBindViewHolder works on its own parameter of the
     * same name instead.
     */
    RowHolder rowHolder;
    ArrayList<WordReview> mWordReviews;
    /**
     * Last inflated row, used in binding only to reach a Context, which is cast to Activity for
     * the form name.
     */
    private View v;

    public WordListsAdapter(ArrayList<WordReview> wordReviews) {
        mWordReviews = wordReviews;

    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Log.v(TAG, "created now ");
        v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_items_list_items, viewGroup, false);

        rowHolder = new RowHolder(v);
        // With examples off, all three example lines start hidden, the phonetic one included.
        if (!SharedPrefUtil.getInstance().getExamples()) {
            rowHolder.textViewExampleNative.setVisibility(View.GONE);
            rowHolder.textViewExampleTarget.setVisibility(View.GONE);
            rowHolder.textViewExampleTargetPhonetic.setVisibility(View.GONE);
        }
        return rowHolder;
    }

    @Override
    public void onBindViewHolder(final RowHolder rowHolder, final int position) {
        final WordReview item = mWordReviews.get(position);

        if (Constant.hasPhonetics) {
            rowHolder.textViewNativeTarget.setText(item.text_native
                    + "  -  " +
                    item.text_target_trimmed()
                    + "  -  " +
                    item.text_target_phonetic);
        } else {
            rowHolder.textViewNativeTarget.setText(item.text_native
                    + "  -  " +
                    item.text_target_trimmed());
        }

        // Rows are recycled, so a row hidden for an empty example is shown again for a word that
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
        // A null phonetic example does not count as empty: it falls to the second branch and is
        // shown with no text while examples are on.
        if (item.text_target_phonetic_example != null && item.text_target_phonetic_example.isEmpty()){
            rowHolder.textViewExampleTargetPhonetic.setVisibility(View.GONE);
        } else if (examples) {
            rowHolder.textViewExampleTargetPhonetic.setVisibility(View.VISIBLE);
        }
        rowHolder.textViewExampleNative.setText(item.text_native_example);
        rowHolder.textViewExampleTarget.setText(item.text_target_example);
        rowHolder.textViewExampleTargetPhonetic.setText(item.text_target_phonetic_example);

        rowHolder.textViewForm.setText(LanguageUtil.getWordFormString((Activity) v.getContext(), item.form));
        // Turns due_at into a days string, using the row's Context for the wording.
        rowHolder.textViewDue.setText(CommonUtil.getDueInDaysString(item.due_at, v.getContext()));
        // Badges are orange 0xffe46725 when active and grey 0xff666666 otherwise; accel counts as
        // active only for the exact string "X".
        if (item.sticky) {
            rowHolder.textViewSticky.setBackgroundColor(0xffe46725);
        } else {
            rowHolder.textViewSticky.setBackgroundColor(0xff666666);
        }
        if (item.word_accel.equals("X")) {
            rowHolder.textViewAccel.setBackgroundColor(0xffe46725);
        } else {
            rowHolder.textViewAccel.setBackgroundColor(0xff666666);
        }
        // Blue marks words asked from the target side, orange the other direction, matching the
        // add-word lists.
        if (item.from_target) {
            rowHolder.textViewDir.setBackgroundColor(0xff086ca2);
        } else {
            rowHolder.textViewDir.setBackgroundColor(0xffff8b00);
        }
        // CommonUtil picks the card colour from last_time_correct.
        rowHolder.card.setBackgroundColor(CommonUtil.bgCardColorList(item.last_time_correct));

        rowHolder.textViewSticky.setText(CommonUtil.getStickyString(item.sticky, v.getContext()));
        rowHolder.textViewAccel.setText(CommonUtil.getAccelString(item.word_accel, v.getContext()));
        rowHolder.textViewDir.setText(CommonUtil.getDirectionString(item.from_target));

        rowHolder.editGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Posted first, as text, so listeners have the row position before the dialog is
                // shown.
                EventBus.getDefault().post(new Event("setScrollPosition", ""+position));
                DialogsUtil.editWords(v.getContext(), item).show();
            }
        });

        rowHolder.textViewNativeTarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Looks the word up again by the bound position at tap time and passes its key and
                // origin to the player, with null as the last argument.
                CommonUtil.playAudio(v.getContext(), mWordReviews.get(position).key, mWordReviews.get(position).origin, null);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mWordReviews.size();
    }

    /**
     * Finds each card's views once at inflation; the example views are AutoResizeTextView, so the
     * casts require that type in the layout.
     */
    public class RowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public LinearLayout editGroup;
        public TextView textViewNativeTarget;
        public TextView textViewSticky;
        public TextView textViewDue;
        public TextView textViewAccel;
        public TextView textViewDir;
        public TextView textViewForm;
        public LinearLayout card;
        public AutoResizeTextView textViewExampleNative;
        public AutoResizeTextView textViewExampleTarget;
        public AutoResizeTextView textViewExampleTargetPhonetic;

        public RowHolder(View v) {
            super(v);

            editGroup = (LinearLayout) v.findViewById(R.id.edit_group);
            textViewNativeTarget = (TextView) v.findViewById(R.id.textView_target_native);
            textViewSticky = (TextView) v.findViewById(R.id.text_sticky);
            textViewDue = (TextView) v.findViewById(R.id.text_due);
            textViewAccel = (TextView) v.findViewById(R.id.text_accel);
            textViewDir = (TextView) v.findViewById(R.id.text_direction);
            textViewForm = (TextView) v.findViewById(R.id.text_form);
            card = (LinearLayout) v.findViewById(R.id.ll_card);
            textViewExampleNative = (AutoResizeTextView) v.findViewById(R.id.tv_example_native);
            textViewExampleTarget = (AutoResizeTextView) v.findViewById(R.id.tv_example_target);
            textViewExampleTargetPhonetic = (AutoResizeTextView) v.findViewById(R.id.tv_example_target_phonetic);

        }

        @Override
        public void onClick(View v) {
        }

    }


}
