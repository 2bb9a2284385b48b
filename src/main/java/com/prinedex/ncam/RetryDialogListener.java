package com.prinedex.ncam;

import android.content.DialogInterface;

/**
 * Calls activity.retry on click, whichever button was pressed and whichever dialog it came from.
 */
class RetryDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    RetryDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.retry();
    }
}
