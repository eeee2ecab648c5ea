/*
 * Top-level container for a parsed page: a success flag, a result code, a display message, a
 * last-modified string and the page's child elements, tagged TYPE_PAGE. The no-argument
 * constructor sets the flag to false and the strings and list to null, and the four-argument
 * constructor calls it before copying its arguments. response_code is not a constructor argument
 * and starts at 0.
 */
package com.galvovex.bjkx.bast.xmlparser.data;

import java.util.ArrayList;
import java.util.List;

public class XmlPage extends XmlObject {
	public static boolean RESPONSE_SUCCESS = true;
	public static boolean RESPONSE_FAILURE = false;
	
	private boolean response;
	// The page's result code: 0 or 1000 is success, other codes tell the failure
	private int response_code;
	private String show_info;
	private String lastModify;
	private List<XmlObject> elements;

	public XmlPage(){
		super(TYPE_PAGE);
		this.response	= false;
		show_info 		= null;
		lastModify 		= null;
		elements		= null;
	}
	
	/**
	 * The list is kept by reference, so later addElement calls append to the caller's list.
	 */
	public XmlPage(boolean response, String showinfo, 
					String lastModify, List<XmlObject> elements){
		this();
		this.response	= response;
		show_info 		= showinfo;
		this.elements	= elements;
		this.lastModify = lastModify;
	}
	public boolean isResponse() {
		return response;
	}

	public void setResponse(boolean response) {
		this.response = response;
	}

	public int getResponse_code() {
		return response_code;
	}

	public void setResponse_code(int response_code) {
		this.response_code = response_code;
	}

	public String getShow_info() {
		return show_info;
	}

	public void setShow_info(String show_info) {
		this.show_info = show_info;
	}

	public String getLastModify() {
		return lastModify;
	}

	public void setLastModify(String lastModify) {
		this.lastModify = lastModify;
	}

	public List<XmlObject> getElements() {
		return elements;
	}

	public void setElements(List<XmlObject> elements) {
		this.elements = elements;
	}

	/**
	 * Creates the list on first use, then appends in call order.
	 */
	public void addElement(XmlObject item){
		if(elements == null){
			elements = new ArrayList<XmlObject>();
		}
		
		elements.add(item);
	}
}
