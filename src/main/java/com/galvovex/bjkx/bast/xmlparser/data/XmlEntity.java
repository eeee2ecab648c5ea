/*
 * Tagged TYPE_ENTITY, it carries a single ids string that stays null until setIds is called.
 */
package com.galvovex.bjkx.bast.xmlparser.data;

public class XmlEntity extends XmlObject {
	private String ids;

	public XmlEntity() {
		super(TYPE_ENTITY);
	}

	public String getIds() {
		return ids;
	}

	public void setIds(String ids) {
		this.ids = ids;
	}

}
