package com.galvovex.bjkx.bast.entity;

/**
 * One comment on a news article.
 */
public class CommentInfo {
	private String id;
	private String author;
	private String date;
	private String comment;
	private String protrait;
	private String type;

	public CommentInfo() {
	}

	/**
	 * type is not set by this constructor and stays null.
	 */
	public CommentInfo(String id, String author, String date, String comment, String protrait) {
		this.id = id;
		this.author = author;
		this.date = date;
		this.comment = comment;
		this.protrait = protrait;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getProtrait() {
		return protrait;
	}

	public void setProtrait(String protrait) {
		this.protrait = protrait;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
