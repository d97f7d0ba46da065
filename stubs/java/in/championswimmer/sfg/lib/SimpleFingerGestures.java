// Stand-in for SimpleFingerGestures (in.championswimmer.sfg, not served), written from its callers.
package in.championswimmer.sfg.lib;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch listener that tells swipes (by the larger of the first finger's horizontal and vertical
 * travel from down to up) and, with two or more fingers, pinch/unpinch (by the change in distance
 * between the first two fingers). Movements shorter than MIN_DISTANCE_DP are ignored.
 */
public class SimpleFingerGestures implements View.OnTouchListener {

    /** What onTouch returns: true keeps the gesture's events coming to this listener's view. */
    public static boolean CONSUME_TOUCH_EVENTS = false;

    private static final float MIN_DISTANCE_DP = 10;

    private OnFingerGestureListener listener;
    private int firstId;
    private float startX, startY, lastX, lastY;
    private float startSpan = -1, lastSpan = -1;
    private long startTime;
    private int fingers;

    public void setOnFingerGestureListener(OnFingerGestureListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                firstId = event.getPointerId(0);
                startX = lastX = event.getX();
                startY = lastY = event.getY();
                startTime = event.getEventTime();
                fingers = 1;
                startSpan = lastSpan = -1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                track(event);
                fingers = Math.max(fingers, event.getPointerCount());
                if (event.getPointerCount() == 2) startSpan = lastSpan = span(event);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_POINTER_UP:
                track(event);
                break;
            case MotionEvent.ACTION_UP:
                track(event);
                if (listener != null) recognise(view, event.getEventTime() - startTime);
                fingers = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                fingers = 0;
                break;
            default:
                break;
        }
        return CONSUME_TOUCH_EVENTS;
    }

    private void track(MotionEvent event) {
        int i = event.findPointerIndex(firstId);
        if (i >= 0) {
            lastX = event.getX(i);
            lastY = event.getY(i);
        }
        if (startSpan >= 0 && event.getPointerCount() >= 2) lastSpan = span(event);
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private void recognise(View view, long duration) {
        float min = MIN_DISTANCE_DP * view.getResources().getDisplayMetrics().density;
        if (fingers >= 2 && startSpan >= 0 && Math.abs(lastSpan - startSpan) >= min) {
            if (lastSpan < startSpan) listener.onPinch(fingers, duration);
            else listener.onUnpinch(fingers, duration);
            return;
        }
        float dx = lastX - startX;
        float dy = lastY - startY;
        if (Math.max(Math.abs(dx), Math.abs(dy)) < min) return;
        if (Math.abs(dx) > Math.abs(dy)) {
            if (dx > 0) listener.onSwipeRight(fingers, duration);
            else listener.onSwipeLeft(fingers, duration);
        } else {
            if (dy > 0) listener.onSwipeDown(fingers, duration);
            else listener.onSwipeUp(fingers, duration);
        }
    }

    /** Gesture callbacks; fingers is the most fingers down at once, gestureDuration in ms. */
    public interface OnFingerGestureListener {
        boolean onSwipeUp(int fingers, long gestureDuration);

        boolean onSwipeDown(int fingers, long gestureDuration);

        boolean onSwipeLeft(int fingers, long gestureDuration);

        boolean onSwipeRight(int fingers, long gestureDuration);

        boolean onPinch(int fingers, long gestureDuration);

        boolean onUnpinch(int fingers, long gestureDuration);
    }
}
