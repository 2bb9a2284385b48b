package com.prinedex.ncam;

class DeferredUpdateTask implements Runnable {
    final MainActivity activity;
    private final boolean resetting;
    private final int value;
    private final int wants;
    private final float firstValue;
    private final float secondValue;

    /**
     * arg is stored as wants and passed first to replaceEffectAt. Keep the argument order when adding
     * callers.
     */
    DeferredUpdateTask(MainActivity activity, boolean resetting, int value, int arg, float firstValue, float secondValue) {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.activity = activity;
        this.resetting = resetting;
        this.value = value;
        this.wants = arg;
    }

    @Override
    public void run() {
        // setTouchY runs only when resetting is true, and always before replaceEffectAt. Message 20
        // is sent after both, in either case.
        if (this.resetting) {
            this.activity.renderer.setTouchY(this.value);
        }
        this.activity.renderer.replaceEffectAt(this.wants, this.firstValue, this.secondValue);
        this.activity.mainHandler.sendEmptyMessage(20);
    }
}
