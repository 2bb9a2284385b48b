package com.prinedex.ncam;

/**
 * Applies the wide flag that was captured when the task was queued. The second argument is always
 * true.
 */
class ModeEventTask implements Runnable {
    private final boolean wides;
    final ModeChangeRelay helper;

    ModeEventTask(ModeChangeRelay helper, boolean wide) {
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
