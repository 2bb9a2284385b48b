/*
 * When the dialog is shown, wires its last_used_button to a ConditionalDismissListener, which
 * dismisses the dialog only if the activity's openL10nSettings call returns true.
 */
package com.prinedex.ncam;

import android.app.Dialog;
import android.content.DialogInterface;

class DialogButtonBinder implements DialogInterface.OnShowListener {
    final MainActivity activity;
    private final Dialog dialog;

    DialogButtonBinder(MainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        this.dialog.findViewById(R.id.last_used_button).setOnClickListener(new ConditionalDismissListener(this, this.dialog));
    }
}
