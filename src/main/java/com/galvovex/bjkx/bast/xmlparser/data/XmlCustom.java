package com.galvovex.bjkx.bast.xmlparser.data;

/**
 * A text-only tag such as &lt;name&gt;...&lt;/name&gt;: the tag name and the text it holds. Under an
 * item the parser copies the text into the item's field of that name.
 */
public class XmlCustom extends XmlObject {
	private String name;
	private String text;

	/**
	 * The name is fixed at construction; only the text can be replaced later.
	 */
	public XmlCustom(String name, String text) {
		super(TYPE_CUSTOM);
		this.name = name;
		this.text = text;
	}

	public String getName() {
		return name;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
