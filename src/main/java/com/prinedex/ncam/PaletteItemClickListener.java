/*
 * Click listener that sets the palette layer's panel state to SHOWING_PANEL, whichever view was
 * clicked.
 */
package com.prinedex.ncam;

import android.view.View;

/**
 * Opens the palette.
 */
class PaletteItemClickListener implements View.OnClickListener {
    final EffectPaletteLayer layer;

    PaletteItemClickListener(EffectPaletteLayer layer) {
        this.layer = layer;
    }

    @Override
    public void onClick(View v) {
        layer.setPanelState(EffectPaletteLayer.SHOWING_PANEL);
    }
}
