/*
 * Binds a camera index at construction and passes it to MainActivity.switchCamera when run, so the
 * switch can be posted or queued.
 */
package com.prinedex.ncam;

class SwitchCameraTask implements Runnable {
    final MainActivity activity;
    private final int cameraIndex;

    SwitchCameraTask(MainActivity activity, int cameraIndex) {
        this.activity = activity;
        this.cameraIndex = cameraIndex;
    }

    @Override
    public void run() {
        activity.switchCamera(cameraIndex);
    }
}
