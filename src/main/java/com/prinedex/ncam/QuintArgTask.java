package com.prinedex.ncam;

class QuintArgTask implements Runnable {
    final MainActivity activity;
    private final int boty;
    private final int leftx;
    private final int rightx;
    private final int topy;
    private final int value;

    /**
     * Constructor order is left, top, right, bottom, value, and beginPress receives the same order.
     * The fields are declared in a different order.
     */
    QuintArgTask(MainActivity activity, int leftx, int topy, int rightx, int boty, int value) {
        this.activity = activity;
        this.leftx = leftx;
        this.topy = topy;
        this.rightx = rightx;
        this.boty = boty;
        this.value = value;
    }

    @Override
    public void run() {
        this.activity.renderer.beginPress(this.leftx, this.topy, this.rightx, this.boty, this.value);
    }
}
