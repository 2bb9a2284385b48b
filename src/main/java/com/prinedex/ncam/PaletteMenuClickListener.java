/*
 * Click listener that toggles the palette menu overlay: a shown menu is hidden and a hidden one
 * made visible, and an EffectItemView button is switched back to its normal icon first.
 */
package com.prinedex.ncam;

import android.view.View;

class PaletteMenuClickListener implements View.OnClickListener {
    final MainActivity activity;

    PaletteMenuClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // When a menu touch handler has already set cameraMenuVisible, this click only clears the
        // flag. The next click then toggles again.
        if (!this.activity.cameraMenuVisible) {
            if (v instanceof EffectItemView) {
                ((EffectItemView)v).setUseAltIcon(false);
                v.invalidate();
            }
            if (this.activity.paletteMenu.isShown()) {
                this.activity.hidePaletteMenu(0);
            } else {
                // Passing 0 to setVisibility makes the overlay visible.
                this.activity.paletteMenu.setVisibility(0);
            }
        }
        // Cleared on every click, so the flag suppresses at most one toggle.
        this.activity.cameraMenuVisible = false;
    }
}
