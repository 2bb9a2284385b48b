/*
 * Applies the missing-strings checkbox to the owning TranslationListFragment. The checked state is
 * stored in its missingOnly flag, and the list is then rebuilt so the filter takes effect.
 */
package com.prinedex.l10n;

import android.widget.CompoundButton;

class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	final TranslationListFragment owner;
	CheckedChangeListener(TranslationListFragment owner) {
		this.owner = owner;
	}
	/*
	 * Restriction for missing strings checkbox change.
	 * @see android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged(android.widget.CompoundButton, boolean)
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		owner.missingOnly = isChecked;
		owner.refreshList();
	}

}
