/*
 * Live search filter: each keystroke in the advanced-search field copies the whole field text into
 * the list fragment's filter and reloads the list at once.
 */
package com.prinedex.l10n;

import android.text.Editable;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher {
	final TranslationListFragment listFragment;

	SearchTextWatcher(final TranslationListFragment listFragment) {
		this.listFragment = listFragment;
	}

	@Override
	public void onTextChanged(final CharSequence s, final int start,
			final int before, final int count) {
		// An emptied field sets filter to the empty string rather than null.
		listFragment.filter = s.toString();
		listFragment.refreshList();
	}

	@Override
	public void beforeTextChanged(final CharSequence s, final int start,
			final int count, final int after) {
	}

	@Override
	public void afterTextChanged(final Editable s) {
	}
}
