package com.prinedex.ncam;

/**
 * Callbacks from the GL renderer. onSizeChanged reports failure by returning false.
 */
public interface EffectRenderer {
    /**
     * Set level parameter for EffectRenderer
     * 
     * @param level
     *            effect strength.
     */
    void setLevel(int level);

    /**
     * Provide viewport parameters to GL renderer.
     * 
     * @param x
     *            viewport origin x
     * @param y
     *            viewport origin y
     * @param rotation
     *            desired rotation
     */
    void onViewportChanged(int x, int y, int rotation);

    /**
     * Called when frame buffer size is changed.
     * 
     * @param width
     *            surface width
     * @param height
     *            surface height
     * 
     * @return true if success.
     */
    boolean onSizeChanged(int width, int height);
}
