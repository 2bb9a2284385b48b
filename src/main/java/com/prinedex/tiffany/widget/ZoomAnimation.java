package com.prinedex.tiffany.widget;

import android.graphics.Rect;
import android.os.Message;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

/**
 * Moves the view's contentRect from one rect to another over a duration. Frames are driven by
 * messages on its handler.
 */
public class ZoomAnimation {

    long startTime;
    Rect startRect;
    Rect endRect;
    Message message;
    Interpolator interpolator;
    long duration;
    boolean running;
    ZoomListener listener;

    final TFZoomView view;
    private AnimationHandler handler;

    public ZoomAnimation(TFZoomView view) {
        this.view = view;
        this.startTime = 0L;
        this.message = null;
        this.startRect = new Rect();
        this.endRect = new Rect();
        // Default of 1500 ms; double tap sets 300.
        this.duration = 1500L;
        this.handler = new AnimationHandler(this);
        this.running = false;
    }

    /**
     * Sets the duration of the zoom animation.
     * 
     * @param duration
     *            The zoom animation duration in milliseconds.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Obtains an end message from the animation handler.
     */
    public void prepareEndMessage() {
        this.message = handler.obtainMessage(ZoomAnimation.MSG_ANIMATION_END);
    }

    /**
     * Starts an animation to zoom in or out the image.
     * 
     * @param start
     *            The starting location of the image.
     * @param end
     *            The ending location of the image.
     */
    public void animateTo(Rect start, Rect end) {
        // Copies the rects, so callers may reuse or change their own afterwards.
        startRect.set(start);
        endRect.set(end);

        prepareEndMessage();

        // The listener hears the start before the first frame is handled.
        if (listener != null)
            listener.onZoomStart(this);

        markStartTime();
        // The first frame is queued at once; each frame then queues the next.
        message = handler.obtainMessage(ZoomAnimation.MSG_ZOOMING);
        handler.sendMessage(message);

        // Set after the send but before the handler runs, since the message is only dispatched
        // later by the looper.
        this.running = true;
    }

    /**
     * Sets the interpolator of the animation.
     * 
     * @param interpolator
     *            The interpolator of the animation.
     */
    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    /**
     * Determines whether the animation is running.
     * 
     * @return True if the animation is running, false otherwise.
     */
    public boolean isRunning() {
        return this.running;
    }

    private void markStartTime() {
        startTime = AnimationUtils.currentAnimationTimeMillis();
    }

    /**
     * The two message codes the handler tells apart.
     */
    static final int MSG_ZOOMING = 160;
    static final int MSG_ANIMATION_END = 161;
}
