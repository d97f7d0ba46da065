/*
 * Hosts the cram menu fragment with the menu_help options menu; menuRes is read later, when
 * BaseActivity builds the options menu.
 */
package air.voclab.com.voclabng.activities;

import air.voclab.com.voclabng.R;
import air.voclab.com.voclabng.fragments.CramMenuFragment;

import android.os.Bundle;

public class CramMenuActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        menuRes = R.menu.menu_help;
        hostFragment(new CramMenuFragment(), savedInstanceState);
    }
}
