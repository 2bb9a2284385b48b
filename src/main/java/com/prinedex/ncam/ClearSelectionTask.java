/*
 * The renderer is looked up through the stored activity when the task runs, so it acts on
 * whichever renderer the activity holds at that moment.
 */
package com.prinedex.ncam;

/**
 * Calls renderer.clearSelection when run. It carries no arguments.
 */
class ClearSelectionTask implements Runnable {
    final MainActivity activity;

    ClearSelectionTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.renderer.clearSelection();
    }
}
