package com.prinedex.ncam;

/**
 * Calls renderer.clearSelection when run. It carries no arguments.
 */
class UpdateTask implements Runnable {
    final MainActivity activity;

    UpdateTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.renderer.clearSelection();
    }
}
