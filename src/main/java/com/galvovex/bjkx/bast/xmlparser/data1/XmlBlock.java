/*
 * Models one page block parsed from XML: its root, id, type code, titles, paging counters, pricing
 * and membership values, and a list of child XmlObject nodes. blockType is meant to hold one of
 * the BLOCK_TYPE codes and productType one of the BLOCK_PRODUCT_TYPE codes. The two sets reuse the
 * same small numbers, so a value only has meaning together with the field it came from. The
 * eleven-argument constructor fills the core fields, everything else goes through setters, and
 * children are appended with addElement.
 */
package com.galvovex.bjkx.bast.xmlparser.data1;

import com.galvovex.bjkx.bast.xmlparser.data.XmlObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 区块
 */
public class XmlBlock extends XmlObject {
    // 导航区块
    public static final int BLOCK_TYPE_NAV = 1;

    // 文字列表区块
    public static final int BLOCK_TYPE_TEXT_LIST = 2;

    // 图文列表区块
    public static final int BLOCK_TYPE_IMAGE_TEXT_LIST = 3;

    // 文字链列表区块
    public static final int BLOCK_TYPE_TEXT_LINK_LIST = 4;

    //文字链平铺区块
    public static final int BLOCK_TYPE_TEXT_LINK_TILE = 5;

    // 书籍详情区块
    public static final int BLOCK_TYPE_BOOK_DETAIL = 6;

    // 文本内容区块
    public static final int BLOCK_TYPE_TEXT = 7;

    // 评论列表区块
    public static final int BLOCK_TYPE_COMMENT_LIST = 8;

    //广播列表
    public static final int BLOCK_TYPE_ANNOUNCE_LIST = 9;

    //二级分类
    public static final int BLOCK_TYPE_SECOND_CATEGORY = 10;

    //分类文字
    public static final int BLOCK_TYPE_CATEGORY_ITEM = 11;

    //分类专属图文（新闻图片模块）
    public static final int BLOCK_TYPE_CATEGORY_NEWS_TITLE_ITEM = 12;

    //挂件区块
    public static final int BLOCK_TYPE_CONTAINER = 20;

    //封面分册
    public static final int BLOCK_TYPE_COVER_LIST = 21;

    //书籍订购
    public static final int BLOCK_TYPE_ORDER_LIST = 22;

    //展评的分册
    public static final int BLOCK_TYPE_CONTENT_LIST = 23;

    //展评的介绍
    public static final int BLOCK_TYPE_EXHIBIT = 24;

    // 报刊类区块子项
    public static final int BLOCK_PRODUCT_TYPE_NEWSPAPER_ITEM = 0;

    // 期刊类区块子项
    public static final int BLOCK_PRODUCT_TYPE_MAG_ITEM = 1;

    // 图书类区块
    public static final int BLOCK_PRODUCT_TYPE_BOOK_ITEM = 2;

    // 点歌模块
    public static final int BLOCK_TYPE_SONG_ORDER = 40;

    /**
     * These block type codes carry no description; they sit far above the other BLOCK_TYPE values,
     * so they cannot collide with them.
     */
    public static final int BLOCK_TYPE_SUBJECT_LIST = 5000;
    public static final int BLOCK_TYPE_SUBJECT_MUSIC = 5001;
    public static final int BLOCK_TYPE_SUBJECT_SINGLE = 5002;
    //根节点
    private String root = "";

    // 区块ID
    private String id = "";

    // 区块类型
    private int blockType = 0;

    //区块显示产品类型
    private int productType = 0;

    // 区块主标题
    private String title = "";

    // 区块链接
    private String href = "";

    //话题简介
    private String topicBrief = "";

    //一页应该显示的数量
    private int num = 0;

    //总数量
    private int totalnum = 0;

    //区块包含的子节点列表
    private List<XmlObject> elements = null;

    // 服务器当前时间戳
    private long currentTime;

    //有会员等级
    private String sMemlevel;

    //数量
    private int count;
    // price
    private int price;
    //上次浏览到的页
    private int curPager;
    //上次停留的数量
    private int curNumber;
    //会员等级
    private int memlevel;
    // orderUrl
    private String orderUrl;

    private String raceTitle;

    /**
     * Returns the raw string; the field is declared after this accessor, which Java allows, and is
     * null until setCollect is called.
     */
    public String getCollect() {
        return collect;
    }

    public void setCollect(String collect) {
        this.collect = collect;
    }

    //是否收藏
    private String collect;
    //当前页面第几页
    private int currPage;

    /**
     * currPage is a separate field from curPager, and setting one never changes the other.
     */
    public int getCurrPage() {
        return currPage;
    }

    public void setCurrPage(int currPage) {
        this.currPage = currPage;
    }

    public String getRaceTitle() {
        return raceTitle;
    }

    public void setRaceTitle(String raceTitle) {
        this.raceTitle = raceTitle;
    }

    public int getRace_id() {
        return race_id;
    }

    public void setRace_id(int race_id) {
        this.race_id = race_id;
    }

    private int race_id;
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCurPager() {
        return curPager;
    }

    public void setCurPager(int curPager) {
        this.curPager = curPager;
    }

    public int getCurNumber() {
        return curNumber;
    }

    public void setCurNumber(int curNumber) {
        this.curNumber = curNumber;
    }

    /**
     * Passes the fixed code 1 to XmlObject. root, id, title, href and topicBrief start as empty
     * strings, while sMemlevel, orderUrl, raceTitle and collect start as null.
     */
    public XmlBlock() {
        super(1);
    }


    /**
     * blockSum is stored in num, the per-page count that getNum returns. The elements list is kept
     * by reference, so later addElement calls append to the caller's list. productType,
     * topicBrief, price and both membership fields are left at their defaults.
     */
    public XmlBlock(String root, String id, int blockType, String title, String href, int blockSum, int totalnum, long currentTime, List<XmlObject> elements, String raceTitle, int race_id) {
        this();

        this.root = root;
        this.id = id;
        this.blockType = blockType;
        this.title = title;
        this.href = href;
        this.num = blockSum;
        this.totalnum = totalnum;
        this.currentTime = currentTime;
        this.elements = elements;
        this.raceTitle = raceTitle;
        this.race_id = race_id;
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

    /**
     * The parameter name differs from the field, but this sets num, the same value the constructor
     * fills from blockSum.
     */
    public void setNum(int blockSum) {
        this.num = blockSum;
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

    public void setTopicBrief(String topic) {
        topicBrief = topic;
    }

    public String getTopicBrief() {
        return topicBrief;
    }


    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long time) {
        currentTime = time;
    }

    /**
     * Two membership fields exist side by side: getMemlevel and setMemlevel use the int memlevel,
     * while getMemberlevel and setMemberlevel use the string sMemlevel. Writing one never updates
     * the other.
     */
    public int getMemlevel() {
        return memlevel;
    }

    public void setMemberlevel(String memlevel) {
        this.sMemlevel = memlevel;
    }

    public String getMemberlevel() {
        return sMemlevel;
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

    public void setElements(List<XmlObject> elements) {
        this.elements = elements;
    }


    /**
     * Creates the list on the first call, so getElements returns null until an element has been
     * added or a list has been supplied.
     */
    public void addElement(XmlObject object) {
        if (elements == null) {
            elements = new ArrayList<XmlObject>();
        }
        elements.add(object);
    }
}
