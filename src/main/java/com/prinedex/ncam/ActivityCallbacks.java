/*
 * Connects MainActivity to the PreviewListener callbacks. Preview is allowed only while the
 * activity is not paused, parameter changes go to the activity's main handler, and the orientation
 * is the display's current rotation. The target height and buffer answers are fixed, and the
 * state, frame and size-selected notifications do nothing.
 */
package com.prinedex.ncam;

/**
 * The activity's side of CameraHolder. Its state, frame and size callbacks come from the camera
 * thread; the parameter callback comes on the main thread.
 */
class ActivityCallbacks implements PreviewListener {
    final MainActivity activity;

    ActivityCallbacks(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isPreviewAllowed() {
        // The paused flag is read on every query, so pausing the activity stops previews without
        // notifying this object.
        return !activity.isPaused();
    }

    /**
     * MainHandler's message 51 takes the new parameters and preview size once previewing.
     */
    @Override
    public void onParametersChanged() {
        activity.mainHandler.sendEmptyMessage(51);
    }

    @Override
    public void onStateChanged() {
    }

    @Override
    public void onFrameProcessed() {
    }

    /**
     * A Surface.ROTATION_* value, which Util.setCameraDisplayOrientation turns into degrees.
     */
    @Override
    public int getOrientation() {
        return activity.getWindowManager().getDefaultDisplay().getRotation();
    }

    /**
     * No target height: the size nearest 640x480 is chosen.
     */
    @Override
    public int getTargetHeight() {
        return -1;
    }

    @Override
    public boolean hasBuffers() {
        return false;
    }

    @Override
    public void onPreviewSizeSelected(int width, int height, boolean byHeight) {
    }
}
