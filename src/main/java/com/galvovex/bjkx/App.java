/*
 * Sets up process-wide state when the application starts. onCreate keeps the application context,
 * builds an InitAppParams from it, creates a default window layout parameter object, runs an empty
 * background task, publishes itself as the static instance and installs the CrashHandler. Later
 * callers reach this state through getInstence, getWindowManagerLayoutParams and
 * handleExceptionResult, which passes async task errors on to the InitAppParams built here.
 */
package com.galvovex.bjkx;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.view.WindowManager;

import com.galvovex.bjkx.bast.InitAppParams;
import com.galvovex.bjkx.bast.core.AsyncTaskResult;
import com.galvovex.bjkx.bast.log.Log;
import com.galvovex.bjkx.bast.utils.CrashHandler;

/**
 * 【Application】
 */
public class App extends Application {
	public Context mContext;
	public static App mInstance;
	public static final String CACHE_STAND_ORDER = "orders.xml";
	public static final String CACHE_ORDER_RECOMMEND = "orders_recommend.xml";
    
	public static final String CACHE_ONLINE_NEWS_TITLE_PREFIX = "online_news_title_";  //在线新闻标题缓存文件前缀 
	public static final String CACHE_ONLINE_NEWS_TAB = "online_news_tab.xml";  //在线新闻标题栏标签缓存文件 
	
	private WindowManager.LayoutParams mWindowManagerLayoutParams;
	private InitAppParams initParams;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.v("----- App onCreate -----");
		mContext = getApplicationContext();
		initParams = new InitAppParams(mContext);

		mWindowManagerLayoutParams = new WindowManager.LayoutParams();

		//--添加一个空的异步请求
		new EmptyTask().execute();

		// The instance is published only after the context, parameters and layout object exist, so
		// anything holding it sees them already set.
		mInstance = this ;
		
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(this);
		
	}

	/**
	 * doInBackground does no work and returns null, and onPostExecute only calls the superclass,
	 * so running it changes no state of its own.
	 */
	public class EmptyTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... arg0) {
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}

	}
	
	/**
	 * 初始胡一些参数
	 */
	public void initSomeParamters() {
	}

	/**
	 * Returns null until onCreate has reached the assignment of mInstance.
	 */
	public static App getInstence(){
		return mInstance ;
	}

	public void handlMessageByToast(int handMessageType) {
	}


	public void unRegisterNetReceiver() {
	}

	public WindowManager.LayoutParams getWindowManagerLayoutParams() {
		return mWindowManagerLayoutParams;
	}

	//处理异常
	public void handleExceptionResult(AsyncTaskResult result) {
		// Needs onCreate to have run first, since initParams is assigned only there.
		initParams.handleExceptionResult(result);
	}

}
