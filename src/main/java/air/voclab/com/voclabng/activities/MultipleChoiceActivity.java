/*
 * Hosts the multiple-choice fragment with the menu_multiple_choice options menu, whose audio and
 * examples items, where present, BaseActivity ticks from the saved settings.
 */
package air.voclab.com.voclabng.activities;

import air.voclab.com.voclabng.R;
import air.voclab.com.voclabng.fragments.MultipleChoiceFragment;

import android.os.Bundle;

public class MultipleChoiceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        menuRes = R.menu.menu_multiple_choice;
        hostFragment(new MultipleChoiceFragment(), savedInstanceState);
    }
}
