/*
 * Branches on CameraHolder's preview state: with a preview active it sets launchMode to 2 and
 * applies it, otherwise it calls proceedStartup.
 */
package com.prinedex.ncam;

class ModeCheckTask implements Runnable {
    final MainActivity activity;

    ModeCheckTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (CameraHolder.getInstance().isPreviewActive()) {
            this.activity.launchMode = 2;
            this.activity.applyLaunchMode();
            return;
        }
        this.activity.proceedStartup();
    }
}
