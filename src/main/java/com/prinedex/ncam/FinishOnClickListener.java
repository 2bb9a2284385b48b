/*
 * Finishes the held activity on click; the dialog and button id are not consulted, so every click
 * finishes it.
 */
package com.prinedex.ncam;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    FinishOnClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        this.activity.finish();
    }
}
