/*
 * Unchecked exception the parser's range check throws when requested data extends past the file.
 */
package com.lorraro.xeb.parser;

public class XebParserException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	
	public XebParserException(){}
	public XebParserException(String message){
		super(message);
	}

}
