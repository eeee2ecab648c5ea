package com.galvovex.bjkx.bast.xmlparser.data;

/**
 * Parsed text node, such as &lt;text name="简介" value="..."/&gt;; the text comes from the value
 * attribute, not from element content.
 */
public class XmlText extends XmlObject {
	private String name;
	private String text;
	private String href;

	/**
	 * The type is fixed to TYPE_TEXT here; this is the only constructor.
	 */
	public XmlText() {
		super(TYPE_TEXT);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getText() {
		return text;
	}

	/**
	 * Holds the value attribute's text, not the element's content.
	 */
	public void setText(String text) {
		this.text = text;
	}

	public void setHref(String href) {
		this.href = href;
	}
}
