/*
 * Holds one parsed block node: its identity, layout type, title and link, paging counters, pricing
 * and membership data, and an ordered list of child XmlObject elements. A parser can fill it
 * through the nine-argument constructor or through the setters, and addElement appends children in
 * arrival order. The no-argument constructor fixes the tag to TYPE_BLOCK, and the full constructor
 * calls it first, so getType reports a block unless setType changes it.
 */
package com.galvovex.bjkx.bast.xmlparser.data;

import java.util.ArrayList;
import java.util.List;

public class XmlBlock extends XmlObject {
	/* block type of subscription topic */
	public static final int BLOCK_TYPE_NAV 				= 1;
	public static final int BLOCK_TYPE_TEXT_LIST 			= 2;
	public static final int BLOCK_TYPE_IMAGE_TEXT_LIST 		= 3;
	public static final int BLOCK_TYPE_TEXT_LINK_LIST 		= 4;
	public static final int BLOCK_TYPE_TEXT_LINK_TILE 		= 5;
	public static final int BLOCK_TYPE_BOOK_DETAIL 			= 6; 
	public static final int BLOCK_TYPE_TEXT					= 7;  
	public static final int BLOCK_TYPE_COMMENT_LIST			= 8;
	public static final int BLOCK_TYPE_ANNOUNCE_LIST		= 9;
	public static final int BLOCK_TYPE_SECOND_CATEGORY		= 10;	// 二级目录列表
	public static final int BLOCK_TYPE_CATEGORY_ITEM		= 11;	// 一级目录列表
	public static final int BLOCK_TYPE_CATEGORY_NEWS_TITLE_ITEM		= 18;	// 新闻或期刊标题目录列表1、新闻一级目录2、期刊封面
	public static final int BLOCK_TYPE_CONTAINER            = 20;   //复合元素
	public static final int BLOCK_TYPE_COVER_LIST           = 21;   //纯列表，无节点信息
	public static final int BLOCK_TYPE_ORDER_LIST           = 22;   //新闻内容列表
	public static final int BLOCK_TYPE_CONTENT_LIST         = 23;   //新闻内容内里列表
	public static final int BLOCK_TYPE_EXHIBIT              = 24;   //基本数据或文本
	 
	
	/**
	 * This value belongs to productType, not blockType; it shares the number 1 with
	 * BLOCK_TYPE_NAV, so each field must be compared only against its own constants.
	 */
	public static final int BLOCK_PRODUCT_TYPE_MAG_ITEM		= 1;	// 杂志期刊特征,封面点击后进入杂志期刊目录
	public static final int BLOCK_TYPE_SONG_ORDER           = 40;
	
	/**
	 * The int level read by getMemlevel is separate from the string sMemlevel, so setting one form
	 * leaves the other unchanged.
	 */
	private int memlevel; 
	
	/**
	 * Root, id, title, href and topicBrief start as empty strings, while orderUrl, sMemlevel,
	 * count, currentpage and collect start as null.
	 */
	private String root = "";
	private String id = "";
	private int blockType = 0;
	private int productType = 0;

	private String orderUrl;
	private int price;
	
	private String title = "";
	private String sMemlevel;

	private String href = "";

	private String topicBrief = "";
	private int num = 0;
	private int totalnum = 0;
	private String count;
	private String currentpage;
	// 收藏: "1" collected, "2" not collected
	private String collect;

	public String getCollect() {
		return collect;
	}

	public void setCollect(String collect) {
		this.collect = collect;
	}
	
	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getCurrentpage() {
		return currentpage;
	}

	public void setCurrentpage(String currentpage) {
		this.currentpage = currentpage;
	}

	/**
	 * Stays null until setElements or the first addElement call, so callers of getElements must
	 * handle null for a block with no children.
	 */
	private List<XmlObject> elements = null;
	
	private long currentTime;
	
	public XmlBlock(){
		super(TYPE_BLOCK);
	}
	
	/**
	 * Calls this() first so the TYPE_BLOCK tag is set, then copies each argument. productType,
	 * price, orderUrl, topicBrief, memlevel, count, currentpage and collect are not parameters and
	 * keep their field defaults. The list is kept by reference, so later addElement calls append
	 * to the caller's list.
	 */
	public XmlBlock(String root, String id, int blockType, String title, String href, int num, int totalnum, long currenttime, List<XmlObject> elements){
		this();
		this.root = root;
		this.id   = id;
		this.blockType  = blockType;
		this.title  = title;
		this.href = href;
		
		this.num = num;
		this.totalnum 	= totalnum;
		
		currentTime	= currenttime;
		
		this.elements = elements;
	}
	
	public String getRoot() {
		return root;
	}

	public void setRoot(String root) {
		this.root = root;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getBlockType() {
		return blockType;
	}

	public void setBlockType(int blockType) {
		this.blockType = blockType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getTotalnum() {
		return totalnum;
	}

	public void setTotalnum(int totalnum) {
		this.totalnum = totalnum;
	}

	public int getProductType() {
		return productType;
	}

	public void setProductType(int productType) {
		this.productType = productType;
	}
	
	public void setTopicBrief(String topicBrief) {
		this.topicBrief = topicBrief;
	}

	public String getTopicBrief() {
		return topicBrief;
	}
	
	public long getCurrentTime() {
		return currentTime;
	}

	public void setCurrentTime(long currentTime) {
		this.currentTime = currentTime;
	}
	
	public int getMemlevel() {
		return memlevel;
	}

	/**
	 * Writes only the string level; getMemlevel still returns the int set by setMemlevel.
	 */
	public void setMemberlevel(String memlevel) {
		sMemlevel = memlevel;
	}
	public String getMemberlevel() {
		return sMemlevel ;
	}
	public void setMemlevel(int memlevel) {
		this.memlevel = memlevel;
	}
	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}
	public String getOrderUrl() {
		return orderUrl;
	}
	public void setOrderUrl(String orderUrl) {
		this.orderUrl = orderUrl;
	}
	public List<XmlObject> getElements() {
		return elements;
	}

	/**
	 * Passing null clears the list, and the next addElement then creates a fresh one.
	 */
	public void setElements(List<XmlObject> elements) {
		this.elements = elements;
	}
	
	/**
	 * Creates an ArrayList on first use, then appends. Duplicates and null items are accepted as
	 * ArrayList allows, and call order is preserved.
	 */
	public void addElement(XmlObject item){
		if(elements == null){
			elements = new ArrayList<XmlObject>();
		}
		elements.add(item);
	}
}
