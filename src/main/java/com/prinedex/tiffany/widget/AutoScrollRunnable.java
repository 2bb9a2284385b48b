/*
 * While the scroll view reports a drag, scrolls it by 10 dp every 50 ms in the chosen direction
 * and re-issues the drag at the shifted position. It stops reposting itself once dragging ends or
 * the direction is neither 1 nor 2.
 */
package com.prinedex.tiffany.widget;

import android.widget.LinearLayout;

class AutoScrollRunnable implements Runnable {
    final TFDndLinearScrollView scrollView;
    private int direction;

    AutoScrollRunnable(TFDndLinearScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    @Override
    public void run() {
        if (scrollView.dragging) {
            int dist = 0;
            if (direction == 1) {
                
                // Direction 1 scrolls toward smaller offsets and 2 toward larger ones; density
                // turns dp into pixels, so at density 2 each step is 20 px.
                dist = (int) (-10 * scrollView.density);
            } else if (direction == 2) {
                
                dist = (int) (10 * scrollView.density);
            }
            if (dist != 0) {
                
                if (scrollView.getScrollOrientation() == LinearLayout.HORIZONTAL) {
                    scrollView.scrollBy(dist, 0);
                    // The drag coordinate is the new scroll offset plus dragStartX, so the drag
                    // point advances by the same amount as the scroll.
                    scrollView.doDrag(scrollView.getScrollX() + (int) scrollView.dragStartX, 0);
                } else {
                    scrollView.scrollBy(0, dist);
                    scrollView.doDrag(0, scrollView.getScrollY() + (int) scrollView.dragStartY);
                }
                scrollView.postDelayed(this, 50);
            }
        }
    }
}
