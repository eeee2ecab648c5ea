package com.galvovex.bjkx.bast.entity;

/**
 * A news column of the news home: its id, title and list address.
 */
public class ColumnInfo {
	private String id;
	private String title;
	private String href;

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}
}
