/*
 * PaletteDragListener calls onDragUpdate on every move of a drag, then onDrop with swap true only
 * when the finger is lifted over a target cell.
 */
package com.prinedex.ncam;

/**
 * What the palette layer reports while effects are dragged onto and around the grid. Coordinates
 * are the layer's, which are the GL view's.
 */
public interface PaletteDragCallback {
    /** The palette's effect id was dropped at (x, y). */
    void onDrop(int id, float x, float y, boolean swap);

    /** The lifted cell from was dropped on cell to. */
    void onMove(int from, int to);

    /** The lifted cell index is dragged by (dx, dy). */
    void onTouchAction(int index, int dx, int dy);

    /** The palette's effect id is dragged at (x, y), drawn width x height. */
    void onDragUpdate(int id, int x, int y, int width, int height);

    /** The cell under the drag, -1 for none. */
    void onSelect(int index);

    void onReset();
}
