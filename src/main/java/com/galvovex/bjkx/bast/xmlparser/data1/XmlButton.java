/*
 * Describes one button parsed from XML: its type code, label, visibility flag, link, price and a
 * dl string. The no-arg constructor sets the defaults and the four-argument constructor builds on
 * it, so price and dl are only changed through their setters.
 */
package com.galvovex.bjkx.bast.xmlparser.data1;

import com.galvovex.bjkx.bast.xmlparser.data.XmlObject;

/**
 * 按钮的数据结构类<br>
 * 如下载/查看评论按钮
 */
public class XmlButton extends XmlObject {
    //是否显示
    public static final int SHOW_NO = 0;

    /**
     * SHOW_NO and SHOW_YES are int codes while the show field is a boolean; no code in this class
     * maps between them.
     */
    public static final int SHOW_YES = 1;

    //按钮类型: 下载
    public static final int TYPE_BUTTON_DOWNLOAD = 1;

    //按钮类型: 查看评论
    public static final int TYPE_BUTTON_VIEW_COMMENT = 2;

    //按钮类型: 发表评论
    public static final int TYPE_BUTTON_POST_COMMENT = 3;

    //按钮类型: 翻页
    public static final int TYPE_BUTTON_NEXTPAGE = 4;


    //按钮类型: 试读
    public static final int TYPE_BUTTON_TRY_READ = 5;

    //按钮类型: 收藏
    public static final int TYPE_BUTTON_COLLECT = 6;

    //按钮类型: 快讯推送
    public static final int TYPE_BUTTON_QUICK_MESSAGE = 7;

    //按钮类型: 排序（按时间）
    public static final int TYPE_BUTTON_SORT_TIME = 8;

    //按钮类型: 排序（按类别）
    public static final int TYPE_BUTTON_SORT_LEVEL = 9;

    //按钮类型: 排序（按作者）
    public static final int TYPE_BUTTON_SORT_AUTHOR = 10;

    //按钮类型: 排序（按书名）
    public static final int TYPE_BUTTON_SORT_BOOKNAME = 11;

    //按钮类型: 订阅
    public static final int TYPE_BUTTON_SUBSCRIBE_PAPER = 1001;

    //按钮类型: 试读
    public static final int TYPE_BUTTON_TRY_READ_PAPER = 1002;

    //按钮类型: 退订
    public static final int TYPE_BUTTON_UNSUBSCRIBE_PAPER = 1003;

    //按钮类型: 特权订阅
    public static final int TYPE_BUTTON_PRIVILEGE = 1004;

    //按钮类型: 连续订阅
    public static final int TYPE_BUTTON_CONTINUE_SUBSCRIBE = 1005;

    //按钮类型: 在线阅读器（网络版）下载
    public static final int TYPE_BUTTON_ONLINEREADER_DOWNLOAD = 1106;

    //按钮类型: 在线阅读器（网络版）订阅
    public static final int TYPE_BUTTON_ONLINEREADER_SUBSCRIBE = 1105;

    //按钮类型
    private int buttonType;

    //按钮显示文字
    private String name;

    //是否显示
    private boolean show;

    //按钮链接
    private String href;

    private String dl;

    //价格
    private String price;

    /**
     * The defaults give buttonType 0, which matches none of the TYPE_BUTTON codes, an empty name
     * and href, a hidden button and a null price. dl is not assigned, so it is null as well.
     */
    public XmlButton() {
        super(2);
        buttonType = 0;
        name = "";
        show = false;
        href = "";
        price = null;
    }

    /**
     * Runs the defaults first, then overwrites the four given fields; price and dl keep their
     * default null.
     */
    public XmlButton(int buttonType, String name, boolean show, String href) {
        this();

        this.buttonType = buttonType;
        this.name = name;
        this.show = show;
        this.href = href;
    }

    public void setPrice(String sPrice) {
        this.price = sPrice;
    }

    public String getPrice() {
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

    public String getDl() {
        return dl;
    }

    public void setDl(String dl) {
        this.dl = dl;
    }
}
