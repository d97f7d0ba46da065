package air.voclab.com.voclabng.activities;

import air.voclab.com.voclabng.R;
import air.voclab.com.voclabng.utilities.SharedPrefUtil;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The app's screens: a toolbar as action bar whose up button goes back, and the screen's fragment
 * below it.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * The options menu of the screen; its fragment handles the items. 0 for none.
     */
    protected int menuRes;

    /**
     * Uses the shared host layout, which must contain app_bar and container.
     */
    protected void hostFragment(Fragment fragment, Bundle savedInstanceState) {
        hostFragment(R.layout.activity_host, fragment, savedInstanceState);
    }

    /**
     * Shows the layout with its app_bar as action bar and, on a fresh start, adds the fragment to
     * R.id.container with the intent's extras as its arguments.
     */
    protected void hostFragment(int layout, Fragment fragment, Bundle savedInstanceState) {
        setContentView(layout);
        setSupportActionBar((Toolbar) findViewById(R.id.app_bar));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // After a restore, the fragment manager re-adds the fragment with its saved arguments, so
        // adding it here would create a duplicate.
        if (savedInstanceState == null) {
            fragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (menuRes != 0) {
            getMenuInflater().inflate(menuRes, menu);
            // A menu without an audio or examples item skips that step. Where the item exists, its
            // checked state mirrors the saved preference.
            MenuItem audio = menu.findItem(R.id.action_audio);
            if (audio != null) {
                audio.setChecked(SharedPrefUtil.getInstance().getAutoAudio());
            }
            MenuItem examples = menu.findItem(R.id.action_examples);
            if (examples != null) {
                examples.setChecked(SharedPrefUtil.getInstance().getExamples());
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes this screen instead of starting a parent, so the back stack decides where the
        // user lands.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
