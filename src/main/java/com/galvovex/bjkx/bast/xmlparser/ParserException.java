/*
 * Checked exception for parse failures, created with or without a message.
 */
package com.galvovex.bjkx.bast.xmlparser;

public class ParserException extends Exception {
	private static final long serialVersionUID = -303041494201966159L;

	public ParserException() {
		super();
	}
	public ParserException(String message) {
		super(message);
	}
}
