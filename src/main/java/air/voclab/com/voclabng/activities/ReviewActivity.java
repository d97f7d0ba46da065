/*
 * Hosts a ReviewFragment, passing it the intent extras, and a menu of review options. Option
 * changes go out as Event objects on the default EventBus, and an accFromDB event coming back
 * updates acc_flag and its menu check; the activity is registered only between onStart and onStop.
 * The menu reference is stored in onCreateOptionsMenu, where updateMenuTitles sets the checks from
 * preferences and acc_flag and hides the acc item in cram mode.
 */
package air.voclab.com.voclabng.activities;

import air.voclab.com.voclabng.Application;
import air.voclab.com.voclabng.R;
import air.voclab.com.voclabng.events.Event;
import air.voclab.com.voclabng.fragments.ReviewFragment;
import air.voclab.com.voclabng.utilities.DialogsUtil;
import air.voclab.com.voclabng.utilities.SharedPrefUtil;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import de.greenrobot.event.EventBus;

public class ReviewActivity extends BaseActivity {

	private Toolbar toolbar;

	/**
	 * Holds the check state of action_acc_review so it survives menu creation; set by accFromDB
	 * events and by selecting the item.
	 */
	boolean acc_flag = false;

	private Menu menu;

	@Override
	public void onStart() {
		super.onStart();
		// Register and unregister pair with onStart and onStop, so events posted while the
		// activity is stopped are not delivered here.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_review);
		
		//set up toolbar
		toolbar = (Toolbar) findViewById(R.id.app_bar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// On recreation the fragment manager restores the existing fragment, so one is added only
		// on first creation to avoid a duplicate in the container.
		if (savedInstanceState == null) {
			ReviewFragment fragment = new ReviewFragment();
			fragment.setArguments(getIntent().getExtras());
			getFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
		}
	}

	public void onEvent(Event event) {
		// menu is null until onCreateOptionsMenu runs; an event arriving earlier throws and is
		// dropped by the catch, leaving acc_flag unchanged.
		try {
			final MenuItem item_accel = menu.findItem(R.id.action_acc_review);
			if (event.key == "accFromDB" ) {

				if (event.value == "ON" ){
					item_accel.setChecked(true);
					acc_flag = true;
				}
				else{
					item_accel.setChecked(false);
					acc_flag = false;
				}

			}
		} catch (Exception e) {

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		getMenuInflater().inflate(R.menu.menu_review, menu);
		// Kept so onEvent and updateMenuTitles can reach the items later.
		this.menu = menu;
		updateMenuTitles();
		
		return true;
	}
	
	private void updateMenuTitles() {
		final MenuItem item_audio = menu.findItem(R.id.action_audio);
		final  MenuItem item_accel = menu.findItem(R.id.action_acc_review);
		final  MenuItem item_examples = menu.findItem(R.id.action_examples);


		if (SharedPrefUtil.getInstance().getExamples()){
			item_examples.setChecked(true);
		}else {
			item_examples.setChecked(false);
		}

		if (SharedPrefUtil.getInstance().getAutoAudio() ){
			item_audio.setChecked(true);
		}else{
			item_audio.setChecked(false);
		}

		// Taken from acc_flag rather than preferences, so a menu rebuilt after an accFromDB event
		// still matches it.
		if (acc_flag) {
			item_accel.setChecked(true);
		}
		else{
			item_accel.setChecked(false);
		}

		if (Application.cram_mode) {
			item_accel.setVisible(false);
		}


	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
		int id = item.getItemId();
		if (id == R.id.action_audio) {
			// Audio only flips the check and posts the event; unlike examples it saves no
			// preference here.
			if (item.isChecked())
			{
				item.setChecked(false);
				EventBus.getDefault().post(new Event("action_audio", "ON"));
			}else {
				item.setChecked(true);
				EventBus.getDefault().post(new Event("action_audio", "OFF"));
			}
		} else if (id == R.id.action_report_error) {
			DialogsUtil.editTextDialog(this, "report_error", getResources().getString(R.string.report_error), 
					getResources().getString(R.string.report_wrong_word_description),
					getResources().getString(R.string.report_error_hint)).show();

		} else if (id == R.id.action_examples) {
			if (item.isChecked()){
				item.setChecked(false);

				// The preference is saved before the event is posted, so listeners that read it
				// see the new value.
				SharedPrefUtil.getInstance().saveExamples(false);
				EventBus.getDefault().post(new Event("action_examples", "FALSE"));

			} else {
				item.setChecked(true);
				SharedPrefUtil.getInstance().saveExamples(true);
				EventBus.getDefault().post(new Event("action_examples", "TRUE"));

			}

		} else if (id == R.id.action_acc_review) {
			// Toggles from acc_flag, not item.isChecked(), keeping the field and the check in
			// step.
			if (acc_flag){
				acc_flag = false;
				item.setChecked(false);
				EventBus.getDefault().post(new Event("action_acc_review", "OFF"));
			}
			else {
				acc_flag = true;
				item.setChecked(true);
				EventBus.getDefault().post(new Event("action_acc_review", "ON"));
			}
		}
				
		else if (id == R.id.action_help) {
			showHelpDialog();
		}  
		else 
		{
			// Items not matched here, including home, go to the superclass and its return value is
			// used.
			result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}


	private void showHelpDialog() {
		AlertDialog.Builder htmlAlertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		View htmlView = getLayoutInflater().inflate(R.layout.fragment_help, null);
		htmlAlertDialog.setView(htmlView);
		htmlAlertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		Button bt_ws = (Button) htmlView.findViewById(R.id.bt_website);
		// The help layout is reused with its website and method buttons hidden, leaving the text
		// and the OK button.
		bt_ws.setVisibility(View.GONE);
		Button bt_me = (Button) htmlView.findViewById(R.id.bt_method);
		bt_me.setVisibility(View.GONE);
		AlertDialog helpDialog = htmlAlertDialog.create();
		helpDialog.show();
	}

}
