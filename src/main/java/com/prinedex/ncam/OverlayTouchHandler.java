/*
 * Handles touches for the paletteMenu view. openMenu shows it and checks the item matching
 * palettePanel's style, onMenuTouch hit-tests a touch to highlight or select a child, and
 * hideOnOutsideTouch hides it when a touch falls outside palettePanel areas. All three read and
 * write the activity's fields directly, sharing previewRect and cameraMenuVisible with
 * PanelTouchHandler.
 */
package com.prinedex.ncam;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

class OverlayTouchHandler implements MenuTouchHandler {
    final MainActivity activity;

    OverlayTouchHandler(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Treats x and y as screen coordinates. While the overlay is shown, it closes only in mode 0
     * with palettePanel state 0.
     */
    @Override
    public boolean hideOnOutsideTouch(int x, int y) {
        if (this.activity.paletteMenu.isShown()) {
            int state = this.activity.renderer.getState();
            // The point must lie inside both palettePanel views for the overlay to stay open.
            // Failing either test hides it, cancels the touch and returns true.
            if (state == 0 && this.activity.palettePanel.getPanelState() == 0) {
                // getGlobalVisibleRect fills previewRect in screen coordinates, the same frame as
                // x and y, overwriting whatever an earlier hit test left there.
                this.activity.palettePanel.findViewById(R.id.panel_background_left).getGlobalVisibleRect(this.activity.previewRect);
                if (!this.activity.previewRect.contains(x, y)) {
                    this.activity.hidePaletteMenu(0);
                    this.activity.renderer.requestStop();
                    return true;
                }
                this.activity.palettePanel.findViewById(R.id.panel_targeter_2).getGlobalVisibleRect(this.activity.previewRect);
                if (!this.activity.previewRect.contains(x, y)) {
                    this.activity.hidePaletteMenu(0);
                    this.activity.renderer.requestStop();
                    return true;
                }
            }
        }
        // False when the overlay is not shown, when either state is non-zero, or when the point
        // lies inside both views.
        return false;
    }

    @Override
    public void openMenu(int level) {
        // With level 0 while cameraMenu is on screen, this call only hides cameraMenu and sets the
        // flag; paletteMenu stays as it was.
        if (level == 0 && this.activity.cameraMenu != null && this.activity.cameraMenu.isShown()) {
            this.activity.hideCameraMenu(0);
            this.activity.cameraMenuVisible = true;
        } else if (this.activity.paletteMenu != null && !this.activity.paletteMenu.isShown()) {
            // level goes straight to setVisibility, so 0 is View.VISIBLE; any other value, such as
            // 4 for INVISIBLE, skips the appear animation.
            this.activity.paletteMenu.setVisibility(level);
            if (level == 0) {
                this.activity.paletteMenu.setAnimation(AnimationUtils.loadAnimation(this.activity, R.anim.palette_menu_appear));
            }
            // This makes the next PaletteMenuClickListener click just clear the flag instead of
            // toggling the overlay again.
            this.activity.cameraMenuVisible = true;
            // Maps palettePanel's style id to the item to check: 0 both, 1 first, 2 second; any
            // other id keeps palette_option_both.
            int id = R.id.palette_option_both;
            switch (this.activity.palettePanel.getStyleId()) {
                case 0:
                    id = R.id.palette_option_both;
                    break;
                case 1:
                    id = R.id.palette_option_first;
                    break;
                case 2:
                    id = R.id.palette_option_second;
                    break;
                default:
                    break;
            }
            ((EffectItemView) this.activity.paletteMenu.findViewById(id)).setChecked(true);
            // When either measured dimension is 0, the menu is measured using its layout params'
            // width and height as exact sizes.
            if (this.activity.paletteMenu.getMeasuredWidth() == 0 || this.activity.paletteMenu.getMeasuredHeight() == 0) {
                ViewGroup.LayoutParams param = this.activity.paletteMenu.getLayoutParams();
                int w = View.MeasureSpec.makeMeasureSpec(param.width, View.MeasureSpec.EXACTLY);
                int h = View.MeasureSpec.makeMeasureSpec(param.height, View.MeasureSpec.EXACTLY);
                this.activity.paletteMenu.measure(w, h);
            }
        }
    }

    @Override
    public void onMenuTouch(int editStatus, int x, int y) {
        int i;
        int childCount = this.activity.paletteMenu.getChildCount();
        // Moves the point into the menu's frame: a horizontal row adds the menu width to x,
        // otherwise the height is added to y; e.g. y = -120 with height 300 becomes 180.
        if (this.activity.paletteRowHorizontal) {
            x += this.activity.paletteMenu.getWidth();
        } else {
            y += this.activity.paletteMenu.getHeight();
        }
        switch (editStatus) {
            case 1:
                // Status 1 selects the first child of any type whose rect holds the point. With no
                // hit, cameraMenuVisible is cleared.
                i = 0;
                while (true) {
                    if (i >= childCount) {
                        editStatus = 0;
                        break;
                    }
                    View item = this.activity.paletteMenu.getChildAt(i);
                    if (item != null) {
                        item.getHitRect(this.activity.previewRect);
                        if (this.activity.previewRect.contains(x, y)) {
                            editStatus = 1;
                            break;
                        }
                    }
                    i++;
                }
                // i starts at 0 and only grows, so with editStatus 1 it indexes the child that was
                // hit, and that child's id goes to onPaletteOptionSelected.
                if (editStatus != 0 && i >= 0) {
                    this.activity.onPaletteOptionSelected(this.activity.paletteMenu.getChildAt(i).getId());
                }
                if (editStatus == 0) {
                    this.activity.cameraMenuVisible = false;
                }
                break;
            case 2:
                // Status 2 only moves the highlight: it finds the first EffectItemView holding the
                // point, skipping other child types, and selects nothing.
                i = 0;
                editStatus = 0;
                while (i < childCount) {
                    View item = this.activity.paletteMenu.getChildAt(i);
                    if (item != null && (item instanceof EffectItemView)) {
                        item.getHitRect(this.activity.previewRect);
                        if (this.activity.previewRect.contains(x, y)) {
                            editStatus = 1;
                            break;
                        }
                    }
                    i++;
                }
                int j = 0;
                while (j < childCount) {
                    View item = this.activity.paletteMenu.getChildAt(j);
                    if (item instanceof EffectItemView) {
                        // Checks the hit item and unchecks every other EffectItemView, repainting
                        // each; e.g. a hit at i = 2 leaves only child 2 checked, and no hit
                        // unchecks all.
                        if (editStatus == 0 || j != i) {
                            ((EffectItemView) item).setChecked(false);
                        } else {
                            ((EffectItemView) item).setChecked(true);
                        }
                        item.invalidate();
                    }
                    j++;
                }
            // Case 2 falls through to this empty default; any status other than 1 or 2 does
            // nothing.
            default:
        }
    }
}
