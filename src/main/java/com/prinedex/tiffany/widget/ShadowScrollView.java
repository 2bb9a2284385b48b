/*
 * Adds two things to the drag-and-drop item list. A shadow drawable is painted just below the last
 * item, and the touched item's thumbnail shows a pressed state. The shadow moves with overscroll,
 * shifted by an interpolated share of the container height. It is skipped when no shadow is set or
 * there are no items. The pressed state is set on down and cleared on up, on cancel, or once the
 * finger moves past the touch slop. Every event still goes on to the parent's own handling.
 */
package com.prinedex.tiffany.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.prinedex.ncam.EffectItemView;
import com.prinedex.ncam.R;

public class ShadowScrollView extends TFDndLinearScrollView {
    
    private Drawable shadow = null;
    
    private Rect hitRect = new Rect();
    private int touchSlop;
    /**
     * Index of the item whose thumbnail is checked, or -1 when none is checked. It is reset each
     * time the pressed state is cleared.
     */
    private int pressedIndex = -1;
    private float downX;
    private float downY;
    
    public ShadowScrollView(Context context) {
        super(context);
        initTouchSlop(context);
    }
    
    public ShadowScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop(context);
    }
    
    public ShadowScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTouchSlop(context);
    }
    
    private void initTouchSlop(Context context) {
        // This is the platform's density-scaled distance a touch may move before it counts as a
        // drag, in pixels.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }
    
    public void setShadow(Drawable shadow) {
        this.shadow = shadow;
    }
    
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        
        if (shadow == null) {
            return;
        }
        
        // Draw the shadow
        int cc = getItemCount();
        // An empty list gives index -1, for which getChildAt yields null, so nothing is drawn.
        View lastItem = this.getItemAt(cc - 1);
        if (lastItem == null)
            return;
        
        int width = this.getWidth();
        int shadowHeight = shadow.getIntrinsicHeight();
        shadow.setBounds(0, 0, width, shadowHeight);
        // The overscroll share of the container height goes through the interpolator and is scaled
        // back to pixels. For example, 40 px of overscroll over 800 px gives 0.05 before
        // interpolation.
        float totalHeight = getChildAt(0).getHeight();
        float offsetRatio = getInterpolator().getInterpolation(
                overscrollDistance / totalHeight);
        int offset = (int) (totalHeight * offsetRatio);
        
        // The last item's bottom is in container coordinates, so adding the offset keeps the
        // shadow right under it as the list is pulled.
        int drawingPos = lastItem.getBottom() + offset;
        
        canvas.save();
        canvas.translate(0, drawingPos);
        shadow.draw(canvas);
        canvas.restore();
    }
    
    public boolean onTouchEvent(MotionEvent ev) {
        // Keep the touched item checked until it is released or the touch moves beyond the slop
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                int cc = getItemCount();
                int scrollOffset = getScrollY();

                downX = ev.getX();
                downY = ev.getY();
                
                for (int i = 0; i < cc; ++i) {
                    View item = getItemAt(i);
                    item.getHitRect(hitRect);
                    // The hit rect is in the container's coordinates. Subtracting scrollY brings
                    // it into this view's coordinates, where the touch point is.
                    hitRect.offset(0, -scrollOffset);
                    if (hitRect.contains((int) downX, (int) downY)) {
                        pressedIndex = i;
                        EffectItemView effect = (EffectItemView) item
                                .findViewById(R.id.thumbnail);
                        effect.setChecked(true);
                        break;
                    }
                }
                break;
            }
            
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (pressedIndex >= 0) {
                    View item = getItemAt(pressedIndex);
                    if (item != null) {
                        EffectItemView effect = (EffectItemView) item
                                .findViewById(R.id.thumbnail);
                        effect.setChecked(false);
                    }
                    pressedIndex = -1;
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (pressedIndex >= 0) {
                    float xDiff = Math.abs(ev.getX() - downX);
                    float yDiff = Math.abs(ev.getY() - downY);
                    // Either axis past the slop cancels the press. For example, with a slop of 16,
                    // a 20 px horizontal move unchecks the item even with no vertical move.
                    if (xDiff > touchSlop || yDiff > touchSlop) {
                        View item = getItemAt(pressedIndex);
                        // The item may have been removed since the down event.
                        if (item != null) {
                            EffectItemView effect = (EffectItemView) item
                                    .findViewById(R.id.thumbnail);
                            effect.setChecked(false);
                        }
                        pressedIndex = -1;
                    }
                }
                break;
            }
            
            default:
                break;
        }
        
        return super.onTouchEvent(ev);
    }
}
