/*
 * Single-method callback that the palette layer notifies with an integer panel state.
 */
package com.prinedex.ncam;

/**
 * Hears the palette layer's panel state: 1 when the palette shows, 0 when the tool panel does.
 */
public interface PalettePageChangeListener {
    void onPageChanged(int state);
}
