/*
 * Hosts the word lists fragment in the shared host layout, with no options menu and the up button
 * closing the screen.
 */
package air.voclab.com.voclabng.activities;

import air.voclab.com.voclabng.fragments.WordListsFragment;

import android.os.Bundle;

public class WordListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostFragment(new WordListsFragment(), savedInstanceState);
    }
}
