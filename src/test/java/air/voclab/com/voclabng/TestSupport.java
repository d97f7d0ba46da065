package air.voclab.com.voclabng;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import air.voclab.com.voclabng.activities.LoadingDataActivity;
import air.voclab.com.voclabng.server.StandInServer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;

import de.greenrobot.event.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What the tests and the start share: the server stand-in, waiting for the app's threads, and
 * reading screens.
 */
public class TestSupport {

    /**
     * Set anew by every setUp; tests read it for what the app sent.
     */
    public static StandInServer server;

    /**
     * Starts the server stand-in on api.host and gives each test a fresh EventBus (its subscribers
     * would otherwise outlive the test's activities), no animations left from an earlier test
     * (nineoldandroids keeps them in static lists and Robolectric drops their pending frame, so
     * they would freeze every later one) and media that plays.
     */
    public static void setUp() throws Exception {
        server = StandInServer.startOn(System.getProperty("api.host"));
        ValueAnimator.clearAllAnimations();
        // Clearing EventBus's private static defaultInstance makes the next getDefault() build a
        // new bus; if no field has that name, setUp throws NoSuchFieldException.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                // Every data source, whatever it names, is taken as 100 ms long with no
                // preparation delay.
                return new ShadowMediaPlayer.MediaInfo(100, 0);
            }
        });
    }

    /**
     * Runs the main looper, its clock going on with the real one, until the condition holds; the
     * app's worker threads and timers go on meanwhile.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The 30 s limit is real time, not looper time.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // idleFor moves the main looper's clock 20 ms and runs what falls due before each
            // check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // The real sleep lets worker threads progress; 20 ms real per 20 ms of looper time
            // keeps the looper clock from running ahead.
            Thread.sleep(20);
        }
    }

    /**
     * Lets the given time pass on the main looper and on the real clock (animations, timers).
     */
    public static void pass(long millis) throws Exception {
        final long end = System.currentTimeMillis() + millis;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Ends on the real clock, so the looper has moved at most about millis plus one 20
                // ms step.
                return System.currentTimeMillis() >= end;
            }
        });
    }

    /**
     * The next activity the app starts, waiting for it when a timer starts it.
     */
    public static Intent nextStarted() throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes what it returns, so each call gives the next
                // intent in start order.
                started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    public static <T extends Activity> T start(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        // setup() runs the lifecycle to resume; the idle then runs what onCreate and onResume
        // posted.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    public static <T extends Activity> T start(Class<T> activity) {
        return start(activity, new Intent(RuntimeEnvironment.getApplication(), activity));
    }

    /**
     * Fills the database as a first start does, through the loading screen, up to its next
     * button.
     */
    public static void loadContent() throws Exception {
        final Activity loading = start(LoadingDataActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View next = loading.findViewById(R.id.next_button);
                return next != null && next.getVisibility() == View.VISIBLE;
            }
        });
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list's row at the position, scrolled into view. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        // Without the idle after scrolling, the holder is not yet bound and this gives null.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Scrolls the list to its end a row at a time, then back to the top; each row bound on the way
     * (from recycled rows) shows the given example views that have a text and hides the others.
     */
    public static void examplesFollowTheirRows(RecyclerView list, int... examples) {
        // Moving one row at a time makes the list recycle rows, so a row that showed an example is
        // rebound to words without one.
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            View row = row(list, position);
            for (int id : examples) {
                TextView example = (TextView) row.findViewById(id);
                assertEquals("row " + position + ": " + example.getText(),
                        example.getText().length() > 0, example.getVisibility() == View.VISIBLE);
            }
        }
        // Ends at the top so callers' getChildAt(0) is the first row again.
        row(list, 0);
    }

    /**
     * The texts of the visible text views under the view, in layout order.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Prints the screen's activity and texts and saves its picture under target/screens.
     */
    public static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + texts(root));
        // Throws IllegalArgumentException while the window has no size, so the activity must be
        // laid out first.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
