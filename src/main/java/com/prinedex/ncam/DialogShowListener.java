package com.prinedex.ncam;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.TextView;
import com.prinedex.l10n.StringMapper;

class DialogShowListener implements DialogInterface.OnShowListener {
    final MainActivity activity;
    private final Dialog dialog;

    DialogShowListener(MainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    /**
     * Runs on every show. Both labels are refilled and the checkbox is cleared, so a reopened
     * dialog never keeps an earlier tick.
     */
    @Override
    public void onShow(DialogInterface dialogInterface) {
        ((TextView) this.dialog.findViewById(2131165220)).setText(StringMapper.getString(this.activity, 2131427421));
        ((TextView) this.dialog.findViewById(2131165222)).setText(StringMapper.getString(this.activity, 2131427420));
        ((CheckBox) this.dialog.findViewById(2131165221)).setChecked(false);
    }
}
