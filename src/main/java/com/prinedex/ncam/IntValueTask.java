package com.prinedex.ncam;

/**
 * Hands one captured int to renderer.setHighlightIndex when the task runs.
 */
class IntValueTask implements Runnable {
    final MainActivity activity;
    private final int value;

    IntValueTask(MainActivity activity, int value) {
        this.activity = activity;
        this.value = value;
    }

    @Override
    public void run() {
        this.activity.renderer.setHighlightIndex(this.value);
    }
}
