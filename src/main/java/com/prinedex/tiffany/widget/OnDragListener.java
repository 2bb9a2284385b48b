package com.prinedex.tiffany.widget;

/**
 * onDragStart receives a position and returns a boolean; onDragMove receives offsets.
 */
public interface OnDragListener {
    boolean onDragStart(int x, int y);
    void onDragMove(int dx, int dy);
}
