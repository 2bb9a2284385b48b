/*
 * Runs a two-dimensional scroll or fling using one SplineOverScroller per axis. startScroll
 * selects mode 0, where both axes share one eased fraction. fling selects mode 1, where each axis
 * runs its own physics. Callers call computeScrollOffset once per frame, then read getCurrX and
 * getCurrY. The viscous-fluid values and the deceleration coefficient are static, so each
 * constructor call recomputes them for all instances.
 */
package com.prinedex.tiffany.widget;

import android.content.Context;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

public class TwoAxisScroller {

    private static float viscousScale;
    private static float viscousNormalizer;

    private final Interpolator interpolator;

    private SplineOverScroller scrollerX;
    private SplineOverScroller scrollerY;

    private int mode;
    private int flingMode = 0;

    public TwoAxisScroller(Context context, Interpolator interpolator, float xFriction, float yFriction, float physicalCoef) {
        initViscousFluid();

        this.interpolator = interpolator;

        this.scrollerX = new SplineOverScroller();
        this.scrollerY = new SplineOverScroller();

        // Overwrites the deceleration shared by every SplineOverScroller.
        SplineOverScroller.initPhysics(context, physicalCoef);
        this.scrollerX.setFriction(xFriction);
        this.scrollerY.setFriction(yFriction);
    }

    public TwoAxisScroller(Context context, Interpolator interpolator) {
        this(context, interpolator, 0.16F, 0.16F, 1F);
    }

    /**
     * Default easing when no interpolator is given: an exponential rise for inputs below 1/8 and
     * an e^-1-based tail above, scaled so that input 1 maps to 1.
     */
    private float viscousFluid(float x) {
        float x_ = TwoAxisScroller.viscousScale * x;
        float s;

        if (x_ < 1.0F) {
            s = x_ - (1.0F - (float) Math.exp(-x_));
        } else {
            float t = 1.0F - (float) Math.exp(1.0F - x_);
            // 0.36787945 is e^-1
            s = t * (1.0F - 0.36787945F) + 0.36787945F;
        }

        return s * TwoAxisScroller.viscousNormalizer;
    }

    private void initViscousFluid() {
        TwoAxisScroller.viscousScale = 8.0F;
        TwoAxisScroller.viscousNormalizer = 1.0F;
        // The normalizer is set to 1 first so that viscousFluid(1) returns the raw value whose
        // reciprocal becomes the normalizer.
        TwoAxisScroller.viscousNormalizer = 1.0F / viscousFluid(1.0F);
    }

    public final boolean isFinished() {
        return (scrollerX.finished && scrollerY.finished);
    }

    public final void setFinished(boolean finished) {
        scrollerX.finished = scrollerY.finished = finished;
    }

    public final int getCurrX() {
        return scrollerX.curr;
    }

    public final int getCurrY() {
        return scrollerY.curr;
    }

    /**
     * Returns true while either axis moves, including the frame on which both finish, so the
     * caller draws the final positions once; later calls return false.
     */
    public boolean computeScrollOffset() {
        if (isFinished())
            return false;

        switch (this.mode) {
        case 0:
            long timePassed = AnimationUtils.currentAnimationTimeMillis() - scrollerX.startTime;
            int sc = scrollerX.duration;

            // The x axis's timing serves both axes, since startScroll started them together with
            // one duration.
            if (timePassed < sc) {
                float x = (float) timePassed / sc;
                float r;

                if (interpolator == null)
                    r = viscousFluid(x);
                else
                    r = interpolator.getInterpolation(x);

                scrollerX.interpolate(r);
                scrollerY.interpolate(r);
            } else
                abortAnimation();
            break;
        case 1:
            // An axis finishes when its current phase is over and updateFling finds no next phase;
            // finish then snaps it to finalPos.
            if (!scrollerX.finished && !scrollerX.computeOffset() && !scrollerX.updateFling())
                scrollerX.finish();

            if (!scrollerY.finished && !scrollerY.computeOffset() && !scrollerY.updateFling())
                scrollerY.finish();
            break;
        }

        return true;
    }

    public void startScroll(int sx, int sy, int dx, int dy, int duration) {
        this.mode = 0;
        this.scrollerX.startScroll(sx, dx, duration);
        this.scrollerY.startScroll(sy, dy, duration);
    }

    public void fling(int sx, int sy, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
        this.mode = 1;

        if (flingMode == 0) {
            scrollerX.fling(sx, velocityX, minX, maxX, overX);
            scrollerY.fling(sy, velocityY, minY, maxY, overY);
        } else if (flingMode == 1) {
            scrollerX.flingWithSpline(sx, velocityX, minX, maxX, overX);
            scrollerY.flingWithSpline(sy, velocityY, minY, maxY, overY);
        }
    }

    public void abortAnimation() {
        this.scrollerX.finish();
        this.scrollerY.finish();
    }

}
