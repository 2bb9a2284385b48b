/*
 * A ReadyListener whose onReady does nothing, so a ready signal triggers no action.
 */
package com.prinedex.ncam;

class EmptyFinishedCallback implements ReadyListener {
    final MainActivity activity;

    EmptyFinishedCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReady() {
    }
}
