/*
 * Tagged TYPE_FIMG, it carries one image source string, src, which is null until setSrc is called.
 */
package com.galvovex.bjkx.bast.xmlparser.data;

/**
 * 首页图片
 * @filename XmlFImg.java
 *
 */
public class XmlFImg extends XmlObject {
	private String src;
	
	public XmlFImg(){
		super(TYPE_FIMG);
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}
	
	
}
