/*
 * A LinearLayout that animates each child from where it sat before a layout pass to where the pass
 * put it. onLayout records every child's hit rect before and after the superclass layout and,
 * unless setAnimating(true) was called, calls offsetChildren. offsetChildren puts each moved,
 * visible child back at its old rect and hands it to that child's ChildMoveRunnable, which slides
 * it to the new spot over duration milliseconds. childStates keeps one runnable per child view,
 * and the remove overrides drop a view's entry before the superclass detaches it. getEndRect reads
 * the after-layout rects, which exist only once a layout with children has run.
 */
package com.prinedex.tiffany.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;

class AnimatedLinearLayout extends LinearLayout {

    /**
     * One move runnable per child view. A child first seen here gets a runnable but no move on
     * that pass, since it has no earlier position to animate from.
     */
    private HashMap<View, ChildMoveRunnable> childStates;
    /**
     * startRects and endRects are parallel arrays indexed by child position and rebuilt on every
     * layout with children; offsetChildren assumes both hold at least getChildCount() entries.
     */
    private Rect[] startRects;
    private Rect[] endRects;
    private int duration;
    private boolean animating;

    final TFDndLinearScrollView scrollView;

    public AnimatedLinearLayout(TFDndLinearScrollView scrollView, Context context) {
        this(scrollView, context, null);
    }

    public AnimatedLinearLayout(TFDndLinearScrollView scrollView, Context context, AttributeSet attrs) {
        super(context, attrs);
        childStates = new HashMap<View, ChildMoveRunnable>();
        this.scrollView = scrollView;
        // Default move length in milliseconds, passed to every startMove call.
        duration = 300;
    }

    /**
     * Shifts the recorded start positions and animates every visible child
     * from its start position to its laid out position.
     */
    protected void offsetChildren(int dx, int dy) {
        final int n = getChildCount();
        final Rect[] starts = startRects;
        final Rect[] ends = endRects;

        for (int i = 0; i < n; i++) {
            // Shifts the remembered old positions; for example, with dx of -20 a child whose old
            // left was 100 starts its move from 80. onLayout passes 0 and 0.
            starts[i].left += dx;
            starts[i].right += dx;
            starts[i].top += dy;
            starts[i].bottom += dy;
        }

        HashMap<View, ChildMoveRunnable> states = childStates;
        int dur = duration;

        for (int i = 0; i < n; i++) {
            View child = getChildAt(i);
            ChildMoveRunnable moves = states.get(child);
            if (moves == null) {
                states.put(child, new ChildMoveRunnable(this));
                // Restarts an animation already attached to a newly seen child.
                if (child.getAnimation() != null) {
                    child.startAnimation(child.getAnimation());
                }
            } else {
                // Skips invisible children, children whose old rect is empty (such as views that
                // had no size yet) and children that did not move.
                if (child.getVisibility() == VISIBLE && !starts[i].isEmpty() && !starts[i].equals(ends[i])) {
                    // Clears any view animation so it does not run on top of the manual layout
                    // moves.
                    child.setAnimation(null);
                    // Snaps the child back to its old rect first, because ChildMoveRunnable reads
                    // the move's start from the child's current hit rect.
                    child.layout(starts[i].left, starts[i].top, starts[i].right, starts[i].bottom);
                    moves.startMove(child, ends[i].left, ends[i].top, dur);
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.LinearLayout#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        if (childCount > 0) {
            // Hit rects read before super.onLayout are the old positions; the ones read after it
            // are the targets.
            Rect[] starts = new Rect[childCount];
            startRects = starts;
            for (int i = 0; i < childCount; i++) {
                starts[i] = new Rect();
                getChildAt(i).getHitRect(starts[i]);
            }
    
            super.onLayout(changed, l, t, r, b);
    
            Rect[] ends = new Rect[childCount];
            endRects = ends;
            for (int i = 0; i < childCount; i++) {
                ends[i] = new Rect();
                getChildAt(i).getHitRect(ends[i]);
            }
            
            if (!animating) {
                offsetChildren(0, 0);
            }
        } else {
            // With no children left, every stored runnable is dropped.
            childStates.clear();
            super.onLayout(changed, l, t, r, b);
        }
    }

    public void removeView(View view) {
        childStates.remove(view);
        super.removeView(view);
    }

    public void removeViewInLayout(View view) {
        childStates.remove(view);
        super.removeViewInLayout(view);
    }

    public void removeViewsInLayout(int i, int j) {
        
        // Looks up the views before the superclass removes them, since child indices shift once
        // views are gone.
        HashMap states = childStates;
        int n = i + j;
        for (int k = i; k < n; k++) {
            View v = getChildAt(k);
            states.remove(v);
        }
        
        super.removeViewsInLayout(i, j);
    }

    public void removeViewAt(int i) {
        // The view is fetched by index before removal, while the index still points at it.
        View view = getChildAt(i);
        childStates.remove(view);
        super.removeViewAt(i);
    }

    public void removeViews(int i, int n) {
        HashMap states = childStates;
        int end = i + n;
        for (int k = i; k < end; k++) {
            View v = getChildAt(k);
            states.remove(v);
        }
        super.removeViews(i, n);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.ViewGroup#removeAllViews()
     */
    @Override
    public void removeAllViews() {
        childStates.clear();
        super.removeAllViews();
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see android.view.ViewGroup#removeAllViewsInLayout()
     */
    @Override
    public void removeAllViewsInLayout() {
        childStates.clear();
        super.removeAllViewsInLayout();
    }

    public Rect getEndRect(int index) {
        return endRects[index];
    }

    public void setAnimating(boolean b) {
        animating = b;
    }

}
