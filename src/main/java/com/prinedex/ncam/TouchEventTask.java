/*
 * Delivers one copied touch event to the renderer when run, then recycles that copy, so it must
 * not be used afterwards.
 */
package com.prinedex.ncam;

import android.view.MotionEvent;

class TouchEventTask implements Runnable
{
    private final MotionEvent event;
    final TouchForwarder owner;
    
    TouchEventTask(TouchForwarder owner, MotionEvent event) {
        this.owner = owner;
        this.event = event;
    }
    
    public void run() {
        owner.owner.handleTouch(event);
        event.recycle();
    }
}
