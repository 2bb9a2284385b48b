/*
 * Removes each view queued in the scroll view's pendingViews from its container, clearing its
 * animation first. It then empties the queue and notifies the cleared listener.
 */
package com.prinedex.tiffany.widget;

import android.view.View;

class RemoveViewsRunnable implements Runnable {

    final TFDndLinearScrollView scrollView;

    RemoveViewsRunnable(TFDndLinearScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        if (scrollView.container != null) {
            for (View v : scrollView.pendingViews) {
                v.setAnimation(null);
                scrollView.container.removeView(v);
            }
        }
        // The queue is emptied even when there is no container, so queued views are dropped
        // without being removed.
        scrollView.pendingViews.clear();
        
        if (scrollView.clearedListener != null) {
            scrollView.clearedListener.onCleared();
        }
    }
}
