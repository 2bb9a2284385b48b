/*
 * Callback interface with one method, onReady, which takes and returns nothing.
 */
package com.prinedex.ncam;

public interface ReadyListener {
    void onReady();
}
