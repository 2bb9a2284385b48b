/*
 * Dialog button listener that finishes the activity and then queues an ExitRunnable built with
 * this listener on the UI thread; which and dialog are not read.
 */
package com.prinedex.ncam;

import android.app.Activity;
import android.content.DialogInterface;

class ExitOnClickListener implements DialogInterface.OnClickListener {
    private final Activity activity;

    ExitOnClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dialog clicks arrive on the UI thread, where runOnUiThread runs the exit immediately
        // after finish() is requested.
        activity.finish();
        activity.runOnUiThread(new ExitRunnable(this));
    }
}
