/*
 * Hosts the add-reviews menu fragment in the shared host layout; with menuRes left at 0 the
 * toolbar shows no options menu.
 */
package air.voclab.com.voclabng.activities;

import air.voclab.com.voclabng.fragments.AddReviewsMenuFragment;

import android.os.Bundle;

public class AddReviewsMenuActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostFragment(new AddReviewsMenuFragment(), savedInstanceState);
    }
}
