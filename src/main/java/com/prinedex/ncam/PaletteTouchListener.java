/*
 * Forwards every touch on the style-menu button to CaptureTouchListener.forward, together with the
 * layer's secondaryTouchGuard, and returns that call's result as this listener's consumed flag.
 */
package com.prinedex.ncam;

import android.view.MotionEvent;
import android.view.View;

/**
 * The tool panel's style-menu button (see CaptureTouchListener).
 */
class PaletteTouchListener implements View.OnTouchListener {
    final EffectPaletteLayer layer;

    PaletteTouchListener(EffectPaletteLayer layer) {
        this.layer = layer;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return CaptureTouchListener.forward(layer.secondaryTouchGuard, v, event);
    }
}
