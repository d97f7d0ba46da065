/*
 * Walks the launcher flow under Robolectric with native graphics, printing and saving each screen
 * through show. No activity launches itself: the test pops each intent with nextStarted, checks
 * which activity class it names, and builds that activity from the intent. The loading screen
 * counts as finished only once its next button becomes visible, which waitFor polls. A second
 * splash start is then expected to request the main menu directly, because the state left by the
 * first run persists.
 */
package air.voclab.com.voclabng;

import static air.voclab.com.voclabng.TestSupport.click;
import static air.voclab.com.voclabng.TestSupport.nextStarted;
import static air.voclab.com.voclabng.TestSupport.show;
import static air.voclab.com.voclabng.TestSupport.start;
import static air.voclab.com.voclabng.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import air.voclab.com.voclabng.activities.LoadingDataActivity;
import air.voclab.com.voclabng.activities.MainActivity;
import air.voclab.com.voclabng.activities.SplashActivity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

/**
 * The start: a new user's first run of the launcher activity up to the main menu, then a second
 * start, printing each screen and saving its picture (mvn -q test -Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start_reaches_the_main_menu() throws Exception {
        // There is no @Before here, so the shared setup has to run before the first activity
        // starts.
        TestSupport.setUp();
        show(start(SplashActivity.class), "1-splash");

        // nextStarted hands back the intent the splash requested. The test builds
        // LoadingDataActivity itself from that intent, so the extras the splash put in are kept.
        Intent loadingIntent = nextStarted();
        assertEquals(LoadingDataActivity.class.getName(), loadingIntent.getComponent().getClassName());
        final Activity loading = start(LoadingDataActivity.class, loadingIntent);
        show(loading, "2-loading");
        // Loading finishes in its own time, so the test polls until the next button turns visible
        // before it takes the loaded picture.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loading.findViewById(R.id.next_button).getVisibility() == View.VISIBLE;
            }
        });
        show(loading, "3-loaded");
        // The next button should request the main menu. The intent is taken below.
        click(loading, R.id.next_button);

        Intent mainIntent = nextStarted();
        assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());
        show(start(MainActivity.class, mainIntent), "4-main-menu");

        // the second start goes straight to the main menu
        show(start(SplashActivity.class), "5-splash-again");
        // This time the splash should skip loading and name MainActivity in the very next intent
        // it starts.
        mainIntent = nextStarted();
        assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());
        show(start(MainActivity.class, mainIntent), "6-main-menu-again");
    }
}
