/*
 * Fragment for a menu that offers several ways to put words into the review queue: automatic
 * filling from graded word lists, a manual picker, and an add-words screen that needs a device key
 * and the full version. The auto path writes words either straight to the database or into the
 * sync manager's delayed queue, depending on whether a sync is running. It then flags a sync and
 * jumps to MainActivity. Showcase hints and an account-login dialog report back through EventBus
 * events, which onEvent handles while the fragment is between onStart and onStop.
 */
package air.voclab.com.voclabng.fragments;

import air.voclab.com.voclabng.R;
import air.voclab.com.voclabng.activities.AccountMenuActivity;
import air.voclab.com.voclabng.activities.AddReviewsActivity;
import air.voclab.com.voclabng.activities.AddWordsActivity;
import air.voclab.com.voclabng.activities.MainActivity;
import air.voclab.com.voclabng.activities.ProPurchaseActivity;
import air.voclab.com.voclabng.database.DatabaseAddWordsServices;
import air.voclab.com.voclabng.events.Event;
import air.voclab.com.voclabng.models.WordReview;
import air.voclab.com.voclabng.utilities.CommonUtil;
import air.voclab.com.voclabng.utilities.DialogsUtil;
import air.voclab.com.voclabng.utilities.SharedPrefUtil;
import air.voclab.com.voclabng.utilities.ShowcaseUtil;
import air.voclab.com.voclabng.web.SyncManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

public class AddReviewsMenuFragment extends Fragment {
    private static final String TAG = AddReviewsMenuFragment.class.getPackage() + "." + AddReviewsMenuFragment.class.getName();
    private View rootView;

    /**
     * These views are bound by ButterKnife.inject in onCreateView and stay null until it has run.
     */
    @InjectView(R.id.auto_add_button) Button auto_add;
    @InjectView(R.id.manual_add_button) Button manual_add;
    @InjectView(R.id.add_words) Button add_words;
    @InjectView(R.id.pb_sync) LinearLayout pb_sync;
    @InjectView(R.id.add_words_pro) Button add_words_pro;

