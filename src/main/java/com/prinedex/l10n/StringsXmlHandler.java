/*
 * SAX handler that rebuilds the name-to-translation map from a file written by
 * StringResources.writeLocaleFile. startDocument creates a new map and buffer, and characters
 * collects text only while inside a string element. endElement strips the wrapping quotes,
 * unescapes inner quotes and stores the value under the last seen name attribute. getMap returns
 * null until a document has started.
 */
package com.prinedex.l10n;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class StringsXmlHandler extends DefaultHandler {
	private HashMap map;
    private String currentName;
    private StringBuilder buffer;
    private boolean inString    = false;
    final StringResources owner;
    
    StringsXmlHandler(StringResources owner) {
    	this.owner = owner;
    }
    
    public HashMap getMap() {
    	return map;
    }
    
    @Override
    public void startDocument() {
        map = new HashMap();
        buffer = new StringBuilder();
    }

    @Override
    public void endDocument() {
    }

    @Override
    public void startElement(String namespaceURI, String localName,
              String qName, Attributes atts) {
         // Compares the qualified name, so the element must be written as plain string, with no
         // prefix.
         if ("string".equals(qName)) {
        	 inString = true;
             // handle attributes
        	 String name = atts.getValue("name");
        	 if (name != null) {
        		 // A string element without a name attribute keeps the previous name, so its value
        		 // is stored under that name.
        		 currentName = name;
        	 }
        } else {
        	inString = false;
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) {
   		if (inString) {
   			stripQuotes(buffer);
   			String value = buffer.toString().replace("\\\"", "\"");
       		map.put(currentName, value);
   		}
   		// Cleared on every end tag, so text gathered for one element never leaks into the next.
   		buffer.setLength(0);
   		inString = false;
    }

    @Override
    public void characters(char ch[], int start, int length) {
    	if (inString) {
	        buffer.append(ch, start, length);
    	}
    }
    
    /**
     * Removes the last and then the first double quote, which undoes writeLocaleFile's wrapping.
     * For example, "say \"hi\"" becomes say \"hi\"; endElement then unescapes the inner quotes.
     */
    private void stripQuotes(StringBuilder buffer) {
    	// normal quote marks
   	 	int pos = buffer.lastIndexOf("\"");
   	 	if (pos >= 0) buffer.deleteCharAt(pos);
    	pos = buffer.indexOf("\"");
    	if (pos >= 0) buffer.deleteCharAt(pos);
   		buffer.trimToSize();
    }
}
