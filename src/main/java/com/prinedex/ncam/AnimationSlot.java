/*
 * One effect's transition: its current state, start and end bounds, and time window.
 */
package com.prinedex.ncam;

import android.graphics.Rect;

class AnimationSlot {
    EffectState state = new EffectState();
    Rect fromBounds = new Rect();
    Rect toBounds = new Rect();
    long startTime = 0;
    long endTime = 0;
}
