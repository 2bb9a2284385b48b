/*
 * Callback that StateChangeTask invokes with a state and its effect id.
 */
package com.prinedex.ncam;

/**
 * Receives the renderer's new state and the effect id that goes with it.
 */
public interface StateChangeListener {
        void onStateChanged( int state, int effectId );
}
