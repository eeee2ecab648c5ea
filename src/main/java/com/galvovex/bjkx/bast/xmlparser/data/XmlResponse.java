/*
 * Holds the result of a request: a numeric code from the RESPONSE_ constants, a display message,
 * user and account details, a free-reading flag, a download URL, an interval and a list of
 * XmlResponseItem children. It is tagged TYPE_RESPONSE. The no-argument constructor sets the code
 * and interval to 0 and most strings and the list to null, and the four-argument constructor runs
 * it before copying the code, message, interval and items. Every other field is filled only
 * through setters.
 */
package com.galvovex.bjkx.bast.xmlparser.data;

import java.util.ArrayList;
import java.util.List;

public class XmlResponse extends XmlObject {
	/**
	 * Codes fall into groups: 0 and 1 for a general result, 100 to 102 for unsubscribing, 110 and
	 * 111 for subscribing, 200 and 201 for renewal, and negative values for a failed unsubscribe
	 * or subscribe. A freshly built response has code 0, equal to RESPONSE_SUCCESS, until a code
	 * is set.
	 */
	public static final int RESPONSE_SUCCESS 		= 0;
	public static final int RESPONSE_FAILURE 		= 1;		
	public static final int RESPONSE_UNSUB_SUCCESS	= 100;
	public static final int RESPONSE_UNSUB_EXIST	= 101;
	public static final int RESPONSE_UNSUB_NOSUB	= 102;	// 未订阅
	
	public static final int RESPONSE_SUB_SUCCESS	= 110;
	public static final int RESPONSE_SUB_EXIST		= 111;
	
	public static final int RESPONSE_SUB_CONTINUE_SUCCESS = 200;	//请点击续订按钮进行续订 
	public static final int RESPONSE_SUB_CONTINUE_FAIL    = 201;	//您的余额不足，请充值后再点续订按钮
	public static final int RESPONSE_UNSUB_FAILURE	= -101;	//退订失败	
	public static final int RESPONSE_SUB_FAILURE	= -111;	//成为订阅用户失败

	private int response_code;
	private String show_info;
	private String uid;
	/**
	 * Neither constructor assigns this flag, so it reads false until setInFreeTime is called.
	 */
	private boolean inFreeTime;//是否在可试读时间范围内
	/**
	 * Neither constructor assigns imgpath, so it is null until setImgpath is called.
	 */
	private String imgpath;
	
	public String getImgpath() {
		return imgpath;
	}

	public void setImgpath(String imgpath) {
		this.imgpath = imgpath;
	}
	private String phoneNumber;
	private String bid;
	private String userMobile;
	private String ucId;
	private String userName;
	private String toneOpen;
	private String memberLevel;
	private String userProvince;
	private String down_url; 
	/**
	 * Defaults to 0; the constructor copies it without checking its sign or range.
	 */
	private long interval;
	/**
	 * Typed to XmlResponseItem rather than XmlObject, so addElement and setElements accept only
	 * response items.
	 */
	private List<XmlResponseItem> elements = null;
	/**
	 * This field is separate from uid and ucId; each has its own accessor pair, none is derived
	 * from another, and it stays null until setUser_id is called.
	 */
	private String user_id;
	
	public XmlResponse(){
		super(TYPE_RESPONSE);
		
		response_code = 0;
		show_info = null;
		uid 	  = null;
		interval   = 0;

		phoneNumber = null;
		userMobile = null;
		ucId = null;
		userName = null;
		toneOpen = null;
		memberLevel = null;
		userProvince = null;
		down_url=null;
		bid = null;
		elements = null;
		
		
	}
	
	/**
	 * The arguments are copied after this(), so they overwrite its zero and null defaults; items
	 * is kept by reference, so later addElement calls change the caller's list.
	 */
	public XmlResponse(int rCode, String showinfo, long interval, List<XmlResponseItem> items){
		this();
		
		response_code = rCode;
		show_info 	  = showinfo;
		this.interval    = interval;
		
		elements = items;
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
	
	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	
	public long getInterval() {
		return interval;
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}
	
	/**
	 * get phone number that subscribed the book category
	 */
	public String getPhoneNumber(){
		return phoneNumber;
	}
	/**
	 * set phone number
	 */
	public void setPhoneNumber(String phoneNumber){
		this.phoneNumber = phoneNumber;
	}
	
	public List<XmlResponseItem> getElements() {
		return elements;
	}

	public void setElements(List<XmlResponseItem> elements) {
		this.elements = elements;
	}
	/**
	 * Creates the list on first use; before any add or setElements, getElements returns null.
	 */
	public void addElement(XmlResponseItem item){
		if(elements == null){
			elements = new ArrayList<XmlResponseItem>();
		}
		
		elements.add(item);
	}
	
	/**
	 * get inFreetime which represents can you read free now 
	 */
	public boolean isInFreeTime(){
		return inFreeTime;
	}
	
	/**
	 * set inFreeTime 
	 */
	public void setInFreeTime(boolean inFreeTime){
		this.inFreeTime=inFreeTime;
	}
	
	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	
	
	public String getUserMobile() {
		return userMobile;
	}

	public void setUserMobile(String userMobile) {
		this.userMobile = userMobile;
	}

	public String getUcId() {
		return ucId;
	}

	public void setUcId(String ucId) {
		this.ucId = ucId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getToneOpen() {
		return toneOpen;
	}

	public void setToneOpen(String toneOpen) {
		this.toneOpen = toneOpen;
	}

	public String getMemberLevel() {
		return memberLevel;
	}

	public void setMemberLevel(String memberLevel) {
		this.memberLevel = memberLevel;
	}

	public String getUserProvince() {
		return userProvince;
	}

	public void setUserProvince(String userProvince) {
		this.userProvince = userProvince;
	}
	public String getDownUrl() {
		return down_url;
	}

	public void setDownUrl(String down_url) {
		this.down_url = down_url;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	
}
