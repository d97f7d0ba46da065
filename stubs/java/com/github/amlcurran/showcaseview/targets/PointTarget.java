// Stand-in for ShowcaseView's PointTarget (no served version has the Builder the app calls),
// written from its callers.
package com.github.amlcurran.showcaseview.targets;

import android.graphics.Point;

/** A fixed point on the screen. */
public class PointTarget implements Target {

    private final int x;
    private final int y;

    public PointTarget(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public Point getPoint() {
        return new Point(x, y);
    }
}
