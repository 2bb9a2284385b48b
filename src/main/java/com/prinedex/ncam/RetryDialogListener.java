package com.prinedex.ncam;

import android.content.DialogInterface;

/**
 * The exit dialog's Cancel: the dialog closes and the screen stays as it was.
 */
class RetryDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    RetryDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
