package com.prinedex.ncam;

/**
 * Posted 500 ms after each resume; the activity has nothing left to re-initialise then.
 */
class ReinitTask implements Runnable {
    final MainActivity activity;

    ReinitTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
    }
}
