/*
 * Carries no fields of its own; constructing it only passes 23 to XmlObject's constructor.
 */
package com.galvovex.bjkx.bast.xmlparser.data1;

import com.galvovex.bjkx.bast.xmlparser.data.XmlObject;

/**
 * 首页推广信息的属性类(message)
 */
public class XmlPopularize_Word extends XmlObject {
    /**
     * 首页推广信息
     */
    public XmlPopularize_Word() {
        super(23);
    }
}
