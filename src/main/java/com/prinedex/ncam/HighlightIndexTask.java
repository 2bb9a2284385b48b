/*
 * The index is fixed when the task is built, so a queued task applies the value of that moment
 * even if a newer one follows; the renderer is read through the activity at run time.
 */
package com.prinedex.ncam;

/**
 * Hands one captured int to renderer.setHighlightIndex when the task runs.
 */
class HighlightIndexTask implements Runnable {
    final MainActivity activity;
    private final int index;

    HighlightIndexTask(MainActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void run() {
        this.activity.renderer.setHighlightIndex(this.index);
    }
}
