package com.prinedex.ncam;

/**
 * Defers activity.reinit until the task is run on whichever queue or handler it is posted to.
 */
class ReinitTask implements Runnable {
    final MainActivity activity;

    ReinitTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.reinit();
    }
}
