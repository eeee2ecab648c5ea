package com.galvovex.bjkx.bast.entity;

import java.util.List;

/**
 * A focus article with its comments: its text, the comment count, the comments and the "more"
 * button.
 */
public class FocusNewsContentInfo {
	private String id;
	private String author;
	private String content;
	private String name;
	private String shareUrl;
	/**
	 * The comment count as given. It is set apart from commentListInfo and need not equal that
	 * list's size.
	 */
	private int count;
	/**
	 * Both lists stay null until they are set.
	 */
	private List<CommentInfo> commentListInfo;
	private List<ButtonItemInfo> buttonItemListInfo;

	public void setId(String id) {
		this.id = id;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<CommentInfo> getCommentListInfo() {
		return commentListInfo;
	}

	public void setCommentListInfo(List<CommentInfo> commentListInfo) {
		this.commentListInfo = commentListInfo;
	}

	public List<ButtonItemInfo> getButtonItemListInfo() {
		return buttonItemListInfo;
	}

	public void setButtonItemListInfo(List<ButtonItemInfo> buttonItemListInfo) {
		this.buttonItemListInfo = buttonItemListInfo;
	}
}
