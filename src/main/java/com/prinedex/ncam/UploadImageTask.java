/*
 * Reaches MainActivity through its MainHandler owner and uploads the activity's imageBytes to the
 * renderer at the static previewWidth and previewHeight.
 */
package com.prinedex.ncam;

/**
 * Task to upload the loaded image to the renderer
 */
class UploadImageTask implements Runnable {
    final MainHandler owner;

    UploadImageTask(MainHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Runs on the GL thread from case 7. It does nothing while imageBytes is null.
        if (owner.activity.imageBytes != null)
            owner.activity.renderer.uploadImageFrame(owner.activity.imageBytes, MainActivity.previewWidth, MainActivity.previewHeight);
    }
}
