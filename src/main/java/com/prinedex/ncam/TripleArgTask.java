package com.prinedex.ncam;

class TripleArgTask implements Runnable {
    final MainActivity activity;
    private final int x;
    private final int y;
    private final int z;

    /**
     * The values are passed to beginDrag in the same x, y, z order they were captured.
     */
    TripleArgTask(MainActivity activity, int x, int y, int z) {
        this.activity = activity;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public void run() {
        this.activity.renderer.beginDrag(this.x, this.y, this.z);
    }
}
