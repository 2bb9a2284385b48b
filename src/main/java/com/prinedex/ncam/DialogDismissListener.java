package com.prinedex.ncam;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.CheckBox;

class DialogDismissListener implements DialogInterface.OnDismissListener {
    final MainActivity activity;
    private final Dialog dialog;

    DialogDismissListener(MainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // A non-negative value means the dialog was not cancelled. Checked gives 0 and unchecked
        // gives 1. setShowImageHelp receives true only for 1, and message 12 follows.
        if (this.activity.showImageHelp >= 0) {
            CheckBox cb = (CheckBox) this.dialog.findViewById(R.id.image_help_check);
            this.activity.showImageHelp = cb.isChecked() ? 0 : 1;
            this.activity.setShowImageHelp(this.activity.showImageHelp == 1);
            this.activity.mainHandler.sendEmptyMessage(12);
            return;
        }
        // After a cancel the result is reset to 1, with no apply call and no message.
        this.activity.showImageHelp = 1;
    }
}
