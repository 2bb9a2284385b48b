/*
 * Acts on the renderer given at construction; selectedIndex is read at run time, so the delegate
 * gets the selection current when the task fires, not when it was posted.
 */
package com.prinedex.ncam;

final class LongPressTask implements Runnable
{
    final CameraRenderer owner;
    
    LongPressTask(CameraRenderer renderer) {
        this.owner = renderer;
    }
    
    public void run() {
        // longPressed is always set. The onLongPress callback fires only when animPhase is 0 and a
        // delegate exists.
        owner.longPressed = true;
        if (owner.animPhase == 0 && owner.touchDelegate != null) {
            owner.touchDelegate.onLongPress(owner.selectedIndex);
        }
    }
}
