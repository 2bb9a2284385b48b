/*
 * On cancel, sets the activity's showImageHelp to -1, which DialogDismissListener reads as a
 * cancel and then resets to 1.
 */
package com.prinedex.ncam;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {
    final MainActivity activity;

    DialogCancelListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        this.activity.showImageHelp = -1;
    }
}
