/*
 * Runnable that builds a fresh view for that adapter position and inserts it into the scroll view
 * at the same index; the position is fixed at construction.
 */
package com.prinedex.ncam;

/**
 * Puts the adapter's item at position back into the palette, after a drop has taken another one
 * out. -1 adds nothing.
 */
class PaletteItemRefresher implements Runnable {
    final EffectPaletteLayer layer;
    private final int position;

    PaletteItemRefresher(EffectPaletteLayer layer, int position) {
        this.layer = layer;
        this.position = position;
    }

    @Override
    public void run() {
        if (position >= 0) {
            layer.scrollView.addItemAt(layer.adapter.getView(position, null, null), position);
        }
    }
}
