package com.prinedex.ncam;

import android.graphics.Bitmap;

class BitmapCallbackTask implements Runnable
{
    private final Bitmap bitmap;
    final CameraRenderer owner;
    
    BitmapCallbackTask(CameraRenderer renderer, Bitmap bitmap) {
        this.owner = renderer;
        this.bitmap = bitmap;
    }
    
    public void run() {
        // With no capture listener, the bitmap is dropped. The rotation is read when the task
        // runs, not when it is created.
        if (owner.captureListener != null) {
            owner.captureListener.onBitmapReady(bitmap, owner.rotation);
        }
    }
}
