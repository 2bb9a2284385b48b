/*
 * Variant of SendMessageOnIdle that carries a payload. obj is stored at construction and attached
 * through obtainMessage, so the handler receives it as msg.obj together with the given what code.
 */
package com.prinedex.ncam;

import android.os.MessageQueue;

/**
 * Sends its message with obj to the activity's handler once the queue goes idle, then removes
 * itself.
 */
class SendObjectMessageOnIdle implements MessageQueue.IdleHandler {
    final MainActivity activity;
    private final int what;
    private final Object obj;

    SendObjectMessageOnIdle(MainActivity activity, int what, Object obj) {
        this.activity = activity;
        this.what = what;
        this.obj = obj;
    }

    @Override
    public boolean queueIdle() {
        activity.mainHandler.sendMessage(activity.mainHandler.obtainMessage(what, obj));
        return false;
    }
}
