/*
 * Plain fields with no methods, filled and read directly by other classes.
 */
package com.prinedex.ncam;

/**
 * One face found by FaceDetection, in the pixels of the bitmap it was found in.
 */
class FaceInfo
{
	int width;
	int height;
	float midX;
	float midY;
	float eyesDistance;
}
