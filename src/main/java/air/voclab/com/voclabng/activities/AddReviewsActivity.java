/*
 * Hosts the add-reviews fragment with the menu_add_reviews options menu, whose audio and examples
 * items, where present, BaseActivity ticks from the saved settings.
 */
package air.voclab.com.voclabng.activities;

import air.voclab.com.voclabng.R;
import air.voclab.com.voclabng.fragments.AddReviewsFragment;

import android.os.Bundle;

public class AddReviewsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        menuRes = R.menu.menu_add_reviews;
        hostFragment(new AddReviewsFragment(), savedInstanceState);
    }
}
