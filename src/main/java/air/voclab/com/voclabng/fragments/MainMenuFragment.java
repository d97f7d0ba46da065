/*
 * Drives the main menu: it shows how many words are due for review, opens the review, cram,
 * add-words, statistics, list, settings, about and purchase screens, and starts a manual sync.
 * Counts come from SQL on WordReviews rows whose stack is 1 to 5. Labels are refreshed in onStart,
 * again about one second later through a Timer and myHandler, and by onEvent when EventBus reports
 * a finished sync or added words. onActivityCreated starts a chain of showcase hints, and onEvent
 * continues it one step per ShowCase event.
 */
package air.voclab.com.voclabng.fragments;

import air.voclab.com.voclabng.Application;
import air.voclab.com.voclabng.R;
import air.voclab.com.voclabng.activities.AboutUsActivity;
import air.voclab.com.voclabng.activities.AddReviewsMenuActivity;
import air.voclab.com.voclabng.activities.CramMenuActivity;
import air.voclab.com.voclabng.activities.OurMethodActivity;
import air.voclab.com.voclabng.activities.ProPurchaseActivity;
import air.voclab.com.voclabng.activities.ReviewActivity;
import air.voclab.com.voclabng.activities.SettingsActivity;
import air.voclab.com.voclabng.activities.StatisticsActivity;
import air.voclab.com.voclabng.activities.WordLimitActivity;
import air.voclab.com.voclabng.activities.WordListActivity;
import air.voclab.com.voclabng.database.DatabaseAddWordsServices;
import air.voclab.com.voclabng.events.Event;
import air.voclab.com.voclabng.utilities.CommonUtil;
import air.voclab.com.voclabng.utilities.SharedPrefUtil;
import air.voclab.com.voclabng.utilities.ShowcaseUtil;
import air.voclab.com.voclabng.web.SyncManager;
import air.voclab.com.voclabng.web.WebManager;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.activeandroid.util.SQLiteUtils;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

public class MainMenuFragment extends Fragment {

	private View rootView;
	@SuppressWarnings("unused")
	private static final String TAG = MainMenuFragment.class.getPackage() + "." + MainMenuFragment.class.getName();
	@InjectView(R.id.review_button) Button reviewLabel;
	@InjectView(R.id.sync_button) Button syncButton;
	@InjectView(R.id.add_words_button) Button addWordsButton;
	@InjectView(R.id.cram_button) Button cramButton;
	@InjectView(R.id.textview_trial_label) TextView trialLabel;
	@InjectView(R.id.tv_method) TextView tv_method;
	@InjectView(R.id.tv_debug) TextView tvDebug;
	Button labelButton;
	
	/**
	 * Created with the fragment, so it posts to the thread that constructed it. UpdateGUI uses it
	 * to move the Timer's callback back to that thread before any view is touched.
	 */
	final Handler myHandler = new Handler();
	
	final Runnable myRunnable = new Runnable() {

	    public void run() {

	        // it is safe to do stuff with UI, this method
	        // is executed by main thread
			if (getActivity() != null){
			setLabels();
			}
	    }

	};
	
	@OnClick(R.id.textview_trial_label) void goPurchasecActivity(View v){
		
		if (!SharedPrefUtil.getInstance().isFullVersion()){
			startActivity(new Intent(getActivity(), ProPurchaseActivity.class));
		}
	}
	@OnClick(R.id.imageView_logo) void imageView_logo(View v){
		startActivity(new Intent(getActivity(), OurMethodActivity.class));
	}
	
	@OnClick(R.id.sync_button) void startSync(View v){
		// Alpha 128 of 255 shows the button at half opacity. onEvent undoes all four steps when a
		// "sync" event arrives: it restores alpha 255, enables the button, clears keep-screen-on
		// and resets the text. These steps and that branch must stay paired.
		syncButton.setEnabled(false);
		syncButton.getBackground().setAlpha(128);
		syncButton.setText(getResources().getString(R.string.please_wait));
		getView().setKeepScreenOn(true);
		SyncManager.initSync(getActivity());
	}
	
	@OnClick(R.id.statistics_button) void goStatActivity(View v){
		Intent intent = new Intent(getActivity(), StatisticsActivity.class);
		startActivity(intent);
	}
	
