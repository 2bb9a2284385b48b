package com.prinedex.ncam;

/**
 * Runs on whatever thread executes it and resets the renderer with all three flags set to true.
 */
class SurfaceResetTask implements Runnable {
    final PreviewEventListener holder;

    SurfaceResetTask(PreviewEventListener holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        PreviewEventListener holder = this.holder;
        holder.activity.renderer.setEditModeAnimated(true, true, true);
    }
}
