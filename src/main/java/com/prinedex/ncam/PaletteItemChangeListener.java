/*
 * Single callback that receives the id of the new style.
 */
package com.prinedex.ncam;

/**
 * Hears the palette layer's new multi-view style.
 */
public interface PaletteItemChangeListener {
    void onItemChanged(int styleId);
}
