/*
 * Carries one order or subscription entry as a mutable bean of strings plus an int type code;
 * every field starts as null, and type starts as ORDER_TYPE_UNSUBSCRIBE until a setter changes it.
 */
package com.galvovex.bjkx.cache;

public class OrderItem {
	private String title = null;
	private String info = null;
	/**
	 * This can use a constant declared further down because it is a compile-time constant, so type
	 * starts at 0; setType accepts any int, not only the two constants.
	 */
	private int type = ORDER_TYPE_UNSUBSCRIBE;
	private String url = null;
	private String name = null;
	private String img = null;//imageUrl
	private String xmlBtnUrl = null;
	private String price = null;
	private String pid = null;
	
	public void setPid(String sPid){
		pid = sPid;
	}
	
	public String getPid(){
		return this.pid;
	}
	
	public void setPrice(String sPrice){
		this.price = sPrice;
	}
	
	public String getPrice(){
		return this.price;
	}
	
	public void setXmlBtnUrl(String url){
		xmlBtnUrl = url;
	}
	
	public String getXmlBtnUrl(){
		return xmlBtnUrl;
	}
	
	public void setTitle(String sTitle){
		title = sTitle;
	}
	
	public String getTitle(){
		return title;
	}
	
	public void setInfo(String sInfo){
		info = sInfo;
	}
	
	public String getInfo(){
		return info;
	}
	
	public void setType(int iType){
		type = iType;
	}
	
	public int getType(){
		return type;
	}
	
	public void setUrl(String sUrl){
		url = sUrl;
	}
	
	public String getUrl(){
		return url;
	}
	
	public void setName(String sName){
		name = sName;
	}
	
	public String getName(){
		return name;
	}
	
	public void setImg(String imageUrl){
		img = imageUrl;
	}
	
	public String getImg(){
		return img;
	}
	
	//普通未订阅
	public final static int ORDER_TYPE_UNSUBSCRIBE = 0;
	//续订
	public final static int ORDER_TYPE_CONTINUE_SUBSCRIBE = 1;
}
