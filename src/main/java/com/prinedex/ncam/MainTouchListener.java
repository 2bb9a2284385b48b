/*
 * Routes GL view touches to the renderer, first letting open menus close on a press.
 */
package com.prinedex.ncam;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touches on the GL view go to the renderer. A touch that closes an open menu does nothing else.
 */
class MainTouchListener implements View.OnTouchListener {
    final MainActivity activity;

    MainTouchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The non-short-circuit | asks both menus to hide even when the first was shown; if either
        // was, the renderer is told to stop.
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && (activity.hideCameraMenu(0) | activity.hidePaletteMenu(0))) {
            activity.renderer.requestStop();
        }
        // Every touch, including one that closed a menu, still reaches the renderer's touch
        // listener, whose answer is returned.
        return activity.renderer.touchListener.onTouch(v, event);
    }
}
