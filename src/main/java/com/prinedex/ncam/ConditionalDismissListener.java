package com.prinedex.ncam;

import android.app.Dialog;
import android.view.View;

class ConditionalDismissListener implements View.OnClickListener {
    private final Dialog dialog;
    final DialogButtonBinder binder;

    ConditionalDismissListener(DialogButtonBinder binder, Dialog dialog) {
        this.binder = binder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Dismisses only when openL10nSettings returns true. Otherwise the dialog stays open and the
        // click does nothing here.
        if (this.binder.activity.openL10nSettings()) {
            this.dialog.dismiss();
        }
    }
}
