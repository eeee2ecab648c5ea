/*
 * Holds one online news entry as a mutable serializable bean extending Cache: text fields for the
 * article and its links and images, local paths where its image, page and top image are cached,
 * and bookkeeping values such as a task time, a read flag and a comment count. Each field starts
 * at its Java default (null, 0 or false) and changes only through its setter. toString gives a
 * one-line dump for logs.
 */
package com.galvovex.bjkx.cache;

import com.galvovex.bjkx.bast.entity.Cache;

import java.io.Serializable;

public class OnlineNewsInfo extends Cache implements Serializable{
	/**
	 * With a fixed serial version, Java serialization checks against this constant instead of a
	 * computed hash, so copies written earlier still load after compatible field changes; changing
	 * the number makes them unreadable.
	 */
	private static final long serialVersionUID = -5423871991169614080L;
	private String id;
	private String title;
	private String subTitle;
	private String pubTime;
	private String img;
	private String url;
	private String topImg;
	private int skinId;
	private String cacheImgPaht;
	private String cacheHtmlPath;
	private String cacheTopImgpath;
	/**
	 * Nothing here fills this in, so it stays 0 until setCeateTaskTime is called.
	 */
	private long ceateTaskTime ;
	private String productId;
	private String productName;
	/**
	 * Because the accessors are isRead() and setRead(), JavaBeans introspection sees this as a
	 * property named read, not isRead.
	 */
	private boolean isRead ;
	/**
	 * Stored as an int rather than a boolean, and no setter checks a range, so any integer passed
	 * in is kept.
	 */
	private int isTop;
	private int attr;
	private String doggerelDetailUrl;
	private String commentNum;
	private String category ;//分类

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getCeateTaskTime() {
		return ceateTaskTime;
	}
	public void setCeateTaskTime(long ceateTaskTime) {
		this.ceateTaskTime = ceateTaskTime;
	}
	public String getProductId() {
		return productId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	public String getTitle() {
		return title;
	}
	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	public String getSubTitle() {
		return subTitle;
	}
	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}
	public String getPubTime() {
		return pubTime;
	}
	public void setPubTime(String pubTime) {
		this.pubTime = pubTime;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getTopImg() {
		return topImg;
	}
	public void setTopImg(String topImg) {
		this.topImg = topImg;
	}
	public int getSkinId() {
		return skinId;
	}
	public void setSkinId(int skinId) {
		this.skinId = skinId;
	}
	public String getCacheImgPaht() {
		return cacheImgPaht;
	}
	public void setCacheImgPaht(String cacheImgPaht) {
		this.cacheImgPaht = cacheImgPaht;
	}
	public String getCacheHtmlPath() {
		return cacheHtmlPath;
	}
	public void setCacheHtmlPath(String cacheHtmlPath) {
		this.cacheHtmlPath = cacheHtmlPath;
	}
	public String getCacheTopImgpath() {
		return cacheTopImgpath;
	}
	public void setCacheTopImgpath(String cacheTopImgpath) {
		this.cacheTopImgpath = cacheTopImgpath;
	}
	
	public int getIsTop() {
		return isTop;
	}
	public void setIsTop(int isTop) {
		this.isTop = isTop;
	}
	
	public boolean isRead() {
		return isRead;
	}
	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}
	
	public String getProductName() {
		return productName;
	}
	
	public void setProductName(String productName) {
		this.productName = productName;
	}
	
	public int getAttr() {
		return attr;
	}
	
	public void setAttr(int attr) {
		this.attr = attr;
	}
	
	public String getDoggerelDetailUrl() {
		return doggerelDetailUrl;
	}
	public void setDoggerelDetailUrl(String doggerelDetailUrl) {
		this.doggerelDetailUrl = doggerelDetailUrl;
	}
	
	@Override
	public String toString() {
		// Fields are appended in a fixed order that differs from declaration order. productId and
		// category are left out, and null fields print as the text null.
		StringBuilder buffer  = new StringBuilder();
		buffer.append("[title="+title);
		buffer.append(", subTitle="+subTitle);
		buffer.append(", pubTime="+pubTime);
		buffer.append(", productName="+productName);
		buffer.append(", ceateTaskTime="+ceateTaskTime);
		buffer.append(", isRead="+isRead);
		buffer.append(", isTop="+isTop);
		buffer.append(", cacheImgPaht="+cacheImgPaht);
		buffer.append(", cacheHtmlPath="+cacheHtmlPath);
		buffer.append(", cacheTopImgpath="+cacheTopImgpath);
		buffer.append(", skinId="+skinId);
		buffer.append(", attr="+attr);
		buffer.append(", topImg="+topImg);
		buffer.append(", url="+url);
		buffer.append(", img="+img);
		buffer.append(", id="+id);
		buffer.append(", doggerelDetailUrl="+doggerelDetailUrl);
		buffer.append(", commentNum="+commentNum);
		buffer.append("]");
		// The runtime class name comes first, e.g.
		// com.galvovex.bjkx.cache.OnlineNewsInfo@[title=A, subTitle=null, ...], so a subclass
		// prints its own name.
		return getClass().getName() + "@" + buffer;
	}

	public String getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
	}
}
