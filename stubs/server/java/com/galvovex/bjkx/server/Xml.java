package com.galvovex.bjkx.server;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Builds the XML replies on one line without indentation, with attributes given as name, value
 * pairs; a null value leaves its attribute out.
 */
public class Xml {
	private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
	private final Deque<String> open = new ArrayDeque<String>();

	/** Opens an element; close it with {@link #close()}. */
	public Xml open(String tag, Object... attributes) {
		start(tag, attributes);
		sb.append('>');
		open.push(tag);
		return this;
	}

	/** An element without children. */
	public Xml leaf(String tag, Object... attributes) {
		start(tag, attributes);
		sb.append("/>");
		return this;
	}

	/** An element holding only text. */
	public Xml text(String tag, Object text) {
		sb.append('<').append(tag).append('>').append(escape(String.valueOf(text))).append("</").append(tag).append('>');
		return this;
	}

	public Xml close() {
		sb.append("</").append(open.pop()).append('>');
		return this;
	}

	private void start(String tag, Object[] attributes) {
		sb.append('<').append(tag);
		for (int i = 0; i + 1 < attributes.length; i += 2) {
			if (attributes[i + 1] != null) {
				sb.append(' ').append(attributes[i]).append("=\"").append(escape(String.valueOf(attributes[i + 1]))).append('"');
			}
		}
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** The document, with every element still open closed. */
	@Override
	public String toString() {
		while (!open.isEmpty()) {
			close();
		}
		return sb.toString();
	}
}
