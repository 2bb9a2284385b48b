/*
 * Runs camera commands on the looper it is given, so each camera call for a holder happens on that
 * one thread, in the order the messages arrive. Each message code maps to one operation on the
 * shared CameraHolder: start or stop preview, release, or attach a preview texture or display.
 * Start preview takes the camera id from arg1. The texture comes in obj, while the display is read
 * from the holder's surfaceHolder field only when the message is handled.
 */
package com.prinedex.ncam;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

class CameraHandler extends Handler
{
    private static final String TAG = "NemusCamera.CameraHolder";

    /**
     * Codes are read from msg.what. There is no code 2, and any unknown code reaches default and
     * does nothing.
     */
    private static final int MSG_RELEASE_CAMERA = 1;
    private static final int MSG_START_PREVIEW = 3;
    private static final int MSG_STOP_PREVIEW = 4;
    private static final int MSG_SET_SURFACEHOLDER = 5;
    private static final int MSG_RESET_SURFACEHOLDER = 6;
    private static final int MSG_SET_PREVIEWTEXTURE = 7;

    final CameraHolder holder;
    
    CameraHandler(CameraHolder holder, Looper looper) {
        super(looper);
        this.holder = holder;
    }
    
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_START_PREVIEW:
                // The id is stored before tryStartPreview so that the attempt uses the camera
                // named in this message.
                holder.cameraId = msg.arg1;
                holder.tryStartPreview();
                break;
                
            case MSG_STOP_PREVIEW:
                holder.stopPreview();
                break;
                
            case MSG_RELEASE_CAMERA:
                // The lock keeps users and camera consistent with any other code that synchronizes
                // on the same holder.
                synchronized (holder) {
                    if (holder.users >= 1) {
                        Log.i(TAG,
                                "release() mUsers : " + holder.users
                                        + " --> " + (holder.users - 1));
                        holder.users--;
                        Log.i(TAG, "calling android.hardware.Camera.stopPreview()");
                        holder.camera.stopPreview();
                        Log.i(TAG, "returned from android.hardware.Camera.stopPreview()");
                    }
                    // Whatever count remains after the single decrement is logged and cleared, so
                    // one release message always ends with users at 0. For example, users 3
                    // becomes 2, is reset to 0, and then a non-null camera is released.
                    if (holder.users > 0) {
                        Log.w(TAG, "MSG_RELEASE_CAMERA mUsers is " +
                                holder.users);
                        holder.users = 0;
                    }
                    if (holder.users == 0 && holder.camera != null) {
                        holder.releaseCamera();
                    }
                }
                
                break;
                
            case MSG_SET_PREVIEWTEXTURE:
                // A null texture or a missing camera makes this a no-op, and an IOException is
                // only printed.
                if (msg.obj != null && holder.camera != null) {
                    try {
                        holder.camera.setPreviewTexture((SurfaceTexture) msg.obj);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                
                break;
                
            case MSG_SET_SURFACEHOLDER:
                // Uses the object held by surfaceHolder as the preview display. If
                // surfaceHolder is unset, nothing happens.
                if (holder.surfaceHolder != null) {
                    try {
                        holder.camera.setPreviewDisplay((SurfaceHolder) holder.surfaceHolder
                                .get());
                    } catch (IOException e) {
                        Log.e(TAG, "setPreviewDisplay with FakeHolder failed.");
                        e.printStackTrace();
                    }
                }
                
                break;
                
            // Passing null detaches the current preview display from the camera.
            case MSG_RESET_SURFACEHOLDER:
                try {
                    holder.camera.setPreviewDisplay(null);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                
                break;
                
            default:
                break;
        }
    }
}
