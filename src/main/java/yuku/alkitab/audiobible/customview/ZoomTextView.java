/*
 * Multiplies the current text size by each pinch step's scale factor and clamps the result to an
 * sp range converted to pixels. Each constructor installs the same gesture detector, and every
 * touch event reaches the detector before the TextView's own handling.
 */
package yuku.alkitab.audiobible.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.TextView;

/**
 * A TextView whose text size follows a two-finger pinch, between MIN_SP and MAX_SP. Other touches
 * go to the TextView as usual (e.g. scrolling).
 */
public class ZoomTextView extends TextView {
    /**
     * Bounds in sp; onScale multiplies them by scaledDensity because getTextSize works in pixels.
     */
    private static final float MIN_SP = 10f;
    private static final float MAX_SP = 48f;

    private ScaleGestureDetector scaleGestureDetector;

    public ZoomTextView(Context context) {
        super(context);
        init(context);
    }

    public ZoomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZoomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
                float size = getTextSize() * detector.getScaleFactor();
                // With scaledDensity 2, sizes stay between 20 and 96 px: 90 px times a factor of
                // 1.2 gives 108, which is clamped to 96.
                size = Math.max(MIN_SP * scaledDensity, Math.min(MAX_SP * scaledDensity, size));
                // Pixel unit, so the clamped value is applied as is and not multiplied by the
                // density again.
                setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleGestureDetector.onTouchEvent(event);
        super.onTouchEvent(event);
        // Returning true keeps the later events of the gesture coming to this view, including the
        // second finger's.
        return true;
    }
}
