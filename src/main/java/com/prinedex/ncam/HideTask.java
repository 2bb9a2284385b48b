/*
 * A Runnable that calls the activity's hideControls on whichever thread runs it.
 */
package com.prinedex.ncam;

class HideTask implements Runnable {
    final MainActivity activity;

    HideTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.hideControls();
    }
}
