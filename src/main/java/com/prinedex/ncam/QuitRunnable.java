/*
 * Runnable whose only action is asking MainActivity to show its quit dialog.
 */
package com.prinedex.ncam;

class QuitRunnable implements Runnable {
    final MainActivity activity;

    QuitRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showQuitDialog();
    }
}
