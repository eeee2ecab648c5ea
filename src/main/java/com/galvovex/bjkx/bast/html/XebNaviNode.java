package com.galvovex.bjkx.bast.html;

/**
 * 目录页中的一个条目：所属栏目（a的title）、指向的块（block_id）、标题（a中的span）、a中最后的span文字与描述（a外的span）
 */
public class XebNaviNode {

	private String title;
	/**
	 * 0 until set.
	 */
	private int blockId;
	private String text;
	private String spanText;
	private String description;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getBlockId() {
		return blockId;
	}

	public void setBlockId(int blockId) {
		this.blockId = blockId;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getSpanText() {
		return spanText;
	}

	public void setSpanText(String spanText) {
		this.spanText = spanText;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		// Null fields print as "null": an empty node gives "[ null, 0, null, null, null ]".
		return "[ " + title + ", " + blockId + ", " + text + ", " + spanText + ", " + description + " ]";
	}
}
