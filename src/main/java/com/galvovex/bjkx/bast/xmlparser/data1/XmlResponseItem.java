/*
 * Holds one item of a reply: message and product identifiers, titles, publication time and URLs,
 * update type and text, file size, skin and classification values, and a few other int and string
 * fields. Many strings start as empty strings, so their getters return "" rather than null, while
 * md5, ver, href, vType and the classification fields start null. Each instance passes 9 to
 * XmlObject's constructor, and no setter validates its input.
 */
package com.galvovex.bjkx.bast.xmlparser.data1;

import com.galvovex.bjkx.bast.xmlparser.data.XmlObject;

/**
 * 报纸Pub
 */
public class XmlResponseItem extends XmlObject {

    /**
     * 可选升级
     */
    public static final int UPDATE_TYPE_OPTIONAL = 0;
    /**
     * 强制升级
     */
    public static final int UPDATE_TYPE_COMPULSORILY = 1;


    /**
     * 电子报的消息ID
     */
    private String msgId = "";

    /**
     * md5
     */
    private String md5;

    /**
     * ver
     */

    private String ver;

    /**
     * href
     */

    private String href;
    /**
     * 产品ID
     */
    private String productId = "";
    /**
     * 产品名称
     */
    private String productName = "";
    /**
     * 版面Title
     */
    private String paperTitle = "";
    /**
     * 发行时间
     */
    private String pubTime = "";
    /**
     * 发行URL
     */
    private String paperUrl = "";
    /**
     * 标题
     */
    private String title = "";
    /**
     * 文件大小
     */
    private long fileSize = 1;
    /**
     * 皮肤Id
     */
    private int skinId = 0;
    /**
     * 频道类型，0为报纸，1为杂志 无此字段，则默认为报纸
     */
    private int pt;

    /**
     * repeat, and point below, are plain ints that default to 0 and are only read and written
     * through their getters and setters.
     */
    private int repeat;

    private int point;
    /**
     * 频道类型，0为报纸，1为杂志 无此字段，则默认为报纸
     */
    private String vType;
    /**
     * 升级类型，0可选，1强制
     */
    private int updateType = UPDATE_TYPE_OPTIONAL;

    /**
     * 升级信息
     */
    public String info = "";
    /**
     * 下载URL
     */
    private String downloadUrl = "";

    /**
     * 类别ID
     */
    private String classificationId;

    /**
     * 类别名称
     */
    private String classificationName;

    /**
     * Leaves every field at its declared default, for example fileSize 1 and updateType
     * UPDATE_TYPE_OPTIONAL.
     */
    public XmlResponseItem() {
        super(9);
    }

    /**
     * Sets only these six identifier and paper fields; title, info and downloadUrl stay empty,
     * fileSize stays 1, and the null-defaulted fields stay null. Passing null here replaces an
     * empty-string default, so the matching getter then returns null.
     */
    public XmlResponseItem(String msgId, String productId, String productName, String paperTitle, String pubTime,
                              String paperUrl) {
        this();
        this.msgId = msgId;
        this.productId = productId;
        this.productName = productName;
        this.paperTitle = paperTitle;
        this.pubTime = pubTime;
        this.paperUrl = paperUrl;
    }

    /**
     * 获得电子报的消息ID
     *
     * @return
     */
    public String getMsgId() {
        // Returns "" for an item built with the no-arg constructor and never given a message id.
        return msgId;
    }


    /**
     * md5, ver and href have no initializer, so their getters return null until set, unlike the
     * empty-string fields.
     */
    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    /**
     * 设置电子报的消息ID
     *
     * @param msgId
     */
    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    /**
     * 获得产品ID
     *
     * @return
     */
    public String getProductId() {
        return productId;
    }

    /**
     * 设置产品ID
     *
     * @param productId
     */
    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * 获得产品名称
     *
     * @return
     */
    public String getProductName() {
        return productName;
    }

    /**
     * 设置产品名称
     *
     * @param productName
     */
    public void setProductName(String productName) {
        this.productName = productName;
    }

    /**
     * 获得版面Title
     *
     * @return
     */
    public String getPaperTitle() {
        return paperTitle;
    }

    /**
     * 设置版面Title
     *
     * @param paperTitle
     */
    public void setPaperTitle(String paperTitle) {
        this.paperTitle = paperTitle;
    }

    /**
     * 获得发行时间
     *
     * @return
     */
    public String getPubTime() {
        return pubTime;
    }

    /**
     * 设置发行时间
     *
     * @param pubTime
     */
    public void setPubTime(String pubTime) {
        this.pubTime = pubTime;
    }

    /**
     * 获得杂志地址
     *
     * @return
     */
    public String getPaperUrl() {
        return paperUrl;
    }

    /**
     * 设置杂志地址
     *
     * @param paperUrl
     */
    public void setPaperUrl(String paperUrl) {
        this.paperUrl = paperUrl;
    }

    /**
     * 获得标题
     *
     * @return
     */
    public String getTitle() {
        return title;
    }

    /**
     * 设置标题
     *
     * @param title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 获得升级类型
     *
     * @return
     */
    public int getUpdateType() {
        // Defaults to UPDATE_TYPE_OPTIONAL (0); the only other named value is
        // UPDATE_TYPE_COMPULSORILY (1).
        return updateType;
    }

    /**
     * 设置升级类型
     *
     * @param updateType
     */
    public void setUpdateType(int updateType) {
        // Any int is stored as is; values other than 0 and 1 are not rejected.
        this.updateType = updateType;
    }

    /**
     * 获得升级信息
     *
     * @return
     */
    public String getInfo() {
        // info is also a public field, so code can read or assign it directly; this getter and
        // setInfo use that same field.
        return info;
    }

    /**
     * 设置升级信息
     *
     * @param info
     */
    public void setInfo(String info) {
        this.info = info;
    }

    /**
     * 获得下载URL
     *
     * @return
     */
    public String getDownloadUrl() {
        return downloadUrl;
    }

    /**
     * 设置下载URL
     *
     * @param downloadUrl
     */
    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /**
     * Starts at 1, not 0, so an item whose size was never set reports 1.
     */
    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getSkinId() {
        return skinId;
    }

    public void setSkinId(int skinId) {
        this.skinId = skinId;
    }

    /**
     * pt stays 0 unless set; the separate string field vType is independent of it, defaults to
     * null and is never derived from pt.
     */
    public int getPt() {
        return pt;
    }

    public void setPt(int pt) {
        this.pt = pt;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    /**
     * The accessor names keep the field's lowercase v prefix, so they are getvType and setvType.
     */
    public String getvType() {
        return vType;
    }

    public void setvType(String vType) {
        this.vType = vType;
    }

    /**
     * Both classification fields have no initializer and return null until their setters run.
     */
    public String getClassificationId() {
        return classificationId;
    }

    public void setClassificationId(String classificationId) {
        this.classificationId = classificationId;
    }

    public String getClassificationName() {
        return classificationName;
    }

    public void setClassificationName(String classificationName) {
        this.classificationName = classificationName;
    }

}
