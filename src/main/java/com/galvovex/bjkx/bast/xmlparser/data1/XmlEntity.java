/*
 * Holds one string of service identifiers parsed from XML; it stays null until setIds is called.
 */
package com.galvovex.bjkx.bast.xmlparser.data1;

import com.galvovex.bjkx.bast.xmlparser.data.XmlObject;

/**
 * 提供商xml结构
 */
public class XmlEntity extends XmlObject {

	// 服务标识
	private String ids;

	public XmlEntity() {
		super(16);
	}

	public String getIds() {
		return ids;
	}

	public void setIds(String ids) {
		this.ids = ids;
	}

}
