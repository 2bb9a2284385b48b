/*
 * Invoked at the end of CameraHolder.onPreviewFrame, only when an IDLE buffer was available, after
 * the PREVIEW_WAIT step.
 */
package com.prinedex.ncam;

/**
 * preview frame 마다 preprocessing buffer 를 돌려주고 listener 에 알린다.
 */
class PreprocessRunnable implements Runnable {
	final CameraHolder owner;

	PreprocessRunnable(CameraHolder owner) {
		this.owner = owner;
	}

	public void run() {
		CameraBufferQueue bufferQueue = CameraBufferQueue.getInstance();
		FrameBuffers buffers = bufferQueue.getBuffer(CaptureState.PREPROCESSING);
		bufferQueue.releaseBuffer(CaptureState.PREPROCESSING, buffers);

		PreviewListener listener = (PreviewListener) this.owner.listener.get();
		// Skipped once the weakly referenced listener has been garbage collected.
		if (listener != null) {
			listener.onFrameProcessed();
		}
	}
}
