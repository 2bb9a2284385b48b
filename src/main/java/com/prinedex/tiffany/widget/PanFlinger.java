/*
 * Animates a pan of a TFZoomView's contentRect after a fling. fling() seeds a TwoAxisScroller with
 * the pan bounds and posts this runnable. run() moves contentRect to the scroller's position each
 * frame and reposts until the scroller reports no more work. abortAnimation() removes the pending
 * post and marks everything finished.
 */
package com.prinedex.tiffany.widget;

class PanFlinger implements Runnable {

    private TwoAxisScroller scroller;
    private boolean finished;

    final TFZoomView view;

    public PanFlinger(TFZoomView view) {
        this.view = view;
        this.finished = true;
        this.scroller = new TwoAxisScroller(view.getContext(), new ExponentialInterpolator());
    }

    public boolean isFinished() {
        return finished;
    }

    public void abortAnimation() {
        view.removeCallbacks(this);
        scroller.setFinished(true);
        this.finished = true;
    }

    public void fling(int velocityX, int velocityY) {
        // Flings are ignored while a zoom animation runs, since both write contentRect.
        if (view.getAnimator().isRunning())
            return;

        if (!finished)
            abortAnimation();

        this.finished = false;

        int startX = view.contentRect.left;
        int startY = view.contentRect.top;
        // The left edge may range from view width minus content width up to 0; content 1500 wide
        // in a 1000-wide view gives [-500, 0].
        int minX = -view.contentRect.width() + view.viewRect.width();
        int minY = -view.contentRect.height() + view.viewRect.height();
        int maxX = 0;
        int maxY = 0;
        int viewWidth = view.viewRect.width();
        int viewHeight = view.viewRect.height();

        if (viewWidth != 0 && viewHeight != 0) {
            // Content 2000 wide in a 1000 wide view halves the x velocity; content 500 wide
            // doubles it.
            float xRatio = (float) view.contentRect.width() / viewWidth;
            float yRatio = (float) view.contentRect.height() / viewHeight;

            velocityX /= xRatio;
            velocityY /= yRatio;

            // The last two arguments allow 300 pixels of overshoot past each bound.
            scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, 300, 300);
        }

        view.post(this);
    }

    public void run() {
        TwoAxisScroller scroller = this.scroller;
        boolean more = scroller.computeScrollOffset();
        int curX = scroller.getCurrX();
        int curY = scroller.getCurrY();

        view.contentRect.offsetTo(curX, curY);
        view.invalidate();

        // finished turns true only once computeScrollOffset returns false, one frame after both
        // axes end.
        if (more)
            view.post(this);
        else
            finished = true;
    }
}
