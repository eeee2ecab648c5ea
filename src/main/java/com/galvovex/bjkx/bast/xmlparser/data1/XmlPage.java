/*
 * Holds a page-level reply: a boolean success flag, a numeric code, reader-guide text, a
 * last-modified string, a download url and an optional list of nested XmlObject entries. Every
 * instance passes 6 to XmlObject's constructor, and all values are stored as given with no checks.
 */
package com.galvovex.bjkx.bast.xmlparser.data1;

import com.galvovex.bjkx.bast.xmlparser.data.XmlObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机电子报简介及其所含信息的类及其属性
 */
public class XmlPage extends XmlObject {
    /**
     * 成功
     */
    public static boolean RESPONSE_SUCCESS = true;
    /**
     * 失败
     */
    public static boolean RESPONSE_FAILURE = false;

    /**
     * 获得版面下载地址成功标识
     */
    private boolean response = false;
    /**
     * Stays 0 unless setResponse_code is called; neither constructor sets it.
     */
    private int response_code = 0;

    /**
     * 读者指南（为空则不显示）
     */
    private String show_info = null;
    /**
     * 最后一次更新时间
     */
    private String lastModify = null;

    /**
     * 版面下载url
     */
    private String url = null;


    /**
     * 报纸/杂志所含信息的对象
     */
    private List<XmlObject> elements = null;

    public XmlPage() {
        super(6);
    }

    public int getResponse_code() {
        return response_code;
    }

    public void setResponse_code(int response_code) {
        this.response_code = response_code;
    }

    /**
     * Leaves response_code at 0 and url null, and stores the caller's elements list by reference.
     */
    public XmlPage(boolean response, String show_info, String lastModify, List<XmlObject> elements) {
        this();
        this.response = response;
        this.show_info = show_info;
        this.elements = elements;
        this.lastModify = lastModify;
    }

    /**
     * A new XmlPage reports false, the same value as RESPONSE_FAILURE, until setResponse is
     * called.
     */
    public boolean isResponse() {
        return response;
    }

    public void setResponse(boolean response) {
        this.response = response;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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
     * Creates the list lazily on the first call, so getElements returns null before any add.
     */
    public void addElement(XmlObject element) {
        if (this.elements == null)
            this.elements = new ArrayList<XmlObject>();
        this.elements.add(element);
    }
}
