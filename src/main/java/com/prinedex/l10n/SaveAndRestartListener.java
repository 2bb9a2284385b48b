/*
 * OK-button handler for the reset-translations dialog; a click calls saveAndRestart, which saves,
 * clears the cache, rewrites the file and kills the process.
 */
package com.prinedex.l10n;

import android.content.DialogInterface;

class SaveAndRestartListener implements DialogInterface.OnClickListener {
    SaveAndRestartListener(L10NResourceActivity activity) {
    	this.activity = activity;
    }
    
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
    	activity.saveAndRestart();
    }

    final L10NResourceActivity activity;
}
