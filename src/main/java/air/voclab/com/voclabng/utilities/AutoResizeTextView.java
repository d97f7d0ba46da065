/*
 * Refits the text size on every layout pass. Starting from the largest size, it steps down one
 * pixel at a time until a StaticLayout of the text fits the padded height, stopping at the 12sp
 * floor. With the cache on, the result is kept per text and bounds.
 */
package air.voclab.com.voclabng.utilities;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * A TextView that shrinks its text size, down to 12sp, until the text fits its bounds.
 * The size set in XML or by setTextSize is the largest it uses.
 */
public class AutoResizeTextView extends TextView {

    private final float minTextSize;
    private float maxTextSize;
    private boolean enableSizeCache = true;
    private final Map<String, Float> sizeCache = new HashMap<>();

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        maxTextSize = getTextSize();
        // 12sp converted to pixels for this display; the shrinking loop stops here.
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
    }

    /**
     * With the cache on, a fitted size is remembered per text and bounds.
     */
    public void setEnableSizeCache(boolean enable) {
        enableSizeCache = enable;
        sizeCache.clear();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // The new size becomes the ceiling; cached sizes were fitted under the old one, so the
        // cache is cleared.
        maxTextSize = getTextSize();
        sizeCache.clear();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // New text may need another size, so a layout pass is requested to refit it.
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // Nothing is fitted before the view has a size or while the text is empty.
        if (width <= 0 || height <= 0 || getText().length() == 0) {
            return;
        }
        // The key joins text and bounds, e.g. "Hello\n300x120", so the same text in another box is
        // fitted again.
        String key = getText() + "\n" + width + "x" + height;
        Float size = enableSizeCache ? sizeCache.get(key) : null;
        if (size == null) {
            TextPaint paint = new TextPaint(getPaint());
            size = maxTextSize;
            while (size > minTextSize && textHeight(paint, size, width) > height) {
                // Steps of one pixel: from 40px with overflow down to a 36px floor, at most four
                // sizes are measured. The floor is kept even if the text still overflows.
                size--;
            }
            if (enableSizeCache) {
                sizeCache.put(key, size);
            }
        }
        // super.setTextSize bypasses this class's override, so the ceiling and the cache are left
        // unchanged.
        if (size != getTextSize()) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    private int textHeight(TextPaint paint, float size, int width) {
        paint.setTextSize(size);
        return new StaticLayout(getText(), paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), true).getHeight();
    }
}
