/*
 * Maps a time fraction onto a 1 - exp curve whose steepness is set by tension, scaled so that an
 * input of 1 gives exactly 1.
 */
package com.prinedex.tiffany.widget;

import android.view.animation.Interpolator;

/**
 * An interpolator following an exponential curve.
 */
class ExponentialInterpolator implements Interpolator {
    float normalization, tension;
    
    public ExponentialInterpolator() {
        setTension(4.0f);
    }

    @Override
    public float getInterpolation(float x) {
        return computeCurve(x);
    }

    public void setTension(float tension) {
        this.tension = tension;
        // Normalization is reset to 1 before computing the curve at 1; otherwise the old factor
        // would skew the new one.
        normalization = 1.0f;
        normalization = 1.0f / computeCurve(1.0f);
    }
    
    public float computeCurve(float x) {
        float start = 0.36787944117f;   // 1/e == exp(-1)
        float offset = 0.15f;
        x = 1.0f - (float)Math.exp(1.0f - (offset + x) * tension);
        x = start + x * (1.0f - start);
        x *= normalization;
        return x;
    }
}
