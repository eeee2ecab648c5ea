/*
 * Tagged TYPE_CONTENT_LIST, it carries only a content list URL, which is null until setUrl is
 * called.
 */
package com.galvovex.bjkx.bast.xmlparser.data;

public class XmlContentList extends XmlObject {
	 private String url;
	
	public XmlContentList() {
			super(TYPE_CONTENT_LIST);
		}

	
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
}
