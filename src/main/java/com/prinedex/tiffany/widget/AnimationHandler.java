/*
 * Advances a ZoomAnimation one frame per handled message. A MSG_ZOOMING message turns elapsed time
 * into a fraction of the duration and passes it through the optional interpolator. It then moves
 * each edge of the view's contentRect that far from startRect toward endRect and reposts itself
 * until the duration has passed. At that point it snaps to endRect, clears running and calls
 * onZoomEnd. MSG_ANIMATION_END only clears running and notifies.
 */
package com.prinedex.tiffany.widget;

import android.os.Handler;
import android.os.Message;
import android.view.animation.AnimationUtils;

class AnimationHandler extends Handler {

    final ZoomAnimation animation;

    AnimationHandler(ZoomAnimation animation) {
        super();

        this.animation = animation;
    }

    public void handleMessage(Message msg) {
        long systemTime = AnimationUtils.currentAnimationTimeMillis();
        // The fraction can pass 1 on the last frame; the snap to endRect below puts the rect at
        // its exact end.
        float ratio = (systemTime - animation.startTime) / (animation.duration * 1.0f);
        float startL;
        float startT;
        float startR;
        float startB;

        switch (msg.what) {
        case ZoomAnimation.MSG_ZOOMING:
            // A fresh message is obtained each frame because a dispatched Message is recycled by
            // the Looper; with no break, this case falls through to the frame code.
            animation.message = obtainMessage(ZoomAnimation.MSG_ZOOMING);
        default:
            if (animation.interpolator != null) {
                ratio = animation.interpolator.getInterpolation(ratio);
            }

            startL = animation.endRect.left - animation.startRect.left;
            startT = animation.endRect.top - animation.startRect.top;
            startR = animation.endRect.right - animation.startRect.right;
            startB = animation.endRect.bottom - animation.startRect.bottom;
            // With start left 0, end left -200 and ratio 0.25, the new left is -50.
            startL = animation.startRect.left + (startL * ratio);
            startT = animation.startRect.top + (startT * ratio);
            startR = animation.startRect.right + (startR * ratio);
            startB = animation.startRect.bottom + (startB * ratio);

            animation.view.contentRect.set((int) startL, (int) startT, (int) startR, (int) startB);
            animation.view.invalidate();

            if (systemTime - animation.startTime >= animation.duration) {
                animation.view.contentRect.set(animation.endRect);
                animation.running = false;
                animation.view.invalidate();

                if (animation.listener != null)
                    animation.listener.onZoomEnd(animation);
            } else
                sendMessage(animation.message);
            break;
        case ZoomAnimation.MSG_ANIMATION_END:
            animation.running = false;

            if (animation.listener != null)
                animation.listener.onZoomEnd(animation);
        }
    }
}
