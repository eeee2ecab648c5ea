/*
 * Holds a paged list from XML: the total item count and the total page count, both zero by
 * default, and a lazily created list of child XmlObject nodes.
 */
package com.galvovex.bjkx.bast.xmlparser.data1;

import com.galvovex.bjkx.bast.xmlparser.data.XmlObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 报刊列表xml结构
 */
public class XmlCList extends XmlObject {

	// 总列表数
	private int totalnum;

	//总页数
	private int totalPageNum;			

    //区块包含的子节点列表
	private List<XmlObject> elements = null;
	
	public XmlCList() {
		super(18);
		totalnum = 0;
		totalPageNum=0;
	}
	
	public void setTotalNum(int totalNum) {
		this.totalnum = totalNum;
	}
	
	public int getTotalNum() {
		return this.totalnum;
	}

	public void setTotalPageNum(int totalPageNum) {
		this.totalPageNum = totalPageNum;
	}

	public int  getTotalPageNum() {
		return this.totalPageNum;
	}
	public List<XmlObject> getElements() {
		return elements;
	}
	public void setElements(List<XmlObject> element) {
		elements = element;
	}
	
	/**
	 * Creates the list on first use, so getElements returns null until an element has been added
	 * or a list has been set.
	 */
	public void addElement(XmlObject item) {
		if(elements == null) {
			elements = new ArrayList<XmlObject>();
		}
		
		elements.add(item);
	}
}
