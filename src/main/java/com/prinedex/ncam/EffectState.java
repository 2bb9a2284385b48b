/*
 * Pairs an effect with its bounds; copyFrom shares the effect reference but copies bound values.
 */
package com.prinedex.ncam;

import android.graphics.Rect;

public class EffectState {
    public Effect effect = null;
    public final Rect bounds = new Rect();

    public void copyFrom(EffectState other) {
        this.effect = other.effect;
        bounds.set(other.bounds);
    }
}
