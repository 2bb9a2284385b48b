/*
 * Saves the edit on every text change: after each change to the editor's text, afterTextChanged
 * calls saveEdit, including changes made by setText when a string is first shown.
 */
package com.prinedex.l10n;

import android.text.Editable;
import android.text.TextWatcher;

class EditTextWatcher implements TextWatcher {
	final StringEditFragment editFragment;

	EditTextWatcher(final StringEditFragment editFragment) {
		this.editFragment = editFragment;
	}
	
	@Override
	public void onTextChanged(final CharSequence s, final int start,
			final int before, final int count) {
	}

	@Override
	public void beforeTextChanged(final CharSequence s, final int start,
			final int count, final int after) {
	}

	@Override
	public void afterTextChanged(final Editable s) {
		editFragment.saveEdit();
	}
}
