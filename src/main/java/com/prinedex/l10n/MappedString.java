/*
 * Pairs a string resource id with the translated text that replaces it.
 */
package com.prinedex.l10n;

class MappedString {
	int id = 0;
	String text = "";
	MappedString(int id, String text) {
		this.id = id;
		this.text = text;
	}
}
