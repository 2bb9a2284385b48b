/*
 * Runnable that moves the effect from cell from to cell to through the renderer, then posts a
 * FollowUpTask built from this task to the main handler.
 */
package com.prinedex.ncam;

class MoveEffectTask implements Runnable {
    final MainActivity activity;
    private final int from;
    private final int to;

    MoveEffectTask(MainActivity activity, int from, int to) {
        this.activity = activity;
        this.from = from;
        this.to = to;
    }

    @Override
    public void run() {
        this.activity.renderer.moveEffect(this.from, this.to);
        // FollowUpTask is posted to mainHandler rather than run directly, so it runs on the
        // handler's thread after moveEffect.
        this.activity.mainHandler.post(new FollowUpTask(this));
    }
}
