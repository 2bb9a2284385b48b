/*
 * Saves each captured bitmap through MainActivity; on success it records the saved path and shows
 * the bitmap as a thumbnail, otherwise it shows the capture error.
 */
package com.prinedex.ncam;

import android.graphics.Bitmap;

/**
 * Receives the renderer's capture on the main thread: saves it and shows its thumbnail, or reports
 * the failure.
 */
class CaptureCompleteListener implements BitmapCallback {
    final MainActivity activity;

    CaptureCompleteListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBitmapReady(Bitmap bitmap, int rotation) {
        String path = activity.saveBitmapToGallery(bitmap);
        // A null path means saving failed, so lastImagePath keeps pointing at the previous
        // picture.
        if (path != null) {
            activity.lastImagePath = path;
            activity.showThumbnail(bitmap, true);
        } else {
            activity.showCaptureError();
        }
    }
}
