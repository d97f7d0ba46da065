/*
 * Hosts the fragment that explains the learning method in the shared host layout, with no options
 * menu.
 */
package air.voclab.com.voclabng.activities;

import air.voclab.com.voclabng.fragments.OurMethodFragment;

import android.os.Bundle;

public class OurMethodActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostFragment(new OurMethodFragment(), savedInstanceState);
    }
}
