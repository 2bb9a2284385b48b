/*
 * A scroll view whose single child is an AnimatedLinearLayout holding the items, with
 * drag-and-drop reordering, animated adding and removal, and edge auto-scrolling. While dragging
 * is true, touch moves call doDrag, which moves the gap item to the slot under the finger. The
 * dragged child is drawn as a bitmap at the finger instead of in place. An up or cancel calls
 * drop, which clears the drag state, lets the drop listener accept or veto the final index, and
 * reports it. Removed items are hidden, queued in pendingViews and taken away by a posted runnable
 * after the exit animation's length.
 */
package com.prinedex.tiffany.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.prinedex.ncam.EffectItemView;
import com.prinedex.ncam.R;

import java.util.ArrayList;

/**
 * Drag and drop 기능이 추가된 TFLinearScrollView
 * 
 */
public class TFDndLinearScrollView extends TFScrollView {
    private static final int HORIZONTAL = LinearLayout.HORIZONTAL;

    /**
     * True while an item is being dragged, and drop() resets it. Touch handling, drawing and
     * doDrag all branch on it.
     */
    boolean dragging = false;
    AnimatedLinearLayout container;
    OnClearedListener clearedListener;
    /**
     * Last touch position in view coordinates, updated on each intercepted or handled event.
     * dispatchDraw places the drag bitmap from it, and the move handler compares it with the new
     * position to detect an edge-zone change.
     */
    float dragStartX = 0.0f;
    float dragStartY = 0.0f;
    float density;
    
    private int dragIndex = -1;     // The index of the item being dragged
    private int targetIndex = -1;   // The current drop target item
    private int dragOffsetX = 0;    // The amount of horizontal offset (px) from drag start point
    private int dragOffsetY = 0;    // The amount of vertical offset (px) from drag start point
    private View draggedView;
    private Bitmap dragBitmap = null;   // The bitmap of the current dragging item
    private Bitmap shadowBitmap = null; // The bitmap for the dragging view with shadow
    private Rect bounds = new Rect();   // A rectangle for temporary use
    private OnFinishListener dragEndCallback;
    /**
     * Posted with a 400 ms delay when the finger enters an edge zone and removed when it leaves
     * one. Its direction comes from computeEdgeZone.
     */
    private AutoScrollRunnable edgeScroller = new AutoScrollRunnable(this);
    private Animation enterAnimation;
    private Animation exitAnimation;
    private boolean animationDisabled = false;
    
    private Paint paint = new Paint();
    
    // Keeps the items to be removed until the exit animation ends.
    ArrayList<View> pendingViews = new ArrayList<View>();
    private OnDropListener dropListener;
    
    // Removes the pending item views after the exit animation.
    private Runnable hideRunnable = new RemoveViewsRunnable(this);
    
    public TFDndLinearScrollView(Context context) {
        super(context);
        initContainer();
    }
    
