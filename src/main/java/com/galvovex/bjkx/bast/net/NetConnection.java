/*
 * Opens HttpURLConnection requests for the app's GET and POST calls and turns failures into
 * ConnectionException values carrying a numeric msgType. Every request method first calls
 * requestURLConnection, which checks connectivity and the user's network settings, appends a query
 * parameter through buildHttpParamsKexie and opens the connection without connecting. The caller
 * then sets headers, the method and 10-second timeouts, sends any body, and maps the response
 * status class to a msgType. Header values come from ConfigManager, Build fields and the did read
 * from MagPrefs in the constructor. getHeaders produces the same header set as Apache Header
 * objects.
 */
package com.galvovex.bjkx.bast.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.galvovex.bjkx.bast.ConfigManager;
import com.galvovex.bjkx.bast.log.Log;
import com.galvovex.bjkx.bast.utils.AccountManager;
import com.galvovex.bjkx.bast.utils.Common;
import com.galvovex.bjkx.bast.utils.MagPrefs;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.ParseException;

/**
 * 客户端与服务端的网络连接封装类
 * 
 */
public class NetConnection {

	/**
	 * These are passed to setRequestMethod, so they must remain valid HTTP method names.
	 */
	public static final String GET = "GET";
	public static final String POST = "POST";

	private ConfigManager mConfigManager;
	private Context mContext;

	/**
	 * The initial literal only lasts until the constructor replaces it with the value from
	 * MagPrefs.getPrefsUID. Later code treats an empty did as "no device id".
	 */
	private String did = "200633333703";

	public NetConnection(Context context) {
		mContext = context;
		mConfigManager = new ConfigManager(mContext);
		did = new MagPrefs(mContext).getPrefsUID();
	}


	/**
	 * The checks run in a fixed order. No network throws msgType 2 with baseUrl as the message, a
	 * network switched off in ConfigManager throws 6, and wifi-only mode without wifi throws 7.
	 * The connection is opened but not connected, so callers can still set the method and headers.
	 */
	public HttpURLConnection requestURLConnection(String baseUrl) throws ConnectionException{

		HttpURLConnection con = null;
		if (!Common.checkNetWorkState(mContext)) {
			throw new ConnectionException(baseUrl, 2);
		}else if (!mConfigManager.isNetworkOpen()) {
			throw new ConnectionException(6);
		}else if(mConfigManager.isWifiOnly()&&!Common.isWifiAvailable(mContext)) {
			throw new ConnectionException(7);
		}

		String url = buildHttpParamsKexie(baseUrl);
		// Only the part before "?" is logged, so query parameters do not reach the log.
		Log.d("connection url = " + url.split("\\?")[0]);
		try {
			URL mUrl = new URL(url);
			con = (HttpURLConnection) mUrl.openConnection();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			throw new ConnectionException(url, 1);
		}catch (IOException e) {
			e.printStackTrace();
			throw new ConnectionException(url, 1000);
		}

		return con;
	}

