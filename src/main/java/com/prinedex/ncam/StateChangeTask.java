/*
 * Snapshots a state and an effect id at construction. When the task is run later, on whichever
 * thread executes it, the renderer's current statusListener receives exactly those two values.
 */
package com.prinedex.ncam;

class StateChangeTask implements Runnable
{
    private final int state;
    private final int effectId;
    final CameraRenderer owner;
    
    StateChangeTask(CameraRenderer renderer, int state, int effectId) {
        this.owner = renderer;
        this.state = state;
        this.effectId = effectId;
    }
    
    /**
     * Passes on the state captured at construction. Does nothing if no status listener is set.
     */
    public void run() {
        if (owner.statusListener != null) {
            owner.statusListener.onStateChanged(state, effectId);
        }
    }
}
