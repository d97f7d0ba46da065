/*
 * Shows a splash screen, first passing an old configuration file path to CommonUtil.readOldConfig,
 * then after one second, on a timer thread, applying the locale chosen in preferences or taken
 * from the device. It saves the device language and locale into Application fields before changing
 * the default. It then opens LoadingDataActivity when a database flag is unset or the stored
 * native language key differs from the one for the new default locale, and MainActivity otherwise.
 * The splash finishes itself and cancels its timer after starting either screen.
 */
package air.voclab.com.voclabng.activities;

import air.voclab.com.voclabng.Application;
import air.voclab.com.voclabng.R;
import air.voclab.com.voclabng.utilities.CommonUtil;
import air.voclab.com.voclabng.utilities.LanguageUtil;
import air.voclab.com.voclabng.utilities.SharedPrefUtil;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {
	
	private Handler mHandler;
	private boolean isTimerDone;
	private boolean isTaskDone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    
		String packageName = this.getApplicationContext().getPackageName();
		// Example: "air.voclab.com.voclabng" loses "air." to give "voclab.com.voclabng"; any
		// underscores then become hyphens, and the result names the folder holding Local
		// Store/vl_conf.xml.
		String old_config_name = packageName.replace("air.", "");
		old_config_name = old_config_name.replace("_", "-");
		
		String old_config_path = "/data/data/" + packageName + "/" + old_config_name + "/Local Store/vl_conf.xml";
		CommonUtil.readOldConfig(this, old_config_path);

		setContentView(R.layout.activity_splash);
		
		mHandler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				isTaskDone = true;
				if (msg.what == 0) {
					if (isTimerDone) {
						done();
					}
				}
				return false;
			}
		});
		
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
			}
		});
		
		thread.start();

		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// apply the chosen locale, then decide which screen to open

				Application.sDefSystemLanguage = Locale.getDefault().getLanguage();
				// Both are read before Locale.setDefault below, so they keep the device settings
				// rather than the applied choice.
				Application.sDefLocale = Locale.getDefault();

				String[] locales_array = getResources().getStringArray(R.array.pref_locale_values);
				String locale_string;
				// The stored position indexes pref_locale_values; the entry "device" means follow
				// the device locale.
				locale_string = locales_array[SharedPrefUtil.getInstance().getLocalePosition()];

				Log.v("Locale Check Splash:",locale_string);

				if (!locale_string.equals("device")) {
					// zh_ locales need language and country set separately
					Log.v("Locale Splash Act: ", locale_string);

					Locale current_locale;

					switch (locale_string.toLowerCase()) {
						// Any other entry, for example "fr", becomes a language-only Locale; only
						// the three zh_ values get a country.
						case "zh_cn":
							current_locale = new Locale("zh", "cn");
							break;
						case "zh_hk":
							current_locale = new Locale("zh", "hk");
							break;
						case "zh_tw":
							current_locale = new Locale("zh", "tw");
							break;
						default:
							current_locale = new Locale(locale_string);
							break;
					}
					Locale.setDefault(current_locale);
					Configuration config = new Configuration();
					config.locale = current_locale;
					// updateConfiguration makes the base context's resources load strings for the
					// chosen locale.
					getBaseContext().getResources().updateConfiguration(config,
							getBaseContext().getResources().getDisplayMetrics());
				} else {
					String localeString;
					Locale localeReference;

					// Example: a device locale of zh_CN lowercases to "zh_cn" and maps to
					// Locale("zh", "cn"); en_US maps to "empty" and is rebuilt as Locale("en",
					// "US").
					switch (Application.sDefLocale.toString().toLowerCase()) {
						case "zh_cn":
							localeString = "cn";
							break;
						case "zh_tw":
							localeString = "tw";
							break;
						case "zh_hk":
							localeString = "hk";
							break;
						default:
							localeString = "empty";
					}

					if (localeString.equals("cn")) {
						localeReference = new Locale("zh", "cn");
					} else if (localeString.equals("tw")) {
						localeReference = new Locale("zh", "tw");
					} else if (localeString.equals("hk")) {
						localeReference = new Locale("zh", "hk");
					} else {
						localeReference = new Locale(Application.sDefLocale.getLanguage(), Application.sDefLocale.getCountry());
					}

					Locale.setDefault(localeReference);
					Log.v("Locale getLang: ", Application.sDefLocale.getLanguage());
					Log.v("Locale getCountr: ", Application.sDefLocale.getCountry());

					Configuration config = new Configuration();
					config.locale = localeReference;
					getBaseContext().getResources().updateConfiguration(config,
							getBaseContext().getResources().getDisplayMetrics());

					Log.v("Locale sDef Splash 2: ", Application.sDefLocale.toString());
				}

				Log.v("LocalegetLanguage()", Locale.getDefault().toString());
				Log.v("LocalegetShared", SharedPrefUtil.getInstance().getLastNativeIso().toString());

				// Locale.getDefault() is now the locale just applied, so a language change whose
				// item key differs from the stored one sends the user through LoadingDataActivity
				// again.
				if (!(SharedPrefUtil.getInstance().isDbNewWordsCreated() && SharedPrefUtil.getInstance().isDb1000NewWordsCreated()
						&& SharedPrefUtil.getInstance().isDbCreated())
						|| !SharedPrefUtil.getInstance().getLastNativeIso().equals(LanguageUtil.getLanguageKeyForItems(Locale.getDefault().toString()))
						) {
					// create db process
					startActivity(new Intent(SplashActivity.this, LoadingDataActivity.class));
				} else {
					startActivity(new Intent(SplashActivity.this, MainActivity.class));
				}

				// finish() keeps the splash out of the back stack, and cancel() ends the timer
				// thread since the task runs once.
				finish();
				timer.cancel();
			}
			
		}, 1000);

	}
	
	private void done() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

}
