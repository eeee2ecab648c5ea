/*
 * Abstract base that concrete parsers extend to implement IXmlParser's parse.
 */
package com.galvovex.bjkx.bast.xmlparser;

public abstract class XmlParser implements IXmlParser {
	protected XmlParser() {
	}
}
