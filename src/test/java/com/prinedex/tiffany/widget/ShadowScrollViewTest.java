/*
 * Robolectric tests of ShadowScrollView set up as a palette list. setUp inflates the list and
 * attaches fade-in and fade-out animations. It also attaches a shadow drawable that only records
 * the canvas translation, sizes the list 96x200 in an activity and adds six items. Tests add and
 * remove items, drive touches, and step the main looper with runUntil while checking animated item
 * tops, item counts, overscroll distance and the shadow's drawn offset. The shadowY field links
 * the shadow drawable and draw(), which resets it to NaN so that a skipped shadow draw fails the
 * comparison.
 */
package com.prinedex.tiffany.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.prinedex.ncam.EffectItemView;
import com.prinedex.ncam.R;

import java.util.function.BooleanSupplier;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The palette list as EffectPaletteLayer builds it: layout palette, items of layout palette_item
 * (52 px high), 96x200 px on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ShadowScrollViewTest {

    /**
     * Item tops are checked as multiples of this: at rest, the item at index i has top i * ITEM.
     */
    private static final int ITEM = 52;

    private LayoutInflater inflater;
    private ShadowScrollView list;
    private Animation enter;
    private Animation exit;
    /** The translation in force when the shadow was last drawn, or NaN. */
    private float shadowY;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        inflater = LayoutInflater.from(activity);
        list = (ShadowScrollView) inflater.inflate(R.layout.palette, null);
        enter = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
        exit = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
        list.setEnterAnimation(enter);
        list.setExitAnimation(exit);
        // The shadow paints nothing and assumes a TranslationCanvas, so it must only be drawn
        // through draw() below.
        list.setShadow(new ColorDrawable() {
            @Override
            public void draw(Canvas canvas) {
                shadowY = ((TranslationCanvas) canvas).lastDy;
            }
        });
        // With six 52 px items the content is 312 px high, more than the 200 px viewport, which
        // the drag test depends on.
        activity.setContentView(list, new ViewGroup.LayoutParams(96, 200));
        for (int i = 0; i < 6; i++) {
            list.addItem(newItem());
        }
        // Idling runs the work posted by the six adds, so every test starts with the items at
        // rest.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addedItemFadesInAndTheOthersMoveAside() {
        View first = list.getItemAt(0);
        View added = newItem();
        // Inserting at 0 shifts every existing item's index up by one; an index at or past the
        // count gives null.
        list.addItemAt(added, 0);

        assertSame(enter, added.getAnimation());
        assertEquals(7, list.getItemCount());
        assertSame(added, list.getItemAt(0));
        assertSame(first, list.getItemAt(1));
        assertNull(list.getItemAt(7));
        // The old first item starts from its old place and slides down one item.
        runUntil(() -> first.getTop() > 0);
        // Catching the first item strictly between 0 and ITEM shows that the move is animated
        // rather than a jump.
        assertTrue(first.getTop() < ITEM);
        runUntil(() -> first.getTop() == ITEM);
        assertEquals(ITEM, first.getTop());
    }

    @Test
    public void removedItemGoesAfterItsFadeAndThenTheEndActionRuns() {
        final View second = list.getItemAt(1);
        final View third = list.getItemAt(2);
        final List<Integer> countsAtEnd = new ArrayList<>();
        // The removed item stays in the list while its exit animation plays: it is invisible and
        // the count stays 6 until the fade ends, then drops to 5.
        list.removeItemAt(1);
        // Registered after the removal, the end action sees the count after that item has gone,
        // which is 5.
        list.runOnAnimationEnd(new Runnable() {
            public void run() {
                countsAtEnd.add(list.getItemCount());
            }
        });

        assertSame(exit, second.getAnimation());
        assertEquals(View.INVISIBLE, second.getVisibility());
        assertEquals(6, list.getItemCount());
        assertTrue(countsAtEnd.isEmpty());
        runUntil(() -> list.getItemCount() == 5);
        assertEquals(List.of(5), countsAtEnd);
        assertSame(third, list.getItemAt(1));
        // The third item then slides up from 2 * ITEM to ITEM to close the gap.
        runUntil(() -> third.getTop() == ITEM);
        assertEquals(ITEM, third.getTop());
        // The action ran once; a later removal does not run it again.
        list.removeItemAtPosted(0);
        runUntil(() -> list.getItemCount() == 4);
        assertEquals(4, list.getItemCount());
        assertEquals(List.of(5), countsAtEnd);
    }

    @Test
    public void removeAllFadesOutTheItemsNotTheList() {
        View first = list.getItemAt(0);
        View container = list.getChildAt(0);
        // Unlike removeItemAt, the count drops to 0 at once; the fade goes on the items, while the
        // list's own child 0 gets no animation.
        list.removeAllItems();

        assertEquals(0, list.getItemCount());
        assertSame(exit, first.getAnimation());
        assertNull(container.getAnimation());
    }

    @Test
    public void dragScrollsAndPullPastTheEndSpringsBackWithTheShadow() {
        View last = list.getItemAt(5);
        // Trace: down at 150 and a move to 100 drag 50 px, so the list scrolls by 50.
        touch(MotionEvent.ACTION_DOWN, 150);
        touch(MotionEvent.ACTION_MOVE, 100);
        assertEquals(50, list.getScrollY());

        // 6 items make 312 px in 200: 112 px of scroll, then 88 px beyond the end.
        touch(MotionEvent.ACTION_MOVE, -50);
        // The move to -50 brings the total drag to 200 px: scrolling stops at 312 - 200 = 112, and
        // the remaining 88 px become overscroll, stored as -88.
        assertEquals(112, list.getScrollY());
        assertEquals(-88, list.overscrollDistance);
        draw();
        // The shadow is drawn 44 px, half the 88 px of overscroll, above the last item's bottom.
        assertEquals(last.getBottom() - 44, shadowY, 0f);

        // On release the spring brings the overscroll back to 0 while the scroll stays at its 112
        // px limit, and the shadow returns to the last item's bottom.
        touch(MotionEvent.ACTION_UP, -50);
        runUntil(() -> list.overscrollDistance == 0);
        assertEquals(0, list.overscrollDistance);
        assertEquals(112, list.getScrollY());
        draw();
        assertEquals(last.getBottom(), shadowY, 0f);
    }

    @Test
    public void springWithSpeedBouncesOutAndBack() {
        // a gentle bounce: its first frames, a few ms in, are still under a pixel out
        new SpringScrollRunner(list).start(50F);
        runUntil(() -> list.overscrollDistance != 0);
        // This start speed pushes the overscroll negative before it settles back at 0.
        assertTrue(list.overscrollDistance < 0);
        runUntil(() -> list.overscrollDistance == 0);
        assertEquals(0, list.overscrollDistance);
    }

    @Test
    public void pressedItemRemovedBeforeTheTouchMovesOn() {
        // y = 60 lies in the second item, whose top is 52. Removing every item while it is pressed
        // must not break the move and up events that follow.
        touch(MotionEvent.ACTION_DOWN, 60);
        list.removeAllItems();
        touch(MotionEvent.ACTION_MOVE, 120);
        touch(MotionEvent.ACTION_UP, 120);
        assertEquals(0, list.getItemCount());
    }

    @Test
    public void touchedThumbnailIsCheckedUntilRelease() {
        // Only the thumbnail under the finger, in item 1 at y = 60, is checked while pressed;
        // release unchecks it.
        touch(MotionEvent.ACTION_DOWN, 60);
        EffectItemView touched = list.getItemAt(1).findViewById(R.id.thumbnail);
        EffectItemView other = list.getItemAt(0).findViewById(R.id.thumbnail);
        assertTrue(touched.isChecked());
        assertFalse(other.isChecked());
        touch(MotionEvent.ACTION_UP, 60);
        assertFalse(touched.isChecked());
    }

    private View newItem() {
        return inflater.inflate(R.layout.palette_item, list, false);
    }

    /**
     * x = 20 always falls inside the 96 px width. Down time and event time are the same for each
     * event, and the event is recycled once dispatch has returned.
     */
    private void touch(int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 20, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Runs the main looper's tasks one at a time, 1 ms apart, until done holds or 5 s have passed
     * (the spring runs on the wall clock). idle() would not end: the item moves repost themselves
     * at the same time.
     */
    private void runUntil(BooleanSupplier done) {
        // The 5 s bound is measured on the wall clock; at the deadline the loop just stops, so
        // callers assert the condition afterwards.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each 1 ms sleep moves the Robolectric clock forward, so every task runs at a later
            // uptime and the animations make progress.
            SystemClock.sleep(1);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    private void draw() {
        // NaN never equals a number, so the later assertEquals only passes if the shadow was drawn
        // during this call.
        shadowY = Float.NaN;
        list.draw(new TranslationCanvas());
    }

    /** Keeps the last translation, which ShadowScrollView sets just before it draws the shadow. */
    private static class TranslationCanvas extends Canvas {
        float lastDy;

        TranslationCanvas() {
            // The backing bitmap matches the list's 96x200 size.
            super(Bitmap.createBitmap(96, 200, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void translate(float dx, float dy) {
            // Recorded on every call, so the value read is always the most recent translation
            // before the draw.
            lastDy = dy;
            super.translate(dx, dy);
        }
    }
}
