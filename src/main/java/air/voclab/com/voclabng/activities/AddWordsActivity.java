/*
 * Hosts the add-words fragment with the menu_add_words options menu; BaseActivity ticks its audio
 * and examples items, where present, from the saved settings.
 */
package air.voclab.com.voclabng.activities;

import air.voclab.com.voclabng.R;
import air.voclab.com.voclabng.fragments.AddWordsFragment;

import android.os.Bundle;

public class AddWordsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        menuRes = R.menu.menu_add_words;
        hostFragment(new AddWordsFragment(), savedInstanceState);
    }
}
