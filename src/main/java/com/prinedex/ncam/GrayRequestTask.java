/*
 * Holds the renderer given at construction and only ever sets the flag to true; this task never
 * sets it back to false.
 */
package com.prinedex.ncam;

/**
 * When run, this only sets the renderer's grayRequested flag.
 */
class GrayRequestTask implements Runnable
{
    final CameraRenderer owner;
    
    GrayRequestTask(CameraRenderer renderer) {
        this.owner = renderer;
    }
    
    public void run() {
        owner.grayRequested = true;
    }
}
