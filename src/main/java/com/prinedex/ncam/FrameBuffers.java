/*
 * Holds three heap byte buffers, each allocated at the caller's given size, along with the frame
 * width, height and camera id. All fields are package-private and set once.
 */
package com.prinedex.ncam;

import java.nio.ByteBuffer;

public class FrameBuffers {
    ByteBuffer yPlane;
    ByteBuffer uPlane;
    ByteBuffer vPlane;
    
    int width;
    int height;
    int cameraId;
    public FrameBuffers (int yPlaneSize, int uPlaneSize, int vPlaneSize,
            int width, int height, int cameraId) {        
        
        yPlane = ByteBuffer.allocate(yPlaneSize);
        uPlane = ByteBuffer.allocate(uPlaneSize);
        vPlane = ByteBuffer.allocate(vPlaneSize);
        this.width = width;
        this.height = height;
        this.cameraId = cameraId;
    }
}
