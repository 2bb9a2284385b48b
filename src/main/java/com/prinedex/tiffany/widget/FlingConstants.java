/*
 * Static, package-visible tuning values for flings: a threshold, a tension and a viscous curve
 * scale.
 */
package com.prinedex.tiffany.widget;

/**
 * Animation constants for flinging.
 */
public class FlingConstants {
    public FlingConstants() {}

    static float flingThreshold = 0.02f;
    static float flingTension = 0.26f;
    static float flingViscousScale = 8.0f;
}
