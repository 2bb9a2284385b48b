/*
 * Posted to the main thread by ensureCameraDevice, and holds the listener strongly so it stays
 * alive until run.
 */
package com.prinedex.ncam;

class PreviewReadyRunnable implements Runnable {
	final CameraHolder owner;
	private final PreviewListener listener;

	PreviewReadyRunnable(CameraHolder owner, final PreviewListener listener) {
		this.owner = owner;
		this.listener = listener;

	}

	public void run() {
		listener.onParametersChanged();
	}
}
