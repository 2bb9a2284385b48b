/*
 * Checked exception for StringResources failures. It keeps the instance that raised it, optionally
 * with a message and a cause.
 */
package com.prinedex.l10n;

public class StringResourcesException extends Exception {
	final StringResources resources;
	
	public StringResourcesException(StringResources resources) {
		this.resources = resources;
	}
	
	public StringResourcesException(StringResources resources, String message, Throwable cause) {
		super(message, cause);
		this.resources = resources;
	}
}
