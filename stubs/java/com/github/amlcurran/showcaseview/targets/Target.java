// Stand-in for ShowcaseView's Target (no served version has the Builder the app calls), written
// from its callers.
package com.github.amlcurran.showcaseview.targets;

import android.graphics.Point;

/** What a ShowcaseView circles: a point in screen coordinates, or null when there is none. */
public interface Target {
    Point getPoint();
}
