/*
 * Shows the purchase screen: a pay button whose label and enabled state follow the stored
 * full-version flag and price, refreshed on start and on each billing callback. Logo taps are
 * counted by the injected handler, and the pay button checks that count to choose between setting
 * the flag and opening MainActivity or calling the inherited pay(). An optional "launchpayment"
 * extra triggers pay() on a timer thread 900 ms after creation, and the timer is cancelled when
 * the activity is destroyed.
 */
package air.voclab.com.voclabng.activities;

import air.voclab.com.voclabng.R;
import air.voclab.com.voclabng.billing.BillingListener;
import air.voclab.com.voclabng.utilities.SharedPrefUtil;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.Timer;
import java.util.TimerTask;

public class ProPurchaseActivity extends BasicPurchaseActivity implements BillingListener {

	//Pay button updated with price
	Button payButton;

	/**
	 * Only the exact count 7 changes what the pay button does, so an eighth tap sends it back to
	 * pay().
	 */
	private int tabs = 0;

	@OnClick(R.id.iv_logo)
	void iv_logo(){
		tabs++;
	}


	Timer timer = new Timer();

	@Override
	protected void onStart() {
		super.onStart();
		checkVersion();
	}


	//Update button text with accurate price
	private void checkVersion() {


		// Relies on onCreate having found payButton, and rereads both values each call, so the
		// label shows the last stored price.
		if(SharedPrefUtil.getInstance().isFullVersion()){
			payButton.setText("You have full version already");
			payButton.setEnabled(false);
		}
		else {
			payButton.setText(getString(R.string.purchase_intro) + " " + SharedPrefUtil.getInstance().getPrice());
			payButton.setEnabled(true);
		}

	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The inherited billingListener is set to this before setupBillingService() runs at the
		// end of onCreate.
		billingListener = this;

		setContentView(R.layout.activity_pro_purchase);
		// Injection needs the inflated layout, so it follows setContentView.
		ButterKnife.inject(this);

		//set up toolbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		//Setting up the purchase button; seven taps on the logo unlock the full version instead
		payButton = (Button) findViewById(R.id.purchase_button);
		payButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(tabs==7){
					SharedPrefUtil.getInstance().setFullVersionFlag(true);
					Intent intent = new Intent(getApplication(), MainActivity.class);
					startActivity(intent);
				}
				else{
					pay();
				}

			}
		});

		//get launchpayment flag

		final String launchpayment = getIntent().getStringExtra("launchpayment");
		// A missing extra makes equals throw and the empty catch drops it, so pay() runs only for
		// the value "yes".
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					if(launchpayment.equals("yes"))
							pay();
				} catch (Exception e) {
				}
			}
		}, 900);



		setupBillingService();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// Cancelling stops the delayed payment task if it has not fired yet.
		timer.cancel();
	}

	//Need to make sure that price is in check each time
	@Override
	public void onPriceUpdate() {
		checkVersion();
	}

	@Override
	public void onLockFullVersion() {
		checkVersion();
	}

	@Override
	public void onUnlockFullVersion() {
		checkVersion();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {

			case android.R.id.home:
				onBackPressed();
				break;

			default:
				result = super.onOptionsItemSelected(item);
		}


		return result;
	}
}