	@OnClick(R.id.bt_list) void bt_list(){
		Intent intent = new Intent(getActivity(), WordListActivity.class);
		startActivity(intent);
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
	        super.onActivityCreated(savedInstanceState);
	        Application.max_free_words = SharedPrefUtil.getInstance().getNumberFreeWords();
	        // A null bundle means a fresh creation rather than a restore, so the welcome hint is
	        // not repeated after a rotation.
	        if (savedInstanceState == null) {
	            final View target = getActivity().findViewById(R.id.add_words_button);
	            // Posting to the view delays the hint until the view has been laid out, and
	            // isAdded guards against the fragment being removed before then. The key
	            // showCaseAddWords starts the chain that onEvent continues.
	            target.post(new Runnable() {
	                @Override
	                public void run() {
	                	if (MainMenuFragment.this.isAdded()) {
	                		ShowcaseUtil.show(MainMenuFragment.this.getActivity(), R.id.imageView_logo, 
	                				R.string.showcase_welcome, R.string.showcase_welcome_descr, 
	                				R.style.ShowcaseThemeStart, "showCaseAddWords",0,0,44, 1.2f);
	                	}
	                }
	            });
	        }
	}
	
	@OnClick(R.id.cram_button) void goCramActivity(View v){
		// Counts every word in stacks 1 to 5, due or not, so one such word is enough to allow
		// cramming. With zero, a toast asks the user to add words instead.
		int words_in_review = SQLiteUtils.intQuery("SELECT count(*) FROM WordReviews WHERE stack > 0 and stack < 6",
				new String[] {});
		
		if (words_in_review<1){
			Toast.makeText(getActivity(), getResources().getString(R.string.add_words_to_review), Toast.LENGTH_SHORT).show();
		}else{
			// cram_mode is a static flag on Application, and goReviewActivity sets it back to
			// false, so it always reflects whichever of the two buttons was pressed last.
			Application.cram_mode = true;
			Intent intent = new Intent(getActivity(), CramMenuActivity.class);
			startActivity(intent);
		}
	}
	
	@OnClick(R.id.imageView_info) void goAboutUsActivity(View v){
		Intent intent = new Intent(getActivity(), AboutUsActivity.class);
		startActivity(intent);
	}
	
	@OnClick(R.id.imageView_setting) void goSettingsActivity(View v){
		Intent intent = new Intent(getActivity(), SettingsActivity.class);
		startActivity(intent);
	}
	
	@OnClick(R.id.add_words_button) void goAddWordsActivity(View v){
		
		if (SharedPrefUtil.getInstance().isFullVersion()){
			Intent intent = new Intent(getActivity(), AddReviewsMenuActivity.class);
			startActivity(intent);
		}else{
			// Free users may add words only while fewer are in review than the limit. With a limit
			// of 50, 49 words opens the add screen and 50 shows the upgrade dialog.
			if (CommonUtil.wordsInReview() >= Application.max_free_words){
				
				final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				
				LayoutInflater inflater = getActivity().getLayoutInflater();
		        View view = inflater.inflate(R.layout.dialog_pro_user, null);
		        builder.setView(view);
				String text = getResources().getString(R.string.pro_button_nomore_words);
				// The price is inserted into the message, and every parenthesis is then removed
				// from the resulting text.
				text = String.format(text, SharedPrefUtil.getInstance().getPrice()).replace("(", "").replace(")", "");
				TextView tv_text2 = (TextView) view.findViewById(R.id.tv_proupgrade);
				tv_text2.setText(text);
				final AlertDialog dialog = builder.create();
				dialog.setCanceledOnTouchOutside(false);
		        
				Button startQuiz = (Button)view.findViewById(R.id.another_quiz);
				startQuiz.setOnClickListener(new View.OnClickListener() {

		            @Override
		            public void onClick(View view) {
		            	dialog.dismiss();
		    			Intent intentPur = new Intent(getActivity(), ProPurchaseActivity.class);
		    			intentPur.putExtra("launchpayment", "yes");
		    			startActivity(intentPur);
		            }
		        });
		        Button back = (Button)view.findViewById(R.id.back);
		        back.setOnClickListener(new View.OnClickListener() {

		            @Override
		            public void onClick(View view) {
		            	dialog.dismiss();
		            }
		        });
				dialog.show();
				
			}else{
				Intent intent = new Intent(getActivity(), AddReviewsMenuActivity.class);
				startActivity(intent);
			}
		}
	}
	