	/**
	 * HTTP GET 方式连接并返回数据流
	 * 
	 * @param baseUrl
	 * @return
	 * @throws ConnectionException
	 */
	public InputStream requestGetInputStream(String baseUrl)
			throws ConnectionException {

		InputStream dis = null;
		// Every request overload shares this pattern: obtain the unconnected connection, configure
		// it, send the request, then classify the status code by its hundreds digit.
		HttpURLConnection con=requestURLConnection(baseUrl);
		
		int responseCode = -1;
		try {

			// Headers must be set before connect(), because HttpURLConnection rejects request
			// property changes once it is connected.
			setRequestPropertys(con);
			con.setRequestMethod(GET);
			con.setConnectTimeout(10 * 1000);
			con.setReadTimeout(10 * 1000);

			con.connect();

			responseCode = con.getResponseCode();
			Log.d("AAA url = " + con.getURL().toString().split("\\?")[0]);
			Log.d("AAA Net connection responseCode " + responseCode);
			// Integer division picks the status class: 200 and 204 give 2 and succeed, 304 gives 3
			// and throws 1003, 404 gives 4 and throws 1001, and 503 gives 5 and throws 1002.
			if (responseCode / 100 == 2) { // 成功
				dis = con.getInputStream();
			} else if (responseCode / 100 == 3) { // 重定向
				con.disconnect();
				throw new ConnectionException(baseUrl, 1003);
			} else if (responseCode / 100 == 4) { // HTTP Client Error
				con.disconnect();
				throw new ConnectionException(baseUrl, 1001);
			} else if (responseCode / 100 == 5) { // HTTP Server Error
				con.disconnect();
				throw new ConnectionException(baseUrl, 1002);
			} else {
				con.disconnect();
				throw new ConnectionException(
						"Connection GET input stream fail, the response code is "
								+ responseCode, 999);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new ConnectionException(baseUrl, 1000);
		}

		// On success the connection is left open and the caller owns the returned stream,
		// including reading and closing it.
		return dis;
	}
	
	/**
	 * HTTP GET 方式连接并返回数据流
	 * 
	 * @param baseUrl
	 * @return
	 * @throws ConnectionException
	 */
	public InputStream requestGetInputStream(String baseUrl,String user_id)
			throws ConnectionException {

		InputStream dis = null;
		HttpURLConnection con=requestURLConnection(baseUrl);
		
		int responseCode = -1;
		try {
			// This is the same GET as the one-argument overload, except that the User_Id header
			// carries user_id instead of did.
			setRequestPropertys(con,user_id);
			con.setRequestMethod(GET);
			con.setConnectTimeout(10 * 1000);
			con.setReadTimeout(10 * 1000);

			con.connect();

			responseCode = con.getResponseCode();
			Log.d("AAA url = " + con.getURL().toString().split("\\?")[0]);
			Log.d("AAA Net connection responseCode " + responseCode);
			if (responseCode / 100 == 2) { // 成功
				dis = con.getInputStream();
			} else if (responseCode / 100 == 3) { // 重定向
				con.disconnect();
				throw new ConnectionException(baseUrl, 1003);
			} else if (responseCode / 100 == 4) { // HTTP Client Error
				con.disconnect();
				throw new ConnectionException(baseUrl, 1001);
			} else if (responseCode / 100 == 5) { // HTTP Server Error
				con.disconnect();
				throw new ConnectionException(baseUrl, 1002);
			} else {
				con.disconnect();
				throw new ConnectionException(
						"Connection GET input stream fail, the response code is "
								+ responseCode, 999);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new ConnectionException(baseUrl, 1000);
		}

		return dis;
	}

	/**
	 * HTTP POST 方式连接并返回数据流
	 * 
	 * @param baseUrl
	 * @param data
	 * @return
	 * @throws ConnectionException
	 */
	public InputStream requestPostInputStream(String baseUrl, String data)
			throws ConnectionException {
		
		InputStream dis = null;
		HttpURLConnection con=requestURLConnection(baseUrl);

		int responseCode = -1;
		try {
			// Passing did as user_id makes Phone-Num and User_Id carry the same value on this
			// path.
			String user_id=did;
			setRequestPropertys(con,user_id);
			con.setRequestMethod(POST);
			con.setDoInput(true); // 允许输入流，即允许下载
			con.setDoOutput(true); // 允许输出流，即允许上传
			con.setUseCaches(false); // 不使用缓冲（Post不能使用缓冲）
			con.setInstanceFollowRedirects(true); // 指定HttpURLConnection自动执行重定向
			// The body is declared form-encoded, so data must already be in key=value&key=value
			// form and encoded by the caller. It is written as is.
			con.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			
			con.setConnectTimeout(10 * 1000);
			con.setReadTimeout(10 * 1000);

			// Opening the output stream starts the request, which is why every property and
			// timeout is set above this point.
			DataOutputStream out = new DataOutputStream(
					con.getOutputStream());
			// getBytes() uses the platform default charset, so non-ASCII characters in data are
			// encoded with that charset.
			out.write(data.getBytes());
			out.flush();
			out.close();

			// getResponseCode() completes the request and blocks until the status line arrives or
			// the 10-second read timeout expires.
			responseCode = con.getResponseCode();
			Log.d("Net connection responseCode " + responseCode);
			if (responseCode / 100 == 2) { // 成功
				dis = con.getInputStream();
			} else if (responseCode / 100 == 3) { // 重定向
				con.disconnect();
				throw new ConnectionException(baseUrl, 1003);
			} else if (responseCode / 100 == 4) { // HTTP Client Error
				con.disconnect();
				throw new ConnectionException(baseUrl, 1001);
			} else if (responseCode / 100 == 5) { // HTTP Server Error
				con.disconnect();
				throw new ConnectionException(baseUrl, 1002);
			} else {
				con.disconnect();
				throw new ConnectionException(
						"Connection POST input stream fail, the response code is "
								+ responseCode, 999);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new ConnectionException(baseUrl, 1000);
		}
		return dis;
	}
	
	/**
	 * HTTP POST 方式连接并返回数据流（不写入请求体）
	 * 
	 * @param baseUrl
	 * @param data
	 * @return
	 * @throws ConnectionException
	 */
	public InputStream requestPostInputStream(String baseUrl, InputStream data)
			throws ConnectionException {
		
		InputStream dis = null;
		HttpURLConnection con=requestURLConnection(baseUrl);

		int responseCode = -1;
		try {
			// This overload sets no custom headers. It opens the output stream and closes it
			// without writing, so the POST goes out with an empty body.
			con.setRequestMethod(POST);
			con.setDoInput(true); // 允许输入流，即允许下载
			con.setDoOutput(true); // 允许输出流，即允许上传
			con.setUseCaches(false); // 不使用缓冲（Post不能使用缓冲）
			con.setInstanceFollowRedirects(true); // 指定HttpURLConnection自动执行重定向
			con.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			
			con.setConnectTimeout(10 * 1000);
			con.setReadTimeout(10 * 1000);

			DataOutputStream out = new DataOutputStream(
					con.getOutputStream());
			out.flush();
			out.close();

			responseCode = con.getResponseCode();
			Log.d("Net connection responseCode " + responseCode);
			if (responseCode / 100 == 2) { // 成功
				dis = con.getInputStream();
			} else if (responseCode / 100 == 3) { // 重定向
				con.disconnect();
				throw new ConnectionException(baseUrl, 1003);
			} else if (responseCode / 100 == 4) { // HTTP Client Error
				con.disconnect();
				throw new ConnectionException(baseUrl, 1001);
			} else if (responseCode / 100 == 5) { // HTTP Server Error
				con.disconnect();
				throw new ConnectionException(baseUrl, 1002);
			} else {
				con.disconnect();
				throw new ConnectionException(
						"Connection POST input stream fail, the response code is "
								+ responseCode, 999);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new ConnectionException(baseUrl, 1000);
		}
		return dis;
	}
	

	
	/**
	 * This POST takes an explicit user_id for the User_Id header and tolerates a missing body.
	 */
	public InputStream requestPostInputStream(String baseUrl, String data, String user_id)
			throws ConnectionException {
		
		InputStream dis = null;
		HttpURLConnection con=requestURLConnection(baseUrl);

		int responseCode = -1;
		try {
			setRequestPropertys(con,user_id);
			con.setRequestMethod(POST);
			con.setDoInput(true); // 允许输入流，即允许下载
			con.setDoOutput(true); // 允许输出流，即允许上传
			con.setUseCaches(false); // 不使用缓冲（Post不能使用缓冲）
			con.setInstanceFollowRedirects(true); // 指定HttpURLConnection自动执行重定向
			con.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			
			
			
			con.setConnectTimeout(10 * 1000);
			con.setReadTimeout(10 * 1000);

			DataOutputStream out = new DataOutputStream(
					con.getOutputStream());
			// A null body, an empty string or the text "null" in any case is skipped, and the
			// request is still sent as an empty POST.
			if(data!=null&&!"".equals(data)&&!"null".equalsIgnoreCase(data))
				out.write(data.getBytes());
			out.flush();
			out.close();

			responseCode = con.getResponseCode();
			Log.d("Net connection responseCode " + responseCode);
			if (responseCode / 100 == 2) { // 成功
				dis = con.getInputStream();
			} else if (responseCode / 100 == 3) { // 重定向
				con.disconnect();
				throw new ConnectionException(baseUrl, 1003);
			} else if (responseCode / 100 == 4) { // HTTP Client Error
				con.disconnect();
				throw new ConnectionException(baseUrl, 1001);
			} else if (responseCode / 100 == 5) { // HTTP Server Error
				con.disconnect();
				throw new ConnectionException(baseUrl, 1002);
			} else {
				con.disconnect();
				throw new ConnectionException(
						"Connection POST input stream fail, the response code is "
								+ responseCode, 999);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new ConnectionException(baseUrl, 1000);
		}
		return dis;
	}
		
	/**
	 * 为链接设置属性
	 * 
	 * @param con
	 */
	private void setRequestPropertys(HttpURLConnection con) {
		// If either the connection or the config manager is null, the method returns without
		// setting any header.
		if (con == null || mConfigManager == null)
			return;

		String factory = Build.MANUFACTURER;
		String model = Build.MODEL;
		String sysver = Build.VERSION.RELEASE;
		String softver = mConfigManager.getSoftwareVersion();
		
		// Any empty Build or version field becomes "Unknown", so no header value is ever built
		// from an empty string.
		if (TextUtils.isEmpty(factory))
			factory = "Unknown";
		if (TextUtils.isEmpty(model))
			model = "Unknown";
		if (TextUtils.isEmpty(sysver))
			sysver = "Unknown";
		if (TextUtils.isEmpty(softver))
			softver = "Unknown";
		
		// The header value is a semicolon-separated list. For example, a 720x1280 screen gives
		// "SCREEN=720.1280;VIDEO=176.144_160;FACTORY=...;MODEL=...;SYSVERS=...;SOFTVERS=...".
		StringBuffer devicePixel = new StringBuffer();
		devicePixel.append("SCREEN=").append(mConfigManager.getWidthPixels()).append(".")
				.append(mConfigManager.getHeightPixels());
		devicePixel.append(";VIDEO=176.144_160");
		devicePixel.append(";FACTORY=" + factory);
		devicePixel.append(";MODEL=" + model);
		devicePixel.append(";SYSVERS=" + sysver);
		devicePixel.append(";SOFTVERS=" + softver);
		Log.d("custom_UA=" + devicePixel);

		con.setRequestProperty("custom_UA", devicePixel.toString());
		// When did is empty, neither Phone-Num nor User_Id is sent.
		if (!TextUtils.isEmpty(this.did)) {
			con.setRequestProperty("Phone-Num", this.did);
			con.setRequestProperty("User_Id", this.did);
		}
		// For example, a system release of "4.4" gives "android;4.4".
		con.setRequestProperty("User-Agent", "android;"+sysver);
	}
	
	/**
	 * 为链接设置属性
	 * 
	 * @param con
	 */
	private void setRequestPropertys(HttpURLConnection con,String user_id) {
		if (con == null || mConfigManager == null)
			return;

		String factory = Build.MANUFACTURER;
		String model = Build.MODEL;
		String sysver = Build.VERSION.RELEASE;
		String softver = mConfigManager.getSoftwareVersion();
		
		if (TextUtils.isEmpty(factory))
			factory = "Unknown";
		if (TextUtils.isEmpty(model))
			model = "Unknown";
		if (TextUtils.isEmpty(sysver))
			sysver = "Unknown";
		if (TextUtils.isEmpty(softver))
			softver = "Unknown";
		
		StringBuffer devicePixel = new StringBuffer();
		devicePixel.append("SCREEN=").append(mConfigManager.getWidthPixels()).append(".")
				.append(mConfigManager.getHeightPixels());
		devicePixel.append(";VIDEO=176.144_160");
		devicePixel.append(";FACTORY=" + factory);
		devicePixel.append(";MODEL=" + model);
		devicePixel.append(";SYSVERS=" + sysver);
		devicePixel.append(";SOFTVERS=" + softver);
		Log.d("custom_UA=" + devicePixel);

		con.setRequestProperty("custom_UA", devicePixel.toString());
		// User_Id takes the caller's user_id, but only when did is non-empty. An empty did
		// suppresses both Phone-Num and User_Id, whatever user_id is.
		if (!TextUtils.isEmpty(this.did)) {
			con.setRequestProperty("Phone-Num", this.did);
			con.setRequestProperty("User_Id", user_id);
		}
		con.setRequestProperty("User-Agent", "android;"+sysver);
	}


	/**
	 * Appends the full client parameter set to url. For example, "/news.do" becomes
	 * "/news.do?ver=1.00&did=...&scode=docool.bjkx&pcode=docool&from=...", followed by the
	 * optional imei, imsi and mbe values and always a NetWorkID.
	 */
	public String buildHttpParams(String url) {

		StringBuilder sbUrl = new StringBuilder();
		sbUrl.append(url);

		// A url that already has a query gets "&", so existing parameters are kept.
		if (sbUrl.indexOf("?") == -1) { // 地址中没有参数
			sbUrl.append("?");
		} else {
			sbUrl.append("&");
		}

		sbUrl.append("ver=");
		sbUrl.append("1.00");

		// did, imei, imsi and mbe are each added only when non-empty, so their keys can be absent
		// from the query.
		if (!TextUtils.isEmpty(this.did)) {
			sbUrl.append("&did=");
			sbUrl.append(did);
		}

		sbUrl.append("&scode=");
		sbUrl.append("docool.bjkx");

		sbUrl.append("&pcode=");
		sbUrl.append("docool");

		sbUrl.append("&from=");
		sbUrl.append(ConfigManager.from);

		if(!TextUtils.isEmpty(ConnUtils.IMEI)){
			sbUrl.append("&imei=");
			sbUrl.append(ConnUtils.IMEI);
		}

		if(!TextUtils.isEmpty(ConnUtils.IMSI)){
			sbUrl.append("&imsi=");
			sbUrl.append(ConnUtils.IMSI);
		}

		String mbe=AccountManager.getUserPhone(mContext);
		if(!TextUtils.isEmpty(mbe)){
			sbUrl.append("&mbe=");
			sbUrl.append(mbe);
		}

		// The order gives CMWAP precedence over wifi, and wifi precedence over the plain mobile
		// network.
		if(isCMWAPOpen()){
			sbUrl.append("&NetWorkID=");
			sbUrl.append(ConnUtils.NETWORK_TYPE_WAP);
			Log.d("http response by mobile wap");
		}else if(Common.isWifiAvailable(mContext)){
			sbUrl.append("&NetWorkID=");
			sbUrl.append(ConnUtils.NETWORK_TYPE_WIFI);
			Log.d("http response by wifi");
		}else{
			sbUrl.append("&NetWorkID=");
			sbUrl.append(ConnUtils.NETWORK_TYPE_NET);
			Log.d("http response by mobile net");
		}
		return repaceWords(sbUrl.toString());
	}


	/**
	 * This is the variant requestURLConnection uses. It adds only temple_type=kxdt, so "/a.do"
	 * becomes "/a.do?temple_type=kxdt" and "/a.do?id=1" becomes "/a.do?id=1&temple_type=kxdt".
	 */
	public String buildHttpParamsKexie(String url) {

		StringBuilder sbUrl = new StringBuilder();
		sbUrl.append(url);

		if (sbUrl.indexOf("?") == -1) { // 地址中没有参数
			sbUrl.append("?");
		} else {
			sbUrl.append("&");
		}
		sbUrl.append("temple_type=kxdt");
		return repaceWords(sbUrl.toString());
	}

	// 将所有的“&amp;”转换为“&”
	private String repaceWords(String str) {
		// A null input yields "" rather than null. For example, "a=1&amp;b=2" becomes "a=1&b=2".
		String t = "";
		if (str != null) {
			t = str.replace("&amp;", "&");
		}
		return t;
	}

	/**
	 * Each call creates a new ApnManager, and the result is true only when a mobile network is
	 * available and the CMWAP APN is the default.
	 */
	private boolean isCMWAPOpen(){
		ApnManager apnManager=new ApnManager(mContext);
		return Common.isMobileAvailable(mContext)&&apnManager.isCmwapDefaultApn();
	}
	
	/**
	 * Builds the same custom_UA, Phone-Num, User_Id and User-Agent set as setRequestPropertys, but
	 * as Apache Header objects in fixed slots 0 to 3.
	 */
	public Header[] getHeaders(final String user_id){
		Header[] headers=new Header[4];
		// The array is allocated first, but a null config manager returns null instead of the
		// array.
		if(mConfigManager==null)return null;
		
		String factory = Build.MANUFACTURER;
		String model = Build.MODEL;
		String sysver = Build.VERSION.RELEASE;
		String softver = mConfigManager.getSoftwareVersion();
		
		if (TextUtils.isEmpty(factory))
			factory = "Unknown";
		if (TextUtils.isEmpty(model))
			model = "Unknown";
		if (TextUtils.isEmpty(sysver))
			sysver = "Unknown";
		if (TextUtils.isEmpty(softver))
			softver = "Unknown";
		
		final StringBuffer devicePixel = new StringBuffer();
		devicePixel.append("SCREEN=").append(mConfigManager.getWidthPixels()).append(".")
				.append(mConfigManager.getHeightPixels());
		devicePixel.append(";VIDEO=176.144_160");
		devicePixel.append(";FACTORY=" + factory);
		devicePixel.append(";MODEL=" + model);
		devicePixel.append(";SYSVERS=" + sysver);
		devicePixel.append(";SOFTVERS=" + softver);
		// Each header is an anonymous class whose value is fixed when it is built. getElements
		// returns null, so only getName and getValue carry data.
		headers[0]=new Header() {
			
			@Override
			public String getValue() {
				return devicePixel.toString();
			}
			
			@Override
			public String getName() {
				return "custom_UA";
			}
			
			@Override
			public HeaderElement[] getElements() throws ParseException {
				return null;
			}
		};

		// When did is empty, slots 1 and 2 stay null while the array keeps length 4, so callers
		// can receive null entries.
		if (!TextUtils.isEmpty(this.did)) {
			headers[1]=new Header() {
				
				@Override
				public String getValue() {
					return did;
				}
				
				@Override
				public String getName() {
					return "Phone-Num";
				}
				
				@Override
				public HeaderElement[] getElements() throws ParseException {
					return null;
				}
			};
			headers[2]=new Header() {
				
				@Override
				public String getValue() {
					return user_id;
				}
				
				@Override
				public String getName() {
					return "User_Id";
				}
				
				@Override
				public HeaderElement[] getElements() throws ParseException {
					return null;
				}
			};
		}
		
		final String sysverFinal=sysver;
		// This User-Agent value is the bare system version, for example "4.4", without the
		// "android;" prefix that setRequestPropertys adds.
		headers[3]=new Header() {
			
			@Override
			public String getValue() {
				return sysverFinal;
			}
			
			@Override
			public String getName() {
				return "User-Agent";
			}
			
			@Override
			public HeaderElement[] getElements() throws ParseException {
				return null;
			}
		};
		
		return headers;
	}
}
