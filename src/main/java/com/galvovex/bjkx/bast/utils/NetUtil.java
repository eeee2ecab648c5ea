/*
 * Classifies the device's connection into one of the NET_* codes and a cellular-generation code
 * string, and keeps both in static fields that the getters read back. Only checkNetWork (and
 * checkNetWorkStandard, which it calls first) update those fields, so getCurrentNetType,
 * getNetType, networkAvailable and getCurrentNetWorkStandard report NET_NO, "" and "01" until a
 * check has run. isSim queries the SIM state directly on every call.
 */
package com.galvovex.bjkx.bast.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.telephony.TelephonyManager;

import com.galvovex.bjkx.bast.App;

/**
 * 
 * 网络相关的一些操作，判断网络类型，判断网络状态等。 
 * 
 */
public final class NetUtil {

	private NetUtil() {
	}

	/** cmwap */
	public final static int NET_CMWAP = 1000;
	/** cmnet */
	public final static int NET_CMNET = 1001;
	/** wifi */
	public final static int NET_WIFI = 1002;
	/** 没有 */
	public final static int NET_NO = 999;
	
	/**
	 * Starts equal to NET_NO, so networkAvailable returns false before the first checkNetWork
	 * call.
	 */
	private static int mCurrentNetType = 999;
	private static String mCurrentNetWorkStandard = "01";
	private static DialogFragment mCurrentDialog;
	
	
	/**
	 * 4G (LTE) 网络的标识
	 */
	private static final int NETWORK_TYPE_LTE = 13;

	/**
	 * 功能描述：检测网络，返回当前网络类型。
	 */
	public static int checkNetWork() {
		// The generation code is refreshed first, so both cached values are updated by one call.
		checkNetWorkStandard();
		ConnectivityManager conn = (ConnectivityManager) App.getInstence()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = null;
		// If the service lookup returned null, this call throws NullPointerException; catching it
		// leaves net null, which is reported as NET_NO.
		try {
			net = conn.getActiveNetworkInfo();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		if (net == null) {
			mCurrentNetType = NetUtil.NET_NO;
			return mCurrentNetType;
		} else {
			int netType = net.getType();
			// 判断是否是移动网络
			if (netType == ConnectivityManager.TYPE_MOBILE && net.isConnected()) {
				// 获取当前网络类型
				final String netMode = net.getExtraInfo();
				if ("cmwap".equalsIgnoreCase(netMode)) {
					mCurrentNetType = NetUtil.NET_CMWAP;
				} else {
					mCurrentNetType = NetUtil.NET_CMNET;
				}
			} else if (netType == ConnectivityManager.TYPE_WIFI
					&& net.isConnected()) {
				mCurrentNetType = NetUtil.NET_WIFI;
			} else {
				// Any other link type, or a link that exists but is not connected, counts as no
				// network.
				mCurrentNetType = NetUtil.NET_NO;
			}
			return mCurrentNetType;
		}
	}
	
	public static void checkNetWorkStandard() {
		TelephonyManager tm = (TelephonyManager)App.getInstence()
				.getSystemService(Context.TELEPHONY_SERVICE);
		int type = tm.getNetworkType();
		// Reset before the switch so that a type matching no case yields "01" rather than the
		// previous result.
		mCurrentNetWorkStandard = "01";
		switch(type) {
		//2G的网络制式-GPRS、EDGE、CDMA、ONEXRTT
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			mCurrentNetWorkStandard = "02";
			break;
		//3G的网络制式-HSDPA、UMTS、EVDO_0、EVDO_A、HSUPA、HSPA
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
			mCurrentNetWorkStandard = "03";
			break;
		//4G的网络制式-LTE
		case TelephonyManager.NETWORK_TYPE_LTE:
			mCurrentNetWorkStandard = "04";
			break;
		case TelephonyManager.NETWORK_TYPE_IDEN:
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			mCurrentNetWorkStandard = "01";
			break;
		}
	}

	/**
	 * 功能描述：获取当前网络类型。
	 */
	public static int getCurrentNetType() {
		return mCurrentNetType;
	}
	
	/**
	 * Maps the cached code to a text label; NET_NO and any value outside the four constants give
	 * "".
	 */
	public static String getNetType() {
		String tmp = "";
		switch (mCurrentNetType) {
		case NetUtil.NET_CMWAP:
			tmp = "cmwap";
			break;
		case NetUtil.NET_CMNET:
			tmp = "cmnet";
			break;
		case NetUtil.NET_WIFI:
			tmp = "wlan";
			break;
		case NetUtil.NET_NO:
			tmp = "";
			break;
		}
		return tmp;
	}
	
	public static String getCurrentNetWorkStandard() {
		return mCurrentNetWorkStandard;
	}
	
	public static boolean networkAvailable() {
		return NetUtil.getCurrentNetType() != NetUtil.NET_NO;
	}
	

	
	public static boolean isSim() {
		TelephonyManager manager = (TelephonyManager)App.getInstence()
				.getSystemService(Context.TELEPHONY_SERVICE);
		int absent = manager.getSimState();
		// Only SIM_STATE_ABSENT counts as no SIM; every other state, such as unknown or locked,
		// returns true.
		if (TelephonyManager.SIM_STATE_ABSENT == absent) {
			return false;
		} else {
			return true;
		}
	}
	
}
