/*
 * Finds at most one face in a bitmap with Android's FaceDetector and hands the result to native
 * code. The constructor starts a background HandlerThread whose looper backs the handler, and
 * obtainMessage packs a bitmap into a Message with what set to 1. detectFaces reports the first
 * face's midpoint and eye distance with valid set to 1, or all zeros.
 */
package com.prinedex.ncam;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

public class FaceDetection
{
	private FaceDetector detector;
	
	/**
	 * Starting at 0 makes the first bitmap with a nonzero size count as a size change, so
	 * detectFaces creates the detector then.
	 */
	private int lastWidth = 0;
	private int lastHeight = 0;
	
	private Bitmap bitmap = null;
	
	private final Handler handler;
	
	public FaceDetection()
	{
		HandlerThread detectThread = new HandlerThread("FaceDetectionThread");
		detectThread.start();
		// A Handler bound to this looper runs the messages it handles on the background thread,
		// not on the caller's thread.
		handler = new FaceDetectionHandler(this, detectThread.getLooper());
	}
	
	public static Message obtainMessage(Bitmap bitmap)
	{
		final Message message = Message.obtain();
		message.what = 1;
		message.obj = bitmap;
		return message;
	}
	 
	final void detectFaces(Bitmap bitmap)
	{
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		
		boolean changedSize = false;
		
		if (lastWidth != width || lastHeight != height)
		{
			changedSize = true;
		}
		
		lastWidth = width;
		lastHeight = height;
		
		// The detector is bound to the image size, so rebuild it when the size changes
		if (changedSize)
		{
			detector = new FaceDetector(width, height, 1);

		}

		// One slot matches the maxFaces of 1 given to the constructor, so findFaces returns 0 or
		// 1.
		FaceDetector.Face[] faces = new FaceDetector.Face[1];

		long t = SystemClock.uptimeMillis();
		int faceNum = detector.findFaces(bitmap, faces);
		t = SystemClock.uptimeMillis() - t;
		Log.d("FaceDetection", "Face finding took " + t + " ms");
		Log.d("FaceDetection", "Found faces : " + faceNum);

		if (faceNum > 0)
		{
			PointF midPoint = new PointF();
			faces[0].getMidPoint(midPoint);
			
			float eyesDist = faces[0].eyesDistance();
			
			Log.d("FaceDetection", "Faces : " + midPoint.x + "," + midPoint.y +
					"     eyeDist : " + eyesDist);
		
			FaceInfo fi = new FaceInfo();
			fi.width = width;
			fi.height = height;
			fi.midX = midPoint.x;
			fi.midY = midPoint.y;
			fi.eyesDistance = eyesDist;
			
			reportResult(fi);
		}
		else
		{
			// valid=0 with all values zero tells native code this frame had no face.
			setFaceDetectionDataNative(0, 0, 0, 0, 0, 0);
		}
	}
	
	private void reportResult(FaceInfo info)
	{
		if (info != null)
		{
			// The frame size travels with the coordinates so they can be scaled; midX 320 in a
			// 640-wide frame is the horizontal centre.
			setFaceDetectionDataNative(1, info.width, info.height, info.midX, info.midY, info.eyesDistance);
		}
		else
		{
			setFaceDetectionDataNative(0, 0, 0, 0, 0, 0);
		}
	}
	
	
	public static native void setFaceDetectionDataNative(int valid, int width, int height, float midX, float midY, float eyeDist);
}
