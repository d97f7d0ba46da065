/*
 * Lists cram categories and lets one be chosen at a time. The chosen row is tinted, and each tap
 * posts a CramMenuEvent telling listeners whether a sticky list, a stack or a plain category was
 * picked. The selected flag lives in the Category objects; the adapter keeps only the last chosen
 * position so it can clear that flag later.
 */
package air.voclab.com.voclabng.adapters;

import air.voclab.com.voclabng.R;
import air.voclab.com.voclabng.events.CramMenuEvent;
import air.voclab.com.voclabng.models.Category;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class CramMenuListAdapter extends RecyclerView.Adapter<CramMenuListAdapter.RowHolder> {
    private static final String TAG = CramMenuListAdapter.class.getPackage() + "." + CramMenuListAdapter.class.getName();
    ArrayList<Category> mCategories;
    View v;
    /**
     * -1 means nothing has been chosen yet, so there is no earlier row to clear.
     */
    private int mPreviousSelectionPosition = -1;

    public CramMenuListAdapter(ArrayList<Category> categories) {
        mCategories = categories;

    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_items_cram_menu, viewGroup, false);

        return new RowHolder(v);
    }

    @Override
    public void onBindViewHolder(final RowHolder rowHolder, final int position) {
        final Category item = mCategories.get(position);
        rowHolder.category.setText(item.name);
        // Shows the count in review followed by the localized "words available" text.
        rowHolder.wordsAvailable.setText(item.numberInReview+" "+v.getResources().getString(R.string.cram_words_available));
        if (item.isSelected()) {
            rowHolder.rowItem.setBackgroundColor(0xffffb966);

        } else {
            // Alpha 0 leaves unselected rows fully transparent.
            rowHolder.rowItem.setBackgroundColor(0x00FFFFFF);
        }
        rowHolder.rowItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                manageSelection(position);
                // Tested in this order, so a code containing both "sticky" and "stack" is sent as
                // sticky; stacks carry stackForCramMenu, other categories their id, and sticky 0.
                if (mCategories.get(position).code.contains("sticky")){
                    EventBus.getDefault().post(new CramMenuEvent("cramCatPos", "sticky", 0L));
                }
                else if (mCategories.get(position).code.contains("stack")){
                    EventBus.getDefault().post(new CramMenuEvent("cramCatPos", "stack", mCategories.get(position).stackForCramMenu));
                }
                else {
                    EventBus.getDefault().post(new CramMenuEvent("cramCatPos", "cat", mCategories.get(position).id));
                }
            }
        });

    }

    private void manageSelection(int position) {
        if (mPreviousSelectionPosition != -1) {
            mCategories.get(mPreviousSelectionPosition).setSelected(false);
        }
        mPreviousSelectionPosition = position;
        mCategories.get(position).setSelected(true);

        // Redraws every row, since both the old and the new selection change colour.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mCategories.size();
    }

    /**
     * Clears the flag of the last chosen category without redrawing and keeps the stored position,
     * so rows change colour only on their next bind.
     */
    public void resetSelection() {
        if (mPreviousSelectionPosition != -1) {
            mCategories.get(mPreviousSelectionPosition).setSelected(false);
        }
    }


    public class RowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView category;
        public TextView wordsAvailable;
        public LinearLayout rowItem;

        public RowHolder(View v) {
            super(v);

            category = (TextView) v.findViewById(R.id.textView_category);
            wordsAvailable = (TextView) v.findViewById(R.id.textView_words_available);
            rowItem = (LinearLayout) v.findViewById(R.id.row_item);

        }

        @Override
        public void onClick(View v) {
        }
    }
}
