/*
 * Presents a button that resets the learning data. resetDB zeroes the review progress of words,
 * deletes words and categories whose origin is own or edited, and removes every review log. It
 * then resets the stored sync date and confirms with a toast. The options handler consumes the
 * sticky action and passes everything else to the superclass.
 */
package air.voclab.com.voclabng.fragments;

import air.voclab.com.voclabng.R;
import air.voclab.com.voclabng.models.Category;
import air.voclab.com.voclabng.models.ReviewLogs;
import air.voclab.com.voclabng.models.WordReview;
import air.voclab.com.voclabng.utilities.SharedPrefUtil;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Update;

public class ResetDatabaseFragment extends Fragment {

    private static final String TAG = ResetDatabaseFragment.class.getPackage() + "." + ResetDatabaseFragment.class.getName();

    private View rootView;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int id = item.getItemId();

        switch (id){
            case R.id.action_sticky:
                result = true;
        }

        if (!result) {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @OnClick(R.id.reset_db_button)
    void resetDB()
    {
        // reset all words, categories and reviewlogs

        new Update(WordReview.class).set("stack = 0, due_at = 0, sticky = 0, last_time_correct='',stack1_number_repeated=0,review_updated_at=0").where("stack > ?", 0).execute();
        // Progress is reset before the own and edited words are deleted, so the update also
        // touches rows this delete then removes. Words of other origins stay, with their progress
        // zeroed if their stack was above zero.
        new Delete().from(WordReview.class).where("origin = 'own' or origin = 'edited'").execute();
        new Delete().from(Category.class).where("origin = 'own' or origin = 'edited'").execute();
        // A delete without a where clause removes every review log row.
        new Delete().from(ReviewLogs.class).execute();

        // reset last sync date
        SharedPrefUtil.getInstance().resetSyncDateNow();

        // Toast - (Database reset)
        Toast.makeText(getActivity(),"Database reset",Toast.LENGTH_SHORT).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_reset_database, container, false);
        // Injection attaches the reset button's listener; without it resetDB is never reached.
        ButterKnife.inject(this,rootView);
        setHasOptionsMenu(true);

        return rootView;
    }
}
