/*
 * Lets a fragment push a post's title, content, share url and comment count, as strings, into its
 * host activity.
 */
package com.galvovex.bjkx.bast.fragment;

public interface HttpFocusNewsInterface{
	public void setPoetryTitle(String title);
	public void setPoetryContent(String content);
	public void setPoetryShareUrl(String url);
	public void setCommentNums(String str);
}
