/*
 * Collects the fields of a reply: an int response code, display text, a long interval, user and
 * phone details, two separate download addresses and a list of XmlResponseItem entries. The int
 * constants name the codes the response code may hold, and every instance passes 8 to XmlObject's
 * constructor. No setter checks its argument.
 */
package com.galvovex.bjkx.bast.xmlparser.data1;

import com.galvovex.bjkx.bast.xmlparser.data.XmlObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 订阅/取消订阅返回内容Rsp
 */
public class XmlResponse extends XmlObject {
    /**
     * 成功
     */
    public static final int RESPONSE_SUCCESS = 0;


    /**
     * 失败
     */
    public static final int RESPONSE_FAILURE = 1;

    /**
     * 取消订阅返回码(退订失败)
     */

    public static final int RESPONSE_UNSUB_FAILURE = -101;
    /**
     * 取消订阅返回码(退订成功)
     */

    public static final int RESPONSE_UNSUB_SUCCESS = 100;
    /**
     * 已退订
     */
    public static final int RESPONSE_UNSUB_EXIST = 101;
    /**
     * 未订阅不能退订
     */
    public static final int RESPONSE_UNSUB_NOSUB = 102;


    /**
     * 订阅返回码(订阅失败)
     */
    public static final int RESPONSE_SUB_FAILURE = -111;
    /**
     * 订阅返回码(订阅成功)
     */
    public static final int RESPONSE_SUB_SUCCESS = 110;

    /**
     * 重复订阅
     */
    public static final int RESPONSE_SUB_EXIST = 111;
    /**
     * 连续包月返回码(订阅成功)
     */
    public static final int RESPONSE_SUB_CONTINUE_SUCCESS = 200;
    /**
     * 订连续包月退订失败
     */
    public static final int RESPONSE_SUB_CONTINUE_FAIL = 201;


    /**
     * 返回码
     */
    private int response_code = 0;
    /**
     * 信息显示框的内容
     */
    private String show_info = null;


    /**
     * 时间间隔
     */
    private long interval = 0;

    /**
     * 用户电话号码
     */
    private String phoneNumber = null;

    /**
     * 用户ID
     */
    private String userId = null;

    /**
     * 下载URL
     */
    private String url = null;
    /**
     * 结果
     */
    private String result = null;


    /**
     * 电子报消息的列表
     */
    private List<XmlResponseItem> elements = null;

    /**
     * uid is kept apart from userId and ucId; each has its own getter and setter, and none is
     * derived from another.
     */
    private String uid = null;

    /**
     * Defaults to false because it is a primitive boolean and no constructor sets it.
     */
    private boolean inFreeTime;

    private String bid = null;

    //publications标签下的属性
    private String userMobile = null;
    /**
     * Like userMobile above, these fields default to null and only change through their setters.
     */
    private String ucId = null;
    private String userName = null;
    private String toneOpen = null;
    private String memberLevel = null;
    private String userProvince = null;
    /**
     * Read and written through getDownUrl and setDownUrl; it is a separate value from url, so
     * setting one never changes the other.
     */
    private String down_url = null;

    public XmlResponse() {
        super(8);
    }

    /**
     * Runs the no-arg constructor, then sets only these four fields; url, result, uid, bid and the
     * user fields stay null, and inFreeTime stays false. The list is stored by reference.
     */
    public XmlResponse(int response_code, String show_info, long interval, List<XmlResponseItem> elements) {
        this();
        this.response_code = response_code;
        this.show_info = show_info;
        this.interval = interval;
        this.elements = elements;
    }

    /**
     * Starts at 0, which equals RESPONSE_SUCCESS, so a code that was never set compares equal to
     * success. Unsubscribe outcomes use 100, 101 and 102 with -101 for failure, subscribe outcomes
     * use 110 and 111 with -111 for failure, and the two RESPONSE_SUB_CONTINUE codes use 200 and
     * 201.
     */
    public int getResponse_code() {
        return response_code;
    }

    /**
     * Any int is accepted, including values outside the named constants, so callers comparing
     * codes should expect unlisted values.
     */
    public void setResponse_code(int response_code) {
        this.response_code = response_code;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getShow_info() {
        return show_info;
    }

    public void setShow_info(String show_info) {
        this.show_info = show_info;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Defaults to 0; the value is returned exactly as set, with no unit conversion.
     */
    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public List<XmlResponseItem> getElements() {
        return elements;
    }

    public void setElements(List<XmlResponseItem> elements) {
        this.elements = elements;
    }

    /**
     * Creates the list on the first call, so getElements returns null before any item is added or
     * a list is set.
     */
    public void addElement(XmlResponseItem element) {
        if (this.elements == null)
            this.elements = new ArrayList<XmlResponseItem>();
        this.elements.add(element);
    }

    public boolean isInFreeTime() {
        return inFreeTime;
    }

    public void setInFreeTime(boolean inFreeTime) {
        this.inFreeTime = inFreeTime;
    }

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public String getUserMobile() {
        return userMobile;
    }

    public void setUserMobile(String userMobile) {
        this.userMobile = userMobile;
    }

    public String getUcId() {
        return ucId;
    }

    public void setUcId(String ucId) {
        this.ucId = ucId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getToneOpen() {
        return toneOpen;
    }

    public void setToneOpen(String toneOpen) {
        this.toneOpen = toneOpen;
    }

    public String getMemberLevel() {
        return memberLevel;
    }

    public void setMemberLevel(String memberLevel) {
        this.memberLevel = memberLevel;
    }

    public String getUserProvince() {
        return userProvince;
    }

    public void setUserProvince(String userProvince) {
        this.userProvince = userProvince;
    }

    public String getDownUrl() {
        return down_url;
    }

    public void setDownUrl(String down_url) {
        this.down_url = down_url;
    }

}
