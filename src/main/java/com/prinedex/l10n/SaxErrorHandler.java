/*
 * Logs each SAX error, fatal error and warning at error level under the StringResources tag, with
 * the exception attached. None of the three methods rethrows.
 */
package com.prinedex.l10n;

import android.util.Log;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

class SaxErrorHandler implements ErrorHandler {
	final StringResources owner;
	SaxErrorHandler(StringResources owner) {
		this.owner = owner;
	}
	/*
	 * SAX Error Logger.
	 */
	@Override
	public void error(SAXParseException exception) {
		Log.e("StringResources", "SAX parse error", exception);
	}

	@Override
	public void fatalError(SAXParseException exception) {
		Log.e("StringResources", "SAX parse fatalError", exception);

	}

	@Override
	public void warning(SAXParseException exception) {
		Log.e("StringResources", "SAX parse warning", exception);
	}
}
