/*
 * Receives a captured bitmap together with its rotation in degrees.
 */
package com.prinedex.ncam;

import android.graphics.Bitmap;

public interface BitmapCallback
{
    void onBitmapReady(Bitmap bitmap, int rotation);
}
