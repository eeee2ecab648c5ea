package com.galvovex.bjkx.bast.xmlparser.data;

/**
 * Parsed content node: a product's terms (copyright holder, service id, price, size, validity,
 * order address). Its product type goes to typeid, never to the node's type tag.
 */
public class XmlContent extends XmlObject {
	//产品类型
	private int typeid;
	// 版权提供商
	private String copyright;
	//服务标识
	private String contentid;
	private String price;
	// 节目大小
	private String size;
	// 过期日期
	private String valid_date;
	//订购地址：如果没有订购则为空
	private String order_url;
	//余额可买服务时间
	private String userserviceinfo;

	public XmlContent() {
		super(TYPE_CONTENT);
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

	public void setSize(String size) {
		this.size = size;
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

	public void setUserserviceinfo(String userserviceinfo) {
		this.userserviceinfo = userserviceinfo;
	}
}
