/*
 * Holds an order node from XML: a class count and a lazily created list of child XmlObject nodes.
 */
package com.galvovex.bjkx.bast.xmlparser.data1;

import com.galvovex.bjkx.bast.xmlparser.data.XmlObject;

import java.util.ArrayList;
import java.util.List;

public class XmlOrder extends XmlObject {

	//专栏数量
	private int classNum;

	//区块包含的子节点列表
	private List<XmlObject> elements = null;
	
	public XmlOrder() {
		super(13);
	}
	/**
	 * classNum is stored as given and is never checked against the number of elements added.
	 */
	public XmlOrder(int classNum) {
		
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
	public void setElements(List<XmlObject> element) {
		elements = element;
	}
	
	public void addElement(XmlObject item) {
		if(elements == null) {
			elements = new ArrayList<XmlObject>();
		}
		
		elements.add(item);
	}

}