    @OnClick(R.id.auto_add_button) void auto_add_button() {
        // The button is disabled at once so a second tap cannot start another batch while the
        // delayed switch to MainActivity is pending.
        auto_add.setText(getResources().getString(R.string.adding_words));
        auto_add.setEnabled(false);
        auto_add.setBackgroundColor(getResources().getColor(R.color.blue_pressed));
        addRandomTwenty();

        // Flags that a sync is needed, then opens MainActivity after 1500 ms, unless the user has
        // left the screen by then. The task runs on the Timer's own thread, not the UI thread.
        SyncManager.sync_required = true;
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {@Override public void run() {
            // Cancelling inside the task ends the Timer's background thread after its single run.
            timer.cancel();
            Activity activity = getActivity();
            if (activity != null) {
                Intent intent = new Intent(activity,MainActivity.class);
                activity.startActivity(intent);
            }
        }};
        timer.schedule(task,1500);
    }
    @OnClick(R.id.manual_add_button) void manual_add_button() {
        Intent intent = new Intent(getActivity(),AddReviewsActivity.class);
        startActivity(intent);
    }
    /**
     * The "acc_login" tag given to the dialog matches the event key onEvent handles, where an "OK"
     * answer opens AccountMenuActivity.
     */
    @OnClick(R.id.add_words) void add_words() {
        String deviceId = SharedPrefUtil.getInstance().getDeviceKey();
        if (TextUtils.isEmpty(deviceId)) {
            DialogsUtil.okCancelDialog(getActivity(),"acc_login","Account", getResources().getString(R.string.need_login), getResources().getString(R.string.go_login),getResources().getString(R.string.cancel)).show();
        } else {
            Intent intent = new Intent(getActivity(), AddWordsActivity.class);
            startActivity(intent);
        }
    }
    @OnClick(R.id.add_words_pro) void add_words_pro() {
        // In the full version the tap does nothing, although onCreateView already hides this
        // button in that case.
        if (!SharedPrefUtil.getInstance().isFullVersion()) showAddWordProPopup();
    }
    private void showAddWordProPopup() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View dialogView = inflater.inflate(R.layout.dialog_pro_user, null);
        builder.setView(dialogView);
        String text = getResources().getString(R.string.pro_button_descr);
        // The price fills the format slot in the description, and every round bracket is then
        // removed from the whole resulting text.
        text = String.format(text,SharedPrefUtil.getInstance().getPrice()).replace("(","").replace(")","");
        TextView tv_text = dialogView.findViewById(R.id.tv_proupgrade);
        tv_text.setText(text);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // The view with id another_quiz serves as the purchase button here; its "launchpayment"
        // extra set to "yes" is passed to ProPurchaseActivity.
        Button startQuiz = dialogView.findViewById(R.id.another_quiz);
        startQuiz.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dialog.dismiss();
                Intent intentPur = new Intent(getActivity(), ProPurchaseActivity.class);
                intentPur.putExtra("launchpayment","yes");
                startActivity(intentPur);
            }
        });
        Button back = dialogView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * While a sync runs, the word is queued on SyncManager with a due time of now, in epoch
     * seconds, instead of going to the database directly.
     */
    private void writeToDB(long wordID) {
        if (SyncManager.sync_in_progress) {
            long due_at = CommonUtil.timeInSecFromEpoche();
            SyncManager.addToDelayedReviewObject(wordID,1,due_at, false,"",0, "");
        } else {
            DatabaseAddWordsServices.putWordIntoReview(wordID);
        }
    }
    /**
     * Levels are tried in the order A1, A2, B1, B2, and each chosen level's whole list is written.
     * The counter is checked only between levels, so the total can pass twenty. For example, A1
     * giving 12 words leaves counter at 13, which is at most 19, so A2 runs; if A2 gives 10,
     * counter reaches 23 and B1 and B2 are skipped.
     */
    private void addRandomTwenty() {
        int counter = 1;
        int maxAdd = 19;
        for (WordReview word : DatabaseAddWordsServices.getWordsForAutoAdd("A1")) { counter++; writeToDB(word.getId()); }
        if (counter <= maxAdd) {
            for (WordReview word : DatabaseAddWordsServices.getWordsForAutoAdd("A2")) { counter++; writeToDB(word.getId()); }
            if (counter <= maxAdd) {
                for (WordReview word : DatabaseAddWordsServices.getWordsForAutoAdd("B1")) { counter++; writeToDB(word.getId()); }
                if (counter <= maxAdd) {
                    for (WordReview word : DatabaseAddWordsServices.getWordsForAutoAdd("B2")) { counter++; writeToDB(word.getId()); }
                }
            }
        }
    }
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The sticky action is consumed with no effect; any other item goes to the superclass.
            case R.id.action_sticky:
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_reviews_menu, container, false);
        ButterKnife.inject(this, rootView);
        setHasOptionsMenu(true);
        String deviceId = SharedPrefUtil.getInstance().getDeviceKey();
        if ((SharedPrefUtil.getInstance().isFullVersion()) && (!TextUtils.isEmpty(deviceId))) add_words.setVisibility(View.VISIBLE);
        // The full version alone shows add_words, whether or not a device key is set, and hides
        // the upgrade button.
        if (SharedPrefUtil.getInstance().isFullVersion()) { add_words_pro.setVisibility(View.GONE); add_words.setVisibility(View.VISIBLE); }
        return rootView;
    }
    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The showcase runs only on a fresh creation, not after a state restore. It is posted to
        // the view so that it runs after layout, and isAdded guards against the fragment having
        // been detached by then.
        if (savedInstanceState == null) {
            View view = getActivity().findViewById(R.id.auto_add_button);
            view.post(new Runnable() { @Override public void run() {
            if (isAdded()) {
                 // The tag "showCaseAutoAdd" is the same value onEvent matches to show the
                 // auto-add showcase.
                 ShowcaseUtil.show(getActivity(),R.id.manual_add_button ,R.string.add_for_review_manually,R.string.showcase_addwordsmenu_addwords_manual_descr,R.style.ShowcaseThemeNext,"showCaseAutoAdd",0,0,10,1.0f);
             }
            } });
        }
    }
    @Override public void onStart() {
        super.onStart();
        ButterKnife.inject(getActivity());
        // Registration is paired with the unregister in onStop, so events are delivered only while
        // the fragment is started.
        EventBus.getDefault().register(this);
    }
    @Override public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
    public void onEvent(Event event) {
        switch (event.key) {
            case "ShowCase":
                // Only the value "showCaseAutoAdd" produces an action here; the same value is then
                // also checked against "OK" and "CANCEL" below.
                switch (event.value) {
                    case "showCaseAutoAdd": ShowcaseUtil.show(getActivity(), R.id.auto_add_button, R.string.add_for_review_auto, R.string.showcase_addwordsmenu_addwords_auto_descr, R.style.ShowcaseThemeClose, null, 0, 0, 11, 1.0f);
                        break;
                    default:
                }
                // falls through to the login answer check
            case "acc_login":
                switch (event.value) {
                    case "OK":
                        Intent acc = new Intent(getActivity(), AccountMenuActivity.class);
                        startActivity(acc);
                        break;
                    case "CANCEL":
                        break;
                    default:
                }
                break;
            // Sync events are received but cause no action in this fragment.
            case "sync":
                break;
            default:
        }
    }
}
