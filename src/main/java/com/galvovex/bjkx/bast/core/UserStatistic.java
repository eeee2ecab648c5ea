/*
 * Reports usage events to a logging endpoint through FinalHttp GET requests. Each method builds
 * the same base parameters: the app's version name, the device id from TelephonyManager, and ct
 * fixed at 0. It also builds request headers from the stored user id, adds its own event fields
 * and sends the request asynchronously. Successful replies from either method are written to the
 * shared result field, which firstLaunchOrRegisterSuccess returns.
 */
package com.galvovex.bjkx.bast.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.galvovex.bjkx.bast.net.NetConnection;
import com.galvovex.bjkx.bast.utils.MagPrefs;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.Header;

/**
 * 用户信息统计 Log
 */
public class UserStatistic {

	private Context context;
	/**
	 * Written by the success callbacks of both methods, so it holds the body of whichever request
	 * on this instance succeeded last, or null until one does.
	 */
	private String result;

	public UserStatistic(Context context) {
		this.context = context;
	}

	/**
	 * 首次启动或注册成功时上报；返回的是上一次异步请求的结果
	 * 
	 */
	public String firstLaunchOrRegisterSuccess(String mobile) {
		FinalHttp finalHttp = new FinalHttp();
		NetConnection conn = new NetConnection(context);
		Header[] headers = conn.getHeaders(new MagPrefs(context)
				.getPrefsUID());
		// Stays empty if the package lookup fails, and is then still sent as ver.
		String ver = "";
		try {
			ver = context.getPackageManager().getPackageInfo(
					"com.galvovex.bjkx", 0).versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String did = tm.getDeviceId();
		AjaxParams ap = new AjaxParams();
		ap.put("ver", ver);
		ap.put("did", did);
		ap.put("ct", "0");
		// mobile must not be null; an empty string leaves the mobile parameter out of the request.
		if (!mobile.equals("")) {
			ap.put("mobile", mobile);
		}

		Log.d("test", "http://app.newsportal.example/kxInter/userLogs.do");

		// The request is asynchronous, so its callback normally has not run yet when result is
		// returned below.
		finalHttp.get("http://app.newsportal.example/kxInter/userLogs.do", headers,
				ap, new AjaxCallBack<String>() {

					@Override
					public void onLoading(long count, long current) {

					}

					@Override
					public void onSuccess(String t) {
						result = t;
						Log.d("test", t.toString());
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						Log.e("test", strMsg);
					}
				});
		// Null if no earlier request on this instance has succeeded; a reply to the request just
		// sent only shows up on a later call.
		return result;
	}

	/**
	 * 点击打开新闻页面
	 * 
	 */
	public void clickNews(String category_id, String mpc_news_id,
			String mpc_news_name, String type) {
		FinalHttp finalHttp = new FinalHttp();
		NetConnection conn = new NetConnection(context);
		Header[] headers = conn.getHeaders(new MagPrefs(context)
				.getPrefsUID());
		String ver = "";
		try {
			ver = context.getPackageManager().getPackageInfo(
					"com.galvovex.bjkx", 0).versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String did = tm.getDeviceId();
		AjaxParams ap = new AjaxParams();
		ap.put("ver", ver);
		ap.put("did", did);
		ap.put("ct", "0");
		// Unlike the first-launch report, these four fields are added without any check on their
		// values.
		ap.put("category_id", category_id);
		ap.put("mpc_news_id", mpc_news_id);
		ap.put("mpc_news_name", mpc_news_name);
		ap.put("type", type);

		// Logs the full URL, with its query string, for the same endpoint and parameters the GET
		// below uses.
		Log.d("test", FinalHttp
				.getUrlWithQueryString("http://app.newsportal.example/kxInter/newsLogs.do",
						ap));

		finalHttp.get("http://app.newsportal.example/kxInter/newsLogs.do", headers, ap,
				new AjaxCallBack<String>() {

					@Override
					public void onLoading(long count, long current) {

					}

					@Override
					public void onSuccess(String t) {
						// Also overwrites result, so a later firstLaunchOrRegisterSuccess call may
						// return a news-log reply.
						result = t;
						Log.d("test", t.toString());
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						Log.e("test", strMsg);
					}
				});
	}

}
