/*
 * Click listener for palette options; the view's id is the only thing passed on, so each option is
 * told apart by its id.
 */
package com.prinedex.ncam;

import android.view.View;

class PaletteOptionClickListener implements View.OnClickListener {
    final MainActivity activity;

    PaletteOptionClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Forwards the clicked view's id to onPaletteOptionSelected.
        this.activity.onPaletteOptionSelected(v.getId());
    }
}
