/*
 * Runnable that calls the renderer's setEditMode with the wide flag stored at construction,
 * reaching the renderer through ModeChangeRelay's activity at run time.
 */
package com.prinedex.ncam;

/**
 * Applies the wide flag that was captured when the task was queued. The second argument is always
 * true.
 */
class EditModeTask implements Runnable {
    private final boolean wides;
    final ModeChangeRelay helper;

    EditModeTask(ModeChangeRelay helper, boolean wide) {
        this.helper = helper;
        this.wides = wide;
    }

    @Override
    public void run() {
        ModeChangeRelay helper = this.helper;
        boolean wide = this.wides;
        helper.activity.renderer.setEditMode(wide, true);
    }
}
