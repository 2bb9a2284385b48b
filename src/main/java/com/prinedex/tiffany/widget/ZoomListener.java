package com.prinedex.tiffany.widget;

/**
 * Callbacks run on the thread whose looper backs the animation's handler.
 */
public interface ZoomListener {

    /**
     * Notifies the start of the zoom animation.
     * 
     * @param animation
     *            The animation.
     */
    public void onZoomStart(ZoomAnimation animation);

    /**
     * Notifies the end of the zoom animation.
     * 
     * @param animation
     *            The animation.
     */
    public void onZoomEnd(ZoomAnimation animation);

}
