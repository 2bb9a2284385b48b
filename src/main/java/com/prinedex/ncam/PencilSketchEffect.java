/*
 * Decodes the pencil-sketch bitmap once into a static pixel array shared by every instance. Each
 * onPrepared call then passes the stored size and pixels to native code, which builds the texture
 * for this effect's chunk.
 */
package com.prinedex.ncam;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class PencilSketchEffect extends Effect {

    private Resources resources;
    
    private static int[] sketchPixels;
    private static int sketchWidth;
    private static int sketchHeight;
    
    public PencilSketchEffect(int id, Resources resources) {
        super(id);
        this.resources = resources;
    }
    
    @Override
    protected void onPrepared() {
        super.onPrepared();
        // Only the first prepare in a process decodes the bitmap; later instances reuse the array
        // and its size.
        if (sketchPixels == null) {
            Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.pencilsketch);
            sketchWidth = bitmap.getWidth();
            sketchHeight = bitmap.getHeight();
            sketchPixels = new int[sketchWidth * sketchHeight];
            bitmap.getPixels(sketchPixels, 0, sketchWidth, 0, 0, sketchWidth, sketchHeight);
        }
        createPencilTextureNative(getNativeChunkPtr(), sketchWidth, sketchHeight, sketchPixels);
    }

    private static native void createPencilTextureNative(int chunkPtr, int textureWidth, int textureHeight, int[] pixels);
}
