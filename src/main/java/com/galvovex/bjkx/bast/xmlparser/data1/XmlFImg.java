/*
 * Holds the image source string of a cover parsed from XML; it stays null until setSrc is called.
 */
package com.galvovex.bjkx.bast.xmlparser.data1;

import com.galvovex.bjkx.bast.xmlparser.data.XmlObject;

/**
 *  封面xml结构
 */
public class XmlFImg extends XmlObject {

    private String src;

    public XmlFImg() {
        super(19);
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

}
