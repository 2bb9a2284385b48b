/*
 * Wraps an animated renderer.returnToGrid in a Runnable, so the call can be queued and run later
 * on whichever thread executes it.
 */
package com.prinedex.ncam;

/**
 * Takes the renderer from full screen back to the grid, animated. It carries no state of its own.
 */
class BackToGridTask implements Runnable {
    final MainActivity activity;

    BackToGridTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.renderer.returnToGrid(true);
    }
}
