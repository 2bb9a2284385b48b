/*
 * Turns sensor degrees into a 90-degree step, adds the display rotation and posts message 9 with
 * the sum to the main handler whenever that sum changes.
 */
package com.prinedex.ncam;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Watch out orientation changes from sensor.
 * 
 * Send orientation changed message.
 */
class OrientationListener extends OrientationEventListener {
    /**
     * rotation is set on every callback with a known orientation. lastRotation starts at 0, so an
     * initial reading of 0 sends no message.
     */
    private int rotation = -1;
    private int lastRotation = 0;

    final MainActivity activity;

    public OrientationListener(MainActivity activity, Context context) {
        super(context);

        this.activity = activity;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // A device lying flat gives no orientation; the last one stays.
        if (orientation == ORIENTATION_UNKNOWN) return;
        // Get the device orientation relative to its natural position
        rotation = snapRotation(orientation);

        // Use the stored rotation relative to display rotation
        int displayOrientation = (rotation + Util.getDisplayRotation(activity)) % 360;
        // A message is posted only when the combined value changes, not on every sensor callback.
        if (lastRotation != displayOrientation) {
            // Notice message to handler thread
            lastRotation = displayOrientation;
            // The boxed value arrives at the handler as msg.obj under what 9.
            activity.mainHandler.sendMessage(activity.mainHandler.obtainMessage(9, Integer.valueOf(lastRotation)));
        }
    }

    /**
     * Rounds to the nearest multiple of 90: 44 gives 0, 46 gives 90, and 350 gives 360, which the
     * % 360 turns back into 0.
     */
    private int snapRotation(int orientation) {
        // Round off to closest 90 deg value
        int snapOrientation = ((orientation + 45) / 90 * 90) % 360;
        return snapOrientation;
    }
}
