package com.prinedex.ncam;

class PostDrawTask implements Runnable {
    final MainActivity activity;
    private final int x;
    private final int y;

    PostDrawTask(MainActivity activity, int x, int y) {
        this.activity = activity;
        this.x = x;
        this.y = y;
    }

    @Override
    public void run() {
        this.activity.renderer.moveEffect(this.x, this.y);
        // FollowUpTask is posted to mainHandler rather than run directly, so it runs on the
        // handler's thread after moveEffect.
        this.activity.mainHandler.post(new FollowUpTask(this));
    }
}
