/*
 * Runnable that drops effect effectId into the grid at (x, y) through the renderer, optionally
 * setting the touch row first, and then signals the main handler with message 20.
 */
package com.prinedex.ncam;

class DropEffectTask implements Runnable {
    final MainActivity activity;
    /**
     * swap and top are fixed when the task is built, so the run uses the values from the moment of
     * the drop, not later ones.
     */
    private final boolean swap;
    private final int top;
    private final int effectId;
    private final float x;
    private final float y;

    /**
     * effectId is passed first to replaceEffectAt, then x and y. Keep the argument order when adding
     * callers.
     */
    DropEffectTask(MainActivity activity, boolean swap, int top, int effectId, float x, float y) {
        this.x = x;
        this.y = y;
        this.activity = activity;
        this.swap = swap;
        this.top = top;
        this.effectId = effectId;
    }

    @Override
    public void run() {
        // setTouchY runs only when swap is true, and always before replaceEffectAt. Message 20
        // is sent after both, in either case.
        if (this.swap) {
            this.activity.renderer.setTouchY(this.top);
        }
        this.activity.renderer.replaceEffectAt(this.effectId, this.x, this.y);
        this.activity.mainHandler.sendEmptyMessage(20);
    }
}
