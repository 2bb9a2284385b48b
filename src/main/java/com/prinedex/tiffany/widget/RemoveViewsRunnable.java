package com.prinedex.tiffany.widget;

import android.view.View;

import java.util.ArrayList;

class RemoveViewsRunnable implements Runnable {

    final TFDndLinearScrollView outer$;

    RemoveViewsRunnable(TFDndLinearScrollView tfDndLinearScrollView) {
        outer$ = tfDndLinearScrollView;
    }

    @Override
    public void run() {
        // The animation is cleared first, so removeView detaches the child at once instead of
        // keeping it drawn as a disappearing child.
        if (outer$.container != null) {
            for (View v : (ArrayList<View>) outer$.pendingViews) {
                v.setAnimation(null);
                outer$.container.removeView(v);
            }
        }
        // The list is emptied and listeners told even when there is no container.
        outer$.pendingViews.clear();
        
        if (outer$.dragListener != null) {
            outer$.dragListener.onCleared();
        }
    }
}
