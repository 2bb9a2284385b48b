/*
 * Robolectric tests of the viewer screen, run in landscape with native graphics. A test PNG is
 * written through CropActivityTest.writePng. It is opened in one of two ways: a click on the
 * camera screen's thumbnail, whose started intent is captured and used to build ViewerActivity, or
 * a VIEW intent carrying a file Uri. The first child of the content view is rendered offscreen and
 * sampled to check fitting, centring and double-tap zoom. The last test checks that tearing down
 * the camera screen recycles a bitmap decoded through the GalleryManager singleton.
 */
package com.prinedex.ncam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.prinedex.gallery.GalleryManager;
import com.prinedex.tiffany.widget.TFZoomView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land")
public class ViewerActivityTest {

    /**
     * Returns the written file; callers use either its absolute path or a file Uri, so both ways
     * of opening the viewer read the same picture.
     */
    private static File capture() throws Exception {
        // a 4:3 capture, left half red, right half blue
        Bitmap bitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // Erasing to red first means only columns 100 to 199 need per-pixel writes, which makes x
        // = 100 the red/blue boundary at the picture's middle.
        for (int y = 0; y < 150; y++) {
            for (int x = 100; x < 200; x++) {
                bitmap.setPixel(x, y, Color.BLUE);
            }
        }
        return CropActivityTest.writePng("20240101-120000.png", bitmap);
    }

    /**
     * Draws the whole view afresh into a bitmap of its own size on every call, so the sample
     * reflects the view's state at that moment; x and y must lie within the view's width and
     * height.
     */
    private static int pixel(View view, int x, int y) {
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        return screen.getPixel(x, y);
    }

    /**
     * Builds a single-pointer event with explicit down and event times and meta state 0, so a test
     * can script the exact timing of a gesture.
     */
    private static void touch(View view, long down, long time, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(down, time, action, x, y, 0));
    }

    @Test
    public void showsTheCaptureAndZoomsOnDoubleTap() throws Exception {
        // the camera screen's thumbnail opens the last capture
        CameraScreenHarness screen = CameraScreenHarness.start(1);
        // Setting lastImagePath directly makes the thumbnail click open this capture rather than
        // whatever the harness started with.
        screen.activity.lastImagePath = capture().getAbsolutePath();
        screen.activity.findViewById(R.id.last_image_view).performClick();
        // Robolectric records the started intent instead of launching it; resolving it proves the
        // click targets ViewerActivity.
        Intent intent = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(ViewerActivity.class.getName(), RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        // Building from the recorded intent means the viewer receives exactly what the camera
        // screen sent.
        Activity activity = Robolectric.buildActivity(ViewerActivity.class, intent).setup().get();
        View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(view instanceof TFZoomView);

        int w = view.getWidth();
        int h = view.getHeight();
        // The landscape qualifier gives a view wider than it is high, which the centring checks
        // and the tap position below rely on.
        assertTrue(w > h);
        // the whole picture fits, centred: red left of the middle, blue right of it
        assertEquals(Color.RED, pixel(view, w / 2 - 20, h / 2));
        assertEquals(Color.BLUE, pixel(view, w / 2 + 20, h / 2));

        // double tap in the red half: it is zoomed twice around the tap and fills the middle
        float x = w / 2 - h / 3;
        // Both taps share one base time: each up comes 50 ms after its down, and the second down
        // follows the first by 150 ms.
        long t = SystemClock.uptimeMillis();
        touch(view, t, t, MotionEvent.ACTION_DOWN, x, h / 2);
        touch(view, t, t + 50, MotionEvent.ACTION_UP, x, h / 2);
        touch(view, t + 150, t + 150, MotionEvent.ACTION_DOWN, x, h / 2);
        touch(view, t + 150, t + 200, MotionEvent.ACTION_UP, x, h / 2);
        // Advancing the clock 400 ms and then idling the main looper lets any delayed work started
        // by the gesture run before the pixel is read.
        ShadowSystemClock.advanceBy(Duration.ofMillis(400));
        shadowOf(Looper.getMainLooper()).idle();
        // Before the tap this pixel, 20 px right of centre, was blue; red here shows the red half
        // was enlarged around the tap and now covers the middle.
        assertEquals(Color.RED, pixel(view, w / 2 + 20, h / 2));
    }

    @Test
    public void aPictureWiderThanTheScreenFillsItsWidthCentred() throws Exception {
        // A 4:1 picture fitted to width w is w/4 high; centred, it spans h/2 - w/8 to h/2 + w/8.
        Bitmap wide = Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.RED);
        // Opens the viewer directly with a VIEW action and a file Uri, without going through the
        // camera screen.
        Intent intent = new Intent("com.prinedex.ncam.action.VIEW")
                .setDataAndType(Uri.fromFile(CropActivityTest.writePng("20240101-120001.png", wide)), "image/*");
        Activity activity = Robolectric.buildActivity(ViewerActivity.class, intent).setup().get();
        View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        int w = view.getWidth();
        int h = view.getHeight();
        // a band w/4 high across the middle
        assertEquals(Color.RED, pixel(view, w / 2, h / 2 - w / 8 + 2));
        // Points 2 px inside the top edge and 2 px outside either edge leave room for rounding at
        // the band's borders.
        assertNotEquals(Color.RED, pixel(view, w / 2, h / 2 - w / 8 - 2));
        assertNotEquals(Color.RED, pixel(view, w / 2, h / 2 + w / 8 + 2));
    }

    @Test
    public void closingTheCameraScreenRecyclesWhatTheGalleryHolds() throws Exception {
        CameraScreenHarness screen = CameraScreenHarness.start(1);
        // Decodes through the GalleryManager singleton, using the camera activity as the context.
        Bitmap bitmap = GalleryManager.getInstance().decode(screen.activity, Uri.fromFile(capture()));
        assertFalse(bitmap.isRecycled());
        // Pausing, stopping and destroying the camera activity in that order must recycle the
        // decoded bitmap.
        screen.controller.pause().stop().destroy();
        assertTrue(bitmap.isRecycled());
    }
}
