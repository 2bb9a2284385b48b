package com.prinedex.ncam;

/**
 * Task to request TwoDSurface size
 */
class SurfaceSizeTask implements Runnable {
    final MainHandler owner;

    SurfaceSizeTask(MainHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Runs on the GL thread from case 7. It does nothing while surfaceTarget is null.
        if (owner.activity.surfaceTarget != null)
            owner.activity.twoDSurface.requestSurfaceSize(owner.activity.surfaceTarget, MainActivity.previewWidth, MainActivity.previewHeight);
    }
}
