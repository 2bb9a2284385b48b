/*
 * Plain fields read by PaletteAdapter, which lists an item only while flags is 0.
 */
package com.prinedex.ncam;

import android.graphics.drawable.Drawable;

/**
 * One effect of the palette. flags is non-zero while the effect is in the grid.
 */
public class PaletteItem {
    int id;
    String name;
    Drawable icon;
    int flags;
}
