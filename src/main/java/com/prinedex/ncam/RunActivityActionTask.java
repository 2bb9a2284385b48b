package com.prinedex.ncam;

class RunActivityActionTask implements Runnable {
    final MainActivity activity;
    private final int cameraIndex;

    RunActivityActionTask(MainActivity activity, int cameraIndex) {
        this.activity = activity;
        this.cameraIndex = cameraIndex;
    }

    @Override
    public void run() {
        activity.switchCamera(cameraIndex);
    }
}
