/*
 * queueEvent moves the call from the thread reporting the shake onto the GL thread, where
 * onShakeDetected runs.
 */
package com.prinedex.ncam;

/**
 * A shake resets the full-screen effect, on the GL thread.
 */
class GlRenderRequester implements ShakeListener {
    final MainActivity activity;

    GlRenderRequester(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShake() {
        activity.glView.queueEvent(activity.renderer::onShakeDetected);
    }
}
