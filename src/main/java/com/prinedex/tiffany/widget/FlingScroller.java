package com.prinedex.tiffany.widget;

import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

/**
 * Scroller that animates either a timed scroll between two points or a
 * decelerating fling kept within bounds.
 */
public class FlingScroller {
    /**
     * Current X offset in the scroll.
     */
    private int currX;
    
    /**
     * Current Y offset in the scroll.
     */
    private int currY;
    
    /**
     * Start time in milliseconds
     */
    private long startTime;
    
    /**
     * Starting point's X coordinate on the scroll.
     */
    private int startX;

    /**
     * Starting point's Y coordinate on the scroll.
     */
    private int startY;
    
    
    /**
     * Final X offset in the scroll.
     */
    private int finalX;
    
    /**
     * Final Y offset in the scroll.
     */
    private int finalY;
    
    
    /**
     * How long the scroll should take place in milliseconds.
     */
    private int duration;
    
    
    /**
     * The distance the scroll is travelling along the X direction.
     */
    private float deltaX;
    
    /**
     * The distance the scroll is travelling along the Y direction.
     */
    private float deltaY;
    
    
    /**
     * Duration's reciprocal.
     */
    private float durationReciprocal;
    
    /**
     * Initial velocity of a fling.
     */
    private float velocity;
    
    /**
     * Share of the fling velocity along the X and Y directions.
     */
    private float velocityRatioX;
    private float velocityRatioY;
    
    /**
     * True if the scroller has completed scrolling.
     */
    private boolean finished;
    
    /**
     * Bounds of a fling.
     */
    private int minX;
    private int maxX;
    private int minY;
    private int maxY;
    
    
    private Interpolator interpolator;
    
    // 0: timed scroll, 1: fling
    private int mode;
    
    /**
     * Pixels per second squared. For example, friction 0.015 at density 1.0 gives about 927 px/s².
     */
    private final float deceleration;
    private static float viscousScale = 8.0f;
    private static float viscousNormalization = 1.0f;
    
    // Normalizes viscousFluid so that it reaches 1 at the end of the scroll
    static {
        // Static initialisers run in text order. viscousScale must be set, and
        // viscousNormalization still 1, before this line so that viscousFluid(1) becomes exactly
        // 1.
        viscousNormalization = 1.0f / viscousFluid(1.0f);
    }

    
    public FlingScroller(Context context) {
        this(context, null);
    }
    
    public FlingScroller(Context context, Interpolator interpolator) {
        // Placeholder ratios; flingWithBounds overwrites both before any fling is computed.
        this.velocityRatioX = 0.0f;
        this.velocityRatioY = 1.0f;
        finished = true;
        this.interpolator = interpolator;
        float density = context.getResources().getDisplayMetrics().density;

        // pixels per inch * gravity in inches/s^2 * friction
        deceleration = density * 160.0f
                * 386.0878f
                * ViewConfiguration.getScrollFriction();
    } 
    
    /**
     * 
     * @return True if the scroller has finished scrolling and false otherwise.
     */
    public final boolean isFinished() {
        return finished;
    }
    
    
    /**
     * Returns how long the scroll event will take, in milliseconds
     * 
     * @return The duration of the scroll in milliseconds.
     */
    public final int getDuration() {
        return duration;
    }
    
    
    /**
     * Returns the current X offset in the scroll.
     * 
     * @return The new X offset as an absolute distance from the origin.
     */
    public final int getCurrX() {
        return currX;
    }
    
    /**
     * Returns the current Y offset in the scroll.
     * 
     * @return The new Y offset as an absolute distance from the origin.
     */
    public final int getCurrY() {
        return currY;
    }
    
    
    /**
     * Returns the current velocity of a fling, decreasing from the initial
     * velocity as time passes.
     * 
     * @return The current velocity.
     */
    public float getCurrVelocity() {
        // timePassed is in milliseconds. The value only relates to a fling started by
        // flingWithBounds.
        return velocity - deceleration * timePassed() / 2000.0f;
    }
    
    /**
     * Returns the final X offset as an absolute distance from the origin.
     * @return Final X position.
     */
    public final int getFinalX() {
        return finalX;
    }
    
    /**
     * Returns the final Y offset as an absolute distance from the origin.
     * @return Final Y position.
     */
    public final int getFinalY() {
        return finalY;
    }
    
    /**
     * Call this when you want to know the new location. The current X and Y
     * offsets are updated for the current time.
     * @return False if the scroll had already finished, true otherwise.
     */
    public boolean computeScrollOffset() {
        if (finished) {
            return false;
        }

        int timePassed = (int)(AnimationUtils.currentAnimationTimeMillis() - startTime);
        
        // Once duration has elapsed, the position snaps to the final point and the scroll ends.
        if (timePassed < duration) {
            switch (mode) {
            case 0:
                float x = timePassed * durationReciprocal;
                float v;

                // With no interpolator the viscous-fluid curve is used.
                if (interpolator == null)
                    v = viscousFluid(x);
                else
                    v = interpolator.getInterpolation(x);

                currX = startX + Math.round(deltaX * v);
                currY = startY + Math.round(deltaY * v);
                break;
            case 1:
                final float t = timePassed / 1000.0f;
                float distance;

                // s = v·t − a·t²/2, e.g. v 1000 px/s, a 1000 px/s², t 0.5 s gives 500 − 125 = 375
                // px.
                distance = velocity * t - t * (deceleration * t) / 2.0f;
                currX = startX + Math.round(distance * velocityRatioX);
                // Clamped to the bounds the same way finalX is, so the equality test below can end
                // the fling early at a bound.
                currX = Math.min(currX, maxX);
                currX = Math.max(currX, minX);

                currY = startY + Math.round(distance * velocityRatioY);
                currY = Math.min(currY, maxY);
                currY = Math.max(currY, minY);

                if (currX == finalX && currY == finalY) {
                    finished = true;
                }

                break;
            default:
                break;
            }
        } else {
            currX = finalX;
            currY = finalY;
            finished = true;
        }
        
        // Also true on the call that finishes, so the caller still applies the final position.
        return true;
    }
    
