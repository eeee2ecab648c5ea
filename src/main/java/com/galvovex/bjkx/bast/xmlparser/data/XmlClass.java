/*
 * Holds one tariff entry: buy and fee factors, a fee type, a base price, a content list URL and
 * any nested XmlObject children, tagged TYPE_CLASS.
 */
package com.galvovex.bjkx.bast.xmlparser.data;

import java.util.ArrayList;
import java.util.List;

//资费
public class XmlClass extends XmlObject{
	
	private int fee_factor;
	private int buy_factor;
	private int fee_type;
	/**
	 * The price is a float, but the constructor receives an int, so entries built by the
	 * constructor hold whole numbers, for example 3 becoming 3.0f.
	 */
	private float base_price;
	private String content_list_url;
	
	private List<XmlObject> elements = null;

	
	public XmlClass(){
		super(TYPE_CLASS);
	}
	/**
	 * The parameter order, buy factor first and then fee factor, differs from the field
	 * declarations, so callers must pass values in this parameter order.
	 */
	public XmlClass(int buy_factor, int fee_facor, int fee_type, int base_price , String url){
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

	public void setFee_factor(int fee_factor) {
		this.fee_factor = fee_factor;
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

	public void setElements(List<XmlObject> elements) {
		this.elements = elements;
	}
	
	/**
	 * Creates the list on first use; until then getElements returns null.
	 */
	public void addElement(XmlObject item){
		if(elements == null){
			elements = new ArrayList<XmlObject>();
		}
		elements.add(item);
	}

	


	

}
