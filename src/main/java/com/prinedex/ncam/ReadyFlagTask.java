package com.prinedex.ncam;

/**
 * When run, this only sets the renderer's grayRequested flag.
 */
class ReadyFlagTask implements Runnable
{
    final CameraRenderer owner;
    
    ReadyFlagTask(CameraRenderer renderer) {
        this.owner = renderer;
    }
    
    public void run() {
        owner.grayRequested = true;
    }
}
