/*
 * Holds a user's account record as String fields with getters and setters: ids, mobile number,
 * current password, user name, ring-tone switch, member level, region, head image URL and local
 * path, QQ number and login type. It extends Cache and, like Magazine, declares its own
 * serialVersionUID.
 */
package com.galvovex.bjkx.bast.entity;

public class UserInfo extends Cache{

    /**
     * Java serialization can read stored instances back only while this value stays the same.
     */
    private static final long serialVersionUID = 1L;
    
    private String user_id;
    private String uc_id;
    
    private String user_mobile;
    //当前登录密码
    private String user_password = "";

    //用户名(北京城市用户名为数字，10位)
    private String user_name;
    
    //铃声是否开启 1开启 0关闭
    private String tone_open;
    
    //1普通读者  3vip黄金会员
    private String member_level;
    //上户地区 200北京市  100其他
    private String user_province;
    //用户头像地址
    private String userHeadImageUrl;
    //用户头像本地地址
    private String userHeadImageLocal;
    //QQ ID
    private String qqnumber;
    //登陆类型  1普通登陆  2qq登陆
    private String logintype;
    
    
    /**
     * Login type, member level, region and ring-tone switch are numeric codes kept as Strings, so
     * compare them with equals rather than ==.
     */
    public String getLogintype() {
		return logintype;
	}
	public void setLogintype(String logintype) {
		this.logintype = logintype;
	}
	public String getQqnumber() {
		return qqnumber;
	}
	public void setQqnumber(String qqnumber) {
		this.qqnumber = qqnumber;
	}
	/**
	 * The local head image path is stored apart from the URL, and setting one does not change the
	 * other.
	 */
	public String getUserHeadImageLocal() {
		return userHeadImageLocal;
	}
	public void setUserHeadImageLocal(String userHeadImageLocal) {
		this.userHeadImageLocal = userHeadImageLocal;
	}
	public String getUserHeadImageUrl() {
		return userHeadImageUrl;
	}
	public void setUserHeadImageUrl(String userHeadImageUrl) {
		this.userHeadImageUrl = userHeadImageUrl;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getUc_id() {
		return uc_id;
	}
	public void setUc_id(String uc_id) {
		this.uc_id = uc_id;
	}
	public String getUser_mobile() {
		return user_mobile;
	}
	public void setUser_mobile(String user_mobile) {
		this.user_mobile = user_mobile;
	}
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public String getTone_open() {
		return tone_open;
	}
	public void setTone_open(String tone_open) {
		this.tone_open = tone_open;
	}
	public String getMember_level() {
		return member_level;
	}
	public void setMember_level(String member_level) {
		this.member_level = member_level;
	}
	public String getUser_province() {
		return user_province;
	}
	public void setUser_province(String user_province) {
		this.user_province = user_province;
	}
	/**
	 * The password starts as an empty string, while every other field here starts as null.
	 */
	public String getUser_password() {
		return user_password;
	}
	public void setUser_password(String user_password) {
		this.user_password = user_password;
	}
    
    
}
