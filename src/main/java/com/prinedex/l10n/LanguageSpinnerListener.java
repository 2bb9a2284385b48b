/*
 * Reacts to a language picked in the owner's spinner. When the language differs from the current
 * one, it persists the old language's translations, then stores and saves the new one. It also
 * informs any callbacks, hides the activity's editor and refreshes the list. Picking the same
 * language again does nothing.
 */
package com.prinedex.l10n;

import android.view.View;
import android.widget.AdapterView;

class LanguageSpinnerListener implements AdapterView.OnItemSelectedListener {
	final TranslationListFragment owner;
	
	LanguageSpinnerListener(TranslationListFragment owner) {
		this.owner = owner;
	}
	/*
	 * Language spinner listener.  Switch languages as needed.
	 */
	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		// Only the language part of the Locale is compared, so locales that share a language count
		// as the same choice.
		String newLocale = owner.locales[position].getLanguage();

		if (!owner.currentLanguage.equals(newLocale)) {
			if (owner.currentLanguage != null && !owner.currentLanguage.equals(newLocale))  {
				// persist previous language translations
				owner.persistTranslations();
			}
			owner.currentLanguage = owner.locales[position].getLanguage();
			
			TranslationListFragment.saveCurrentLanguage(owner.getActivity(), owner.currentLanguage);
			
			if (owner.callbacks != null)
				owner.callbacks.setLocale(owner.currentLanguage);
			
			final L10NResourceActivity activity = (L10NResourceActivity)owner.getActivity();
			
			activity.hideEditor();
			owner.refreshList();
		}
	}
	
	@Override
	public void onNothingSelected(android.widget.AdapterView adapterView) {
		// nothing to do
	}
	
}
