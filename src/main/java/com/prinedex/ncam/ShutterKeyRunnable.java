/*
 * When run, delegates entirely to MainActivity.performShutterClick and holds no state beyond the
 * activity reference.
 */
package com.prinedex.ncam;

/**
 * The camera key's debounced action: presses the shutter.
 */
class ShutterKeyRunnable implements Runnable {
    final MainActivity activity;

    ShutterKeyRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.performShutterClick();
    }
}
