package com.prinedex.ncam;

import com.prinedex.tiffany.widget.InterpolationUtils;

/**
 * It interpolates effects.
 * 
 */
public class EffectAnimator {
    /**
     * A shared empty array, so update() after clear() or before any transition touches no states.
     */
    private static final AnimationSlot[] EMPTY = new AnimationSlot[0];
    private AnimationSlot[] animations = EMPTY;
    private InterpolationUtils interpolator = new InterpolationUtils();

    public void clear() {
        animations = EMPTY;
    }

    /**
     * Interpolates a transitions of two effect arrangement.
     * 
     * @param from
     *            array of before layout.
     * @param to
     *            array of after layout.
     * @param startTime
     *            transition start time in milliseconds
     * @param endTime
     *            transition end time in milliseconds
     */
    public void startTransition(EffectState[] from, EffectState[] to, long startTime, long endTime) {
        // from and to must have equal length and the same effect at each index, or a
        // RuntimeException is thrown. Only bounds are animated; each slot's effect is fixed to the
        // target's.
        int count = from.length;

        if (to.length != count)
            throw new RuntimeException("Count doesn't match");

        animations = new AnimationSlot[count];

        for (int i = 0; i < count; i++) {
            // Program must match
            if (to[i].effect != from[i].effect)
                throw new RuntimeException("Program doesn't match");

            animations[i] = new AnimationSlot();
            animations[i].state.copyFrom(to[i]);
            animations[i].fromBounds.set(from[i].bounds);
            animations[i].toBounds.set(to[i].bounds);
            animations[i].startTime = startTime;
            animations[i].endTime = endTime;
        }
    }

    /**
     * Update animation transformation
     * 
     * @param time
     * @param states
     * @return count of states that were updated.
     */
    public int update(long time, EffectState[] states) {
        // A null states array does nothing and returns 0.
        if (states == null)
            return 0;

        for (AnimationSlot as : animations) {
            applyFrame(time, as);
        }

        // Extra states beyond the slot count get effect set to null below. Extra slots beyond the
        // states length are interpolated but not copied.
        int count = Math.min(states.length, animations.length);
        int i;

        // Apply animation transform
        for (i = 0; i < count; i++) {
            if (states[i] != null)
                states[i].copyFrom(animations[i].state);
        }

        // If slot count in the animation is larger than given state array,
        // mark them as unused slot by setting effect to null
        for (i = count; i < states.length; i++) {
            if (states[i] != null)
                states[i].effect = null;
        }

        return count;
    }

    private void applyFrame(long time, AnimationSlot as) {
        if (as == null)
            return;

        float t;

        if (as.endTime > as.startTime) {
            // t is 0 at startTime and 1 at endTime. For example, start 1000, end 1500, time 1250
            // gives 0.5. It is not clamped, so times outside the range give t below 0 or above 1.
            t = (float) (time - as.startTime) / (as.endTime - as.startTime);
        } else {
            // No valid duration; jump to the target.
            t = 1f;
        }

        // Do interpolation
        interpolator.interpolateRect(as.fromBounds, as.toBounds, as.state.bounds, t);
    }
}
