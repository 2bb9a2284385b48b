/*
 * Exercises CameraRenderer directly, without an activity: grid preparation with saved settings,
 * tap zoom and return, layout changes, edit-mode drops and moves, capture, and image frames.
 * Listeners record each state change as a state/effectId string and each capture with its
 * rotation, so tests can assert the exact sequence. Before each onDrawFrame the shadow clock moves
 * forward, and afterwards the main looper is idled, so the listener calls the renderer posted have
 * arrived before any assertion.
 */
package com.prinedex.ncam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Drives CameraRenderer as GLSurfaceView and MainActivity do: built with the effect order, then
 * onSurfaceCreated, onSurfaceChanged (800x480) and onDrawFrame on this thread, with camera frames
 * put into CameraBufferQueue's TEXTURING stage as CameraHolder does. In the 3x3 grid the cells
 * are about 264x157 pixels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RendererGlShadow.class)
public class RendererTest {
    /**
     * A 16-byte setting written as 32 hex digits; any effect given it must hand it back unchanged
     * through serializeEffectParams.
     */
    private static final String SETTING = "0a0b0c0d0e0f10111213141516171819";
    private final int[] order = CameraRenderer.defaultEffectOrder(); // {0, 4, 1, 3, 5, 12, 9, 6, 8}
    private final List<String> states = new ArrayList<String>();
    private final List<Bitmap> captures = new ArrayList<Bitmap>();
    private int sizeChanges;
    private CameraRenderer renderer;

    @Before
    public void setUp() {
        NativeTestSupport.load();
        // The first size fits the 640x480 frames that frame() marks: 640*480*3/2 = 460800 bytes.
        CameraBufferQueue.getInstance().configure(640 * 480 * 3 / 2, 320 * 240, 320 * 240);
        renderer = new CameraRenderer(RuntimeEnvironment.getApplication(), order, false);
        renderer.setStatusListener(new StateChangeListener() {
            public void onStateChanged(int state, int effectId) {
                states.add(state + "/" + effectId);
            }
        });
        renderer.setCaptureListener(new BitmapCallback() {
            public void onBitmapReady(Bitmap bitmap, int rotation) {
                captures.add(bitmap);
                states.add("capture/" + rotation);
            }
        });
        renderer.setSizeChangeListener(new ReadyListener() {
            public void onReady() {
                sizeChanges++;
            }
        });
    }

    private void startSurface() {
        renderer.onSurfaceCreated(null, null);
        // 800x480 is the surface size that all the cell coordinates in these tests assume.
        renderer.onSurfaceChanged(null, 800, 480);
    }

    /** One 640x480 camera frame, waiting for the renderer as CameraHolder leaves it. */
    private void frame() {
        CameraBufferQueue queue = CameraBufferQueue.getInstance();
        // The buffer is taken from IDLE and released through IDLE, PREVIEW_WAIT and PREPROCESSING
        // in turn, which leaves it waiting in TEXTURING where the draw below picks it up.
        FrameBuffers buffers = queue.getBuffer(CaptureState.IDLE);
        buffers.width = 640;
        buffers.height = 480;
        queue.releaseBuffer(CaptureState.IDLE, buffers);
        queue.releaseBuffer(CaptureState.PREVIEW_WAIT, buffers);
        queue.releaseBuffer(CaptureState.PREPROCESSING, buffers);
        draw(0);
    }

