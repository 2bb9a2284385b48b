package com.prinedex.ncam;

import android.view.View;

/**
 * Toggles the camera menu, the way PanelToggleClickListener toggles the style menu.
 */
class OverlayClickListener implements View.OnClickListener {
    final MainActivity activity;

    OverlayClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // When the button's touch has already opened the menu, this click only clears the flag.
        if (!activity.cameraMenuVisible) {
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
