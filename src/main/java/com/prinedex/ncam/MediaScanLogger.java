/*
 * Logs a finished media scan as two info lines under the tag NemusCamera.Main, first the scanned
 * path, then the returned content Uri.
 */
package com.prinedex.ncam;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

class MediaScanLogger implements MediaScannerConnection.OnScanCompletedListener {
    final MainActivity activity;

    MediaScanLogger(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        Log.i("NemusCamera.Main", "ExternalStorage Scanned " + path + ":");
        Log.i("NemusCamera.Main", "ExternalStorage uri=" + uri);
    }
}
