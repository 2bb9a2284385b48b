/*
 * Tracks one touch sequence at a time: the press records its point and the item under it in the
 * layer, a mostly sideways move past touchSlop turns it into a drag of that item's effect, and the
 * release either drops it or only resets. dragId carries the drag across events and returns to -1
 * only through reset.
 */
package com.prinedex.ncam;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touches on the palette list. A sideways move takes the pressed effect out of the palette and
 * drags it over the grid; releasing it on a cell drops it there, anywhere else puts it back. Other
 * touches scroll the list.
 */
class PaletteDragListener implements View.OnTouchListener {
    final EffectPaletteLayer layer;
    /** The effect id being dragged, -1 when none. */
    private int dragId = -1;
    private final Rect itemRect = new Rect();

    PaletteDragListener(EffectPaletteLayer layer) {
        this.layer = layer;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final EffectPaletteLayer layer = this.layer;
        // The layer lies over the GL view, so these are the renderer's coordinates too.
        final int x = (int) event.getX() + v.getLeft();
        final int y = (int) event.getY() + v.getTop();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            layer.pressX = x;
            layer.pressY = y;
            layer.hoverIndex = -1;
            // The search stops at the first missing item view; hoverIndex stays -1 when the press
            // misses every item.
            for (int i = 0; i < layer.adapter.getCount(); ++i) {
                View item = layer.scrollView.getItemAt(i);
                if (item == null) {
                    break;
                }
                item.getHitRect(itemRect);
                // Shifting by the scroll offset puts the item's rect in the same frame as the
                // unshifted event coordinates tested next.
                itemRect.offset(0, -layer.scrollView.getScrollY());
                if (itemRect.contains((int) event.getX(), (int) event.getY())) {
                    layer.hoverIndex = i;
                    break;
                }
            }
            break;
        case MotionEvent.ACTION_MOVE:
            // Pressed at (100, 200) with touchSlop 16, a move to (130, 210) starts a drag (30 > 16
            // and 30 > 10), while (110, 240) does not and the list keeps scrolling.
            if (dragId < 0 && layer.hoverIndex >= 0 && Math.abs(x - layer.pressX) > layer.touchSlop
                    && Math.abs(x - layer.pressX) > Math.abs(y - layer.pressY)) {
                dragId = ((PaletteItem) layer.adapter.getItem(layer.hoverIndex)).id;
                layer.hoverState = 2;
                // The item's bottom button is hidden while its effect is being dragged.
                layer.scrollView.getItemAt(layer.hoverIndex).findViewById(R.id.palette_button_bottom)
                        .setVisibility(View.INVISIBLE);
                layer.updateGridRects();
                // The list's own gesture ends here: the effect has left it.
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                v.onTouchEvent(cancel);
                cancel.recycle();
            }
            if (dragId >= 0) {
                View item = layer.scrollView.getItemAt(layer.hoverIndex);
                layer.dragListener.onDragUpdate(dragId, x, y, item.getWidth(), item.getHeight());
                layer.updateTargetIndex(x, y);
                // Consuming the move keeps the list from scrolling under the drag.
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (dragId >= 0) {
                // A cancel, or a release with no target cell, ends the drag without a drop.
                if (event.getAction() == MotionEvent.ACTION_UP && layer.targetIndex >= 0) {
                    layer.dragListener.onDrop(dragId, x, y, true);
                }
                layer.reset();
                return true;
            }
            // A plain tap or scroll just forgets the pressed item.
            layer.hoverIndex = -1;
            break;
        }
        return false;
    }

    void reset() {
        dragId = -1;
    }
}
