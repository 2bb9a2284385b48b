package com.prinedex.ncam;

/**
 * Enables the renderer with the flag fixed at true. It carries no state of its own.
 */
class EnableTask implements Runnable {
    final MainActivity activity;

    EnableTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.renderer.returnToGrid(true);
    }
}
