package com.prinedex.ncam;

import android.view.View;

class SecondIdClickListener implements View.OnClickListener {
    final MainActivity activity;

    SecondIdClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Forwards the clicked view's id to onPaletteOptionSelected.
        this.activity.onPaletteOptionSelected(v.getId());
    }
}
