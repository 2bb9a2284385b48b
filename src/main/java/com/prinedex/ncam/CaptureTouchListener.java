/*
 * Passes the capture button's touches to the layer's hitListener through forward, which
 * PaletteHoverListener also uses for its own button.
 */
package com.prinedex.ncam;

import android.view.MotionEvent;
import android.view.View;

/**
 * The capture panel's menu button: pressing it opens the camera menu beside it, sliding checks the
 * item under the finger and releasing there selects it. A tap leaves the menu open; the button's
 * click then only clears the flag that the opening set.
 */
class CaptureTouchListener implements View.OnTouchListener {
    final CaptureLayer layer;

    CaptureTouchListener(CaptureLayer layer) {
        this.layer = layer;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return forward(layer.hitListener, v, event);
    }

    /**
     * Hands a menu button's touch to its menu. x and y stay in the button's coordinates.
     */
    static boolean forward(MenuTouchHandler menu, View v, MotionEvent event) {
        // No menu is attached, so the touch is left entirely to the view.
        if (menu == null) {
            return false;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            menu.openMenu(View.VISIBLE);
            break;
        case MotionEvent.ACTION_MOVE:
            menu.onMenuTouch(2, x, y);
            break;
        // Only a release outside the button picks an item: for a 100x100 button a release at (120,
        // 50) has x >= width and selects, while one at (50, 50) does nothing here and leaves the
        // tap to the click.
        case MotionEvent.ACTION_UP:
            if (x < 0 || y < 0 || x >= v.getWidth() || y >= v.getHeight()) {
                menu.onMenuTouch(1, x, y);
            }
            break;
        }
        // Always false, so the button's own touch handling still runs and its click still fires.
        return false;
    }
}
