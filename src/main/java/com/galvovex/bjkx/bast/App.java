/*
 * Application subclass that, when the process starts, runs the one-time setup in InitAppParams and
 * publishes itself as a static instance. It also holds a list of OnlineNewsInfo that screens pass
 * to each other through setItems and getItems. Error-reporting calls are handed straight to
 * InitAppParams.
 */
package com.galvovex.bjkx.bast;

import android.app.Application;
import android.content.Context;

import com.galvovex.bjkx.bast.core.AsyncTaskResult;
import com.galvovex.bjkx.bast.log.Log;
import com.galvovex.bjkx.bast.utils.CrashHandler;
import com.galvovex.bjkx.cache.OnlineNewsInfo;
import com.viewpagerindicator.TabPageIndicator;

import java.util.List;

public class App extends Application {
	public Context mContext;

	// 缓存每日订阅xml文件
	public static final String CACHE_ORDER_RECOMMEND = "orders_recommend.xml";
	// 缓存标准订阅xml文件
	public static final String CACHE_STAND_ORDER = "orders.xml";
	// 缓存网络文章列表Tab
	public static final String CACHE_ONLINE_NEWS_TAB = "online_news_tab.xml";
	// 缓存网络文章列表
	public static final String CACHE_ONLINE_NEWS_TITLE_PREFIX = "online_news_title_";
    
	private InitAppParams initParams;
	public static App mInstance;	
	private List<OnlineNewsInfo> list;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.v("----- App onCreate -----");
		
		this.mContext = getApplicationContext();
		
		this.initParams = new InitAppParams(mContext);
		// mInstance is set only after the InitAppParams constructor has finished, so in a fresh
		// process any code reached from that constructor that calls getInstence still gets null.
		mInstance = this;		
		
		
		// BuildConfigure.DEBUG is a constant true, so both of these blocks run in every build.
		if (BuildConfigure.DEBUG) {
			TabPageIndicator.app_lib = this;
		}
		
		
		if (BuildConfigure.DEBUG) {
			CrashHandler crashHandler = CrashHandler.getInstance();
			// 注册crashHandler
			crashHandler.init(this);
		}
	}

	
	
	// -------------------------------------------------------------------//
	public void handleExceptionResult(AsyncTaskResult result) {
		this.initParams.handleExceptionResult(result);
	}

	public void handlMessageByToast(int msgType){
		this.initParams.handlMessageByToast(msgType);
	}
	public void setItems(List<OnlineNewsInfo> list) {
		this.list = list;
	}

	public List<OnlineNewsInfo> getItems() {
		return this.list;
	}
	public static App getInstence(){
		return mInstance;
	}
}
