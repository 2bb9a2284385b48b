/*
 * Halves its input, so an animation using it ends halfway, at 0.5 for input 1.
 */
package com.prinedex.tiffany.widget;

import android.view.animation.Interpolator;

class HalfLinearInterpolator implements Interpolator {

    final TFScrollView view;

    HalfLinearInterpolator(TFScrollView view) {
        super();

        this.view = view;
    }

    @Override
    public float getInterpolation(float input) {
        return 0.5F * input;
    }

}
