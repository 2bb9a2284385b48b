/*
 * Two-step contract for a dragged item; both methods take the same from and to indices.
 */
package com.prinedex.tiffany.widget;

/**
 * acceptDrop says whether the dragged item may go to the given index; onDrop reports the item's
 * start index and the index it ends at.
 */
public interface OnDropListener {
    boolean acceptDrop(int fromIndex, int toIndex);
    void onDrop(int fromIndex, int toIndex);
}
