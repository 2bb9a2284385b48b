/*
 * Follows the same pattern as the rainbow effect but with a texture image. The pixels are decoded
 * once into a static array and handed to native code with the chunk pointer each time onPrepared
 * runs.
 */
package com.prinedex.ncam;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class RetroEffect extends Effect {
	private static int[] retroPixels = null;
	private static int bitmapWidth;
	private static int bitmapHeight;
	
	private Resources resources = null;

	public RetroEffect(int effectId, Resources res) {
		super(effectId);
		resources = res;
	}
    @Override
    protected void onPrepared() {
    	super.onPrepared();
    	if ( retroPixels == null ) {
    		Bitmap retro = BitmapFactory.decodeResource( resources, R.drawable.retro_texture);
		    bitmapWidth = retro.getWidth();
		    bitmapHeight = retro.getHeight();
		    retroPixels = new int[bitmapWidth * bitmapHeight];
		    retro.getPixels(retroPixels, 0, bitmapWidth,
		            0, 0, bitmapWidth, bitmapHeight);
    	}
    	// Unlike the rainbow call, the pixel array comes before width and height, which matches
    	// this native method's parameter order.
    	createRetroNative( getNativeChunkPtr(), retroPixels, bitmapWidth, bitmapHeight);
    }
    private static native void createRetroNative( int chunkPtr, int[] pixels, int width, int height );
}
