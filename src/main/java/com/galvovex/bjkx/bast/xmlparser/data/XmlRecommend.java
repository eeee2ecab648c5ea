/*
 * Tagged TYPE_RECOMMEND, it holds only an ordered list of recommended child XmlObject entries,
 * created on the first addElement call and null before that.
 */
package com.galvovex.bjkx.bast.xmlparser.data;

import java.util.ArrayList;
import java.util.List;

//推荐
public class XmlRecommend extends XmlObject{
	
	private List<XmlObject> elements = null;
	
	public XmlRecommend(){
		super(TYPE_RECOMMEND);
	}
	
	public List<XmlObject> getElements() {
		return elements;
	}

	public void setElements(List<XmlObject> elements) {
		this.elements = elements;
	}
	
	public void addElement(XmlObject item){
		if(elements == null){
			elements = new ArrayList<XmlObject>();
		}
		elements.add(item);
	}

}
