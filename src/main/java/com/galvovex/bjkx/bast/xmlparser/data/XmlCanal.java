/*
 * Holds one candidate billing channel: a priority id, a service id, a billing code string, a fee
 * factor and price, a display name, order and unsubscribe commands, attached info, a membership
 * level and a content list URL. It is tagged TYPE_CANAL and filled through the nine-argument
 * constructor or the setters. memlevel and content_list_url have no constructor parameter and are
 * set only by their setters.
 */
package com.galvovex.bjkx.bast.xmlparser.data;

public class XmlCanal extends XmlObject{
	//优先级
	private int id;
	private int serviceId;
	//计费代码
	private String canal_serviceId;
	private int fee_factor;
	/**
	 * The price is stored as a float even though the constructor takes an int, so only values
	 * written through setFee_price can carry a fraction.
	 */
	private float fee_price;
	private String name;

	private String order_cmd;
	private String unsub_cmd;
	private String attach_info;
	/**
	 * The level is kept as a string here, unlike the int level on XmlBlock.
	 */
	private String memlevel;
	private String content_list_url;
	public XmlCanal(){
		super(TYPE_CANAL);
	}
	/**
	 * Calls this() for the type tag, then copies the arguments in order; the int price widens to
	 * float, so 500 becomes 500.0f. memlevel and content_list_url stay null.
	 */
	public XmlCanal(int id, int serviceId, String canId, int fac, int price, String name, String ordCmd, String unCmd, String att){
		this();
		this.id = id;
		this.serviceId = serviceId;
		this.canal_serviceId = canId;
		this.fee_factor = fac;
		this.fee_price = price;
		this.name = name;
		this.order_cmd = ordCmd;
		this.unsub_cmd = unCmd;
		this.attach_info = att;
	}
	
	public String getMemLevel() {
		return memlevel;
	}
	public void setMemLevel(String strLevel) {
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

	public void setUnsub_cmd(String unsub_cmd) {
		this.unsub_cmd = unsub_cmd;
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
