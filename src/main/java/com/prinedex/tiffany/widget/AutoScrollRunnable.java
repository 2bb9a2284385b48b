package com.prinedex.tiffany.widget;

class AutoScrollRunnable implements Runnable {
    final TFDndLinearScrollView outer$;
    private int direction;

    AutoScrollRunnable(TFDndLinearScrollView tfDndLinearouterScroll2View) {
        outer$ = tfDndLinearouterScroll2View;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    @Override
    public void run() {
        // Steps 10 dp every 50 ms while dragging. Direction 1 scrolls back and 2 forward. Any
        // other value, or the end of dragging, stops the reposting.
        if (outer$.dragging) {
            int dist = 0;
            if (direction == 1) {
                
                dist = (int) (-10 * outer$.density);
            } else if (direction == 2) {
                
                dist = (int) (10 * outer$.density);
            }
            if (dist != 0) {
                
                // 0: horizontal
                if (outer$.getScrollOrientation() == 0) {
                    outer$.scrollBy(dist, 0);
                    // The drag is re-applied at the start point plus the new scroll offset,
                    // because the content moved under a finger that stayed put.
                    outer$.doDrag2(outer$.getScrollX() + (int) outer$.dragStartX, 0);
                } else {
                    outer$.scrollBy(0, dist);
                    outer$.doDrag2(0, outer$.getScrollY() + (int) outer$.dragStartY);
                }
                outer$.postDelayed(this, 50);
            }
        }
    }
}
