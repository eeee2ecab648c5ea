/*
 * Holds an order node: a class count and the child XmlObject entries, tagged TYPE_ORDER.
 */
package com.galvovex.bjkx.bast.xmlparser.data;

import java.util.ArrayList;
import java.util.List;

//订购
public class XmlOrder extends XmlObject{
	
	/**
	 * Set only by the int constructor or setClassNum; nothing here ties it to the number of
	 * elements.
	 */
	private int classNum;
	
	private List<XmlObject> elements = null;

	
	public XmlOrder(){
		super(TYPE_ORDER);
	}
	public XmlOrder(int classNum){
		this();
		this.classNum = classNum;
	}
	
	public int getClassNum() {
		return classNum;
	}

	public void setClassNum(int classNum) {
		this.classNum = classNum;
	}
	
	
	public List<XmlObject> getElements() {
		return elements;
	}

	public void setElements(List<XmlObject> elements) {
		this.elements = elements;
	}
	
	/**
	 * Creates the list on first use, so getElements is null before any add.
	 */
	public void addElement(XmlObject item){
		if(elements == null){
			elements = new ArrayList<XmlObject>();
		}
		elements.add(item);
	}

	


	

}
