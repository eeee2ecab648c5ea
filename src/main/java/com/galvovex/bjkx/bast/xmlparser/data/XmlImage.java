package com.galvovex.bjkx.bast.xmlparser.data;

/**
 * Parsed img node: an image address and the link behind it.
 */
public class XmlImage extends XmlObject {
	private String src;
	private String href;

	/**
	 * src and href stay null until set, so an img without a link has a null href.
	 */
	public XmlImage() {
		super(TYPE_IMAGE);
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public void setHref(String href) {
		this.href = href;
	}
}
