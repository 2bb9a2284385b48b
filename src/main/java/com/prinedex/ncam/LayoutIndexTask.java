/*
 * Runnable that, when run, calls setLayoutIndex with the stored index and true on the renderer
 * reached through IndexEventRelay's activity.
 */
package com.prinedex.ncam;

/**
 * Keeps the index from the moment it was queued, so later palette changes cannot alter a task that
 * is already waiting.
 */
class LayoutIndexTask implements Runnable {
    final IndexEventRelay helper;
    private final int index;

    LayoutIndexTask(IndexEventRelay helper, int index) {
        this.helper = helper;
        this.index = index;
    }

    @Override
    public void run() {
        IndexEventRelay helper = this.helper;
        int index = this.index;
        helper.activity.renderer.setLayoutIndex(index, true);
    }
}
