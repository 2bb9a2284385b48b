/*
 * All work happens in onCreate, which always ends in finish(): decode, crop, save, then RESULT_OK
 * with the Uri, or a toast and RESULT_CANCELED through fail when decoding or saving fails. Each
 * bitmap is handed back to GalleryManager as soon as the next step no longer needs it.
 */
package com.prinedex.ncam;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.prinedex.gallery.GalleryManager;
import com.prinedex.l10n.StringMapper;

import java.io.OutputStream;

/**
 * Handles com.prinedex.ncam.action.CROP (MainHandler, request 4097): crops the largest centred
 * region of the picture (intent data) with aspectX:aspectY, scales it to outputX x outputY and
 * saves it as a PNG in the media store. The result intent's action is the saved image's content
 * Uri string, which MainActivity resolves to the file, loads and then deletes (MSG_IMAGE_LOADED).
 */
public class CropActivity extends Activity {

    private static final String TAG = "NemusCamera.Crop";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        GalleryManager gallery = GalleryManager.getInstance();
        Bitmap source = null;
        // Without intent data nothing is decoded, and the null source takes the failure path
        // below.
        if (intent.getData() != null) {
            source = gallery.decode(this, intent.getData());
        }
        if (source == null) {
            Log.e(TAG, "cannot read " + intent.getData());
            fail(R.string.crop_dialog_error_msg_picasa_fail);
            return;
        }

        Bundle extras = intent.getExtras();
        // aspectX and aspectY are used as divisors in crop, so the caller must supply non-zero
        // values.
        Bitmap cropped = gallery.hold(crop(source, extras.getInt("aspectX"),
                extras.getInt("aspectY"), extras.getInt("outputX"), extras.getInt("outputY")));
        // The source is freed once the cropped copy exists, and the cropped bitmap once it is
        // written, whether or not saving succeeded.
        gallery.free(source);
        Uri saved = save(cropped);
        gallery.free(cropped);
        if (saved == null) {
            fail(R.string.crop_msg_save_error);
            return;
        }

        // The Uri travels as the result intent's action string, not as its data.
        setResult(RESULT_OK, new Intent(saved.toString()).putExtra("isPicasa", false));
        finish();
    }

    /**
     * Finds the largest centred rectangle with ratio aspectX:aspectY, then draws it stretched into
     * a new outputX x outputY ARGB_8888 bitmap.
     */
    private static Bitmap crop(Bitmap source, int aspectX, int aspectY, int outputX, int outputY) {
        int width = source.getWidth();
        int height = source.getHeight();
        int cropWidth = width;
        int cropHeight = height;
        // The products are taken in long so large sizes times large aspect values cannot overflow
        // int. For 4000x3000 at 1:1, 4000 > 3000, so the width is cut to 3000 and the height stays
        // 3000.
        if ((long) width * aspectY > (long) height * aspectX) {
            cropWidth = (int) ((long) height * aspectX / aspectY);
        } else {
            cropHeight = (int) ((long) width * aspectY / aspectX);
        }
        // Centres the crop: in that example left = (4000 - 3000) / 2 = 500 and top = 0.
        int left = (width - cropWidth) / 2;
        int top = (height - cropHeight) / 2;

        Bitmap output = Bitmap.createBitmap(outputX, outputY, Bitmap.Config.ARGB_8888);
        // FILTER_BITMAP_FLAG smooths the scaling when the crop and output sizes differ.
        new Canvas(output).drawBitmap(source,
                new Rect(left, top, left + cropWidth, top + cropHeight),
                new Rect(0, 0, outputX, outputY), new Paint(Paint.FILTER_BITMAP_FLAG));
        return output;
    }

    /**
     * Enters a PNG in the media store and writes the picture into it. Returns its content Uri, or
     * null when it cannot be saved.
     */
    private Uri save(Bitmap bitmap) {
        ContentResolver resolver = getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "crop-" + System.currentTimeMillis() + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = null;
        try {
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            OutputStream out = resolver.openOutputStream(uri);
            try {
                // PNG is lossless, so the quality value 100 has no effect.
                if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    return uri;
                }
            } finally {
                // The stream is closed on every path, including when compress throws.
                out.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot save " + uri, e);
        }
        // Reached when compress returns false or any step throws; the entry made by insert is
        // removed so no empty image stays in the media store.
        if (uri != null) {
            resolver.delete(uri, null, null);
        }
        return null;
    }

    /**
     * Shows the localized message, then ends with RESULT_CANCELED so the caller gets no Uri.
     */
    private void fail(int resId) {
        Toast.makeText(this, StringMapper.getString(this, resId), Toast.LENGTH_LONG).show();
        setResult(RESULT_CANCELED);
        finish();
    }
}
