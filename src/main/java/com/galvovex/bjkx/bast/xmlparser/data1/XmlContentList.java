/*
 * Wraps a single list URL parsed from XML; it stays null until setUrl is called.
 */
package com.galvovex.bjkx.bast.xmlparser.data1;

import com.galvovex.bjkx.bast.xmlparser.data.XmlObject;

/**
 * 内容供应商xml结构
 */
public class XmlContentList extends XmlObject {

	//列表地址
	private String url;	

	public XmlContentList() {
		super(17);
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
}
