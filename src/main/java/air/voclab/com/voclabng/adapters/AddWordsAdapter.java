/*
 * Shows words as read-only rows: a headline with native and target text, optional example lines,
 * and a direction label with a coloured bar showing which way the word is asked. The examples
 * setting is read when a row is created and again on every bind, and binding sets no click
 * listeners.
 */
package air.voclab.com.voclabng.adapters;

import air.voclab.com.voclabng.Application;
import air.voclab.com.voclabng.Constant;
import air.voclab.com.voclabng.R;
import air.voclab.com.voclabng.database.DatabaseAddWordsServices;
import air.voclab.com.voclabng.models.WordReview;
import air.voclab.com.voclabng.utilities.CommonUtil;
import air.voclab.com.voclabng.utilities.LanguageUtil;
import air.voclab.com.voclabng.utilities.SharedPrefUtil;
import air.voclab.com.voclabng.web.SyncManager;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class AddWordsAdapter extends RecyclerView.Adapter<AddWordsAdapter.RowHolder> {
    private static final String TAG = AddWordsAdapter.class.getPackage() + "." + AddWordsAdapter.class.getName();
    ArrayList<WordReview> mWordReviews;
    View v;

    /**
     * Keeps the caller's list itself rather than a copy, so counts and binds follow the caller's
     * later changes once the adapter is notified.
     */
    public AddWordsAdapter(ArrayList<WordReview> wordReviews) {
        mWordReviews = wordReviews;

    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The last inflated row is kept only so binding can reach its Context.
        v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_items_add_words, viewGroup, false);

        RowHolder rowHolder = new RowHolder(v);
        // With the setting off, examples start hidden; binding shows them again only when the
        // setting is on and the text is not empty.
        if (!SharedPrefUtil.getInstance().getExamples()) {
            rowHolder.textViewExampleNative.setVisibility(View.GONE);
            rowHolder.textViewExampleTarget.setVisibility(View.GONE);
        }
        return rowHolder;
    }

    @Override
    public void onBindViewHolder(final RowHolder rowHolder, int position) {
        final WordReview item = mWordReviews.get(position);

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
        // Rows are recycled, so a row hidden for an empty example is shown again for a word that
        // has one, while the examples setting is on.
        boolean examples = SharedPrefUtil.getInstance().getExamples();
        // An empty example is hidden even with the setting on; a non-empty one with the setting
        // off keeps whatever visibility the recycled row already had.
        if (item.text_native_example.isEmpty()) {
            rowHolder.textViewExampleNative.setVisibility(View.GONE);
        } else if (examples) {
            rowHolder.textViewExampleNative.setVisibility(View.VISIBLE);
        }
        if (item.text_target_example.isEmpty()){
            rowHolder.textViewExampleTarget.setVisibility(View.GONE);
        } else if (examples) {
            rowHolder.textViewExampleTarget.setVisibility(View.VISIBLE);
        }
        rowHolder.textViewExampleNative.setText(item.text_native_example);
        rowHolder.textViewExampleTarget.setText(item.text_target_example);

        // The Context is cast to Activity for the form name, so the list has to live in an
        // Activity.
        String form = LanguageUtil.getWordFormString((Activity) v.getContext(), item.form);

        // from_target words get the kor>NATIVE_ISO label on a blue bar, the others NATIVE_ISO>kor
        // on orange; with NATIVE_ISO "fr" and form "verb" the second reads "fr>kor (verb)".
        if (item.from_target) {
            rowHolder.textViewDirForm.setText("kor>" + Application.NATIVE_ISO + " (" + form + ")");
            rowHolder.dirColorBar.setBackgroundColor(0xff086ca2);
        } else {
            rowHolder.textViewDirForm.setText(Application.NATIVE_ISO + ">kor (" + form + ")");
            rowHolder.dirColorBar.setBackgroundColor(0xffff8b00);
        }
    }

    private void writeToDB(long id, int stack) {
        SyncManager.sync_required = true;
        // while a sync is running the change is queued instead of written directly
        if (SyncManager.sync_in_progress) {
            long due_at = CommonUtil.timeInSecFromEpoche();
            SyncManager.addToDelayedReviewObject(id, stack, due_at, false, "", 0, "");
        } else {
            DatabaseAddWordsServices.putReviewIntoStack(id, stack);
        }
    }


    @Override
    public int getItemCount() {
        return mWordReviews.size();
    }

    /**
     * Finds the row's views once at inflation so later binds only update them.
     */
    public class RowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView textViewTargetNative;
        public TextView textViewDirForm;
        public RelativeLayout dirColorBar;
        public LinearLayout card;
        public TextView textViewExampleNative;
        public TextView textViewExampleTarget;


        public RowHolder(View v) {
            super(v);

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
