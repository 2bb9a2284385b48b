/*
 * Handles touches for the cameraMenu view in the same way OverlayTouchHandler handles paletteMenu.
 * openMenu shows it, checks the item for the activity's cameraIndex and enables the front option
 * by camera count. onMenuTouch hit-tests a touch to highlight or select a child, and
 * hideOnOutsideTouch hides the menu when a touch lands outside the allowed area. The two handlers
 * share the activity's previewRect and cameraMenuVisible, and openMenu(0) in each hides the
 * other's menu when it is shown.
 */
package com.prinedex.ncam;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

class PanelTouchHandler implements MenuTouchHandler {
    final MainActivity activity;

    PanelTouchHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void openMenu(int level) {
        // With level 0 while paletteMenu is on screen, this call only hides paletteMenu and sets
        // the flag; cameraMenu is not opened.
        if (level == 0 && this.activity.paletteMenu != null && this.activity.paletteMenu.isShown()) {
            this.activity.hidePaletteMenu(0);
            this.activity.cameraMenuVisible = true;
        } else if (this.activity.cameraMenu != null && !this.activity.cameraMenu.isShown()) {
            // level is passed to setVisibility, so only 0 (View.VISIBLE) gets the appear
            // animation.
            this.activity.cameraMenu.setVisibility(level);
            if (level == 0) {
                this.activity.cameraMenu.setAnimation(AnimationUtils.loadAnimation(this.activity, R.anim.camera_menu_appear));
            }
            // This flag makes the next CameraMenuClickListener click just clear it, so that click
            // does not toggle the panel.
            this.activity.cameraMenuVisible = true;
            // cameraIndex 1 and -1 pick their own items. Every other value checks the default
            // item.
            int itemId = R.id.camera_option_back;
            if (this.activity.cameraIndex == 1) {
                itemId = R.id.camera_option_front;
            } else if (this.activity.cameraIndex == -1) {
                itemId = R.id.camera_option_image;
            }
            ((EffectItemView) this.activity.cameraMenu.findViewById(itemId)).setChecked(true);
            View frontButton = this.activity.cameraMenu.findViewById(R.id.camera_option_front);
            // frontButton is enabled only when CameraHolder reports two or more cameras.
            if (CameraHolder.getInstance().getCameraCount() < 2) {
                frontButton.setEnabled(false);
            } else {
                frontButton.setEnabled(true);
            }
            // When either measured dimension is 0, the menu is measured using its layout params'
            // width and height as exact sizes.
            if (this.activity.cameraMenu.getMeasuredWidth() == 0 || this.activity.cameraMenu.getMeasuredHeight() == 0) {
                ViewGroup.LayoutParams param = this.activity.cameraMenu.getLayoutParams();
                int w = View.MeasureSpec.makeMeasureSpec(param.width, View.MeasureSpec.EXACTLY);
                int h = View.MeasureSpec.makeMeasureSpec(param.height, View.MeasureSpec.EXACTLY);
                this.activity.cameraMenu.measure(w, h);
            }
        }
    }

    @Override
    public void onMenuTouch(int editStatus, int x, int y) {
        int i;
        // previewRect is the activity's shared scratch rect. Every hit test here and in the other
        // handlers overwrites it.
        int childCount = this.activity.cameraMenu.getChildCount();
        // Horizontal rows shift x by the menu width, as OverlayTouchHandler does, but otherwise y
        // is made relative to the menu top instead of shifted by its height; e.g. y = 700 with top
        // 500 gives 200.
        if (this.activity.cameraRowHorizontal) {
            x += this.activity.cameraMenu.getWidth();
        } else {
            y -= this.activity.cameraMenu.getTop();
        }
        switch (editStatus) {
            case 1:
                // Status 1 takes the first child of any type whose rect holds the point. With no
                // hit, editStatus becomes 0 and cameraMenuVisible is cleared.
                i = 0;
                while (true) {
                    if (i >= childCount) {
                        editStatus = 0;
                        break;
                    }
                    View item = this.activity.cameraMenu.getChildAt(i);
                    if (item != null) {
                        item.getHitRect(this.activity.previewRect);
                        if (this.activity.previewRect.contains(x, y)) {
                            editStatus = 1;
                            break;
                        }
                    }
                    i++;
                }
                // i starts at 0 and only grows, so with editStatus 1 it is the hit child's index,
                // and that child's id goes to onCameraOptionSelected.
                if (editStatus != 0 && i >= 0) {
                    this.activity.onCameraOptionSelected(this.activity.cameraMenu.getChildAt(i).getId());
                }
                if (editStatus == 0) {
                    this.activity.cameraMenuVisible = false;
                }
                break;
            case 2:
                // Status 2 only updates the highlight: it looks for the first EffectItemView
                // holding the point, skipping other child types, and selects nothing.
                i = 0;
                editStatus = 0;
                while (i < childCount) {
                    View item = this.activity.cameraMenu.getChildAt(i);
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
                    View item = this.activity.cameraMenu.getChildAt(j);
                    if (item instanceof EffectItemView) {
                        // Checks the hit EffectItemView and unchecks the rest, repainting each;
                        // with no hit, editStatus stays 0 and every one is unchecked.
                        if (editStatus == 0 || j != i) {
                            ((EffectItemView) item).setChecked(false);
                        } else {
                            ((EffectItemView) item).setChecked(true);
                        }
                        item.invalidate();
                    }
                    j++;
                }
            // Case 2 falls through into this empty default; other status values are ignored.
            default:
        }
    }

    @Override
    public boolean hideOnOutsideTouch(int x, int y) {
        // While cameraMenu is not shown, nothing is hidden and false is returned.
        if (this.activity.cameraMenu.isShown()) {
            int currentMode = this.activity.renderer.getState();
            // In mode 0 with palettePanel state 0, the point must lie inside both palettePanel views,
            // tested in turn, for the panel to stay open.
            if (currentMode == 0 && this.activity.palettePanel.getPanelState() == 0) {
                this.activity.palettePanel.findViewById(R.id.panel_background_left).getGlobalVisibleRect(this.activity.previewRect);
                if (!this.activity.previewRect.contains(x, y)) {
                    this.activity.hideCameraMenu(0);
                    this.activity.renderer.requestStop();
                    return true;
                }
                // The second test uses panel_targeter_1, where OverlayTouchHandler uses
                // panel_targeter_2.
                this.activity.palettePanel.findViewById(R.id.panel_targeter_1).getGlobalVisibleRect(this.activity.previewRect);
                if (!this.activity.previewRect.contains(x, y)) {
                    this.activity.hideCameraMenu(0);
                    this.activity.renderer.requestStop();
                    return true;
                }
            } else if (currentMode == 2) {
                this.activity.capturePanel.findViewById(R.id.drag_grid_container).getGlobalVisibleRect(this.activity.previewRect);
                if (!this.activity.previewRect.contains(x, y)) {
                    this.activity.hideCameraMenu(0);
                    this.activity.renderer.requestStop();
                    return true;
                }
            }
        }
        // False means nothing was hidden.
        return false;
    }
}
