package com.galvovex.bjkx.bast.entity;

/**
 * Plain holder for one comment record; every field is a String, including the time and the count,
 * and no parsing happens here.
 */
public class MyVoice {

	private String id;
	private String name;
	private String content;
	private String user_mobile;
	/**
	 * Kept as received text; no date format is checked or converted here.
	 */
	private String comment_time;
	private String doggerelDetailUrl;
	/**
	 * nunbuer is left as named; its getter and setter only store and return the text.
	 */
	private String nunbuer;
	/**
	 * @return the nunbuer
	 */
	public String getNunbuer() {
		// Returns null until the setter has been called, as do all the getters in this class.
		return nunbuer;
	}
	/**
	 * @param nunbuer the nunbuer to set
	 */
	public void setNunbuer(String nunbuer) {
		this.nunbuer = nunbuer;
	}

	private String newsUrl;
	/**
	 * @return the newsUrl
	 */
	public String getNewsUrl() {
		return newsUrl;
	}
	/**
	 * @param newsUrl the newsUrl to set
	 */
	public void setNewsUrl(String newsUrl) {
		this.newsUrl = newsUrl;
	}
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}
	/**
	 * @param content the content to set
	 */
	public void setContent(String content) {
		this.content = content;
	}
	/**
	 * @return the user_mobile
	 */
	public String getUser_mobile() {
		return user_mobile;
	}
	/**
	 * @param user_mobile the user_mobile to set
	 */
	public void setUser_mobile(String user_mobile) {
		this.user_mobile = user_mobile;
	}
	/**
	 * @return the comment_time
	 */
	public String getComment_time() {
		return comment_time;
	}
	/**
	 * @param comment_time the comment_time to set
	 */
	public void setComment_time(String comment_time) {
		this.comment_time = comment_time;
	}
	/**
	 * @return the doggerelDetailUrl
	 */
	public String getDoggerelDetailUrl() {
		return doggerelDetailUrl;
	}
	/**
	 * @param doggerelDetailUrl the doggerelDetailUrl to set
	 */
	public void setDoggerelDetailUrl(String doggerelDetailUrl) {
		this.doggerelDetailUrl = doggerelDetailUrl;
	}
	
}
