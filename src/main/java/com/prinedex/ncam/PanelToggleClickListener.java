package com.prinedex.ncam;

import android.view.View;

class PanelToggleClickListener implements View.OnClickListener {
    final MainActivity activity;

    PanelToggleClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // When a menu touch handler has already set menuTouchHandled, this click only clears the
        // flag. The next click then toggles again.
        if (!this.activity.menuTouchHandled) {
            if (v instanceof EffectItemView) {
                ((EffectItemView)v).setUseAltIcon(false);
                v.invalidate();
            }
            if (this.activity.overlayMenu.isShown()) {
                this.activity.hideOverlayMenu(0);
            } else {
                // Passing 0 to setVisibility makes the overlay visible.
                this.activity.overlayMenu.setVisibility(0);
            }
        }
        this.activity.menuTouchHandled = false;
    }
}
