/*
 * Robolectric tests of the effect palette. Opening it lists every effect that is not in the grid,
 * and drags from the palette or between cells change which effect each cell holds. Drag targets
 * come from row 3 of the renderer's static editRects while the palette is open, and from the
 * active layout's rects while it is closed. Each gesture is sent as touch events through the
 * window and then settled, so animations finish before the renderer's effect ids are read, and one
 * test restarts the screen to check that a new order is restored.
 */
package com.prinedex.ncam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class CameraScreenPaletteTest {

    private static ArrayList<Integer> listed(MainActivity a) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        // Collects the ids of the adapter's items in list order, which are the effects the palette
        // offers.
        for (int i = 0; i < a.palettePanel.adapter.getCount(); i++) {
            ids.add(((PaletteItem) a.palettePanel.adapter.getItem(i)).id);
        }
        return ids;
    }

    /** Cell index in the edit grid, which the palette and the renderer share while the palette is open. */
    private static Rect editCell(int index) {
        Rect[][] rects = (Rect[][]) CameraScreenHarness.getStatic(CameraRenderer.class, "editRects");
        // Row 3 of editRects holds the cells of the edit grid.
        return rects[3][index];
    }

    private static void open(CameraScreenHarness h) {
        // A tap on the palette thumb opens it, and settle lets the grid finish moving into edit
        // mode.
        h.tap(h.activity.findViewById(R.id.panel_thumb_1), 10, 10);
        h.settle();
    }

    /** The palette button opens the palette, listing the effects not in the grid, with the grid in edit mode. */
    @Test
    public void paletteOpensWithTheEffectsNotInTheGrid() {
        CameraScreenHarness h = CameraScreenHarness.start(1);
        MainActivity a = h.activity;
        open(h);
        assertEquals(1, a.palettePanel.getPanelState());
        assertEquals(View.VISIBLE, a.palettePanel.scrollView.getVisibility());
        // animPhase is 2 while the grid sits in edit mode beside the open palette.
        assertEquals(2, a.renderer.animPhase);
        ArrayList<Integer> ids = listed(a);
        // Total effects minus 9 matches only if the grid holds nine distinct effects, none of
        // which is listed; for example, 20 effects would leave 11 listed.
        assertEquals(CameraRenderer.effectInfos.size() - 9, ids.size());
        for (int id : a.renderer.getEffectIds()) {
            assertFalse(ids.contains(id));
        }
        // The scroll view shows one item per adapter entry.
        assertEquals(ids.size(), a.palettePanel.scrollView.getItemCount());
    }

    /** Dragging a palette effect sideways onto a cell puts it there; the cell's effect goes back to the palette. */
    @Test
    public void dragFromThePaletteReplacesTheCellsEffect() {
        CameraScreenHarness h = CameraScreenHarness.start(1);
        MainActivity a = h.activity;
        open(h);
        int dragged = listed(a).get(0);
        int replaced = a.renderer.getEffectIds()[0];
        View list = a.palettePanel.scrollView;
        Rect target = editCell(0);
        // Subtracting the list's left and top converts the cell centre from the coordinates of the
        // list's parent into the list's own coordinates. touch() then adds the list's window
        // position, so the release lands on cell 0.
        float tx = target.exactCenterX() - list.getLeft();
        float ty = target.exactCenterY() - list.getTop();

        View item = a.palettePanel.scrollView.getItemAt(0);
        float ix = item.getWidth() / 2f;
        float iy = item.getHeight() / 2f;
        h.touch(list, MotionEvent.ACTION_DOWN, ix, iy);
        // A first move of 30 px to the left, with no vertical change, makes the gesture a sideways
        // drag before it jumps to the cell.
        h.touch(list, MotionEvent.ACTION_MOVE, ix - 30, iy);
        h.touch(list, MotionEvent.ACTION_MOVE, tx, ty);
        h.touch(list, MotionEvent.ACTION_UP, tx, ty);
        h.idle();
        h.settle();

        assertEquals(dragged, a.renderer.getEffectIds()[0]);
        assertFalse(listed(a).contains(dragged));
        assertTrue(listed(a).contains(replaced));
        // The scroll view's items are rebuilt to match the adapter after the swap.
        assertEquals(listed(a).size(), a.palettePanel.scrollView.getItemCount());
    }

    /** With the palette open, dragging one cell onto another swaps their effects; the order is saved and restored. */
    @Test
    public void dragBetweenCellsRearrangesTheGridAndTheOrderIsRestored() {
        CameraScreenHarness h = CameraScreenHarness.start(1);
        MainActivity a = h.activity;
        open(h);
        int[] before = a.renderer.getEffectIds();
        Rect from = editCell(0);
        Rect to = editCell(4);
        View layer = a.palettePanel;
        // The touches go to the palette panel itself, which handles cell drags while it is open. A
        // 30 px diagonal move starts the drag before the jump to cell 4.
        h.touch(layer, MotionEvent.ACTION_DOWN, from.exactCenterX(), from.exactCenterY());
        h.touch(layer, MotionEvent.ACTION_MOVE, from.exactCenterX() + 30, from.exactCenterY() + 30);
        h.touch(layer, MotionEvent.ACTION_MOVE, to.exactCenterX(), to.exactCenterY());
        h.touch(layer, MotionEvent.ACTION_UP, to.exactCenterX(), to.exactCenterY());
        h.idle();
        h.settle();
        int[] after = a.renderer.getEffectIds();
        assertEquals(before[0], after[4]);
        assertEquals(before[4], after[0]);

        // A fresh start must read back the swapped order.
        h.controller.pause().stop().destroy();
        h = CameraScreenHarness.start(1);
        assertEquals(after[0], h.activity.renderer.getEffectIds()[0]);
        assertEquals(after[4], h.activity.renderer.getEffectIds()[4]);
    }

    /** A long press on a cell opens the palette with that cell lifted; moving and releasing drops it on another cell. */
    @Test
    public void longPressLiftsACellThatMovesWhereItIsReleased() {
        CameraScreenHarness h = CameraScreenHarness.start(1);
        MainActivity a = h.activity;
        int[] before = a.renderer.getEffectIds();
        // The source cell comes from the active layout because the palette is still closed, but
        // the target is an edit-grid cell because the long press will open the palette.
        Rect from = h.cell(2);
        Rect to = editCell(5);
        h.touch(a.glView, MotionEvent.ACTION_DOWN, from.exactCenterX(), from.exactCenterY());
        h.gl(() -> { });
        // The finger stays down for 600 ms, long enough for the long press to open the palette
        // with cell 2 lifted.
        h.advance(600);
        assertEquals(1, a.palettePanel.getPanelState());
        h.settle();
        // The same pointer then moves on to edit cell 5, after the settle, and is released there.
        h.touch(a.glView, MotionEvent.ACTION_MOVE, to.exactCenterX(), to.exactCenterY());
        h.touch(a.glView, MotionEvent.ACTION_UP, to.exactCenterX(), to.exactCenterY());
        h.gl(() -> { });
        h.idle();
        h.settle();
        int[] after = a.renderer.getEffectIds();
        assertEquals(before[2], after[5]);
        assertEquals(before[5], after[2]);
    }
}
