/*
 * Records a drag start as final values and replays it as renderer.beginDrag when run, so the
 * renderer's drag fields change on whichever thread runs the task.
 */
package com.prinedex.ncam;

class BeginDragTask implements Runnable {
    final MainActivity activity;
    private final int index;
    private final int offsetX;
    private final int offsetY;

    /**
     * The values are passed to beginDrag in the same index, offsetX, offsetY order they were captured.
     */
    BeginDragTask(MainActivity activity, int index, int offsetX, int offsetY) {
        this.activity = activity;
        this.index = index;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    public void run() {
        this.activity.renderer.beginDrag(this.index, this.offsetX, this.offsetY);
    }
}
