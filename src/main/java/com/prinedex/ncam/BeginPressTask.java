/*
 * Records a press request as an effect id, an offset and a size, and replays it as
 * renderer.beginPress when run. All values are final, so a queued task replays exactly what was
 * captured, even if a newer press is queued after it.
 */
package com.prinedex.ncam;

class BeginPressTask implements Runnable {
    final MainActivity activity;
    private final int width;
    private final int effectId;
    private final int offsetY;
    private final int offsetX;
    private final int height;

    /**
     * Constructor order is effectId, offsetX, offsetY, width, height, and beginPress receives the
     * same order. The fields are declared in a different order.
     */
    BeginPressTask(MainActivity activity, int effectId, int offsetX, int offsetY, int width, int height) {
        this.activity = activity;
        this.effectId = effectId;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        this.activity.renderer.beginPress(this.effectId, this.offsetX, this.offsetY, this.width, this.height);
    }
}
