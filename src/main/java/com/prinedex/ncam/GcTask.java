/*
 * When run, requests garbage collection, then has the renderer rebuild its label texture.
 */
package com.prinedex.ncam;

class GcTask implements Runnable
{
    final CameraRenderer owner;
    
    GcTask(CameraRenderer renderer) {
        this.owner = renderer;
    }
    
    public void run() {
        System.gc();
        owner.createLabelTexture();
    }
}
