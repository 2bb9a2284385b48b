/*
 * Orders StringRes objects by their text field through StringRes.COMPARATOR. If either text is
 * null, the pair compares as equal (0).
 */
package com.prinedex.l10n;

import java.util.Comparator;

public class StringResComparator implements Comparator {
	/*
	 * Normal sort, original text.
	 */
	public int compare(Object a, Object b) {
		return compareRes((StringRes)a, (StringRes)b);
	}
	
	public int compareRes(StringRes a, StringRes b) {
		return compareText(a.text, b.text);
	}
	
	public int compareText(CharSequence a, CharSequence b) {
		int ret = 0;
		if (a != null && b != null)
			ret = StringRes.COMPARATOR.compare(a, b);
		return ret;
	}
}
