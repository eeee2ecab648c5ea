/*
 * Carries the fields of an update response: a code, an icon refresh address, a message text and
 * two pairs of skin effective time and download address. Every field is a string and stays null
 * until it is set.
 */
package com.galvovex.bjkx.bast.xmlparser.data;

/**
 * 响应(update xml)业务数据
 *
 */
public class XmlRsp extends XmlObject {
	
	//code
	private String code;

	// 图标刷新地址
	private String img;
	
	// 第一套皮肤生效时间
	private String limit1;
	
	// 第二套皮肤生效时间
	private String limit2;
	
	// 第一套皮肤下载地址
	private String durl1;
	
	// 第二套皮肤下载地址
	private String durl2;
	
	// 消息提示
	private String info;
	
	public XmlRsp() {
		super(22);
	}
	
	/**
	 * The arguments come in pairs, limit1 then durl1, then limit2 then durl2, which differs from
	 * the field order; info is not among them and must be set with setInfo.
	 */
	public XmlRsp(String code, String img, String limit1,
			String durl1, String limit2, String durl2) {
		
		this();
		
		this.code = code;
		this.img = img;
		this.limit1 = limit1;
		this.durl1 = durl1;
		this.limit2 = limit2;
		this.durl2 = durl2;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getLimit1() {
		return limit1;
	}

	public void setLimit1(String limit1) {
		this.limit1 = limit1;
	}

	public String getDurl1() {
		return durl1;
	}

	public void setDurl1(String durl1) {
		this.durl1 = durl1;
	}

	public String getLimit2() {
		return limit2;
	}

	public void setLimit2(String limit2) {
		this.limit2 = limit2;
	}

	public String getDurl2() {
		return durl2;
	}

	public void setDurl2(String durl2) {
		this.durl2 = durl2;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
