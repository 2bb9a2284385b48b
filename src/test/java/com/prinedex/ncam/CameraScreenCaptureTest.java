/*
 * Robolectric tests, run in landscape, of the full-screen view of one effect and of saving
 * pictures from it, each on a screen that CameraScreenHarness starts with one camera. A tap on
 * grid cell 1 zooms in. The tests then check the hint toast and the panels, save pictures with the
 * shutter button and the camera key, and check that back, or the camera key in the grid, leaves or
 * avoids that mode. Saving completes only when a frame is drawn on the GL thread and the main
 * thread handles what it posted, so every check of the saved file comes after h.frame().
 */
package com.prinedex.ncam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class CameraScreenCaptureTest {

    /**
     * The folder where saved pictures are expected: a fixed subfolder of the public DCIM
     * directory. The harness marks external storage as mounted so that it can be written.
     */
    private static File album() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "NemusCamera");
    }

    /** Zooms into cell 1 (effect 4, hints 2|4|8|16) and waits for full screen. */
    private static void fullScreen(CameraScreenHarness h) {
        h.tapCell(1);
        h.settle();
        // The renderer reports state 2 once the zoom has finished, so every caller starts from
        // full screen.
        assertEquals(2, h.activity.renderer.getState());
    }

    /** A tap on a cell shows that effect full screen with its hint toast; back returns to the grid. */
    @Test
    public void tapZoomsIntoTheEffectWithItsToastAndBackReturnsToTheGrid() {
        CameraScreenHarness h = CameraScreenHarness.start(1);
        MainActivity a = h.activity;
        fullScreen(h);

        Toast toast = ShadowToast.getLatestToast();
        View v = toast.getView();
        EffectInfo info = CameraRenderer.findEffectInfo(4);
        // The toast's label is the effect's label resource with its line breaks removed, so a
        // label split over lines for the grid appears as one line here.
        assertEquals(a.getString(info.labelResId).replace("\n", ""),
                ((TextView) v.findViewById(R.id.toast_label)).getText().toString());
        assertEquals(View.GONE, v.findViewById(R.id.toast_camera).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.toast_cube).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.toast_track).getVisibility());
        // Full screen swaps the palette panel for the capture panel and its shutter.
        assertEquals(View.VISIBLE, a.capturePanel.getVisibility());
        assertEquals(View.VISIBLE, a.shutterButton.getVisibility());
        assertEquals(View.GONE, a.palettePanel.getVisibility());

        a.onBackPressed();
        // The empty GL call waits for anything that back queued on the GL thread, so the zoom-out
        // has begun before settle draws it out.
        h.gl(() -> { });
        h.settle();
        assertEquals(0, a.renderer.getState());
        assertEquals(View.GONE, a.capturePanel.getVisibility());
        assertEquals(View.VISIBLE, a.palettePanel.getVisibility());
    }

    /** The shutter, and then the camera key, save the full-screen effect as a timestamped PNG that is scanned and shown. */
    @Test
    public void shutterAndCameraKeySaveAScannedPngAndShowItsThumbnail() {
        CameraScreenHarness h = CameraScreenHarness.start(1);
        MainActivity a = h.activity;
        fullScreen(h);

        a.shutterButton.performClick();
        h.idle();
        // The shutter stays disabled from the click until the next drawn frame has saved the
        // picture.
        assertFalse(a.shutterButton.isEnabled());
        h.frame();

        File saved = new File(a.lastImagePath);
        assertEquals(album(), saved.getParentFile());
        // Names are eight digits, a dash and six digits, with a .png suffix.
        assertTrue(saved.getName().matches("\\d{8}-\\d{6}\\.png"));
        assertNotNull(BitmapFactory.decodeFile(saved.getPath()));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
        Bitmap thumb = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.last_image_view)).getDrawable()).getBitmap();
        // The thumbnail is scaled to the file_icon_width dimension.
        assertEquals(a.getResources().getDimensionPixelSize(R.dimen.file_icon_width), thumb.getWidth());
        assertTrue(a.shutterButton.isEnabled());

        // Deleting the first file means exists() below can only pass if the camera key saved
        // again, even if the new name matches the old one.
        assertTrue(saved.delete());
        a.onKeyUp(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CAMERA));
        // The test lets 300 ms pass before the frame, the same wait used for the camera key in the
        // grid test.
        h.advance(300);
        h.frame();
        assertTrue(new File(a.lastImagePath).exists());
    }

    /** In the grid the camera key does nothing: the shutter works only in full screen. */
    @Test
    public void cameraKeyInTheGridTakesNoPicture() {
        CameraScreenHarness h = CameraScreenHarness.start(1);
        h.activity.onKeyUp(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CAMERA));
        h.advance(300);
        h.frame();
        // No frame saves anything here: lastImagePath stays null and the shutter is never
        // disabled.
        assertNull(h.activity.lastImagePath);
        assertTrue(h.activity.shutterButton.isEnabled());
    }

    /** A media broadcast loads the newest saved picture as the thumbnail; tapping it views that file. */
    @Test
    public void mediaBroadcastLoadsTheLastPictureAndTheThumbnailOpensIt() throws Exception {
        CameraScreenHarness h = CameraScreenHarness.start(1);
        MainActivity a = h.activity;
        // Two 64 by 48 PNGs are written in order, so the second has both the later name and the
        // later write.
        album().mkdirs();
        File older = new File(album(), "20000101-000000.png");
        File newer = new File(album(), "20000102-000000.png");
        for (File f : new File[] {older, newer}) {
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }

        // The scanner-finished broadcast for the album triggers the reload; idle lets the receiver
        // and the load run.
        a.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.fromFile(album())));
        h.idle();
        assertEquals(newer.getAbsolutePath(), a.lastImagePath);
        assertTrue(((ImageView) a.findViewById(R.id.last_image_view)).getDrawable() instanceof BitmapDrawable);

        a.findViewById(R.id.last_image_view).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals("com.prinedex.ncam.action.VIEW", view.getAction());
        assertEquals(Uri.fromFile(newer), view.getData());
        assertEquals("image/*", view.getType());
    }
}
