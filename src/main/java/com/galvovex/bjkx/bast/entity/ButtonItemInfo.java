/*
 * Holds one entry of the quick-read screen as plain mutable fields (button type, name, visibility
 * flag, link, price and dl), each with a getter and setter.
 */
package com.galvovex.bjkx.bast.entity;

//速阅界面每个条目的实体定义
public class ButtonItemInfo {
	private int buttonType = 0;//原声或者原文，默认原文
	private String name ="";//book  newsType
	private boolean show;//true 显示，false 不显示
	private String href ="";//url
	/**
	 * price starts as null while name and href start empty, so check it for null before showing
	 * it.
	 */
	private String price = null;//商品价格
	private String dl;
	public String getDl() {
		return dl;
	}
	public void setDl(String dl) {
		this.dl = dl;
	}
	public int getButtonType() {
		return buttonType;
	}
	public String getName() {
		return name;
	}
	public boolean isShow() {
		return show;
	}
	public String getHref() {
		return href;
	}
	public String getPrice() {
		return price;
	}
	public void setButtonType(int buttonType) {
		this.buttonType = buttonType;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setShow(boolean show) {
		this.show = show;
	}
	public void setHref(String href) {
		this.href = href;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	
}
