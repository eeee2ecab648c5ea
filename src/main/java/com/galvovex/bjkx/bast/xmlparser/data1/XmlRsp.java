/*
 * Holds a code, an image address, two limit and address pairs and an info string, all as unparsed
 * strings, and passes 22 to XmlObject's constructor.
 */
package com.galvovex.bjkx.bast.xmlparser.data1;

import com.galvovex.bjkx.bast.xmlparser.data.XmlObject;

/**
 * 图片翻转实体类&&图片滚动
 *
 */
public class XmlRsp extends XmlObject {

    public XmlRsp() {
        super(22);
    }

    /**
     * Sets the six given values in pair order (limit1 with durl1, limit2 with durl2) after the
     * no-arg constructor runs; info is not a parameter and stays null until setInfo.
     */
    public XmlRsp(String code, String img, String limit1, String durl1, String limit2, String durl2) {
        this();

        this.code = code;
        this.img = img;
        this.limit1 = limit1;
        this.durl1 = durl1;
        this.limit2 = limit2;
        this.durl2 = durl2;
    }

    /**
     * code is held as a String, unlike the int response_code of XmlResponse, so any comparison
     * with those int constants needs a conversion first.
     */
    private String code;

    private String img;

    private String limit1;
    private String durl1;
    private String limit2;
    private String durl2;
    private String info;


    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getLimit1() {
        return limit1;
    }

    public void setLimit1(String limit1) {
        this.limit1 = limit1;
    }

    public String getDurl1() {
        return durl1;
    }

    public void setDurl1(String durl1) {
        this.durl1 = durl1;
    }

    public String getLimit2() {
        return limit2;
    }

    public void setLimit2(String limit2) {
        this.limit2 = limit2;
    }

    public String getDurl2() {
        return durl2;
    }

    public void setDurl2(String durl2) {
        this.durl2 = durl2;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

}
