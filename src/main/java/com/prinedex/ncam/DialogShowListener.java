/*
 * Each time the dialog is shown, fills its two text views with strings looked up through
 * StringMapper for the activity, then unchecks the checkbox. DialogDismissListener reads that same
 * checkbox when the dialog closes, so every showing starts unchecked, and checking it turns into
 * showImageHelp 0.
 */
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

    @Override
    public void onShow(DialogInterface dialogInterface) {
        ((TextView) this.dialog.findViewById(R.id.image_help_info)).setText(StringMapper.getString(this.activity, R.string.main_dialog_msg_image_source_select_info));
        ((TextView) this.dialog.findViewById(R.id.image_help_check_label)).setText(StringMapper.getString(this.activity, R.string.main_dialog_msg_image_source_select_check));
        ((CheckBox) this.dialog.findViewById(R.id.image_help_check)).setChecked(false);
    }
}
