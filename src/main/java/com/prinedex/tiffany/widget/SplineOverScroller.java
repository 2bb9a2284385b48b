/*
 * Computes one axis of a scroll or fling over time, keeping the position in curr. startScroll sets
 * up a linear move that the caller drives through interpolate. fling and flingWithSpline set up
 * physics-based motion in mode 0 or mode 1. Callers call computeOffset each frame; when it returns
 * false the current phase is over, and updateFling moves on to the next phase or returns false
 * when the motion has ended, after which finish snaps curr to finalPos. physicalCoeff is static,
 * so every instance shares the deceleration set by initPhysics.
 */
package com.prinedex.tiffany.widget;

import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;

class SplineOverScroller {

    /**
     * Phase of a fling: 0 is the main deceleration, 1 is motion past an edge driven by velocity,
     * and 2 is the return from a displaced position to an edge.
     */
    private int state;
    /**
     * 0 uses constant deceleration with sine-shaped edge motion; 1 uses the spline curve with
     * spring-shaped edge motion.
     */
    private int mode;

    int curr;

    int finalPos;

    int start;

    int velocity;

    float currVelocity;

    /**
     * Always opposes the sign of a nonzero fling velocity, as chosen by getSplineDeceleration;
     * startScroll leaves it at 0.
     */
    float deceleration;

    long startTime;

    int duration;
    private int overshoot;
    private float reciprocalDuration;

    private float friction;
    private float splineScale;
    private float splineVelocity;

    private int minBound;
    private int maxBound;

    /**
     * Signed distance from the edge at the start of a bounce, used as the spring displacement in
     * mode 1.
     */
    private int edgeDistance;
    private float bounceFactor;

    boolean finished;
    static float physicalCoeff;

    SplineOverScroller() {
        super();

        this.state = 0;
        this.mode = 1;
        this.friction = 0.16F;
        this.finished = true;
    }

    /**
     * ppi is 160 times the display density. A coef that is zero, negative or NaN becomes 1, since
     * !(coef > 0) also catches NaN. The result is the deceleration magnitude for every instance.
     */
    static void initPhysics(Context context, float coef) {
        float gravity = 386.0878F;
        float mDensity = context.getResources().getDisplayMetrics().density;
        float ppi = 160F * mDensity;

        if (!(coef > 0))
            coef = 1F;

        physicalCoeff = ppi * gravity * ViewConfiguration.getScrollFriction() * coef;
    }

    void interpolate(float r) {
        // Linear blend: with start 100, finalPos 300 and r 0.5, curr becomes 200.
        this.curr = (this.start + Math.round(r * (this.finalPos - this.start)));
    }

    static float getSplineDeceleration(int velocity) {
        // Returns a deceleration against the motion: negative for positive velocity, positive for
        // zero or negative velocity.
        return velocity > 0 ? -SplineOverScroller.physicalCoeff : SplineOverScroller.physicalCoeff;
    }

    /**
     * Solves start + v*t + deceleration*t^2/2 = target for the earlier root, returned in ms, or 0
     * when the target is never reached. With start 0, target 100, v 1000 and deceleration -2000,
     * det is 600000 and the result is 112 ms.
     */
    static int computeSplineDuration(int start, int target, float v, float deceleration) {
        float det = (v * v - 2F * deceleration * (start - target));

        if (det >= 0F) {
            float sq = (float) Math.sqrt(det);
            float a = (deceleration < 0F ? -sq : sq);
            float f = (-v - a) * 1000F / deceleration;
            return (int) f;
        }

        return 0;
    }

    /**
     * Only records the endpoints and timing; TwoAxisScroller then moves curr through interpolate,
     * not computeOffset.
     */
    void startScroll(int start, int distance, int duration) {
        this.finished = false;
        this.start = start;
        this.finalPos = (start + distance);
        this.startTime = AnimationUtils.currentAnimationTimeMillis();
        this.duration = duration;
        this.deceleration = 0F;
        this.velocity = 0;
        this.splineScale = 8F;
        this.reciprocalDuration = 1F / this.duration;
    }

    void finish() {
        this.curr = this.finalPos;
        this.finished = true;
    }

    void setFriction(float friction) {
        this.friction = friction;
    }

    /**
     * finished is set first, so the result is true only when start lies outside [min, max] and
     * startBounce has begun a return to the nearer bound; inside the range, curr simply takes
     * start.
     */
    boolean springBack(int start, int min, int max) {
        this.finished = true;
        this.start = start;
        this.velocity = 0;
        this.startTime = AnimationUtils.currentAnimationTimeMillis();
        this.duration = 0;

        if (start < min)
            startBounce(start, min, false);
        else if (start > max)
            startBounce(start, max, true);
        else
            this.curr = start;

        return (!finished);
    }

