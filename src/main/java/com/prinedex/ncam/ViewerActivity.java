/*
 * Decodes the image URI from the launching intent through the shared GalleryManager and shows it
 * fitted inside a TFZoomView. The bitmap is handed back to the manager in onDestroy.
 */
package com.prinedex.ncam;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.prinedex.gallery.GalleryManager;
import com.prinedex.tiffany.widget.ScaleMode;
import com.prinedex.tiffany.widget.TFZoomView;

/**
 * Handles com.prinedex.ncam.action.VIEW (MainActivity.viewLastImage): shows the picture (intent
 * data) in a TFZoomView, which pinches, double-tap zooms and flings.
 */
public class ViewerActivity extends Activity {

    private static final String TAG = "NemusCamera.Viewer";

    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().getData() != null) {
            bitmap = GalleryManager.getInstance().decode(this, getIntent().getData());
        }
        // One check covers both a missing URI and a failed decode; the activity logs it and
        // finishes without setting any content.
        if (bitmap == null) {
            Log.e(TAG, "cannot read " + getIntent().getData());
            finish();
            return;
        }
        TFZoomView zoomView = new TFZoomView(this);
        zoomView.setScaleType(ScaleMode.CENTER_INSIDE);
        zoomView.setBitmap(bitmap);
        setContentView(zoomView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onDestroy is also reached after the early finish in onCreate, and in that case null is
        // what gets passed to free.
        GalleryManager.getInstance().free(bitmap);
    }
}
