/*
 * Tests CropActivity on its own with native graphics: a 4:3 crop request for a file Uri, a success
 * case that scales the centred region and answers with a media-store Uri, and two failures that
 * cancel with a toast. The crop helper builds the same intent for every test, creates the activity
 * and returns its shadow, so each test reads the result code, the result intent and the latest
 * toast. In every case the activity has finished by the end of onCreate.
 */
package com.prinedex.ncam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest {

    /**
     * Writes the bitmap as a lossless PNG into the app's cache directory and returns the file, so
     * the colours read back exactly; because it is package-visible and static, other tests can
     * reuse it.
     */
    static File writePng(String name, Bitmap bitmap) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    private static ShadowActivity crop(File file) {
        // as MainHandler case 8 sends it
        Intent intent = new Intent("com.prinedex.ncam.action.CROP");
        intent.putExtra("aspectX", 4);
        intent.putExtra("aspectY", 3);
        intent.putExtra("outputX", 40);
        intent.putExtra("outputY", 30);
        intent.putExtra("setWallpaper", false);
        intent.setData(Uri.fromFile(file));
        // Only create runs: CropActivity must do all its work there and finish, as the next
        // assertion requires.
        Activity activity = Robolectric.buildActivity(CropActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
        return shadowOf(activity);
    }

    @Test
    public void cropsTheCentredRegionScaledAndAnswersItsUri() throws Exception {
        // 200x100 picture: the centred 4:3 region is x 33..166 (green); red and blue lie outside it
        Bitmap source = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.GREEN);
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 200; x++) {
                // Red stops at x 31 and blue starts at x 168, which leaves one green column on
                // each side of the expected region, so a crop that is off by a rounding pixel
                // still lands on green.
                if (x < 32) source.setPixel(x, y, Color.RED);
                if (x > 167) source.setPixel(x, y, Color.BLUE);
            }
        }
        ShadowActivity result = crop(writePng("pick.png", source));

        // Success is RESULT_OK with isPicasa false; the default of true makes a missing extra
        // fail.
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        Intent data = result.getResultIntent();
        assertFalse(data.getBooleanExtra("isPicasa", true));
        // MainActivity.loadImageFromUri resolves the answered Uri to a file through the media store
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse(data.getAction()), new String[] {MediaStore.Images.Media.DATA}, null, null, null);
        // The Uri must resolve to a row whose DATA column is a path that can be decoded.
        assertTrue(cursor.moveToFirst());
        Bitmap saved = BitmapFactory.decodeFile(cursor.getString(0));
        cursor.close();
        assertNotNull(saved);
        // The region, about 133x100, comes out scaled to outputX by outputY, 40x30.
        assertEquals(40, saved.getWidth());
        assertEquals(30, saved.getHeight());
        // Green at the four corners and the centre shows that no red or blue column got into the
        // crop.
        for (int[] p : new int[][] {{0, 0}, {39, 0}, {0, 29}, {39, 29}, {20, 15}}) {
            assertEquals(Color.GREEN, saved.getPixel(p[0], p[1]));
        }
    }

    @Test
    public void missingPictureIsCancelledWithTheReadErrorText() throws Exception {
        // (an undecodable one: ImageSourceTest)
        ShadowActivity result = crop(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png"));
        assertEquals(Activity.RESULT_CANCELED, result.getResultCode());
        String text = RuntimeEnvironment.getApplication().getString(R.string.crop_dialog_error_msg_picasa_fail);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pictureThatCannotBeSavedIsCancelledWithTheSaveErrorText() throws Exception {
        // a media store that takes nothing
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        // A blank 20x20 picture decodes, so the only failure left is the save.
        Bitmap source = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        ShadowActivity result = crop(writePng("pick.png", source));
        assertEquals(Activity.RESULT_CANCELED, result.getResultCode());
        String text = RuntimeEnvironment.getApplication().getString(R.string.crop_msg_save_error);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }
}
