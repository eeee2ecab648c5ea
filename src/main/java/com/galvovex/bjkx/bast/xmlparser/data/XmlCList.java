/*
 * Holds a directory listing: its child XmlObject entries plus the total item count and total page
 * count, tagged TYPE_CLIST by its constructor.
 */
package com.galvovex.bjkx.bast.xmlparser.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 目录类
 * @filename XmlCList.java
 *
 */
public class XmlCList extends XmlObject{
	private List<XmlObject> elements = null;
	private int totalnum = 0;
	/**
	 * Both counters default to 0 and are set independently; nothing here derives one from the
	 * other or checks either against the size of elements.
	 */
	private int  totalPageNum = 0;
	
	public XmlCList(){
		super(TYPE_CLIST);
	}
	/**
	 * 设置目录中总共有多少项
	 */
	public void setTotalNum(int num){
		totalnum = num;
	}
	public int getTotalNum(){
		return totalnum ;
	}
	
	public void setTotalPageNum(int num){
		totalPageNum = num;
	}
	public int getTotalPageNum(){
		return totalPageNum;
	}
	
	public List<XmlObject> getElements() {
		return elements;
	}

	public void setElements(List<XmlObject> elements) {
		this.elements = elements;
	}
	
	/**
	 * The list is created lazily, so getElements returns null until the first add or a setElements
	 * call.
	 */
	public void addElement(XmlObject item){
		if(elements == null){
			elements = new ArrayList<XmlObject>();
		}
		elements.add(item);
	}

}
