/*
 * Reports the SIM's carrier and identity details through the TelephonyManager that the constructor
 * fetches once. Each accessor checks that manager first and falls back to null, TYPE_UNKNOW or 0
 * when it is missing. The operator-based calls also require SIM_STATE_READY and a five-character
 * MCC+MNC string, which getNetworkOperatorType maps to one of the TYPE constants.
 * isCMCCNetworkOperator is built on that mapping, and getSimOperatorMNC is built on
 * getSimOperator.
 */
package com.galvovex.bjkx.bast.net;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.galvovex.bjkx.bast.log.Log;

/**
 * 取得电信运营商类型及信息
 */
public class NetworkOperatorsManager {
	/**
	 * TYPE_UNKNOW - 未知
	 * 
	 * TYPE_CHINA_MOBILE - 中国移动
	 * 
	 * TYPE_CHINA_UNICOM - 中国联通
	 * 
	 * TYPE_CHINA_TELECOM - 中国电信
	 * 
	 * TYPE_CHINA_TIETONG - 中国铁通
	 */
	public static final int TYPE_UNKNOW = 5;
	/**
	 * Operator codes run from 1 to 4, and the fallback TYPE_UNKNOW is 5, not 0.
	 */
	public static final int TYPE_CHINA_MOBILE = 1;
	public static final int TYPE_CHINA_UNICOM = 2;
	public static final int TYPE_CHINA_TELECOM = 3;
	public static final int TYPE_CHINA_TIETONG = 4;
	/**
	 * MCC是移动国家码，共3位，中国的MCC固定为460；
	 */
	private final String MCC_CHINA = "460";

	/**
	 * Stays null if the system returns no telephony service, and every public method checks it
	 * before use.
	 */
	private TelephonyManager mTelephonyManager = null;
	private Context context = null;

	/**
	 * 取得电信运营商信息对象
	 * 
	 * @param cxt 上下文
	 */
	public NetworkOperatorsManager(Context cxt) {
		this.context = cxt;
		mTelephonyManager = (TelephonyManager) this.context
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * 判定是否为中国移动
	 */
	public boolean isCMCCNetworkOperator() {
		boolean flag = false;

		if (null != mTelephonyManager) {
			int type = this.getNetworkOperatorType();
			if (type == TYPE_CHINA_MOBILE) {
				flag = true;
			}
		}

		return flag;
	}

	/**
	 * 取得电信运营商名称常量
	 */
	public int getNetworkOperatorType() {
		int type = TYPE_UNKNOW;
		if (null != mTelephonyManager) {
			int simState = mTelephonyManager.getSimState();
			// A SIM that is absent, locked or otherwise not ready logs a warning and leaves the
			// result at TYPE_UNKNOW.
			if (simState != TelephonyManager.SIM_STATE_READY) {
				Log.w("The sim card is not ready");
			} else {
				String operator = mTelephonyManager.getSimOperator();
				// Only a five-character code is split. For example, "46001" gives mcc "460" and
				// mnc "01", which maps to TYPE_CHINA_UNICOM (2). A six-character code, a non-460
				// MCC or an unlisted MNC all stay TYPE_UNKNOW.
				if (operator.length() == 5) {
					String mcc = operator.substring(0, 3);
					String mnc = operator.substring(3);

					if (mcc.equals(MCC_CHINA)) {
						if (mnc.equals("00") || mnc.equals("02")
								|| mnc.equals("07")) { // 中国移动
							type = TYPE_CHINA_MOBILE;
						} else if (mnc.equals("01") || mnc.equals("06")) { // 中国联通
							type = TYPE_CHINA_UNICOM;
						} else if (mnc.equals("03") || mnc.equals("05")) { // 中国电信
							type = TYPE_CHINA_TELECOM;
						} else if (mnc.equals("20")) { // 中国铁通
							type = TYPE_CHINA_TIETONG;
						}
					}
				}
			}
		}

		return type;
	}

	/**
	 * 返回运营商的代码；MCC+MNC(SIM卡状态必须是SIM_STATE_READY(5))
	 */
	public String getSimOperator() {
		String operator = null;
		if (null == mTelephonyManager) {
			operator = null;
		} else {
			int simState = mTelephonyManager.getSimState();
			if (simState != TelephonyManager.SIM_STATE_READY) {
				Log.w("The sim card is not ready");
			} else {
				operator = mTelephonyManager.getSimOperator();
				// A code of any length other than five is reported as null, so callers such as
				// getSimOperatorMNC get exactly five characters or nothing.
				if (operator.length() == 5) {
					return operator;
				} else {
					return null;
				}
			}
		}

		return operator;
	}

	/**
	 * 返回MNC（移动网络码，共2位）
	 */
	public String getSimOperatorMNC() {

		String operator = this.getSimOperator();

		// Takes the two characters after the three-digit MCC, so "46003" gives "03". A null or
		// empty result from getSimOperator gives null.
		return TextUtils.isEmpty(operator) ? null : operator.substring(3);
	}

	/**
	 * 返回手机号码
	 */
	public String getPhoneNumber() {
		if (null == mTelephonyManager) {
			return null;
		}

		// Unlike the operator methods, this checks no SIM state and returns the platform value as
		// it is.
		String phoneNumber = mTelephonyManager.getLine1Number();

		return phoneNumber;
	}

	/**
	 * 根据设备ID生成模拟的手机号码："139"加设备ID的后8位
	 */
	public String getSimulativePhoneNumber() {
		if (null == mTelephonyManager) {
			return null;
		}

		final String COMMON_PHONE_NUMBER = "13988888888";
		String deviceID = mTelephonyManager.getDeviceId();
		// A missing device ID, or one shorter than eight characters, falls back to the fixed
		// number.
		if (deviceID == null || deviceID.length() < 8) {
			return COMMON_PHONE_NUMBER;
		}

		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("139");
		if (deviceID.length() >= 8) {
			// For a 15-character ID ending in "89012345" the result is "13989012345", which is
			// eleven characters long.
			sBuilder.append(deviceID.substring(deviceID.length() - 8));
		}

		return sBuilder.toString();
	}

	/**
	 * 返回SIM卡的IMSI（国际移动用户识别码）
	 */
	public String getSimId() {

		if (null == mTelephonyManager) {
			return null;
		}

		String imsi = mTelephonyManager.getSubscriberId();

		return imsi;
	}

	/**
	 * 取得SIM卡序列号（ICCID）
	 */
	public String getSimSerialNumber() {
		if (null == mTelephonyManager) {
			return null;
		}

		String simSerial = mTelephonyManager.getSimSerialNumber();

		return simSerial;
	}

	/**
	 * 取得网络类型，无TelephonyManager时返回0
	 */
	public int getNetworkType() {
		// 0 equals TelephonyManager.NETWORK_TYPE_UNKNOWN, so a missing manager reads as an unknown
		// network type.
		return mTelephonyManager == null ? 0 : mTelephonyManager
				.getNetworkType();
	}

}
