/*
 * Maps gestures on a TFZoomView to view actions. A confirmed single tap performs a click, and a
 * double tap animates over 300 ms between the fitted rect and a 2x zoom. A fling pans the content
 * when it extends beyond the view.
 */
package com.prinedex.tiffany.widget;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

class ZoomGestureListener extends GestureDetector.SimpleOnGestureListener {

    final TFZoomView view;

    ZoomGestureListener(TFZoomView view) {
        super();

        this.view = view;
    }

    public boolean onSingleTapConfirmed(MotionEvent e) {
        view.performClick();
        return true;
    }

    public boolean onDoubleTap(MotionEvent e) {
        ZoomAnimation animator = view.getAnimator();

        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());

        // Content equal to viewRect counts as unzoomed; any other state double-taps back to
        // viewRect.
        if (view.contentRect.equals(view.viewRect)) {
            RectF full = new RectF();

            full.set(0F, 0F, 2F * view.viewRect.width(), 2F * view.viewRect.height());

            // Places the 2x rect so the tapped point lands at the view center: a 1000-wide view
            // tapped at x 300 gives a left edge of 500 - 600 = -100.
            float x = view.getWidth() / 2 - 2F * e.getX();
            float y = view.getHeight() / 2 - 2F * e.getY();

            view.scratchRect.set((int) full.left, (int) full.top, (int) full.right, (int) full.bottom);
            view.scratchRect.offsetTo((int) x, (int) y);

            // Each shift pulls an edge back so that the zoomed rect covers viewRect; a tap at x
            // 100 gives left 300, which is moved back to viewRect.left.
            if (view.viewRect.left < view.scratchRect.left)
                view.scratchRect.offset(view.viewRect.left - view.scratchRect.left, 0);

            if (view.viewRect.top < view.scratchRect.top)
                view.scratchRect.offset(0, view.viewRect.top - view.scratchRect.top);

            if (view.viewRect.right > view.scratchRect.right)
                view.scratchRect.offset(view.viewRect.right - view.scratchRect.right, 0);

            if (view.viewRect.bottom > view.scratchRect.bottom)
                view.scratchRect.offset(0, view.viewRect.bottom - view.scratchRect.bottom);

            animator.animateTo(view.contentRect, view.scratchRect);
        } else
            animator.animateTo(view.contentRect, view.viewRect);

        return true;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Returns false, leaving the fling unconsumed, when there is no pan flinger or when the
        // content fits inside the view.
        if (view.panFlinger != null && !view.viewRect.contains(view.contentRect)) {
            view.panFlinger.fling((int) velocityX, (int) velocityY);
            return true;
        }

        return false;
    }

}