    /**
     * Start scrolling based on a fling gesture. The distance travelled will
     * depend on the initial velocity of the fling.
     * 
     * @param startX Starting point of the scroll (X)
     * @param startY Starting point of the scroll (Y)
     * @param velX Initial velocity of the fling (X).  Measured in pixels per second.
     * @param velY Initial velocity of the fling (Y).  Measured in pixels per second.
     * @param _minX Minimum X value.  The scroller will not scroll past this
     *             point.
     * @param _maxX Maximum X value.  The scroller will not scroll past this
     *             point.
     * @param _minY Minimum Y value.  The scroller will not scroll past this
     *             point.
     * @param _maxY Maximum Y value.  The scroller will not scroll past this
     *             point.
     */

    public void flingWithBounds(int startX, int startY, int velX, int velY, int _minX, int _maxX, int _minY,
                                int _maxY) {
        mode = 1;
        finished = false;

        final float velocity = (float) Math.hypot(velX, velY);
        this.velocity = velocity;

        // Time for the speed to reach zero, v/a, e.g. 2000 px/s at 1000 px/s² lasts 2000 ms.
        duration = (int) (1000.0f * velocity / deceleration);
        startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = startX;
        this.startY = startY;

        // Guards the division for a zero-speed fling. Distance is then 0, so the ratio of 1 moves
        // nothing.
        final float coeffX = velocity == 0 ? 1.0f : velX / velocity;
        final float coeffY = velocity == 0 ? 1.0f : velY / velocity;

        int totalDistance;

        // Stopping distance v²/2a, e.g. 2000²/(2·1000) = 2000 px.
        totalDistance = (int) (velocity * velocity / (2 * deceleration));        

        this.minX = _minX;
        this.maxX = _maxX;
        this.minY = _minY;
        this.maxY = _maxY;

        velocityRatioX = coeffX;
        velocityRatioY = coeffY;

        finalX = startX + Math.round(totalDistance * coeffX);
        finalX = Math.min(finalX, this.maxX);
        finalX = Math.max(finalX, this.minX);

        finalY = startY + Math.round(totalDistance * coeffY);
        finalY = Math.min(finalY, this.maxY);
        finalY = Math.max(finalY, this.minY);
    }
    
    
    /**
     * Start scrolling by providing a starting point and the distance to travel.
     * The scroll will use the default value of 250 milliseconds for the duration.
     *  
     * @param startX Starting horizontal scroll offset in pixels. Positive numbers will scroll the content to the left.
     * @param startY Starting vertical scroll offset in pixels. Positive numbers will scroll the content up.
     * @param dx Horizontal distance to travel. Positive numbers will scroll the content to the left.
     * @param dy Vertical distance to travel. Positive numbers will scroll the content up.
     */
    public void startScroll(int startX, int startY, int dx, int dy) {
        startScrollWithDuration(startX, startY, dx, dy, 250);
    }
    
    
    /**
     * Start scrolling by providing a starting point, the distance to travel, and the duration of the scroll.
     * 
     * @param startX Starting horizontal scroll offset in pixels. Positive numbers will scroll the content to the left.
     * @param startY Starting vertical scroll offset in pixels. Positive numbers will scroll the content up.
     * @param dx Horizontal distance to travel. Positive numbers will scroll the content to the left.
     * @param dy Vertical distance to travel. Positive numbers will scroll the content up.
     * @param duration Duration of the scroll in milliseconds.
     */
    public void startScrollWithDuration(int startX, int startY, int dx, int dy, int duration) {
        mode = 0;
        finished = false;
        this.duration = duration;
        
        startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = startX;
        this.startY = startY;
        this.finalX = startX + dx;
        this.finalY = startY + dy;
        this.deltaX = (float) dx;
        this.deltaY = (float) dy;
        // A duration of 0 makes this infinite, but it is never read, because timePassed < 0 is
        // false.
        this.durationReciprocal = 1.0f / this.duration;
    }

    /* Get a viscosity offset for a time during the animation. This is a
     * side-effect free static function on X. The viscosity offset is based on
     * applying a "viscous fluid" equation to the input parameter.
     *
     * @param x   A time value on the viscous curve between 0 and 1.
     * @return    "Offset" position of the viscous curve at that time.
     *
     */
    static float viscousFluid(float x) {
        // Linear-ish rise until the scaled time reaches 1, then exponential approach. Both halves
        // equal 1/e at that point, so the curve is continuous.
        x *= viscousScale;
        if (x < 1.0f) {
            x -= (1.0f - (float)Math.exp(-x));
        } else {
            float start = 0.36787944117f;   // 1/e == exp(-1)
            x = 1.0f - (float)Math.exp(1.0f - x);
            x = start + x * (1.0f - start);
        }
        x *= viscousNormalization;
        return x;
    }

    /**
     * Stops the animation and moves the scroller to the final x and y
     * position.
     */
    public void abortAnimation() {
        // Jumps to the end; the next computeScrollOffset returns false.
        currX = finalX;
        currY = finalY;
        finished = true;
    }
    
    /**
     * Counts from the last start call, also after the scroll has finished.
     */
    public int timePassed() {
        return (int) (AnimationUtils.currentAnimationTimeMillis() - startTime);
    }
}
