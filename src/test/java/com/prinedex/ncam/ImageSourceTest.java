/*
 * Runs the camera screen's image-source path from start to end: the menu opens a picker, the
 * picked content Uri goes to the app's own CROP activity, and the cropped result is loaded,
 * converted to YUV at the preview size and handed to the renderer. Results reach the screen with
 * the activity paused before them and resumed after, and queued GL work is flushed through the
 * harness before anything is asserted. The failure tests check that a refused crop or a cancelled
 * picker leaves the screen on the camera it was using before, in camera source mode.
 */
package com.prinedex.ncam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;

/**
 * The camera screen's image source through the app's own crop: picker, CROP, load, renderer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land", shadows = CameraScreenHarness.ManagedDialogs.class)
public class ImageSourceTest {

    /** Opens the picker from the camera menu and returns its request. */
    private static ShadowActivity.IntentForResult openPicker(CameraScreenHarness h) {
        // Both image-help settings are cleared before the click, so the next activity started for
        // a result is the picker itself.
        h.activity.setShowImageHelp(false);
        h.activity.showImageHelp = 0;
        h.activity.findViewById(R.id.camera_option_image).performClick();
        h.idle();
        return shadowOf(h.activity).getNextStartedActivityForResult();
    }

    /** Hands the answer to the screen as the host does: paused, then resumed. */
    private static void answer(CameraScreenHarness h, ShadowActivity.IntentForResult request, int code, Intent data) {
        h.controller.pause();
        shadowOf(h.activity).receiveResult(request.intent, code, data);
        h.controller.resume();
        // Idle, then gl, then idle again: first the main-thread posts run, then the work queued
        // for GL, then whatever that work posted back, so a load that passes between threads has
        // finished before the caller asserts.
        h.idle();
        h.gl(() -> { });
        h.idle();
    }

    /** Picks uri; the screen asks for a crop, which CropActivity answers. */
    private static void pickAndCrop(CameraScreenHarness h, Uri uri) {
        answer(h, openPicker(h), Activity.RESULT_OK, new Intent().setData(uri));
        ShadowActivity.IntentForResult crop = shadowOf(h.activity).getNextStartedActivityForResult();
        assertEquals(4097, crop.requestCode);
        // the manifest's CROP filter takes it once the type of its content Uri is known, as the
        // framework's startActivity resolves it
        Intent typed = new Intent(crop.intent).setDataAndType(uri, crop.intent.resolveType(h.activity));
        assertEquals(CropActivity.class.getName(),
                h.activity.getPackageManager().resolveActivity(typed, 0).activityInfo.name);
        // The crop runs directly on a copy of the requested intent, and its result code and intent
        // are then answered to the screen against the crop request.
        ShadowActivity cropped = shadowOf(Robolectric.buildActivity(CropActivity.class, new Intent(crop.intent)).create().get());
        answer(h, crop, cropped.getResultCode(), cropped.getResultIntent());
    }

    /** A picture entered in the media store, as a gallery picker answers it. */
    private static Uri picture(Bitmap bitmap) throws Exception {
        // Adds a media-store row and writes through its output stream, so the picker's answer is a
        // content Uri; a null bitmap writes plain bytes instead, giving an entry that exists but
        // cannot be decoded.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                out.write("not a picture".getBytes());
            }
        }
        return uri;
    }

    @Test
    public void pickedPictureIsCroppedLoadedAtPreviewSizeAndReachesTheRenderer() throws Exception {
        CameraScreenHarness h = CameraScreenHarness.start(1);
        MainActivity a = h.activity;
        // 200x100: the centred region of the preview's aspect is green, red and blue lie outside it
        Bitmap source = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.GREEN);
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 200; x++) {
                // The red and blue columns lie outside the centred region of the preview's aspect,
                // so an image that is all green can only come from a correct crop.
                if (x < 30) source.setPixel(x, y, Color.RED);
                if (x > 170) source.setPixel(x, y, Color.BLUE);
            }
        }
        pickAndCrop(h, picture(source));

        // The expected bytes come from a solid green picture at the preview size, put through the
        // same converter, so the comparison passes only when the loaded image has that size and
        // every pixel is green.
        Bitmap green = Bitmap.createBitmap(MainActivity.previewWidth, MainActivity.previewHeight, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        byte[] expected = new byte[MainActivity.previewWidth * MainActivity.previewHeight * 3 / 2];
        YUVHelper.convertRgbToYuv(green, expected);
        assertArrayEquals(expected, a.imageBytes);
        // In image mode both the renderer's cameraId and the activity's cameraIndex read -1.
        assertEquals(-1, CameraScreenHarness.getField(a.renderer, "cameraId"));
        assertEquals(MainActivity.SOURCE_IMAGE, a.sourceMode);
        assertEquals(-1, a.cameraIndex);
        // the crop's media-store entry is deleted once loaded (MSG_IMAGE_LOADED)
        try (Cursor c = a.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.Images.Media.DISPLAY_NAME + " LIKE 'crop-%'", null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void undecodablePickIsRefusedByTheCropAndTheCameraComesBack() throws Exception {
        CameraScreenHarness h = CameraScreenHarness.start(1);
        pickAndCrop(h, picture(null));
        assertEquals(h.activity.getString(R.string.crop_dialog_error_msg_picasa_fail), ShadowToast.getTextOfLatestToast());
        // After the refused crop the screen is back on camera 0, the one it started with, and
        // CameraHolder holds that camera again.
        assertEquals(0, h.activity.cameraIndex);
        assertEquals(MainActivity.SOURCE_CAMERA, h.activity.sourceMode);
        assertEquals(0, CameraHolder.getInstance().cameraId);
    }

    @Test
    public void cancellingThePickerRestoresThePreviousCamera() {
        // PreferedCam 1 with two cameras starts the screen on camera 1, so restoring it is
        // distinct from falling back to camera 0.
        RuntimeEnvironment.getApplication().getSharedPreferences("NemusCameraPref", 0).edit()
                .putInt("PreferedCam", 1).commit();
        CameraScreenHarness h = CameraScreenHarness.start(2);
        assertEquals(1, h.activity.cameraIndex);
        answer(h, openPicker(h), Activity.RESULT_CANCELED, null);
        // pickingImage is false again, so the screen has left the picking state.
        assertFalse(h.activity.pickingImage);
        assertEquals(1, h.activity.cameraIndex);
        assertEquals(MainActivity.SOURCE_CAMERA, h.activity.sourceMode);
        assertEquals(1, CameraHolder.getInstance().cameraId);
    }
}
