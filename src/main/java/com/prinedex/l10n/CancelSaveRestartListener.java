/*
 * Cancel-button handler for the reset-translations confirmation dialog: a click only cancels the
 * dialog, so nothing is saved, cleared or restarted.
 */
package com.prinedex.l10n;

import android.content.DialogInterface;

class CancelSaveRestartListener implements DialogInterface.OnClickListener {
    CancelSaveRestartListener(L10NResourceActivity activity) {
    	this.activity = activity;
    }
    
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
    }

    final L10NResourceActivity activity;
}
