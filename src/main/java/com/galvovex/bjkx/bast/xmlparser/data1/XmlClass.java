/*
 * Holds one purchase class from XML: buy and fee factors, a fee type, a base price, a content list
 * address and a lazily created list of child XmlObject nodes.
 */
package com.galvovex.bjkx.bast.xmlparser.data1;

import com.galvovex.bjkx.bast.xmlparser.data.XmlObject;

import java.util.ArrayList;
import java.util.List;

public class XmlClass extends XmlObject {

	//启用状态
	private int buy_factor;
		
	// 购买类型
	private int fee_type;

	//计费类型
	private int fee_factor;
	
	//价格
	private float base_price;

	// 订购项目列表url
	private String content_list_url;

	private List<XmlObject> elements = null;
	public XmlClass() {
		super(12);
	}
	
	
	
	/**
	 * The arguments come as buy_factor, fee factor, then fee type, which differs from the field
	 * order. base_price is taken as an int and widened to a float, so 3 is kept as 3.0f.
	 */
	public XmlClass(int buy_factor, int fee_facor, int fee_type, int base_price, String url) {
		
		this();
		this.buy_factor = buy_factor;
		this.fee_factor = fee_facor;
		this.fee_type = fee_type;
		this.base_price = base_price;
		this.content_list_url = url;
	}



	public int getBuy_factor() {
		return buy_factor;
	}



	public void setBuy_factor(int buy_factor) {
		this.buy_factor = buy_factor;
	}



	public int getFee_type() {
		return fee_type;
	}


	public void setFee_type(int fee_type) {
		this.fee_type = fee_type;
	}


	public int getFee_factor() {
		return fee_factor;
	}


	public void setFee_factor(int fee_facor) {
		this.fee_factor = fee_facor;
	}


	public float getBase_price() {
		return base_price;
	}


	public void setBase_price(float base_price) {
		this.base_price = base_price;
	}


	public String getContent_list_url() {
		return content_list_url;
	}


	public void setContent_list_url(String content_list_url) {
		this.content_list_url = content_list_url;
	}			

	public List<XmlObject> getElements() {
		return elements;
	}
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
