package com.prinedex.ncam;

final class ReadyCallbackTask implements Runnable
{
    final CameraRenderer owner;
    
    ReadyCallbackTask(CameraRenderer renderer) {
        this.owner = renderer;
    }
    
    public void run() {
        // longPressed is always set. The index callback fires only when animPhase is 0 and a
        // delegate exists.
        owner.longPressed = true;
        if (owner.animPhase == 0 && owner.touchDelegate != null) {
            owner.touchDelegate.onIndexChanged(owner.selectedIndex);
        }
    }
}
