/*
 * Builds an AlertDialog from a Bundle holding a title, message, icon, body layout and button-label
 * resource ids, and handles its button clicks. Every button it adds is wired to this object's
 * onClick, where the negative button cancels the dialog and the positive one dismisses it; other
 * buttons are not acted on there. The dialog can be cancelled with back or by touching outside it.
 * args must be non-null.
 */
package com.prinedex.ncam;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

/**
 * A custom dialog factory with fixed button handling
 *
 */
public class DialogFactory implements DialogInterface.OnClickListener {
    Dialog createDialog(Context context, int id, Bundle args) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        String title = args.getString("dialog_title");
        String message = args.getString("dialog_message");
        int layoutId = args.getInt("dialog_body");
        // An id of -1, the default when a key is missing, leaves that button or icon out; the body
        // layout instead treats 0, getInt's default, as absent.
        int posTitleId = args.getInt("pos_btn_title", -1);
        int negTitleId = args.getInt("neg_btn_title", -1);
        int nutTitleId = args.getInt("nut_btn_title", -1);
        int titleIconId = args.getInt("dialog_title_icon", -1);

        if (title != null) {
            builder.setTitle(title);
        }

        if (titleIconId >= 0) {
            builder.setIcon(titleIconId);
        }

        if (posTitleId >= 0) {
            builder.setPositiveButton(posTitleId, this);
        }

        if (negTitleId >= 0) {
            builder.setNegativeButton(negTitleId, this);
        }

        if (nutTitleId >= 0) {
            builder.setNeutralButton(nutTitleId, this);
        }

        if (layoutId > 0) {
            LayoutInflater lif = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = lif.inflate(layoutId, null);
            builder.setView(v);
        }

        if (message != null) {
            builder.setMessage(message);
        }

        builder.setCancelable(true);
        AlertDialog dlg = builder.create();
        dlg.setCanceledOnTouchOutside(true);

        return dlg;
    }

    @Override
    public void onClick(DialogInterface dlg, int which) {
        // Default action handling
        if (which == AlertDialog.BUTTON_NEGATIVE) {
            // cancel fires any cancel listener before dismissing, while dismiss does not.
            dlg.cancel();
        } else if (which == AlertDialog.BUTTON_POSITIVE) {
            dlg.dismiss();
        }
    }
}
