/*
 * Runnable that sets the renderer's preview-closing flag to true, reaching the renderer through
 * the activity when the task runs.
 */
package com.prinedex.ncam;

/**
 * GL thread: closes the preview before a camera switch. The grid opens again when the new
 * camera's first frames arrive.
 */
class ClosePreviewTask implements Runnable {
    final MainActivity activity;

    ClosePreviewTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.renderer.setPreviewClosing(true);
    }
}
