// Stand-in for ShowcaseView (no served version has the Builder's scaleCircle and
// textPostionShift the app calls), written from its callers.
package com.github.amlcurran.showcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.targets.Target;

import java.util.Arrays;

/**
 * An overlay over the whole activity window: the style's background colour with a clear circle
 * around the target, a title and text beside the circle, and a button with the style's word.
 * The button (or, with hideOnTouchOutside, a touch anywhere) hides it.
 * Style: android:colorBackground = overlay colour, android:textColor = text colour,
 * android:text = the button's word.
 */
public class ShowcaseView extends FrameLayout implements View.OnClickListener {

    private static final String PREFS = "showcase_internal";
    private static final float BASE_RADIUS_DP = 64;

    private final float density;
    private final Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final LinearLayout textBlock;
    private final TextView title;
    private final TextView text;
    private final Button button;

    private Target target;
    private float scale = 1f;
    private int shiftX;
    private int shiftY;
    private boolean hideOnTouchOutside;
    private OnShowcaseEventListener listener = new OnShowcaseEventListener() {
        public void onShowcaseViewShow(ShowcaseView v) { }
        public void onShowcaseViewHide(ShowcaseView v) { }
        public void onShowcaseViewDidHide(ShowcaseView v) { }
    };

    ShowcaseView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
        setClickable(true);
        setOnClickListener(this);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * density);

        title = new TextView(context);
        title.setTextSize(24);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        text = new TextView(context);
        text.setTextSize(16);
        textBlock = new LinearLayout(context);
        textBlock.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (24 * density);
        textBlock.setPadding(pad, pad / 2, pad, pad / 2);
        textBlock.addView(title);
        textBlock.addView(text);
        addView(textBlock, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        button = new Button(context);
        button.setOnClickListener(this);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END);
        int margin = (int) (16 * density);
        lp.setMargins(margin, margin, margin, margin + (int) (48 * density));
        addView(button, lp);
        setStyle(0);
    }

    private void setStyle(int styleRes) {
        int background = 0xCC000000;
        int textColor = Color.WHITE;
        CharSequence word = "OK";
        if (styleRes != 0) {
            // Reads platform attributes here, unlike ShowcaseView, which reads its own sv_
            // attributes such as sv_backgroundColor and sv_buttonText, so a style written for it
            // gives the defaults here.
            int[] attrs = {android.R.attr.colorBackground, android.R.attr.textColor, android.R.attr.text};
            Arrays.sort(attrs); // obtainStyledAttributes needs ascending attribute ids
            TypedArray a = getContext().obtainStyledAttributes(styleRes, attrs);
            background = a.getColor(Arrays.binarySearch(attrs, android.R.attr.colorBackground), background);
            textColor = a.getColor(Arrays.binarySearch(attrs, android.R.attr.textColor), textColor);
            CharSequence styled = a.getText(Arrays.binarySearch(attrs, android.R.attr.text));
            if (styled != null) word = styled;
            a.recycle();
        }
        overlayPaint.setColor(background);
        ringPaint.setColor(textColor);
        title.setTextColor(textColor);
        text.setTextColor(textColor);
        button.setText(word);
        invalidate();
    }

    /** The target in this view's coordinates, or null. */
    private Point targetPoint() {
        Point p = target == null ? null : target.getPoint();
        if (p == null) return null;
        int[] location = new int[2];
        getLocationOnScreen(location);
        return new Point(p.x - location[0], p.y - location[1]);
    }

    private float radius() {
        return BASE_RADIUS_DP * density * scale;
    }

    /**
     * Centres the text in the free space below a target in the upper half (above one in the lower
     * half), then shifts it, keeping it on screen.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int height = bottom - top;
        int h = textBlock.getMeasuredHeight();
        Point p = targetPoint();
        int y;
        if (p == null) y = (height - h) / 2;
        else if (p.y < height / 2) y = (int) ((p.y + radius() + height - h) / 2);
        else y = (int) ((p.y - radius() - h) / 2);
        y = Math.max(0, Math.min(height - h, y + shiftY));
        textBlock.layout(shiftX, y, shiftX + textBlock.getMeasuredWidth(), y + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Point p = targetPoint();
        path.reset();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (p != null) path.addCircle(p.x, p.y, radius(), Path.Direction.CW);
        canvas.drawPath(path, overlayPaint);
        if (p != null) canvas.drawCircle(p.x, p.y, radius(), ringPaint);
    }

    @Override
    public void onClick(View v) {
        if (v == button || hideOnTouchOutside) hide();
    }

    /** Tells the listener, removes the overlay, then tells the listener it is gone. */
    public void hide() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) return;
        listener.onShowcaseViewHide(this);
        // Removed at once here; ShowcaseView fades the overlay out and calls onShowcaseViewDidHide
        // when the fade ends.
        parent.removeView(this);
        listener.onShowcaseViewDidHide(this);
    }

    /** Builds a ShowcaseView over an activity; build() shows it. */
    public static class Builder {

        private final Activity activity;
        private final ShowcaseView view;
        private Long shotId;

        public Builder(Activity activity) {
            this.activity = activity;
            this.view = new ShowcaseView(activity);
        }

        public Builder setTarget(Target target) {
            view.target = target;
            return this;
        }

        public Builder setContentTitle(int titleRes) {
            view.title.setText(titleRes);
            return this;
        }

        public Builder setContentText(int textRes) {
            view.text.setText(textRes);
            return this;
        }

        public Builder setStyle(int styleRes) {
            view.setStyle(styleRes);
            return this;
        }

        /** Shows this shot only once: a shot id already shown is remembered and not shown again. */
        public Builder singleShot(long shotId) {
            this.shotId = shotId;
            return this;
        }

        public Builder hideOnTouchOutside() {
            view.hideOnTouchOutside = true;
            return this;
        }

        /** Multiplies the circle's radius. */
        public Builder scaleCircle(float scale) {
            view.scale = scale;
            return this;
        }

        /** Moves the title and text by x, y pixels. */
        public Builder textPostionShift(int x, int y) {
            view.shiftX = x;
            view.shiftY = y;
            return this;
        }

        public Builder setShowcaseEventListener(OnShowcaseEventListener listener) {
            if (listener != null) view.listener = listener;
            return this;
        }

        /** Adds the overlay to the window's decor view and returns it (not shown if already shot). */
        public ShowcaseView build() {
            if (shotId != null) {
                SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                String key = "hasShot" + shotId;
                if (prefs.getBoolean(key, false)) return view;
                // Stored as soon as it is shown here. ShowcaseView stores the shot only in hide(),
                // so there a showcase left without hiding shows again, but here it does not.
                prefs.edit().putBoolean(key, true).apply();
            }
            ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            view.listener.onShowcaseViewShow(view);
            return view;
        }
    }
}
