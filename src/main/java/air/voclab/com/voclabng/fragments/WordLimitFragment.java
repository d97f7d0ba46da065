/*
 * Lets the user pick how a review session is capped before ReviewActivity opens. The cap is either
 * a word count (20, 50, 100 or all) or a time limit (5, 10 or 20 minutes). Every choice sends type
 * "review" and number_words. The time choices also send time_limit in seconds, with number_words
 * fixed at 10000. onCreateView hides the 50 and 100 buttons when too few words are under review.
 */
package air.voclab.com.voclabng.fragments;

import air.voclab.com.voclabng.R;
import air.voclab.com.voclabng.activities.ReviewActivity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.activeandroid.util.SQLiteUtils;

public class WordLimitFragment extends Fragment {

    private static final String TAG = WordLimitFragment.class.getPackage() + "." + WordLimitFragment.class.getName();

    private View rootView;

    @InjectView(R.id.button_review_twenty_words)
   Button button_review_twenty_words;

    @InjectView(R.id.button_review_fifty_words)
    Button button_review_fifty_words;

    @InjectView(R.id.button_review_hundred_words)
    Button button_review_hundred_words;

    public WordLimitFragment() {
        // Required empty public constructor
    }

    @OnClick(R.id.button_review_all_words)
    void button_review_all_words() {
        // "All" passes a word cap of 10000, the same number_words value that the time-limited
        // sessions send.
        launchReviewWordCap(10000);
    }

    @OnClick(R.id.button_review_twenty_words)
    void button_review_twenty_words() {
        launchReviewWordCap(20);
    }

    @OnClick(R.id.button_review_fifty_words)
    void button_review_fifty_words() {
        launchReviewWordCap(50);
    }

    @OnClick(R.id.button_review_hundred_words)
    void button_review_hundred_words() {
        launchReviewWordCap(100);
    }

    @OnClick(R.id.button_review_limit_5_minutes)
    void button_review_limit_5_minutes() { launchReviewTimeCap(300); }

    @OnClick(R.id.button_review_limit_10_minutes)
    void button_review_limit_10_minutes() { launchReviewTimeCap(600); }

    @OnClick(R.id.button_review_limit_20_minutes)
    void button_review_limit_20_minutes() { launchReviewTimeCap(1200); }

    private void launchReviewWordCap(int numberWords){
        Intent intent = new Intent(getActivity(), ReviewActivity.class);
        intent.putExtra("type","review");
        intent.putExtra("number_words",numberWords);
        startActivity(intent);
    }

    private void launchReviewTimeCap(int time) {
        Intent intent = new Intent(getActivity(), ReviewActivity.class);
        intent.putExtra("type","review");
        // number_words is still sent here, set to the same 10000 as the all-words button.
        intent.putExtra("number_words",10000);
        intent.putExtra("time_limit",time);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        boolean retVal;

        switch (item.getItemId()) {
            // Returning true consumes the sticky item without any action, so the default handling
            // never sees it.
            case R.id.action_sticky:
                retVal = true;
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_word_limit, container, false);
        // Binding must happen before the visibility checks below, because they use the injected
        // button fields.
        ButterKnife.inject(this, rootView);
        setHasOptionsMenu(true);

        // Counts words in stacks 1 to 5, the same range the statistics screen treats as under
        // review. The query takes no arguments.
        int wordsInReview = SQLiteUtils.intQuery("SELECT count(*) FROM WordReviews WHERE stack > 0 and stack < 6", new String[]{});

        // For example, with 60 words under review the 100 button is hidden, while 50 and 20 stay.
        // With 30 words only the 20 and all buttons remain. The 20 button is never hidden, even
        // with fewer than 20 words.
        if (wordsInReview < 100) {
            button_review_hundred_words.setVisibility(View.GONE);
        }

        if (wordsInReview < 50) {
            button_review_fifty_words.setVisibility(View.GONE);
        }

        return rootView;
    }

}
