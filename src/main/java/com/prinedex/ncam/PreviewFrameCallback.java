/*
 * Registered by doStartPreview through setPreviewCallbackWithBuffer, and forwards each filled
 * camera buffer to CameraHolder.onPreviewFrame.
 */
package com.prinedex.ncam;

import android.hardware.Camera;

class PreviewFrameCallback implements Camera.PreviewCallback {
	final CameraHolder owner;

	PreviewFrameCallback(CameraHolder owner) {
		this.owner = owner;
	}

	public void onPreviewFrame(byte[] cameraNativeData, Camera camera) {
		this.owner.onPreviewFrame(cameraNativeData, camera);
	}

}
