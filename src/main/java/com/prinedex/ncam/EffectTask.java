/*
 * Releases the given effect on whichever thread runs this task.
 */
package com.prinedex.ncam;

class EffectTask implements Runnable
{
    private final Effect effect;
    final CameraRenderer owner;
    
    EffectTask(CameraRenderer renderer, Effect effect) {
        this.owner = renderer;
        this.effect = effect;
    }
    
    public void run() {
        effect.release();
    }
}
