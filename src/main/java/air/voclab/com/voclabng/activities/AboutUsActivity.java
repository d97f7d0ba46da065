/*
 * Shows the help fragment in the activity_about_us layout and, under it, the settings menu
 * fragment in its own container.
 */
package air.voclab.com.voclabng.activities;

import air.voclab.com.voclabng.R;
import air.voclab.com.voclabng.fragments.HelpFragment;
import air.voclab.com.voclabng.fragments.SettingsMenuFragment;

import android.os.Bundle;

/**
 * The help (website and method) above the way to the settings.
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostFragment(R.layout.activity_about_us, new HelpFragment(), savedInstanceState);
        // Added only on a fresh start; after a re-creation the fragment manager restores it, and
        // adding again would show it twice.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.container_settings, new SettingsMenuFragment()).commit();
        }
    }
}
