/*
 * Base of the paged API results, holding a success flag plus show_info, show_id and lastmodify
 * strings; the fields are package-private, so subclasses in this package can also reach them
 * directly.
 */
package com.galvovex.bjkx.bast.entity;

/**
 * desc：接口返回数据封装类
 * 
 */
    public class PageResultInfo extends BaseApiInfo{
    /**
     * Defaults to false until setSuccess(true) is called.
     */
    boolean isSuccess;
	String show_info;
	String show_id;
	String lastmodify;
	public boolean isSuccess() {
		return isSuccess;
	}
	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}
	public String getShow_info() {
		return show_info;
	}
	public void setShow_info(String show_info) {
		this.show_info = show_info;
	}
	public String getShow_id() {
		return show_id;
	}
	public void setShow_id(String show_id) {
		this.show_id = show_id;
	}
	public String getLastmodify() {
		return lastmodify;
	}
	public void setLastmodify(String lastmodify) {
		this.lastmodify = lastmodify;
	}
	
	
}
