/*
 * Wraps a list of recommended XmlObject entries and passes 14 to XmlObject's constructor.
 */
package com.galvovex.bjkx.bast.xmlparser.data1;

import com.galvovex.bjkx.bast.xmlparser.data.XmlObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐报纸/杂志(Rcms)
 */
public class XmlRecommend extends XmlObject {
    /**
     * 推荐阅读数据的列表
     */
    private List<XmlObject> elements = null;

    public XmlRecommend() {
        super(14);
    }

    public List<XmlObject> getElements() {
        return elements;
    }

    public void setElements(List<XmlObject> elements) {
        this.elements = elements;
    }

    /**
     * The list starts null and is created on the first add; getElements returns that same list,
     * not a copy.
     */
    public void addElement(XmlObject element) {
        if (this.elements == null)
            this.elements = new ArrayList<XmlObject>();
        this.elements.add(element);
    }
}