    /**
     * Moves start to the edge and backs startTime by 100 ms, so the mode-0 offset velocity /
     * 15.707964 * sin(15.707964 t) begins at its peak. With start at max + 50, velocity is about
     * 785, the offset is 50 at 0.1 s and 0 at 0.2 s, where duration ends.
     */
    private void startBounce(int start, int target, boolean springDown) {
        this.finished = false;
        this.state = 2;
        this.finalPos = target;
        this.start = target;
        this.duration = 200;
        this.startTime -= 100L;

        // 15.707964 is 5 * PI, the angular frequency of the bounce
        this.velocity = (int) ((springDown ? 1D : -1D) * (Math.abs(target - start) * 15.707964F));
        this.edgeDistance = (start - target);
    }

    /**
     * Mode-0 fling under constant deceleration: velocity 2000 and deceleration -4000 give a 500 ms
     * fling that ends 500 pixels past start. A stop point past a bound is clamped to that bound
     * and the duration shortened to the time of reaching it; updateFling later detects this and
     * starts the overshoot.
     */
    void fling(int start, int initialVelocity, int min, int max, int overshoot) {
        this.state = 0;
        this.mode = 0;
        this.overshoot = overshoot;
        this.finished = false;
        this.start = start;
        this.startTime = AnimationUtils.currentAnimationTimeMillis();
        this.velocity = initialVelocity;
        this.deceleration = getSplineDeceleration(initialVelocity);
        this.duration = (int) (-1000F * initialVelocity / this.deceleration);
        this.finalPos = (start - Math.round(initialVelocity * initialVelocity / (2F * this.deceleration)));

        if (this.finalPos < min) {
            this.finalPos = min;
            this.duration = computeSplineDuration(this.start, min, this.velocity, this.deceleration);
        }

        if (this.finalPos > max) {
            this.finalPos = max;
            this.duration = computeSplineDuration(this.start, max, this.velocity, this.deceleration);
        }

        // A start already past max springs back when it is at least overshoot beyond max or is
        // moving inward. When it is moving further out, it joins a sine motion partway through.
        if (start > max) {
            if (start >= max + overshoot) {
                springBack(max + overshoot, min, max);
            } else if (initialVelocity <= 0) {
                springBack(start, min, max);
            } else {
                long curTime = AnimationUtils.currentAnimationTimeMillis();
                // d is the time, in seconds, at which a sine leaving max reaches start moving at
                // initialVelocity. Backdating startTime by d and dividing the velocity by cos
                // makes computeOffset continue from exactly that point.
                double d = Math.atan((start - max) * 15.707964F / initialVelocity) / 15.707963943481445;
                this.startTime = (long) (curTime - 1000D * d);
                this.start = max;
                this.velocity = (int) (initialVelocity / Math.cos(d * 15.707963943481445));
                updateDuration();
            }
        } else if (start < min) {
            if (start <= min - overshoot) {
                springBack(min - overshoot, min, max);
            } else if (initialVelocity >= 0) {
                springBack(start, min, max);
            } else {
                long curTime = AnimationUtils.currentAnimationTimeMillis();
                double d = Math.atan((start - min) * 15.707964F / initialVelocity) / 15.707963943481445;
                this.startTime = (long) (curTime - 1000D * d);
                this.start = min;
                this.velocity = (int) (initialVelocity / Math.cos(d * 15.707963943481445));
                updateDuration();
            }
        }

        this.bounceFactor = 1F;
    }

    /**
     * Mode-1 fling along the spline curve. With velocity 1000 the curve ends near 100; scaled by 4
     * this is 399, and less 2 it gives a stop 397 pixels from start, clamped to [min, max].
     */
    void flingWithSpline(int start, int velocity, int min, int max, int overshoot) {
        this.state = 0;
        this.mode = 1;
        this.finished = false;
        this.velocity = velocity;
        this.splineScale = 10F;
        this.splineVelocity = (velocity / this.splineScale);
        this.startTime = AnimationUtils.currentAnimationTimeMillis();
        this.start = start;
        int arg = (int) (getSplinePosition(1F) * 4F);
        this.duration = 4000;
        // reciprocalDuration keeps the 4000 ms scale even after duration is cut to 3000 ms below,
        // so spline ratios reach only 0.75 before the fling stops.
        this.reciprocalDuration = 1F / this.duration;

        if (arg > 10)
            arg -= 2;

        this.duration = (int) (this.duration * 0.75F);
        this.minBound = min;
        this.maxBound = max;
        this.finalPos = Math.round(arg) + start;
        this.finalPos = Math.min(this.finalPos, this.maxBound);
        this.finalPos = Math.max(this.finalPos, this.minBound);

        // Starting outside the bounds replaces the fling with a bounce to the nearer bound.
        if (start > max)
            springBack(start, min, max);
        else if (start < min)
            springBack(start, min, max);
    }

