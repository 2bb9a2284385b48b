/*
 * Cancel-button handler for the clear-cache confirmation: a click only cancels the dialog, leaving
 * the cache and the running process untouched.
 */
package com.prinedex.l10n;

import android.content.DialogInterface;

class CancelResetListener implements DialogInterface.OnClickListener {
	CancelResetListener(L10NResourceActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
    }

    final L10NResourceActivity activity;
}
