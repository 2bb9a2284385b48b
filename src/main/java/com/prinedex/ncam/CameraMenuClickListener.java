/*
 * Shows or hides the camera menu on each click and treats activity.cameraMenuVisible as a one-shot
 * flag: every click clears it, whichever branch ran.
 */
package com.prinedex.ncam;

import android.view.View;

/**
 * Toggles the camera menu, the way PaletteMenuClickListener toggles the style menu.
 */
class CameraMenuClickListener implements View.OnClickListener {
    final MainActivity activity;

    CameraMenuClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // When the button's touch has already opened the menu, this click only clears the flag.
        if (!activity.cameraMenuVisible) {
            // Before the menu changes, the button's alternate icon is switched off and the button
            // is redrawn.
            if (v instanceof EffectItemView) {
                ((EffectItemView) v).setUseAltIcon(false);
                v.invalidate();
            }
            if (activity.cameraMenu.isShown()) {
                activity.hideCameraMenu(0);
            } else {
                activity.cameraMenu.setVisibility(View.VISIBLE);
            }
        }
        activity.cameraMenuVisible = false;
    }
}
