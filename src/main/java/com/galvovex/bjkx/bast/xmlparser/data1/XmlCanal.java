/*
 * Holds one channel entry from XML: numeric and string service identifiers, a fee factor and
 * price, a name, order and unsubscribe commands, extra info, a membership level string and a
 * supplier list address. The nine-argument constructor fills most of the fields. memlevel and
 * content_list_url can only be set through their setters.
 */
package com.galvovex.bjkx.bast.xmlparser.data1;

import com.galvovex.bjkx.bast.xmlparser.data.XmlObject;

public class XmlCanal extends XmlObject {
	
	//渠道id
	private int id;

	private String memlevel;	

	private int serviceId;
	
	//渠道服务标识
	private String canal_serviceId;
	
	private int fee_factor;
	
	/**
	 * The price is stored as a float, while the constructor takes an int, so an argument of 5 is
	 * kept as 5.0f; a fractional price has to go through setFee_price.
	 */
	private float fee_price;

	// 渠道名
	private String name;

	// 渠道订购地址
	private String order_cmd;
	
	// 渠道退订地址
	private String unsub_cmd;
	
	// 渠道扩展信息
	private String attach_info;

	// 供应商列表地址
	private String content_list_url;	

	public XmlCanal() {
		super(15);
	}
	
	/**
	 * Runs the no-arg constructor first for the base code 15, then copies each argument; the
	 * parameter unsbu_cmd ends up in unsub_cmd.
	 */
	public XmlCanal(int id, int serviceId,  String canal_serviceId,
			int fee_factor, int fee_price, String name, String order_cmd,
			String unsbu_cmd, String attach_info) {
		
		this();
		
		this.id = id;
		this.serviceId = serviceId;
		this.canal_serviceId = canal_serviceId;
		this.fee_factor = fee_factor;
		this.fee_price = fee_price;
		this.name = name;
		this.order_cmd = order_cmd;
		this.unsub_cmd = unsbu_cmd;
		this.attach_info = attach_info;
	}
	
	public String  getMemLevel()
	{
	    return memlevel;
	}
	
	public void  setMemLevel(String strLevel)
	{
	    this.memlevel = strLevel;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getServiceId() {
		return serviceId;
	}

	public void setServiceId(int serviceId) {
		this.serviceId = serviceId;
	}

	public String getCanal_serviceId() {
		return canal_serviceId;
	}

	public void setCanal_serviceId(String canal_serviceId) {
		this.canal_serviceId = canal_serviceId;
	}

	public int getFee_factor() {
		return fee_factor;
	}

	public void setFee_factor(int fee_factor) {
		this.fee_factor = fee_factor;
	}

    public float getFee_price() {
        return fee_price;
    }

    public void setFee_price(float fee_price) {
        this.fee_price = fee_price;
    }

    public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOrder_cmd() {
		return order_cmd;
	}

	public void setOrder_cmd(String order_cmd) {
		this.order_cmd = order_cmd;
	}

	public String getUnsub_cmd() {
		return unsub_cmd;
	}

	public void setUnsub_cmd(String unsbu_cmd) {
		this.unsub_cmd = unsbu_cmd;
	}

	public String getAttach_info() {
		return attach_info;
	}

	public void setAttach_info(String attach_info) {
		this.attach_info = attach_info;
	}

	public String getContent_list_url() {
		return content_list_url;
	}

	public void setContent_list_url(String content_list_url) {
		this.content_list_url = content_list_url;
	}

}
