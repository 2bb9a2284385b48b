/*
 * Reloads the last thumbnail for every intent it gets; neither the context nor the action is
 * checked, so its registration decides which events count.
 */
package com.prinedex.ncam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Storage mounts, unmounts and scans reload the last thumbnail.
 */
class MediaReceiver extends BroadcastReceiver {
    final MainActivity activity;

    MediaReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.loadLastThumbnail();
    }
}
