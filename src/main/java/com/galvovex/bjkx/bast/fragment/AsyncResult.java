/*
 * Carries the outcome of one asynchronous request to its listener: a success flag that starts as
 * true, a typed payload in obj, the caller's localflag that tells apart several requests from one
 * screen, optional extra text, a message in flag and any Throwable. The fields are
 * package-visible, so classes in this package can read them directly, as the copy constructor
 * does, while other code goes through the getters and setters.
 */
package com.galvovex.bjkx.bast.fragment;

/**
 * 网络请求返回结果封装类
 * 
 * @param <T>
 *            如果开发者不需要数据对象，可以用Object使用默认值null即可
 */
public class AsyncResult<T> {
	String url;// 请求接口url
	String userId;// 用户Id
	boolean isSuccess = true;// 请求是否成功
	String localflag;// 请求传参，用于区分界面请求了多个接口
	String extra;// 请求的附加数据，可以不传递
	String flag;// 请求结果导致的提示信息
	Throwable e;
	T obj;
	/**
	 * Starts as true and changes only through setRefresh; the copy constructor does not carry it
	 * over.
	 */
	boolean isRefresh = true;// 是否为刷新

	public AsyncResult() {
		super();
	}

	/**
	 * Carries over success, localflag, extra, flag and the throwable from a result of any payload
	 * type; url, userId and obj stay null and isRefresh stays true, so the payload has to be set
	 * separately with setObj.
	 */
	public AsyncResult(AsyncResult<?> res) {
		super();
		this.isSuccess = res.isSuccess;
		this.localflag = res.localflag;
		this.extra = res.extra;
		this.flag = res.flag;
		this.e = res.e;
	}

	/**
	 * @param isSuccess
	 *            网络请求是否成功
	 * @param localflag
	 *            请求flag，用于区分，具体界面请求的那个接口的返回结果
	 * @param obj
	 *            要返回的数据对象
	 */
	public AsyncResult(boolean isSuccess, String localflag, T obj) {
		super();
		this.isSuccess = isSuccess;
		this.localflag = localflag;
		this.obj = obj;
	}

	/**
	 * @param isSuccess
	 *            网络请求是否成功
	 * @param localflag
	 *            请求flag，用于区分，具体界面请求的那个接口的返回结果
	 * @param obj
	 *            要返回的数据对象
	 * @param extra
	 *            附加数据
	 */
	public AsyncResult(boolean isSuccess, String localflag, T obj, String extra) {
		super();
		this.isSuccess = isSuccess;
		this.localflag = localflag;
		this.obj = obj;
		this.extra = extra;
	}

	public String getUserId() {
		return userId;
	}

	/**
	 * @return 请求接口url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @param url
	 *            请求接口url
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	public String getLocalflag() {
		return localflag;
	}

	public void setLocalflag(String localflag) {
		this.localflag = localflag;
	}

	/**
	 * 返回要返回的数据对象的原类型
	 * 
	 * @return
	 */
	public T getObj() {
		return obj;
	}

	public void setObj(T obj) {
		this.obj = obj;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public Throwable getE() {
		return e;
	}

	public void setE(Throwable e) {
		this.e = e;
	}

	/**
	 * @return 请求结果的提醒，字符串，比如“数据请求成功”，“数据请求失败”
	 */
	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public boolean isRefresh() {
		return isRefresh;
	}

	public void setRefresh(boolean isRefresh) {
		this.isRefresh = isRefresh;
	}
}
