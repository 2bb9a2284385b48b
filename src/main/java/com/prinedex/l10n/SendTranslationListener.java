/*
 * OK-button handler for the send-mail prompt: it reads the activity's language at click time and
 * passes it as a one-element list to sendTranslationMail.
 */
package com.prinedex.l10n;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

class SendTranslationListener implements DialogInterface.OnClickListener {
    SendTranslationListener(L10NResourceActivity activity) {
    	this.activity = activity;
    }
    
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void onClick(final DialogInterface dialog, final int which) {
        // Holding exactly one entry, the list takes the single-attachment ACTION_SEND path in
        // sendTranslationMail.
        final List locales = new ArrayList();
        locales.add(activity.language);
        if (locales.size() > 0) {
            activity.sendTranslationMail(locales);
        } else {
            activity.showMessage(R.string.msg_no_language_to_send, true);
        }
    }

    final L10NResourceActivity activity;
}
