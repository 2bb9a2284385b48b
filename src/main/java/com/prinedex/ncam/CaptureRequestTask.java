/*
 * Runnable that, when run, asks the renderer for a capture, reaching it through the MainHandler's
 * activity at that moment.
 */
package com.prinedex.ncam;

/**
 * Task to process the captured picture at renderer thread
 */
class CaptureRequestTask implements Runnable {
    final MainHandler owner;

    CaptureRequestTask(MainHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Queued from message 15, so capture processing runs on the renderer thread.
        owner.activity.renderer.requestCapture();
    }
}
