/*
 * CameraHolder holds implementers only through a WeakReference, so callbacks stop once nothing
 * else references them.
 */
package com.prinedex.ncam;

public interface PreviewListener {
	boolean isPreviewAllowed();

	void onParametersChanged();

	void onStateChanged();

	void onFrameProcessed();

	int getOrientation();

	int getTargetHeight();

	boolean hasBuffers();

	void onPreviewSizeSelected(int width, int height, boolean byHeight);
}