    /**
     * In mode 0, velocity / 15.707964 is the peak of a sine motion with that starting velocity. If
     * the peak is within the overshoot, the motion becomes a 200 ms bounce (state 2). Otherwise it
     * runs out to start plus or minus overshoot (state 1) in asin(overshoot / peak) / 15.707964
     * seconds; overshoot 300 with velocity 9424 gives a 600 peak and 33 ms.
     */
    private void updateDuration() {
        if (this.mode == 0) {
            float d = this.velocity / 15.707964F;

            if (Math.abs(d) < this.overshoot) {
                this.state = 2;
                this.finalPos = this.start;
                this.duration = 200;
                return;
            }

            this.state = 1;
            int overX = this.velocity > 0 ? this.overshoot : -this.overshoot;
            this.finalPos = (this.start + overX);
            this.duration = (int) (Math.asin(overX / d) * 1000D / 15.707963943481445);
        } else if (this.mode == 1)
            this.state = 1;
    }

    /**
     * compare is the time the current velocity needs to stop under the deceleration. The
     * computeOffset call at the end makes curr reflect the new phase at once.
     */
    boolean updateFling() {
        int compare = (int) (-1000F * this.velocity / this.deceleration);

        if (this.mode == 0)
            switch (this.state) {
            case 0:
                // A duration shorter than the natural stop time means a bound cut the fling short,
                // so the remaining velocity, v + deceleration * duration, carries into an edge
                // phase that starts at the bound.
                if (this.duration < compare) {
                    this.start = this.finalPos;
                    this.velocity = (int) (this.velocity + this.deceleration * this.duration / 1000F);
                    this.startTime += this.duration;
                    updateDuration();
                } else
                    return false;
                break;
            case 1:
                // After reaching the overshoot limit, the motion bounces back by the same distance
                // to the edge.
                this.startTime += this.duration;
                int distance = this.velocity > 0 ? this.overshoot : -this.overshoot;
                startBounce(this.finalPos, this.finalPos - distance, this.velocity > 0);
                break;
            case 2:
                this.velocity = (int) (this.velocity * this.friction);
                if (!(Math.abs(this.velocity) < Float.MAX_VALUE))
                    this.startTime += this.duration;
                else
                    return false;
                break;
            }
        else if (this.mode == 1)
            switch (this.state) {
            case 0:
                // The velocity is re-estimated from the spline over the trailing 30 ms, or over
                // all elapsed time when t is 30 or less; at t 50 it compares positions at 50 and
                // 20 ms.
                int t = (int) (AnimationUtils.currentAnimationTimeMillis() - this.startTime);

                if (t < this.duration) {
                    int pass = t > 30 ? t - 30 : 0;
                    float ratio = t * this.reciprocalDuration;
                    float from = getSplinePosition(ratio);
                    float prev = getSplinePosition(pass * this.reciprocalDuration);
                    float time = (float) Math.round(from * 4F) - Math.round(prev * 4F);
                    float v = (time / (t - pass)) * 1000F;

                    if (v != 0F) {
                        this.start = this.finalPos;
                        this.velocity = (int) v;
                        this.splineVelocity = (this.velocity / this.splineScale);
                        this.startTime += t;
                        updateDuration();
                    } else {
                        this.finished = true;
                        this.finalPos = this.start;
                        return false;
                    }
                } else
                    return false;
                break;
            case 1:
            case 2:
                return false;
            }

        computeOffset();
        return true;
    }

