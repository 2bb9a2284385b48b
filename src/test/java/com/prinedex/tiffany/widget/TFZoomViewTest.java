/*
 * Robolectric tests of TFZoomView laid out at 400x300. Drawing places the bitmap into contentRect
 * according to the scale mode. fitAndZoom first lets a fitted picture be drawn and then overwrites
 * contentRect, standing in for a pinch. panFlinger is stepped by hand: each frame sleeps 16 ms of
 * the Robolectric clock and then calls run(). A touch down stops the fling, resetWithDuration(0)
 * snaps content smaller than the view back at once, and SplineOverScroller is also tested on its
 * own.
 */
package com.prinedex.tiffany.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** The zoom view at 400x300 px: how it lays out a picture and how a fling pans it. */
@RunWith(RobolectricTestRunner.class)
public class TFZoomViewTest {

    private TFZoomView view;

    @Before
    public void setUp() {
        // Laying the view out directly, with no parent, gives it the 400x300 size that drawing and
        // fitting use.
        view = new TFZoomView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 400, 300);
    }

    @Test
    public void centreCropCoversTheViewCentred() {
        view.setScaleType(ScaleMode.CENTER_CROP);
        // Drawing with no picture set must not fail.
        draw(); // no picture yet
        view.setBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        assertTrue(view.isDirty()); // a new picture asks for a draw
        draw();
        // 200x100 covering 400x300 scales by max(400/200, 300/100) = 3 to 600x300; centred, left =
        // (400 - 600) / 2 = -100.
        assertEquals(new Rect(-100, 0, 500, 300), view.contentRect);
        view.setBitmap(Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888));
        assertTrue(view.isDirty());
        draw();
        // 100x200 scales by max(4, 1.5) = 4 to 400x800; centred, top = (300 - 800) / 2 = -250.
        assertEquals(new Rect(0, -250, 400, 550), view.contentRect);
    }

    @Test
    public void flingPansUntilATouchStopsIt() {
        // The content is 800x600, twice the view, centred.
        fitAndZoom(new Rect(-200, -150, 600, 450));
        PanFlinger flinger = view.panFlinger;
        assertTrue(flinger.isFinished());
        // A negative x velocity moves the content left, so its left edge passes -200.
        flinger.fling(-1000, 0);
        assertFalse(flinger.isFinished());
        frames(5);
        assertTrue(view.contentRect.left < -200);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 150, 0));
        assertTrue(flinger.isFinished());
        // zoomed out below the view size, it is put back
        view.contentRect.set(100, 75, 300, 225);
        // Content of 200x150, smaller than the view, is snapped back to the full 0,0,400,300 with
        // no animation.
        view.resetWithDuration(0);
        assertEquals(new Rect(0, 0, 400, 300), view.contentRect);
    }

    @Test
    public void flingAlongAPictureLowerThanTheViewMovesItLittle() {
        // The content is 800 wide but only 200 high, lower than the 300 px view. Over 20 frames,
        // about 320 ms, a vertical fling keeps its top under 150 and must also finish.
        fitAndZoom(new Rect(-200, 50, 600, 250));
        view.panFlinger.fling(0, 1000);
        int maxTop = 0;
        for (int i = 0; i < 20; i++) {
            frames(1);
            maxTop = Math.max(maxTop, view.contentRect.top);
        }
        assertTrue(maxTop < 150);
        assertTrue(view.panFlinger.isFinished());
    }

    @Test
    public void flingPastTheEdgesAfterLongUptimeRunsOnOut() {
        ShadowSystemClock.advanceBy(Duration.ofDays(25)); // uptime past Integer.MAX_VALUE ms
        fitAndZoom(new Rect(50, -350, 850, 250)); // past the left and the bottom edge
        view.panFlinger.fling(1000, -1000);
        frames(1);
        // With the velocity pointing further out, the first frame keeps moving the content
        // outward: left grows and top shrinks.
        assertTrue(view.contentRect.left > 50);
        assertTrue(view.contentRect.top < -350);
    }

    @Test
    public void splineFlingBelowTheLowerBoundSpringsBackToIt() {
        SplineOverScroller scroller = new SplineOverScroller();
        // Started at 50, under the lower bound 100, the scroller keeps running with 100 as its
        // final position.
        scroller.flingWithSpline(50, 1000, 100, 200, 0);
        assertFalse(scroller.finished);
        assertEquals(100, scroller.finalPos);
    }

    /** Fits a 400x300 picture to the view, then sets the content to zoomed, as a pinch leaves it. */
    private void fitAndZoom(Rect content) {
        // A picture the size of the view fits at 0,0,400,300 before contentRect is overwritten.
        view.setBitmap(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        draw();
        view.contentRect.set(content);
    }

    private void frames(int n) {
        for (int i = 0; i < n; i++) {
            // The sleep moves the Robolectric clock forward, so each run() sees 16 ms pass.
            SystemClock.sleep(16);
            view.panFlinger.run();
        }
    }

    private void draw() {
        view.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
    }
}
