package com.prinedex.ncam;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs face detection on the detection thread for each bitmap message (what 1) from
 * FaceDetection.obtainMessage.
 */
class FaceDetectionHandler extends Handler
{
	final FaceDetection owner;

	FaceDetectionHandler(FaceDetection owner, Looper looper)
	{
		// Bound to the looper passed in, so detectFaces runs on that looper's thread.
		super(looper);
		this.owner = owner;
	}

	public void handleMessage(Message msg)
	{
		// Messages with any other what are dropped; obj must be a Bitmap or the cast throws.
		if (msg.what == 1)
		{
			owner.detectFaces((Bitmap) msg.obj);
		}
	}
}