    /**
     * Sets curr for the time since startTime and returns false once the current phase is over,
     * leaving updateFling to choose the next one.
     */
    boolean computeOffset() {
        long time = AnimationUtils.currentAnimationTimeMillis() - this.startTime;
        float t = time / 1000F;

        if (this.mode == 0) {
            if (time <= duration) {
                double movement;

                if (this.state == 0) {
                    // Constant deceleration: x = v t + a t^2 / 2, with bounceFactor scaling the
                    // acceleration term.
                    this.currVelocity = (this.velocity + this.deceleration * t);
                    movement = this.velocity * t + (deceleration * bounceFactor * t * t) / 2F;
                } else {
                    // Edge phases in mode 0 follow a sine with angular frequency 15.707964 and
                    // peak velocity / 15.707964.
                    float angle = t * 15.707964F;
                    this.currVelocity = ((float) this.velocity * (float) Math.cos(angle));
                    movement = this.velocity / 15.707964F * Math.sin(angle);
                }

                this.curr = (this.start + (int) movement);
                return true;
            }
        } else if (this.mode == 1) {
            double effect;

            if (this.state == 0) {
                // Position is the spline value scaled by 4 and signed by direction. currVelocity
                // is a finite difference over the trailing 30 ms and is kept unchanged at time 0,
                // when no time has passed.
                float ratio = this.reciprocalDuration * time;
                float f = getSplinePosition(ratio);
                int i = (int) Math.signum(this.finalPos - this.start);
                int offset = Math.round(f * 4F);
                effect = i * offset;
                int past = time > 30 ? (int) time - 30 : 0;
                float prev = getSplinePosition(past * this.reciprocalDuration);
                this.currVelocity = time == past ? this.currVelocity : ((float) offset - Math.round(prev * 4F)) / (float) (time - past) * 1000F;

                if (this.velocity < 0F) effect *= -1F;

                // Ends the phase when time exceeds duration, when min equals max, or when the next
                // position leaves the bounds; passing finalPos in the fling's direction clamps the
                // result to finalPos.
                if (time <= this.duration && this.minBound != this.maxBound) {
                    int next = this.start + (int) effect;
                    if (!(next < this.minBound || this.maxBound < next)) {
                        if ((this.velocity > 0F && next > this.finalPos) || (this.velocity < 0F && next < this.finalPos))
                            effect = (this.finalPos - this.start);
                    } else
                        return false;
                } else
                    return false;
            } else if (this.state == 2) {
                // Mode-1 bounce: a spring released from edgeDistance, ending once its offset
                // truncates to 0.
                double s = (int) getBounceOffset(this.edgeDistance, 0F, time);
                int past = time > 30 ? (int) time - 30 : 0;
                double prev = (int) getBounceOffset(this.edgeDistance, 0F, past);
                float elapsed = time - past;
                this.currVelocity = elapsed == 0F ? this.currVelocity : (float) (s - prev) / elapsed * 1000F;

                if (s == 0)
                    return false;

                effect = s;
            } else if (this.state == 1) {
                // Mode-1 run-out past an edge: a spring kicked from 0 by velocity, also ending
                // once the truncated offset is 0.
                double s = (int) getBounceOffset(0F, this.velocity, time);
                long past = time > 30 ? (int) time - 30 : 0;
                double prev = (int) getBounceOffset(0F, this.velocity, past);
                float elapsed = time - past;
                this.currVelocity = elapsed == 0F ? this.currVelocity : (float) (s - prev) / elapsed * 1000F;

                if (s == 0)
                    return false;

                effect = s;
            } else
                effect = 0;

            this.curr = (this.start + (int) effect);
            return true;
        }

        return false;
    }

    /**
     * Damped spring with mass 1: e^(-w t) * ((2 velocity + w offset) t + offset), where t is the
     * ms argument converted to seconds. A pure displacement uses stiffness 200 (w about 14.14); a
     * velocity kick uses 100 (w 10) with offset zeroed.
     */
    private float getBounceOffset(float offset, float velocity, float duration) {
        float k;

        if (velocity == 0F) {
            k = 200F;
        } else {
            k = 100F;
            offset = 0F;
        }

        duration /= 1000F;

        float mass = 1F;
        float w = (float) Math.sqrt(k / mass);

        return (float) Math.exp(w * -1F * duration) * ((2F * velocity / mass + w * offset) * duration + offset);
    }

    /**
     * Difference of two exponentials times amplitude and splineScale. It is 0 at time 0 and, after
     * flingWithSpline, rises to about velocity / 10 at time 1, since amplitude times splineScale
     * is velocity / 9.9998.
     */
    private float getSplinePosition(float time) {
        float amplitude = splineVelocity * -1F / -9.9998F;
        return ((float) Math.exp(-0.0001001358F * time) * amplitude - amplitude * (float) Math.exp(-9.9999F * time)) * splineScale;
    }
}
