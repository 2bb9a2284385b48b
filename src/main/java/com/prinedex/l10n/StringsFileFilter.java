/*
 * Accepts file names starting with strings_ and ending in .xml, such as strings_fr.xml. Null names
 * are rejected.
 */
package com.prinedex.l10n;

import java.io.File;
import java.io.FilenameFilter;

/*
 * Filter strings_*.xml files.
 */
class StringsFileFilter implements FilenameFilter {
	private final String prefix = "strings_";
	private final String suffix = ".xml";
	
	@Override
	public boolean accept(File dir, String name) {
		return name != null && name.startsWith(prefix) && name.endsWith(suffix);
	}
}
