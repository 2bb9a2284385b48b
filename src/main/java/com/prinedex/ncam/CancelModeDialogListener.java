/*
 * A dialog click handler whose onClick ignores the dialog and button and changes no state.
 */
package com.prinedex.ncam;

import android.content.DialogInterface;

class CancelModeDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    CancelModeDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