    /** Draws a frame after millis, then delivers what the renderer posted to the UI thread. */
    private void draw(long millis) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
        renderer.onDrawFrame(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Surface, first frame and the 700 ms opening animation: the grid is shown. */
    private void showGrid() {
        startSurface();
        frame();
        draw(800);
    }

    private void touch(int action, float x, float y) {
        // A single event at (x, y) with time zero, recycled once the renderer has handled it.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        renderer.handleTouch(event);
        event.recycle();
    }

    @Test
    public void gridPreparesTheEffectOrderWithTheSavedParams() {
        // Effect 3 gets SETTING and effect 5 gets an empty setting; both are in the order, so both
        // are prepared.
        renderer.loadEffectParams("3:" + SETTING + ",5:");
        showGrid();

        assertArrayEquals(order, renderer.getEffectIds());
        // Only prepared effects give their settings back; "id:" is a prepared effect without any.
        assertEquals("0:,1:,3:" + SETTING + ",4:,5:,6:,8:,9:,12:", renderer.serializeEffectParams());
    }

    @Test
    public void tapZoomsTheCellToFullScreenAndBackReportingEachState() {
        showGrid();
        // Down in the middle cell (effect 5) and up in its neighbour is no tap.
        touch(MotionEvent.ACTION_DOWN, 400, 240);
        // x 400 lies in the middle column, about 264 to 528, and x 660 in the right column, about
        // 528 to 792, so the up lands in another cell.
        touch(MotionEvent.ACTION_UP, 660, 240);
        assertEquals(0, renderer.getState());

        touch(MotionEvent.ACTION_DOWN, 400, 240);
        touch(MotionEvent.ACTION_UP, 400, 240);
        // State 1 lasts while the zoom animates; after 400 ms it has settled into state 2.
        assertEquals(1, renderer.getState());
        draw(400);
        assertEquals(2, renderer.getState());

        renderer.returnToGrid(true); // back, through BackToGridTask
        assertEquals(3, renderer.getState());
        draw(400);
        assertEquals(0, renderer.getState());
        // The zoom states carry the tapped effect 5, and the return states carry 0.
        assertEquals(Arrays.asList("1/5", "2/5", "3/0", "0/0"), states);
    }

    @Test
    public void setLayoutIndexChangesTheGrid() {
        showGrid();
        // (200, 400) is the bottom-left cell of the 3x3 grid, which is slot 6 of the order and so
        // effect 9.
        assertEquals(9, renderer.getEffectIdAt(200, 400));

        renderer.setLayoutIndex(2, true);
        // An animated layout change passes through state 4 and is back at 0 after 400 ms.
        assertEquals(4, renderer.getState());
        draw(400);
        assertEquals(0, renderer.getState());
        // 2x2: the bottom-left cell shows slot 3, slot 2 is skipped
        assertEquals(3, renderer.getEffectIdAt(200, 400));
        // (600, 100) is the top-right cell, slot 1, effect 4.
        assertEquals(4, renderer.getEffectIdAt(600, 100));

        renderer.setLayoutIndex(1, false);
        assertEquals(4, renderer.getEffectIdAt(600, 400));
        // Only the animated change is recorded, so the change made without animation reported no
        // states.
        assertEquals(Arrays.asList("4/0", "0/0"), states);
    }

    @Test
    public void editModeDropsAnEffectOntoACellAndMovesEffects() {
        renderer.loadEffectParams("9:" + SETTING);
        showGrid();
        // Edit mode is entered with animation and given 400 ms to finish before the first press.
        renderer.setEditMode(true, true);
        draw(400);

        // Effect 7 is not in the grid: it takes the cell of effect 9, whose settings are kept.
        renderer.beginPress(7, 200, 400, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        draw(0);
        // replaceEffectAt returns the effect it displaced; effect 7 now sits in slot 6.
        assertEquals(9, renderer.replaceEffectAt(7, 200, 400));
        assertArrayEquals(new int[] {0, 4, 1, 3, 5, 12, 7, 6, 8}, renderer.getEffectIds());
        draw(400);
        // Effect 9 is off the grid but still listed with its setting between 8 and 12, because the
        // serialized list runs in id order and covers effects beyond the grid.
        assertTrue(renderer.serializeEffectParams().contains("7:,8:,9:" + SETTING + ",12:"));

        // Effect 4 is in the grid already: dropped on effect 3's cell, the two swap.
        renderer.beginPress(4, 130, 240, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The press effect is read now, before the swap, so that it can be checked once the
        // animation has ended.
        Effect press = (Effect) CameraScreenHarness.getField(renderer, "pressEffect");
        assertEquals(3, renderer.replaceEffectAt(4, 130, 240));
        // Slots 1 and 3 exchange effects 4 and 3.
        assertArrayEquals(new int[] {0, 3, 1, 4, 5, 12, 7, 6, 8}, renderer.getEffectIds());
        draw(400);

        renderer.beginDrag(0, 10, 10);
        draw(0);
        renderer.moveEffect(0, 2);
        // moveEffect(0, 2) exchanges the effects in slots 0 and 2, effects 0 and 1, while slot 1
        // keeps effect 3.
        assertArrayEquals(new int[] {1, 3, 0, 4, 5, 12, 7, 6, 8}, renderer.getEffectIds());
        draw(400);
        // the swap's press effect is released once its animation is over
        assertFalse(press.isPrepared());
    }

    @Test
    public void editModeWithoutAnimationSwitchesAtOnce() {
        showGrid();
        renderer.setEditMode(true, false);
        draw(0);
        assertEquals(0, renderer.getState());
        // Without animation the switch happens at once: the state never leaves 0, animPhase is
        // already 2 after one frame, and leaving edit mode brings it back to 0 just as fast.
        assertEquals(2, renderer.animPhase);
        renderer.setEditMode(false, false);
        draw(0);
        assertEquals(0, renderer.animPhase);
    }

    @Test
    public void animatorWithoutDurationEndsAtTheTarget() {
        EffectState[] from = {new EffectState()};
        EffectState[] to = {new EffectState()};
        to[0].bounds.set(200, 0, 300, 100);
        EffectAnimator animator = new EffectAnimator();
        // The transition is meant to have no duration; a single update at time 1000 must leave
        // from's bounds equal to the target's.
        animator.startTransition(from, to, 1000, 1000);
        animator.update(1000, from);
        assertEquals(to[0].bounds, from[0].bounds);
    }

    @Test
    public void shortSettingsAreSavedAndANarrowerSurfaceGetsNewLabels() {
        // bytes 0a ff 0b 0c: the effect keeps 0a, up to its end mark 0xff
        renderer.loadEffectParams("3:0c0bff0a");
        showGrid();
        // Serialized back, the kept byte is written at the setting's full width and padded with
        // zeros.
        assertTrue(renderer.serializeEffectParams().contains(",3:0000000a,"));

        // The label buffer is read before and after a narrower surface; a smaller capacity shows
        // it was built again for 790x470 and not reused.
        ByteBuffer labels = (ByteBuffer) CameraScreenHarness.getField(renderer, "labelBuffer");
        renderer.onSurfaceChanged(null, 790, 470);
        assertTrue(((ByteBuffer) CameraScreenHarness.getField(renderer, "labelBuffer")).capacity() < labels.capacity());
    }

    @Test
    public void captureWaitsForAShownFrameThenDeliversTheBitmap() {
        startSurface();
        renderer.setRotation(90);
        renderer.requestCapture();
        draw(0); // blank until the first frame
        assertTrue(captures.isEmpty());

        frame();
        // The capture is delivered on the draw that shows the first frame, with the rotation that
        // was set before the request.
        assertEquals(Arrays.asList("capture/90"), states);
        // the full-screen rect, turned by 90 degrees
        assertEquals(480, captures.get(0).getWidth());
        assertEquals(800, captures.get(0).getHeight());
    }

    @Test
    public void uploadImageFrameFeedsAnImageWhilePaused() {
        renderer.loadEffectParams("3:" + SETTING);
        startSurface();
        renderer.setPaused(true); // as MainActivity does before the image is converted
        renderer.uploadImageFrame(new byte[320 * 240 * 3 / 2], 320, 240);
        renderer.uploadImageFrame(new byte[320 * 240 * 3 / 2], 320, 240);
        // Two uploads of the same 320x240 size report one size change, so repeating a size does
        // not report it again.
        assertEquals(1, sizeChanges);

        // no camera frame is waited for: the grid is drawn over the image
        draw(800);
        // The setting loaded before the image is still there after the grid is drawn, so the
        // effects were prepared from image frames alone.
        assertTrue(renderer.serializeEffectParams().contains("3:" + SETTING));
    }
}
