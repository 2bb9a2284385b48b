/*
 * Runnable that, when run, calls setEditModeAnimated with all three flags true on the renderer
 * reached through the PreviewEventListener's activity.
 */
package com.prinedex.ncam;

/**
 * Runs on whatever thread executes it and puts the renderer in edit mode with all three flags set
 * to true, so the pressed cell ends under the finger.
 */
class CellEditModeTask implements Runnable {
    final PreviewEventListener holder;

    CellEditModeTask(PreviewEventListener holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        PreviewEventListener holder = this.holder;
        holder.activity.renderer.setEditModeAnimated(true, true, true);
    }
}
