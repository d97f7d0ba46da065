/*
 * Runs the content load for the device's language and mirrors its progress on a pager of five
 * tutorial pages. WebManager calls back on a worker thread; each callback moves to the UI thread,
 * stores the latest state in complete, summary and value, and pushes it to the pages currently
 * held. Pages made later get that stored state as arguments in getItem, so a page swiped in after
 * an update still starts from the current progress and completion.
 */
package air.voclab.com.voclabng.activities;

import air.voclab.com.voclabng.Application;
import air.voclab.com.voclabng.R;
import air.voclab.com.voclabng.fragments.TutorialPageFragment;
import air.voclab.com.voclabng.utilities.LanguageUtil;
import air.voclab.com.voclabng.utilities.SharedPrefUtil;
import air.voclab.com.voclabng.web.OnRetrieveSourcesListener;
import air.voclab.com.voclabng.web.WebManager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Fills the database from the built-in content in the native language while the tutorial pages
 * show the progress; once done, each page's next button opens the main menu.
 */
public class LoadingDataActivity extends AppCompatActivity implements OnRetrieveSourcesListener {

    private static final int PAGES = 5;

    /**
     * Pages the adapter currently holds, kept in step by instantiateItem and destroyItem; only
     * these receive live updates.
     */
    private final Set<TutorialPageFragment> shownPages = new HashSet<>();
    private boolean complete;
    /**
     * Last reported maximum and progress, kept so pages created later start from the current
     * state.
     */
    private int summary;
    private int value;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading_data);
        ((ViewPager) findViewById(R.id.pager)).setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                // The arguments are a snapshot taken when the page is made; later changes reach it
                // only while it is in shownPages.
                Bundle args = new Bundle();
                args.putInt("position", position);
                args.putBoolean("is_complete", complete);
                args.putInt("summary", summary);
                args.putInt("value", value);
                TutorialPageFragment page = new TutorialPageFragment();
                page.setArguments(args);
                return page;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // super.instantiateItem gives either a new page from getItem or one the fragment
                // manager kept, so the set is filled here to catch both.
                TutorialPageFragment page = (TutorialPageFragment) super.instantiateItem(container, position);
                shownPages.add(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removed before the page is destroyed, so later updates skip it.
                shownPages.remove(object);
                super.destroyItem(container, position, object);
            }

            @Override
            public int getCount() {
                return PAGES;
            }
        });

        // Derived from the device locale, e.g. de_DE gives ger and en_US gives eus, and set before
        // the parse begins.
        Application.NATIVE_ISO = LanguageUtil.getLanguageKeyForItems(Locale.getDefault().toString());
        WebManager.getInstance().parseCategoriesAndWords(this);
    }

    // The loading callbacks come on a worker thread.

    @Override
    public void onError(final String errorMsg) {
        // Toasts must be shown on the UI thread, so the worker-thread message is posted there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(LoadingDataActivity.this, errorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onCompletedAll() {
        SharedPrefUtil.getInstance().saveNativeIso();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Set before the pages are told, so any page getItem makes afterwards starts with
                // is_complete true.
                complete = true;
                for (TutorialPageFragment page : shownPages) {
                    if (page.getView() != null) {
                        page.loadingComplete();
                    }
                }
            }
        });
    }

    @Override
    public void onSetupProgressBar(final int max) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stored for pages created later, then sent to every page held now.
                summary = max;
                for (TutorialPageFragment page : shownPages) {
                    page.setupProgressBar(max);
                }
            }
        });
    }

    @Override
    public void onProgressUpdate(final int totalProgress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The latest value replaces the stored one; e.g. with summary 200, a page swiped
                // in after an update of 80 starts its bar at 80 of 200.
                value = totalProgress;
                for (TutorialPageFragment page : shownPages) {
                    page.progressUpdate(totalProgress);
                }
            }
        });
    }
}
