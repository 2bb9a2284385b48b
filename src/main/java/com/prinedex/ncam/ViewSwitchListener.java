/*
 * Maps each renderer state to which controls are visible. palettePanel is swapped against
 * capturePanel and shutterButton, and the toast covers the zoom state in between.
 */
package com.prinedex.ncam;

import android.view.View;

/**
 * The renderer's state changes, on the main thread: 1 zooms into the effect id (its toast shows),
 * 2 shows it full screen with the capture panel, 0 is back in the grid with the palette panel.
 */
class ViewSwitchListener implements StateChangeListener {
    final MainActivity activity;

    ViewSwitchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStateChanged(int state, int id) {
        // Any state other than 0, 1 or 2 changes nothing.
        switch (state) {
        case 0:
            activity.hideToast();
            activity.capturePanel.setVisibility(View.GONE);
            activity.shutterButton.setVisibility(View.GONE);
            activity.palettePanel.setVisibility(View.VISIBLE);
            break;
        // State 1 touches no visibility, so the panels that state 0 left showing stay until state
        // 2 swaps them.
        case 1:
            activity.showEffectToast(id);
            break;
        case 2:
            // The palette is hidden before the capture controls appear, so both are never visible
            // together after this call.
            activity.palettePanel.setVisibility(View.GONE);
            activity.capturePanel.setVisibility(View.VISIBLE);
            activity.shutterButton.setVisibility(View.VISIBLE);
            break;
        }
    }
}
