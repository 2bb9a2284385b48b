package com.prinedex.ncam;

class SizeCallbackTask implements Runnable
{
    private final int x;
    private final int y;
    final CameraRenderer owner;
    
    SizeCallbackTask(CameraRenderer renderer, int x, int y) {
        this.owner = renderer;
        this.x = x;
        this.y = y;
    }
    
    /**
     * Passes on the size captured at construction. Does nothing if no status listener is set.
     */
    public void run() {
        if (owner.statusListener != null) {
            owner.statusListener.onSizeChanged(x, y);
        }
    }
}
