package com.galvovex.bjkx.bast.xmlparser.data;

import java.util.ArrayList;
import java.util.List;

public class XmlContent extends XmlObject {

	//产品类型
	private int typeid;
		
	// 版权提供商
	private String copyright;

	//服务标识
	private String contentid;
	
	//价格
	private String price;

	// 节目大小
	private String size;

	// 过期日期
	private String valid_date;
	
	//订购地址：如果没有订购则为空
	private String order_url;
	
	//余额可买服务时间
	private String userserviceinfo;
	
	private List<XmlObject> elements = null;

	/**
	 * Passes the fixed code 21 to XmlObject; the other constructor calls this one first, so that
	 * code is set either way.
	 */
	public XmlContent() {
		super(21);
	}
	
	public XmlContent(int type, String copyright, String contentid, String price, String size, String valid_date,
			String order_url, String userserviceinfo) {
		
		this();
		
		// The first argument is written to the inherited type field, not to typeid, so typeid
		// keeps its default 0 until setTypeid is called.
		this.type = type;
		this.copyright = copyright;
		this.contentid = contentid;
		this.price = price;
		this.size = size;
		this.valid_date = valid_date;
		this.order_url = order_url;
		this.userserviceinfo = userserviceinfo;
	}


	public int getTypeid() {
		return typeid;
	}





	public void setTypeid(int typeid) {
		this.typeid = typeid;
	}





	public String getCopyright() {
		return copyright;
	}


	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}



	public String getContentid() {
		return contentid;
	}

	public void setContentid(String contentid) {
		this.contentid = contentid;
	}	



	public String getPrice() {
		return price;
	}


	public void setPrice(String price) {
		this.price = price;
	}


	public String getSize() {
		return size;
	}


	public void setSize(String size) {
		this.size = size;
	}


	public String getValid_date() {
		return valid_date;
	}


	public void setValid_date(String valid_date) {
		this.valid_date = valid_date;
	}


	public String getOrder_url() {
		return order_url;
	}


	public void setOrder_url(String order_url) {
		this.order_url = order_url;
	}


	public String getUserserviceinfo() {
		return userserviceinfo;
	}

	public void setUserserviceinfo(String userserviceinfo) {
		this.userserviceinfo = userserviceinfo;
	}

	public List<XmlObject> getElements() {
		return elements;
	}
	/**
	 * Keeps the given list reference as it is, so later addElement calls append to the caller's
	 * list; passing null brings back the lazy creation in addElement.
	 */
	public void setElements(List<XmlObject> element) {
		elements = element;
	}
	
	/**
	 * Creates the list on the first call, so getElements returns null until an element has been
	 * added or a list has been set.
	 */
	public void addElement(XmlObject item) {
		if(elements == null) {
			elements = new ArrayList<XmlObject>();
		}
		
		elements.add(item);
	}
	
	
}
