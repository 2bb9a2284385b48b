/*
 * Runs on the main thread after updateParameters and tells the weakly held listener that camera
 * parameters changed.
 */
package com.prinedex.ncam;

import android.util.Log;

class ParameterUpdateRunnable implements Runnable {
	final CameraHolder owner;

	ParameterUpdateRunnable(CameraHolder owner) {
		this.owner = owner;
	}

	public void run() {
		if (this.owner.listener != null) {
			PreviewListener listener = (PreviewListener) this.owner.listener.get();
			if (listener != null) {
				listener.onParametersChanged();
			}
		} else {
			// Reached only if setListener was never called.
			Log.d("NemusCamera.CameraHolder", "Callback to update parameter is gone.");
		}
	}
}
