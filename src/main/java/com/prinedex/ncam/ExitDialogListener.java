/*
 * Finishes the held activity on click, for whichever button index arrives, since onClick never
 * reads the dialog or which.
 */
package com.prinedex.ncam;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ExitDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
