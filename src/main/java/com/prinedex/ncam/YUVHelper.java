/*
 * Public static wrappers that forward their arguments unchanged to two native methods. No sizes
 * are checked in Java, and the Bitmap reaches its native call typed as Object.
 */
package com.prinedex.ncam;

import android.graphics.Bitmap;

public class YUVHelper {
    
    //////////////  JNI native methods definition ////////////////////
    
    private static native void JNIgetDeinterleavedUVData(byte[] srcData, byte[] uData, byte[] vData, int dataWidth, int dataHeight);
    
    private static native void JNIconvertRGBtoYUV(Object rgbData, byte[] yuvData);
    
    
    public static void deinterleaveUV(byte[] srcData, byte[] uData, byte[] vData, int dataWidth, int dataHeight) {
        JNIgetDeinterleavedUVData(srcData, uData, vData, dataWidth, dataHeight);
    }
    
    public static void convertRgbToYuv(Bitmap bitmapData, byte[] yuvData) {
        JNIconvertRGBtoYUV(bitmapData, yuvData);
    }
    
}
