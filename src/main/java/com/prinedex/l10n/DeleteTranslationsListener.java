package com.prinedex.l10n;

import android.content.DialogInterface;

/**
 * Confirms deletion. It clears the translations of the activity's language at click time, then
 * refreshes the list to show the result.
 */
class DeleteTranslationsListener implements DialogInterface.OnClickListener {
    DeleteTranslationsListener(L10NResourceActivity activity, StringResources store) {
    	this.activity = activity;
        this.store = store;
    }
    
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        store.clearTranslations(this.activity.language);

        final TranslationListFragment listFragment = (TranslationListFragment) activity.getSupportFragmentManager().findFragmentByTag("List");
        listFragment.refreshList();
    }

    final L10NResourceActivity activity;
    private final StringResources store;
}
