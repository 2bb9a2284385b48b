/*
 * Drives the CameraHolder with ShadowCamera and a CameraRenderer whose GL calls go to
 * RendererGlShadow. It checks the order of holder events and the CameraBufferQueue counts after
 * each frame. The anonymous PreviewListener records state changes, chosen preview sizes and
 * processed frames into events; the worker thread fills it while the test thread polls it. Each
 * test sends requests, waits for a total number of events, then feeds frames by hand and draws
 * them with onDrawFrame on the test thread.
 */
package com.prinedex.ncam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

/**
 * CameraHolder runs the shadow camera on its worker thread, as MainActivity asks it to: start
 * (requestPreviewWithFlags with the camera index), stop (requestParameterUpdate) and release
 * (requestOpen). Preview frames given to the shadow camera go through CameraBufferQueue to the
 * renderer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RendererGlShadow.class)
public class CameraPreviewTest {
    /**
     * Synchronized because the holder's worker thread appends while the test thread reads its size
     * and contents.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Counts onReady calls from the renderer's size-change listener.
     */
    private int sizeChanges;
    private CameraHolder holder;
    private CameraRenderer renderer;

    private final PreviewListener listener = new PreviewListener() {
        public boolean isPreviewAllowed() {
            return true;
        }

        public void onParametersChanged() {
        }

        public void onStateChanged() {
            // Reads the holder's state when the callback runs, so the recorded name is the state
            // after the change.
            events.add(holder.getState().toString());
        }

        public void onFrameProcessed() {
            events.add("frame");
        }

        public int getOrientation() {
            return 0;
        }

        public int getTargetHeight() {
            return -1;
        }

        public boolean hasBuffers() {
            return false;
        }

        public void onPreviewSizeSelected(int width, int height, boolean byHeight) {
            events.add(width + "x" + height);
        }
    };

    @Before
    public void setUp() {
        // Loaded before anything below creates the holder or the renderer.
        NativeTestSupport.load();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Index 0 is the back camera and 1 the front, matching the indices the tests pass to
        // requestPreviewWithFlags.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);

        // tearDown releases the camera through this holder and waits, so no opened camera is left
        // for a later test.
        holder = CameraHolder.getInstance();
        holder.setListener(listener);
        renderer = new CameraRenderer(RuntimeEnvironment.getApplication(),
                CameraRenderer.defaultEffectOrder(), false);
        renderer.setSizeChangeListener(new ReadyListener() {
            public void onReady() {
                sizeChanges++;
            }
        });
        renderer.onSurfaceCreated(null, null);
        // The surface calls run directly on the test thread with null GL arguments; 800x480 is the
        // view size, distinct from the 640x480 preview.
        renderer.onSurfaceChanged(null, 800, 480);
    }

    @After
    public void tearDown() throws InterruptedException {
        // Release, then wait for the worker to drop the camera before the next test adds camera
        // info again.
        holder.requestOpen();
        awaitReleased();
    }

    /** Waits for the worker thread to report this many events in all. */
    private void awaitEvents(int count) throws InterruptedException {
        // Polls every 10 ms for up to 10 s. On timeout it returns anyway, and the assertions that
        // follow report the shortfall.
        long end = System.currentTimeMillis() + 10000;
        while (events.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // Idles the main looper so anything the worker posted there runs before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void awaitReleased() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Same 10 s limit as awaitEvents, and it also returns quietly on timeout.
        while (holder.camera != null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    /** The camera fills the buffer it was given last, as a device does. */
    private void previewFrame() {
        List<byte[]> buffers = shadowOf(holder.camera).getAddedCallbackBuffers();
        // Throws if no callback buffer was added, since get on an empty list fails.
        shadowOf(holder.camera).invokePreviewCallback(buffers.get(buffers.size() - 1));
    }

    @Test
    public void cameraFramesReachTheRendererThroughTheBufferQueue() throws InterruptedException {
        holder.requestPreviewWithFlags(0);
        // Three events: the chosen size, then two PREVIEWING notifications, as the asserted list
        // shows.
        awaitEvents(3);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(holder.camera).isPreviewing());
        assertEquals("[640x480, PREVIEWING, PREVIEWING]", events.toString());

        previewFrame();
        // Three buffers in all across the states; the total is still three after both draws, with
        // TEXTURING back at 0.
        assertEquals("IDLE:1 PREVIEW_WAIT:1 PREPROCESSING:0 TEXTURING:1",
                CameraBufferQueue.getInstance().toString());
        renderer.onDrawFrame(null);
        previewFrame();
        // Frames and draws alternate twice, after which two frame events have been recorded.
        renderer.onDrawFrame(null);

        assertEquals("IDLE:2 PREVIEW_WAIT:1 PREPROCESSING:0 TEXTURING:0",
                CameraBufferQueue.getInstance().toString());
        assertEquals("[640x480, PREVIEWING, PREVIEWING, frame, frame]", events.toString());
        // the renderer saw 640x480 from the first frame on
        assertEquals(1, sizeChanges);
    }

    @Test
    public void switchingCamerasReleasesTheOldOneAndLabelsFramesWithTheNewId() throws InterruptedException {
        holder.requestPreviewWithFlags(0);
        awaitEvents(3);
        Camera back = holder.camera;
        // Cleared so the next awaitEvents counts only the switch's events.
        events.clear();

        // MainActivity.switchCamera: stop, release, start the other camera
        holder.requestParameterUpdate();
        holder.requestOpen();
        // Three requests are sent without waiting between them; the recorded order shows the
        // worker handles them in sequence.
        holder.requestPreviewWithFlags(1);
        // Four events: IDLE from the stop, then the size and two PREVIEWING from the front camera.
        awaitEvents(4);
        assertTrue(shadowOf(back).isReleased());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals("[IDLE, 640x480, PREVIEWING, PREVIEWING]", events.toString());

        previewFrame();
        // the camera id marks front-camera frames, which the renderer mirrors
        assertEquals(1, CameraBufferQueue.getInstance().getBuffer(CaptureState.TEXTURING).cameraId);

        holder.requestOpen();
        // A release with no new start. The total of six waits for two further events, the last
        // being IDLE, and the camera becomes null.
        awaitEvents(6);
        assertNull(holder.camera);
        assertTrue(shadowOf(back).isReleased());
        assertEquals("IDLE", events.get(events.size() - 1));
    }
}
