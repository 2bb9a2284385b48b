/*
 * Bridges long presses on the preview grid to the palette layer. onLongPress shows the palette
 * panel, lifts the pressed cell and queues CellEditModeTask on the GL thread. onTouchAt then
 * carries each later event of the same gesture from the GL thread over to the main thread.
 */
package com.prinedex.ncam;

import android.view.MotionEvent;

/**
 * A long press on a grid cell opens the palette with that cell lifted; the rest of the gesture
 * moves it (EffectPaletteLayer.handleDrag).
 */
class PreviewEventListener implements TouchCallback {
    final MainActivity activity;

    PreviewEventListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * GL thread, after a long press. The event is recycled when this returns, so a copy goes to
     * the main thread.
     */
    @Override
    public void onTouchAt(MotionEvent event) {
        final MotionEvent copy = MotionEvent.obtain(event);
        activity.mainHandler.post(() -> {
            activity.palettePanel.handleDrag(copy);
            // Recycled only after handleDrag has used it, because this copy belongs to the posted
            // task alone.
            copy.recycle();
        });
    }

    /**
     * Main thread. index is the pressed cell, -1 when the press was on no cell.
     */
    @Override
    public void onLongPress(int index) {
        // A press outside every cell leaves the panel state, the hover and edit mode untouched.
        if (index >= 0) {
            activity.palettePanel.setPanelState(EffectPaletteLayer.SHOWING_PANEL);
            activity.palettePanel.startHoverAt(index);
            activity.glView.queueEvent(new CellEditModeTask(this));
        }
    }
}
