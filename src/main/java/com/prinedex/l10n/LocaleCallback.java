package com.prinedex.l10n;

/**
 * Implemented by client activities that follow translation edits and language switches.
 */
public interface LocaleCallback {
	/**
	 * Callback to client activities to update string.
	 * 
	 * @param string updated string
	 */
	void updateString(StringRes string);
	
	/**
	 * Callback to set current locale.
	 * 
	 * @param locale current language
	 */
	void setLocale(String locale);
}
