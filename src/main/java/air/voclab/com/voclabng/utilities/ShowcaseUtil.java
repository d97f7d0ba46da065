/*
 * Shows one-time tutorial overlays built with the ShowcaseView library, either highlighting a view
 * by its id or a fixed screen point near the overflow menu. Both methods pass the caller's shot
 * number to singleShot, so the library can skip an overlay already shown for that number, and both
 * close the overlay on a touch outside it. When an overlay has finished hiding, its listener sets
 * it to GONE and, if an event key was given, posts an Event("ShowCase", key) on the default
 * EventBus so other code can react, for example by showing the next overlay.
 */
package air.voclab.com.voclabng.utilities;

import air.voclab.com.voclabng.events.Event;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.PointTarget;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import de.greenrobot.event.EventBus;

public class ShowcaseUtil {

    /**
     * Replaced on every show call; showOverflowMenu does not store its overlay here.
     */
    private static ShowcaseView scv;

    /**
     * Targets the view with id_target in the activity; xShiftPixel and yShiftPixel move the text
     * block and scaleFactor is passed to scaleCircle.
     */
    public static void show(Activity activity, int id_target, int id_text_headline, int id_text_content, int style, String eventkey, int xShiftPixel, int yShiftPixel, int shotNr, float scaleFactor){
        boolean hasHardwareMenuKey = (ViewConfiguration.get(activity).hasPermanentMenuKey()); // if this is false: softkeys can be hided by the user/system
        // On Lollipop or newer devices without a permanent menu key the text is moved up 150 px,
        // so a yShiftPixel of 100 becomes -50.
        if (!hasHardwareMenuKey && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            yShiftPixel = yShiftPixel - 150;
        }

        scv = new ShowcaseView.Builder(activity)
                .setTarget(new ViewTarget(id_target, activity))
                .setContentTitle(id_text_headline)
                .setStyle(style)
                .singleShot(shotNr)
                .setContentText(id_text_content)
                .hideOnTouchOutside()
                .scaleCircle(scaleFactor)
                .textPostionShift(xShiftPixel, yShiftPixel)
                .setShowcaseEventListener(new OnShowcaseEventListener() {

                    @Override
                    public void onShowcaseViewShow(ShowcaseView scv) {
                    }
                    @Override
                    public void onShowcaseViewHide(ShowcaseView scv) {
                    }

                    @Override
                    public void onShowcaseViewDidHide(ShowcaseView scv) {
                        // Hides the finished overlay so it no longer covers the screen.
                        scv.setVisibility(View.GONE);
                        // A null event key means no event is posted.
                        if (eventkey != null){
                            EventBus.getDefault().post(new Event("ShowCase", eventkey));
                        }
                    }
                }).build();
    }

    /**
     * Uses a point target rather than a view, since the position comes from the screen size
     * instead of a view id.
     */
    public static void showOverflowMenu(final Activity activity, int id_text_headline, int id_text_content, int style, final String eventkey, int shotnr){

        // get screen width and height and use it to approximate the position of the overflow menu icon
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // Targets the right edge of the screen, 50 px from the top; on a 1080 px wide screen the
        // point is (1080, 50).
        int y=50;
        int x=width;

        new ShowcaseView.Builder(activity)
                .setTarget(new PointTarget(x, y))
                .setContentTitle(id_text_headline)
                .singleShot(shotnr)
                .setContentText(id_text_content)
                .setStyle(style)
                .hideOnTouchOutside()
                .setShowcaseEventListener(new OnShowcaseEventListener() {

                    @Override
                    public void onShowcaseViewShow(ShowcaseView scv) {
                    }
                    @Override
                    public void onShowcaseViewHide(ShowcaseView scv) {
                    }

                    @Override
                    public void onShowcaseViewDidHide(ShowcaseView scv) {
                        // Same closing steps as in show: the overlay is set to GONE and the
                        // optional event is posted.
                        scv.setVisibility(View.GONE);
                        if (eventkey != null){
                            EventBus.getDefault().post(new Event("ShowCase", eventkey));
                        }
                    }
                })
                .build();
    }
}
