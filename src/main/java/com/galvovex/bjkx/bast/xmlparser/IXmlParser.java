/*
 * Declares the contract for turning an XML input stream into an XmlObject.
 */
package com.galvovex.bjkx.bast.xmlparser;

import com.galvovex.bjkx.bast.xmlparser.data.XmlObject;

import java.io.InputStream;

public interface IXmlParser {
	
	XmlObject parse(InputStream is) throws ParserException;
	
}
