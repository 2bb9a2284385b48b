/*
 * Loads a spectrum image's pixels into a static array once. Each time onPrepared runs, it passes
 * that array and the image size to native code along with the effect's native chunk pointer.
 */
package com.prinedex.ncam;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class RainbowEffect extends Effect {
	
	private static int[] spectrumPixels = null;
	private static int bitmapWidth;
	private static int bitmapHeight;
	
	private Resources resources = null;
	public RainbowEffect(int effectId, Resources res) {
		super(effectId);
		resources = res;
	}
	@Override
	protected void onPrepared() {
		super.onPrepared();
		// The pixel cache is static, so the image is decoded once per process and every later
		// instance reuses it, whatever Resources that instance was given.
		if ( spectrumPixels == null ) {
		    Bitmap spectrum = BitmapFactory.decodeResource( resources, R.drawable.rainbow_spectrum);
		    bitmapWidth = spectrum.getWidth();
		    bitmapHeight = spectrum.getHeight();
		    spectrumPixels = new int[bitmapWidth * bitmapHeight];
		    spectrum.getPixels(spectrumPixels, 0, bitmapWidth,
		            0, 0, bitmapWidth, bitmapHeight);
		}
		createSpectrumNative(getNativeChunkPtr(), bitmapWidth, bitmapHeight, spectrumPixels);
	}
	private static native void createSpectrumNative(int chunkPtr, int bitmap_width,
            int bitmap_height, int[] spectrumPixels);
}
