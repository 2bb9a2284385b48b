/*
 * Scrolls its first child along one axis with scrollTo for the in-range part of a drag and keeps
 * the rest in overscrollDistance. scrollContent is the single place that splits a movement between
 * the two: onTouchEvent feeds it drag deltas, and onLayout calls it with zero. On release,
 * SpringScrollRunner starts whenever overscroll remains. dispatchDraw then translates the children
 * by an interpolated share of overscrollDistance, so the visible pull comes from drawing, not from
 * the scroll position.
 */
package com.prinedex.tiffany.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A frame holding one content child that scrolls on one axis. Dragging past an end pulls the
 * content by half the distance (overscrollDistance), and release springs it back.
 */
public class TFScrollView extends FrameLayout {

    /**
     * LinearLayout.HORIZONTAL or LinearLayout.VERTICAL.
     */
    private int orientation = LinearLayout.VERTICAL;

    /**
     * How far the touch went past an end: positive past the start, negative past the end.
     */
    int overscrollDistance;

    /**
     * The spring's form, set by SpringScrollRunner: 2 springs back, 3 bounces out and back.
     */
    int mode;

    /**
     * Exposed through getInterpolator. dispatchDraw feeds it overscrollDistance as a fraction of
     * the content length and scales the result back up.
     */
    private Interpolator interpolator = new HalfLinearInterpolator(this);
    /**
     * Stopped on every ACTION_DOWN so a new touch takes over from a running spring. It is started
     * on release only while overscroll is left.
     */
    private SpringScrollRunner springRunner = new SpringScrollRunner(this);
    /**
     * Touch coordinate on the scroll axis that ACTION_MOVE measures against. It advances only by
     * the whole pixels already applied.
     */
    private float lastTouch;

    public TFScrollView(Context context) {
        super(context);
    }

    public TFScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TFScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollOrientation(int orientation) {
        this.orientation = orientation;
        requestLayout();
    }

    public int getScrollOrientation() {
        return orientation;
    }

    public void setClipChildrenEnabled(boolean enabled) {
        setClipChildren(enabled);
    }

    public Interpolator getInterpolator() {
        return interpolator;
    }

    @Override
    protected boolean awakenScrollBars() {
        return super.awakenScrollBars();
    }

    @Override
    protected void measureChildWithMargins(View child, int widthSpec, int widthUsed,
            int heightSpec, int heightUsed) {
        // The content takes the length it needs along the scroll axis.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        if (orientation == LinearLayout.HORIZONTAL) {
            widthSpec = unspecified;
        } else {
            heightSpec = unspecified;
        }
        super.measureChildWithMargins(child, widthSpec, widthUsed, heightSpec, heightUsed);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Content that shrank brings the scroll back into range.
        scrollContent(0);
    }

    /**
     * Moves by delta along the axis; what goes beyond an end becomes overscroll.
     */
    private void scrollContent(int delta) {
        View content = getChildAt(0);
        if (content == null)
            return;
        boolean horizontal = orientation == LinearLayout.HORIZONTAL;
        // max is negative when the content is shorter than the view; the clamp below then yields
        // 0, and the whole movement counts as overscroll.
        int max = horizontal ? content.getWidth() - getWidth() : content.getHeight() - getHeight();
        // The unclamped position subtracts the stored overscroll, so dragging back consumes the
        // overscroll first. Example: scroll 0, overscroll 30, delta 10 gives pos -20, scroll 0 and
        // overscroll 20.
        int pos = (horizontal ? getScrollX() : getScrollY()) - overscrollDistance + delta;
        int scroll = Math.max(0, Math.min(pos, max));
        // Example past the end: max 500, scroll 480, no overscroll, delta 50 gives pos 530, scroll
        // 500 and overscrollDistance -30.
        overscrollDistance = scroll - pos;
        if (horizontal) {
            scrollTo(scroll, 0);
        } else {
            scrollTo(0, scroll);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float pos = orientation == LinearLayout.HORIZONTAL ? ev.getX() : ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                springRunner.stop();
                lastTouch = pos;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves toward the start (up or left), which increases
                // the scroll position.
                int delta = (int) (lastTouch - pos);
                scrollContent(delta);
                // Subtracting the truncated delta rather than assigning pos keeps the fraction.
                // With lastTouch 100, moves to 99.4 then 98.8 give deltas 0 then 1, so slow drags
                // still add up.
                lastTouch -= delta;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Without overscroll the content stays where the drag left it; no fling follows.
                if (overscrollDistance != 0) {
                    springRunner.start(0F);
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The content follows the overscroll eased by the interpolator, as the shadow of
        // ShadowScrollView does.
        View content = getChildAt(0);
        float length = content == null ? 0 : (orientation == LinearLayout.HORIZONTAL
                ? content.getWidth() : content.getHeight());
        // Guards the division for a missing or zero-length child. Example: length 1000 and
        // overscroll 200 give fraction 0.2, and the shift is 1000 times the interpolated value.
        int shift = length == 0 ? 0
                : (int) (length * interpolator.getInterpolation(overscrollDistance / length));
        // save and restore confine the translation to the children, so nothing drawn after
        // dispatchDraw is shifted.
        canvas.save();
        if (orientation == LinearLayout.HORIZONTAL) {
            canvas.translate(shift, 0);
        } else {
            canvas.translate(0, shift);
        }
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
