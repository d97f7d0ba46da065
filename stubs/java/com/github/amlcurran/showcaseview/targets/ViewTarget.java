// Stand-in for ShowcaseView's ViewTarget (no served version has the Builder the app calls),
// written from its callers.
package com.github.amlcurran.showcaseview.targets;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

/** The centre, on screen, of the activity's view with the given id (looked up on each call). */
public class ViewTarget implements Target {

    private final int viewId;
    private final Activity activity;

    public ViewTarget(int viewId, Activity activity) {
        this.viewId = viewId;
        this.activity = activity;
    }

    @Override
    public Point getPoint() {
        View view = activity.findViewById(viewId);
        if (view == null) return null;
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Point(location[0] + view.getWidth() / 2, location[1] + view.getHeight() / 2);
    }
}
