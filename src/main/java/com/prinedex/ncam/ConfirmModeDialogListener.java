package com.prinedex.ncam;

import android.content.DialogInterface;

class ConfirmModeDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ConfirmModeDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // launchMode must be set to 1 before retry and applyLaunchMode run, so that both of them
        // see it.
        this.activity.launchMode = 1;
        this.activity.retry();
        this.activity.applyLaunchMode();
    }
}
