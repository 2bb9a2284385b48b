/*
 * Forwards touches from a GLSurfaceView to the GL thread as queued copies. While stopRequested is
 * set, events are dropped until an up or cancel clears it.
 */
package com.prinedex.ncam;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.View;

class TouchForwarder implements View.OnTouchListener
{
    final CameraRenderer owner;
    
    TouchForwarder(CameraRenderer renderer) {
        this.owner = renderer;
    }
    
    public boolean onTouch(View v, MotionEvent event) {
        if (owner.stopRequested) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP
                    || action == MotionEvent.ACTION_CANCEL) {
                owner.stopRequested = false;
            }
        } else {
            // A copy is needed because the framework reuses the original after onTouch returns.
            MotionEvent copy = MotionEvent.obtain(event);
            ((GLSurfaceView) v).queueEvent(new TouchEventTask(this, copy));
        }
        return true;
    }
}
