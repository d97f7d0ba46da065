/*
 * Hosts the main menu fragment in the shared host layout; as the top screen it hides the up arrow
 * that BaseActivity turns on.
 */
package air.voclab.com.voclabng.activities;

import air.voclab.com.voclabng.fragments.MainMenuFragment;

import android.os.Bundle;

public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostFragment(new MainMenuFragment(), savedInstanceState);
        // the main menu is the top screen
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }
}
