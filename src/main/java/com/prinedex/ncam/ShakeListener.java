/*
 * Receives onShake when enough fast motions are counted in time.
 */
package com.prinedex.ncam;

public interface ShakeListener {
    public void onShake();
}
