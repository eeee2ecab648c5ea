package com.galvovex.bjkx.bast.xmlparser.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Parsed item node: a news entry, a magazine, a comment, a recommendation or a collected article.
 * Its attributes and its text child tags (name, content, ...) are copied into the fields below;
 * other child nodes (text, img, ...) are kept in elements.
 */
public class XmlItem extends XmlObject {
	/**
	 * Ids are kept as text, so compare them with equals, not ==.
	 */
	private String id;
	private String pid;
	private String title;
	private String subTitle;
	private String name;
	private String href;
	private String dl;
	private String img;
	private String topImg;
	private String pubTime;
	private String productName;
	private String vType;
	/**
	 * The int fields read 0 when the attribute was absent, which can't be told from an explicit 0.
	 */
	private int cType;
	private int attr;
	private int blocktype;
	private int isTop;
	private int subscribed;
	private String memLevel;
	private String price;
	private String order_url;
	private String doggerelDetailUrl;
	private String cnum;
	private String link;
	private String select;
	private String level;
	private int num;
	/**
	 * false until setSelected is called.
	 */
	private boolean selected;
	private String createTime;
	private String popularize_word;
	private String jdt_list;

	// 大诗友详情
	private String author;
	private String content;
	private String share_url;
	private String comment_num;

	// 我的声音
	private String comment_time;
	private String userMobile;
	private String nunbuer;
	private String newsUrl;

	// 我的收藏
	private int newsId;
	/**
	 * Both ids are 0 for an item that is not a collected article.
	 */
	private int categoryId;

	private List<XmlObject> elements = null;

	public XmlItem() {
		// TYPE_ITEM is the node's type tag, not the cType attribute.
		super(TYPE_ITEM);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getDl() {
		return dl;
	}

	public void setDl(String dl) {
		this.dl = dl;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getTopImg() {
		return topImg;
	}

	public void setTopImg(String topImg) {
		this.topImg = topImg;
	}

	public String getPubTime() {
		return pubTime;
	}

	public void setPubTime(String pubTime) {
		this.pubTime = pubTime;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getvType() {
		return vType;
	}

	public void setvType(String vType) {
		this.vType = vType;
	}

	/**
	 * The item's type attribute (for a ring-back tone 0 or 1), kept apart from the node's type tag.
	 */
	public int getcType() {
		return cType;
	}

	public void setcType(int cType) {
		this.cType = cType;
	}

	public int getAttr() {
		return attr;
	}

	public void setAttr(int attr) {
		this.attr = attr;
	}

	public int getBlocktype() {
		return blocktype;
	}

	public void setBlocktype(int blocktype) {
		this.blocktype = blocktype;
	}

	/**
	 * The istop attribute; 1 marks an entry shown at the top of a list.
	 */
	public int getIsTop() {
		return isTop;
	}

	/**
	 * Returns the same field as getIsTop.
	 */
	public int getIsTop_() {
		return isTop;
	}

	/**
	 * The setter of isTop, read back by getIsTop and getIsTop_.
	 */
	public void setTop(int isTop) {
		this.isTop = isTop;
	}

	/**
	 * Returns the subscribed field set by setSubscribed.
	 */
	public int getSubcribed() {
		return subscribed;
	}

	public void setSubscribed(int subscribed) {
		this.subscribed = subscribed;
	}

	public String getMemLevel() {
		return memLevel;
	}

	public void setMemLevel(String memLevel) {
		this.memLevel = memLevel;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getOrder_url() {
		return order_url;
	}

	public void setOrder_url(String order_url) {
		this.order_url = order_url;
	}

	public String getDoggerelDetailUrl() {
		return doggerelDetailUrl;
	}

	public void setDoggerelDetailUrl(String doggerelDetailUrl) {
		this.doggerelDetailUrl = doggerelDetailUrl;
	}

	public String getCnum() {
		return cnum;
	}

	public void setCnum(String cnum) {
		this.cnum = cnum;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setSelect(String select) {
		this.select = select;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setPopularize_word(String popularize_word) {
		this.popularize_word = popularize_word;
	}

	public void setJdt_list(String jdt_list) {
		this.jdt_list = jdt_list;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getShare_url() {
		return share_url;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}

	public String getComment_num() {
		return comment_num;
	}

	public void setComment_num(String comment_num) {
		this.comment_num = comment_num;
	}

	public String getComment_time() {
		return comment_time;
	}

	public void setComment_time(String comment_time) {
		this.comment_time = comment_time;
	}

	public String getUserMobile() {
		return userMobile;
	}

	public void setUserMobile(String userMobile) {
		this.userMobile = userMobile;
	}

	public String getNunbuer() {
		return nunbuer;
	}

	public void setNunbuer(String nunbuer) {
		this.nunbuer = nunbuer;
	}

	public String getNewsUrl() {
		return newsUrl;
	}

	public void setNewsUrl(String newsUrl) {
		this.newsUrl = newsUrl;
	}

	public int getNewsId() {
		return newsId;
	}

	public void setNewsId(int newsId) {
		this.newsId = newsId;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	/**
	 * The item's own list, not a copy, so changes to it show in the item; null when no child node
	 * was added.
	 */
	public List<XmlObject> getElements() {
		return elements;
	}

	/**
	 * Creates the list on first use, so an item with no child nodes returns null from getElements.
	 */
	public void addElement(XmlObject item) {
		if (elements == null) {
			elements = new ArrayList<XmlObject>();
		}
		// Children keep the order in which they are added; the same node added twice appears
		// twice.
		elements.add(item);
	}
}
