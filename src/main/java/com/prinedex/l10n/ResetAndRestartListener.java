/*
 * OK-button handler for the clear-cache dialog; a click calls resetAndRestart, which clears the
 * cache and kills the app's process.
 */
package com.prinedex.l10n;

import android.content.DialogInterface;

class ResetAndRestartListener implements DialogInterface.OnClickListener {
	ResetAndRestartListener(L10NResourceActivity activity) {
		this.activity = activity;
    }
    
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
    	activity.resetAndRestart();
    }

    final L10NResourceActivity activity;
}
