/*
 * Holds a message code so that, once registered on a MessageQueue, it delays sending that empty
 * message to mainHandler until the queue first runs out of pending work.
 */
package com.prinedex.ncam;

import android.os.MessageQueue;

/**
 * Sends its message to the activity's handler once the queue goes idle, then removes itself.
 */
class SendMessageOnIdle implements MessageQueue.IdleHandler {
    final MainActivity activity;
    private final int what;

    SendMessageOnIdle(MainActivity activity, int what) {
        this.activity = activity;
        this.what = what;
    }

    @Override
    public boolean queueIdle() {
        activity.mainHandler.sendEmptyMessage(what);
        return false;
    }
}
