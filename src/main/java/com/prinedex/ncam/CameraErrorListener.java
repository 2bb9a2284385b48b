/*
 * Handles camera errors reported by the framework. Only the server-died code changes anything: the
 * holder's state becomes MEDIA_SERVER_DIED before the preview listener is called, so the listener
 * reads the new state. Every other code is only logged.
 */
package com.prinedex.ncam;

import android.hardware.Camera;
import android.util.Log;

/*
 * Marks the holder's camera as unusable when the media server dies and
 * notifies the preview listener.
 */
final class CameraErrorListener implements Camera.ErrorCallback
{
    private static final String TAG = "NemusCamera.CameraHolder";

    final CameraHolder holder;
    
    CameraErrorListener(CameraHolder holder) {
        this.holder = holder;
    }
    
    public void onError(int error, android.hardware.Camera camera) {
        if (error == android.hardware.Camera.CAMERA_ERROR_SERVER_DIED) {
            holder.state = CameraState.MEDIA_SERVER_DIED;
            PreviewListener li = (PreviewListener) holder.listener.get();
            if (li != null) {
                li.onStateChanged();
            }
            Log.d(TAG, "media server died");
        } else {
            Log.d(TAG, "unknown camera error");
        }
    }
}
