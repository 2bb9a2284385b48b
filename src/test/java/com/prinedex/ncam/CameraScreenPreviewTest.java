/*
 * Checks that the camera screen started behind the licence check opens the back camera in preview,
 * and that one preview frame passes through CameraBufferQueue and is taken up by the renderer on
 * the next drawn frame.
 */
package com.prinedex.ncam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class CameraScreenPreviewTest {

    /** Behind the licence check the back camera previews, and its frames reach the renderer's grid. */
    @Test
    public void cameraPreviewFeedsTheGrid() {
        CameraScreenHarness h = CameraScreenHarness.start(1);
        CameraHolder holder = CameraHolder.getInstance();
        assertEquals(CameraState.PREVIEWING, holder.getState());
        assertEquals(0, holder.cameraId);

        Camera.Size size = holder.getParameters().getPreviewSize();
        // The buffer holds a frame at 12 bits per pixel, width*height*3/2 bytes; a 640x480
        // preview, for example, gives 460800 bytes, which should wait in the TEXTURING stage.
        shadowOf(holder.camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        CameraBufferQueue queue = CameraBufferQueue.getInstance();
        assertNotNull(queue.getBuffer(CaptureState.TEXTURING));

        // Drawing one frame takes the waiting buffer, so TEXTURING is empty again and the preview
        // width has been recorded.
        h.frame();
        assertNull(queue.getBuffer(CaptureState.TEXTURING));
        assertEquals(size.width, MainActivity.previewWidth);
    }
}