	@OnClick(R.id.review_button) void goReviewActivity(View v){
		Application.cram_mode = false;
		// Counts words in stacks 1 to 5 whose due_at falls before the cutoff from
		// timeInSecFromEpocheString(0), the same count that setLabels shows. With more than 20,
		// for example 21, WordLimitActivity opens; with 20 or fewer the review starts directly,
		// asking for 10000 words.
		int words_in_review = SQLiteUtils.intQuery("SELECT count(*) FROM WordReviews WHERE stack > 0 and stack < 6 and due_at < ?",
				new String[] {CommonUtil.timeInSecFromEpocheString(0)});
		if (words_in_review > 20){
			Intent intent = new Intent(getActivity(), WordLimitActivity.class);
			startActivity(intent);
		}else{		
			launchReview(10000);
		}
	}
	
	@Override
	public void onStart() {
		Log.v(TAG, "lifecycle onStart");
		super.onStart();
		DatabaseAddWordsServices.putBulkInReviewSetDue();
		setLabels();
		fillTrialLabel();
		ButterKnife.inject(getActivity());
		// Paired with the unregister in onStop, so sync and showcase events reach onEvent only
		// while the fragment is started.
		EventBus.getDefault().register(this);
		// A manual sync that ended while the screen was stopped re-enables its button here.
		if (!syncButton.isEnabled() && !SyncManager.sync_in_progress) {
			onEvent(new Event("sync", ""));
		}
		SyncManager.initAutoSync(getActivity());
		labelButton = (Button) getActivity().findViewById(R.id.review_button);
		
		final Timer myTimer = new Timer(); 
		// The one-shot task runs on the Timer's own thread after 1000 ms. It cancels the Timer so
		// that thread ends, and it posts myRunnable to the Handler instead of touching views
		// directly.
		myTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				myTimer.cancel();
				UpdateGUI(); 
			}
		}, 1000);
	}
	
	private void UpdateGUI() {  
		myHandler.post(myRunnable);  
	}    

	@Override
	public void onStop() {
		Log.v(TAG, "lifecycle onStop");
		EventBus.getDefault().unregister(this);
		super.onStop();
	}
	
	/**
	 * Called by EventBus for posted Event objects; sync completion re-enables the button that
	 * startSync disabled.
	 */
	public void onEvent(Event event) {
		// Stays -1 for any key other than ShowCase and for any unknown value, and -1 matches no
		// case below, so no hint is shown.
		int showcase_step = -1;
		
		if ("sync".equals(event.key)) {
			syncButton.setEnabled(true);
			syncButton.getBackground().setAlpha(255);
			getView().setKeepScreenOn(false);
			CommonUtil.cancelSyncNotification(getActivity());
			syncButton.setText(getResources().getString(R.string.main_menu_sync_device));
			setLabels();
		}
		if ("words_added".equals(event.key)) {
			setLabels();
		}
		// Each hint passes ShowcaseUtil the value that selects the next one. showCaseAddWords
		// gives step 0, whose hint names showCaseReview; that gives step 1, which names
		// showCaseIQR; that gives step 2, which names showCaseCram. Step 3 passes null, which ends
		// the chain.
		switch (event.key) {
		case "ShowCase":
			switch (event.value) {
			case "showCaseCram":
				showcase_step = 3;
				break;
			case "showCaseAddWords":
				showcase_step = 0;
				break;
			case "showCaseReview":
				showcase_step = 1;
				break;
			case "showCaseIQR":
				showcase_step = 2;
				break;
			}
			switch (showcase_step) {
			case 0:
				ShowcaseUtil.show(getActivity(), R.id.add_words_button, R.string.showcase_mm_addwords_title, 
						R.string.showcase_mm_addwords_descr, R.style.ShowcaseThemeNext, "showCaseReview",0,0,40, 1.2f);
				break;
			case 1:
				ShowcaseUtil.show(getActivity(), R.id.review_button, R.string.title_activity_review, 
						R.string.showcase_mm_review_descr, R.style.ShowcaseThemeNext, "showCaseIQR",0,0,41, 1.2f);
				break;
			case 2:
				ShowcaseUtil.show(getActivity(), R.id.cram_button, R.string.showcase_mm_iqr_header, 
						R.string.showcase_mm_iqr_descr, R.style.ShowcaseThemeNext, "showCaseCram", 0,0,42, 1.2f);
				break;
			case 3:
				ShowcaseUtil.show(getActivity(), R.id.cram_button, R.string.showcase_mm_cram_title, 
						R.string.showcase_mm_cram_descr, R.style.ShowcaseThemeClose, null,0,0,43, 1.2f);
				break;
			}
			break;
		}
	}
	
	private void launchReview(int NumberWords) {
		
		Intent intent = new Intent(getActivity(), ReviewActivity.class);
		intent.putExtra("type", "review");
		intent.putExtra("number_words", NumberWords);
		startActivity(intent);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		Log.v(TAG, "lifecycle onCreateView");
		this.rootView = inflater.inflate(R.layout.fragment_main, container, false);
		ButterKnife.inject(this, rootView);
		setNotifications();
		
		// The debug text view is made visible only when the host string contains "power";
		// otherwise it keeps its layout visibility.
		if (WebManager.HOST.contains("power")){
			tvDebug.setVisibility(View.VISIBLE);
		}
		
		DatabaseAddWordsServices.putBulkInReviewSetDue();
		
		String device_token = SharedPrefUtil.getInstance().getDeviceKey();
		// The manual sync button appears only when a device key is stored and auto sync is off.
		if (!TextUtils.isEmpty(device_token)&&!SharedPrefUtil.getInstance().getAutoSync()) {
			syncButton.setVisibility(View.VISIBLE);
		}else{
			syncButton.setVisibility(View.GONE);
		}
		return rootView;
	} 

	private void setNotifications(){
		// Takes three counts of words due before the cutoffs that timeInSecFromEpocheString gives
		// for 1, 3 and 5. Each count goes to makeNotification with its own pair of numbers.
		int words_in_review = SQLiteUtils.intQuery(
				"SELECT count(*) FROM WordReviews WHERE stack > 0 and stack < 6 and due_at < ?",
				new String[] {CommonUtil.timeInSecFromEpocheString(1)});
		int words_in_review3 = SQLiteUtils.intQuery(
				"SELECT count(*) FROM WordReviews WHERE stack > 0 and stack < 6 and due_at < ?",
				new String[] {CommonUtil.timeInSecFromEpocheString(3)});
		int words_in_review5 = SQLiteUtils.intQuery(
				"SELECT count(*) FROM WordReviews WHERE stack > 0 and stack < 6 and due_at < ?",
				new String[] {CommonUtil.timeInSecFromEpocheString(5)});
		
		CommonUtil.makeNotification(getActivity(), words_in_review,1,0);
		CommonUtil.makeNotification(getActivity(), words_in_review3,10,3);
		CommonUtil.makeNotification(getActivity(), words_in_review5,20,5);
	}
	
	public void setLabels(){
		int words_in_review = SQLiteUtils.intQuery("SELECT count(*) FROM WordReviews WHERE stack > 0 and stack < 6 and due_at < ?",
				new String[] {CommonUtil.timeInSecFromEpocheString(0)});
		
		// With zero due words the review button is disabled and the add-words button turns yellow;
		// otherwise the review button turns yellow and add-words turns blue. For example, 7 due
		// words gives the text you_have + " 7 " + for_review.
		if (words_in_review<1){
			reviewLabel.setText(getResources().getString(R.string.review_no_words));
			reviewLabel.setEnabled(false);
			reviewLabel.setBackgroundColor(getActivity().getResources().getColor(R.color.light_blue));
			addWordsButton.setBackgroundColor(getActivity().getResources().getColor(R.color.yellow));
		}else{
			reviewLabel.setText( getActivity().getResources().getString(R.string.you_have) + " " + words_in_review + 
					" " + getActivity().getResources().getString(R.string.for_review));
			reviewLabel.setEnabled(true);
			reviewLabel.setBackgroundColor(getActivity().getResources().getColor(R.color.yellow));
			addWordsButton.setBackgroundColor(getActivity().getResources().getColor(R.color.blue));
		}
		
		int words_in_last = SQLiteUtils.intQuery("SELECT count(*) FROM WordReviews WHERE stack > 0 and stack < ?",
				new String[] {"6"});
		// Under 80 words in stacks 1 to 5 the method text is made visible. Nothing here hides it
		// again, so once shown it stays visible for this view.
		if (words_in_last < 80){
			tv_method.setVisibility(View.VISIBLE);
		}
	}
	
	
	public void fillTrialLabel(){
		if (SharedPrefUtil.getInstance().isFullVersion() ){
			trialLabel.setVisibility(View.GONE);
		}else{
			trialLabel.setVisibility(View.VISIBLE);
		}
		
		if (SharedPrefUtil.getInstance().isFullVersion() ){
			trialLabel.setVisibility(View.GONE);
		}else if (CommonUtil.wordsInReview() > Application.max_free_words){
			trialLabel.setText(getResources().getString(R.string.continue_studying));
			addWordsButton.setEnabled(false);
			trialLabel.setBackgroundResource(R.color.red);
		}else{
			trialLabel.setText(getResources().getString(R.string.full_version_banner_text));
			trialLabel.setBackgroundResource(R.color.blue_pressed);
		}
	}
}
