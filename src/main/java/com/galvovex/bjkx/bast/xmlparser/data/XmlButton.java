/*
 * Describes one action button: its kind, given as a TYPE_BUTTON_ code, a label, a visibility flag,
 * a target link and an optional price string. The no-argument constructor sets the TYPE_BUTTON
 * tag, and the four-argument constructor calls it before copying its arguments.
 */
package com.galvovex.bjkx.bast.xmlparser.data;

public class XmlButton extends XmlObject {
	/**
	 * The show field is boolean, so these int codes are not stored directly and must be turned
	 * into true or false before setShow.
	 */
	public static final int SHOW_NO = 0;
	public static final int SHOW_YES= 1;
	
	public static final int TYPE_BUTTON_DOWNLOAD			= 1;	// 下载
	public static final int TYPE_BUTTON_VIEW_COMMENT		= 2;	// 浏览评论
	public static final int TYPE_BUTTON_POST_COMMENT		= 3;	// 发表评论 
	public static final int TYPE_BUTTON_NEXTPAGE			= 4;	// 下一页
	public static final int TYPE_BUTTON_TRY_READ			= 5;	// 试读
	public static final int TYPE_BUTTON_COLLECT				= 6;	// 加入收藏
	public static final int TYPE_BUTTON_QUICK_MESSAGE		= 7;	// 快速短信
	public static final int TYPE_BUTTON_SORT_TIME			= 8;	//时间排序
	public static final int TYPE_BUTTON_SORT_LEVEL			= 9;	//品质排序
	public static final int TYPE_BUTTON_SORT_AUTHOR			= 10;	//作者排序
	public static final int TYPE_BUTTON_SORT_BOOKNAME		= 11;	//书名排序
	/**
	 * Codes from 1001 up form a range apart from the 1 to 11 codes above, so a range check can
	 * tell the two groups apart.
	 */
	public static final int TYPE_BUTTON_SUBSCRIBE_PAPER		= 1001;	//直接成为报纸用户 
	public static final int TYPE_BUTTON_TRY_READ_PAPER		= 1002;	// 试读报纸内容
	public static final int TYPE_BUTTON_UNSUBSCRIBE_PAPER	= 1003;	//退订报纸
	public static final int TYPE_BUTTON_PRIVILEGE			= 1004;	//点击优惠按钮进入优惠页面
	public static final int TYPE_BUTTON_CONTINUE_SUBSCRIBE	= 1005;	//优惠页面中的续订按钮
	private int buttonType = 0;
	private String name = "";
	private boolean show = false;
	private String href = "";
	/**
	 * Price starts null and is not a constructor argument, so readers must treat null as no price
	 * until setPrice is called.
	 */
	private String price = null;
	
	public XmlButton(){
		super(TYPE_BUTTON);
	}
	
	public XmlButton(int buttonType, String name, boolean show, String href){
		this();
		
		this.buttonType 	= buttonType;
		this.name 			= name;
		this.show 			= show;
		this.href			= href;
	}

	public void setPrice(String sPrice){
		price = sPrice;
	}
	public String getPrice(){
		return price;
	}
	
	public int getButtonType() {
		return buttonType;
	}

	public void setButtonType(int buttonType) {
		this.buttonType = buttonType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	

}