    public TFDndLinearScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContainer();
    }
    
    public TFDndLinearScrollView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initContainer();
    }
    
    private void initContainer() {
        Context context = getContext();
        // Every constructor creates the container, and items go into it rather than directly into
        // this view.
        container = new AnimatedLinearLayout(this, context);
        container.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        
        container.setAnimating(true);
        // Orientation is copied from the scroll axis so the items line up along it, and
        // setScrollOrientation keeps the two in step.
        container.setOrientation(getScrollOrientation());
        this.addView(container);
        
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;
        
        setClipChildrenEnabled(true);
    }
    
    @Override
    public void setScrollOrientation(int orientation) {
        super.setScrollOrientation(orientation);
        // The check covers calls made before initContainer has set the container.
        if (container != null) {
            container.setOrientation(orientation);
        }
    }
    
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // sx and sy hold the scroll position from before super.onLayout. For example, if layout
        // moves scrollY from 300 to 250, the children are offset by -50.
        int sx = getScrollX();
        int sy = getScrollY();
        int ox = sx, oy = sy;                
        super.onLayout(changed, l, t, r, b);
        
        // Shift the children by the scroll change made during layout.
        if (container != null) {
            if (this.getScrollOrientation() == HORIZONTAL) {
                container.offsetChildren(getScrollX() - ox, 0);
            } else {
                container.offsetChildren(0, getScrollY() - oy);
            }
        }
    }
    
    protected void dispatchDraw(Canvas canvas) {
        // Draw the children
        super.dispatchDraw(canvas);
        
        // The bitmap follows the finger along the scroll axis only and stays at 0 on the other
        // axis. Scroll is added because this canvas is in content coordinates. For example,
        // scrollY 100, touch y 60 and offset 20 draw it at y 140.
        if (dragging) {
            float x = 0.0f, y = 0.0f;
            if (this.getScrollOrientation() == HORIZONTAL) {
                x = getScrollX() + dragStartX - dragOffsetX;
            } else {
                y = getScrollY() + dragStartY - dragOffsetY;
            }
            
            if (shadowBitmap != null) {
                canvas.drawBitmap(shadowBitmap, x, y, paint);
            } else if (dragBitmap != null) {
                canvas.drawBitmap(dragBitmap, x, y, paint);
            }
        }
    }
    
    /*
     * Skip the dragged view; its bitmap is drawn on top of the other views
     * in dispatchDraw().
     */
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (child.equals(draggedView)) return true;
        return super.drawChild(canvas, child, drawingTime);
    }
    
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While dragging, every event is intercepted so that onTouchEvent receives it. Otherwise
        // the superclass decides.
        boolean res = true;
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        
        if (dragging) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // onTouchEvent may also call drop for the same gesture. The dragging check in
                // drop makes the second call return early.
                drop(targetIndex);
            }
            dragStartX = x;
            dragStartY = y;
        } else {
            dragStartX = x;
            dragStartY = y;
            res = super.onInterceptTouchEvent(event);
        }
        
        return res;
    }
    
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        int orientation = getScrollOrientation();
        
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                if (dragging) {
                    dragStartX = x;
                    dragStartY = y;
                    // A down during a drag starts edge scrolling after 400 ms if it lands in an
                    // edge zone. The position is measured in view coordinates along the scroll
                    // axis.
                    int pos = (orientation == HORIZONTAL)? (int) x : (int) y;
                    int edgeDirection = computeEdgeZone(pos, orientation);
                    if (edgeDirection > 0) {
                        edgeScroller.setDirection(edgeDirection);
                        postDelayed(edgeScroller, 400);
                    }
                    return true;
                }
                break;
            }
            
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (dragging) {
                    drop(targetIndex);
                    return true;
                }
                break;
            }
            
            case MotionEvent.ACTION_MOVE: {
                if (dragging) {
                    float oldPos, newPos;
                    if (orientation == HORIZONTAL) {
                        // doDrag takes content coordinates: scroll plus touch position.
                        doDrag(getScrollX() + (int) x, 0);
                        oldPos = dragStartX;
                        newPos = x;
                    } else {
                        doDrag(0, getScrollY() + (int) y);
                        oldPos = dragStartY;
                        newPos = y;
                    }
                    
                    // Scrolling is rescheduled only when the finger crosses into a different zone.
                    // Leaving an edge cancels it, and entering one posts it again after 400 ms.
                    int edgeDirection = computeEdgeZone((int) newPos, orientation);
                    int oldEdgeDirection = computeEdgeZone((int) oldPos, orientation);
                    if (edgeDirection != oldEdgeDirection) {
                        removeCallbacks(edgeScroller);
                        if (edgeDirection > 0) {
                            edgeScroller.setDirection(edgeDirection);
                            postDelayed(edgeScroller, 400);
                        }
                    }
                    // Stored after the comparison so that the next move compares against this
                    // position.
                    dragStartX = x;
                    dragStartY = y;
                    return true;
                }
                break;
            }
            
            default:
                break;
        }
        
        return super.onTouchEvent(event);
    }
    
    public void setOnClearedListener(OnClearedListener listener) {
        this.clearedListener = listener;
    }
    
    /**
     * Runs the action once, after RemoveViewsRunnable has removed the pending items; actions
     * given before that run in order.
     */
    public void runOnAnimationEnd(final Runnable action) {
        final OnClearedListener previous = clearedListener;
        setOnClearedListener(new OnClearedListener() {
            public void onCleared() {
                // Cleared before the chain runs, so a later clear does not run these actions
                // again.
                setOnClearedListener(null);
                if (previous != null) {
                    previous.onCleared();
                }
                action.run();
            }
        });
    }
    
    public View getItemAt(int index) {
        View item = null;
        // A negative index passes this check, but getChildAt returns null for any out-of-range
        // index.
        if (container != null && index < container.getChildCount()) {
            item = container.getChildAt(index);
        }
        return item;
    }
    
    /**
     * Get the item count.
     *
     * @return The item count, 0 if there isn't any item.
     */
    public int getItemCount() {
        if (container != null) {
            return container.getChildCount();
        }
        return 0;
    }
    
    /**
     * Unchecks each item's thumbnail and resets its horizontal offset. Items whose thumbnail is
     * not an EffectItemView are skipped.
     */
    public void clearCheckedStates() {
        if (container == null)
            return;

        int count = container.getChildCount();
        for (int i = 0; i < count; ++i) {
            View item = container.getChildAt(i);
            View view = item.findViewById(R.id.thumbnail);
            if (view instanceof EffectItemView) {
                ((EffectItemView) view).setChecked(false);
                ((EffectItemView) view).setOffsetX(0);
            }
        }
        
    }
    
    /*
     * Execute the reordering of items according to the coordinate passed. 
     * Maintain the gap where the dragging item was, which we call 'target'.
     */
    final void doDrag(int x, int y) {
        if (!dragging) {
            Log.e("TFDndLinearScrollView", "doDrag(int) - no dragging item");
            return;
        }
        
        // x and y are content coordinates. When the point is outside every item's middle zone, the
        // index is -1 and the gap stays where it is.
        int index = findDropIndex(x, y);
        if (index != -1 && index != targetIndex) {
            AnimatedLinearLayout c = container;
            // Only the gap item is moved. For example, with the gap at 1, moving it to 3 shifts
            // the items that were at 2 and 3 down to 1 and 2.
            View target = c.getChildAt(targetIndex);
            c.removeViewAt(targetIndex);
            c.addView(target, index);
            targetIndex = index;
        }
        
        invalidate();
    }
    
    /*
     * End the drag and notify the listeners of the drop position.
     */
    public void drop(int targetIndex) {
        if (!dragging) {
            Log.e("TFDndLinearScrollView", "drop(int) - no dragging item");
            return;
        }
        
        // Drag state and both bitmaps are cleared before the listener is called, and recycle frees
        // their pixel memory.
        dragging = false;
        draggedView.setVisibility(VISIBLE);
        draggedView = null;
        if (dragBitmap != null) {
            dragBitmap.recycle();
            dragBitmap = null;
        }
        if (shadowBitmap != null) {
            shadowBitmap.recycle();
            shadowBitmap = null;
        }
        
        // -1 keeps the index reached while dragging. Otherwise acceptDrop decides whether the
        // given index replaces it.
        if (targetIndex != -1) {
            // A drop listener must be set before any drop, since it is called without a null
            // check.
            if (dropListener.acceptDrop(this.dragIndex, targetIndex)) {
                this.targetIndex = targetIndex;
            }
        }
        
        // onDrop gets the start index and the final index. The final index is the gap position
        // unless acceptDrop took the passed index. For example, a drag from 0 with the gap at 2
        // and drop(-1) reports onDrop(0, 2).
        dropListener.onDrop(dragIndex, this.targetIndex);

        this.dragIndex = -1;
        
        this.targetIndex = -1;
        
        // After drop operation, notify the controller of Dnd here.
        if (dragEndCallback != null) {
            dragEndCallback.onFinish();
        }
        
        invalidate();
    }
    
    private int findDropIndex(int x, int y) {
        AnimatedLinearLayout container = this.container;
        
        // The child count
        int cc = container.getChildCount();
        if (cc <= 0)
            return -1;
        
        int orientation = getScrollOrientation();       
        
        for (int i = 0; i < cc; i++) {
            // An item matches only across its middle three fifths along the scroll axis, so a
            // point near a border between two items matches neither. For a 100 px wide rect at
            // left 200, x must lie strictly between 220 and 280.
            Rect rect = container.getEndRect(i);
            
            if (orientation == HORIZONTAL) {
                int left = rect.left + rect.width() / 5;
                int right = rect.right - rect.width() / 5;
                if (left < x && right > x) {
                   return i;
                }
            } else {
                int top = rect.top + rect.height() / 5;
                int bottom = rect.bottom - rect.height() / 5;
                if (top < y && bottom > y) {
                   return i;
                }
            }
        }
        
        // Outside the boundary
        return -1;
    }
    
    public void setAnimationDisabled(boolean b) {
        this.animationDisabled = b;
    }
    
    public void setEnterAnimation(Animation animation) {
        this.enterAnimation = animation;
    }
    
    public void setExitAnimation(Animation animation) {
        this.exitAnimation = animation;
    }
    
    public void addItem(View view) {
        addItemAt(view, -1);
    }
    
    /**
     * An index of -1 appends, which is how addItem adds at the end.
     */
    public void addItemAt(View view, int index) {
        container.addView(view, index);
        if (enterAnimation != null && !animationDisabled) {
            view.startAnimation(enterAnimation);
        }
    }
    
    /**
     * The view is hidden at once but stays in the container until hideRunnable runs, after the
     * animation's start offset plus duration. That delay applies even when animation is disabled,
     * and it is 0 with no exit animation. Reposting hideRunnable flushes a burst of removals
     * together after the latest one's delay.
     */
    public void removeItem(View view) {
        Animation animation = this.exitAnimation;
        long duration = 0;

        if (exitAnimation != null) {
            duration = animation.getStartOffset() + animation.getDuration();
            if (!animationDisabled) {
                view.startAnimation(animation);
            }
        }
        
        view.setVisibility(View.INVISIBLE);
        pendingViews.add(view);
        container.removeCallbacks(hideRunnable);
        container.postDelayed(hideRunnable, duration);
    }
    
    /**
     * Same as removeItem without any animation: removal is queued for the next turn of the message
     * loop.
     */
    public void removeItemPosted(View view) {
        view.setVisibility(View.INVISIBLE);
        pendingViews.add(view);
        container.removeCallbacks(hideRunnable);
        container.post(hideRunnable);
    }
    
    public void removeItemAt(int index) {
        removeItem(container.getChildAt(index));
    }
    
    public void removeItemAtPosted(int index) {
        removeItemPosted(container.getChildAt(index));
    }
    
    /**
     * Removes every item at once, without going through pendingViews or hideRunnable.
     */
    public void removeAllItems() {
        Animation animation = this.exitAnimation;

        if (animation != null) {
            int cc = container.getChildCount();
            for (int i = 0; i < cc; ++i) {
                if (!animationDisabled) {
                    View view = container.getChildAt(i);
                    view.startAnimation(animation);
                }
            }
        }

        container.removeAllViews();
    }

    private int computeEdgeZone(int pos, int orientation) {
        int direction = 0;
        int length;
        
        if (orientation == HORIZONTAL) {
            length = this.getWidth();
        } else {
            length = this.getHeight();
        }
        
        // The zone is a third of the length along the axis, capped at 50 dp. computeEdgeZone
        // returns 1 near the start, 2 near the end and 0 elsewhere. For a 600 px tall view at
        // density 2, zoneWidth is min(200, 100) = 100, so y 0 to 99 gives 1 and y 501 to 599 gives
        // 2.
        int zoneWidth = Math.min(length / 3, (int) (50.0f * density));

        if (pos >= 0 && pos < zoneWidth) {
            // Top or left edge
            direction = 1;
        } else if (pos > (length - zoneWidth) && pos < length) {
            // Bottom or right edge
            direction = 2;
        }

        return direction;
    }
}
