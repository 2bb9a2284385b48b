/*
 * Shares CaptureTouchListener.forward, so with no primaryTouchGuard the touch is left to the
 * button, and otherwise the same open, check and select steps apply.
 */
package com.prinedex.ncam;

import android.view.MotionEvent;
import android.view.View;

/**
 * The tool panel's camera-menu button (see CaptureTouchListener).
 */
class PaletteHoverListener implements View.OnTouchListener {
    final EffectPaletteLayer layer;

    PaletteHoverListener(EffectPaletteLayer layer) {
        this.layer = layer;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return CaptureTouchListener.forward(layer.primaryTouchGuard, v, event);
    }
}
