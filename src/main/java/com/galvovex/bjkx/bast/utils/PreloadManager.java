/*
 * Preloads online news when the channel list has not been cached yet, by chaining async requests.
 * startPreload calls loadUID; RequestUID reuses or fetches a UID, saves it and calls
 * loadOnlineTab; renderOnlineNewsTabView takes the first category and loadOnlineNewsTitle fetches
 * its titles; handleOnlineNews stores them in the database and then calls loadHomeTab;
 * renderHomeTab loads the first nav link as the recommend block; parserRecommendBlock requests
 * each recommended sub-block. Each CacheXmlAsynTask is given this object as its handler, and
 * handleResult picks the next step by cache file name, so those names must match the ones it
 * checks. The last-modify stamps and the UID are shared through magPrefs.
 */
package com.galvovex.bjkx.bast.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.galvovex.bjkx.bast.core.AsyncTaskResult;
import com.galvovex.bjkx.bast.core.CacheXmlAsynTask;
import com.galvovex.bjkx.bast.core.IAsyncTaskHandler;
import com.galvovex.bjkx.bast.db.DatabaseHelper;
import com.galvovex.bjkx.bast.log.Log;
import com.galvovex.bjkx.bast.mag.OnlineNewsManager;
import com.galvovex.bjkx.bast.net.ConnectionException;
import com.galvovex.bjkx.bast.net.NetConnection;
import com.galvovex.bjkx.bast.xmlparser.IXmlParser;
import com.galvovex.bjkx.bast.xmlparser.PageTypeXmlParser;
import com.galvovex.bjkx.bast.xmlparser.ParserException;
import com.galvovex.bjkx.bast.xmlparser.ResponseTypeXmlParser;
import com.galvovex.bjkx.bast.xmlparser.data.XmlBlock;
import com.galvovex.bjkx.bast.xmlparser.data.XmlItem;
import com.galvovex.bjkx.bast.xmlparser.data.XmlObject;
import com.galvovex.bjkx.bast.xmlparser.data.XmlPage;
import com.galvovex.bjkx.bast.xmlparser.data.XmlResponse;
import com.galvovex.bjkx.cache.OnlineNewsInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PreloadManager implements IAsyncTaskHandler {
	
	Context mContext;
	MagPrefs magPrefs;
	
	/**
	 * 网络请求加载的数据最大条数
	 */
	private final int LOAD_NEWS_MAX_SIZE = 20;
	private OnlineNewsManager mOnlineNewsManager;
	
    PreloadManager preManager;
	
	
	public  PreloadManager (Context context) {
		mContext = context;
		magPrefs = new MagPrefs(mContext);
		mOnlineNewsManager = new OnlineNewsManager(mContext);
	}
	
	/**
	 * The check uses the same file name that loadOnlineTab caches under, so after one successful
	 * chain later calls do nothing.
	 */
	public void startPreload() {
		//判断客户端是否已经有缓存文件
		XmlPage xmlPage = Common.loadFileFromCache(mContext, "online_news_tab.xml");
		
		if (xmlPage == null && Common.checkNetWorkState(mContext)) {
			try {
				loadUID();				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Only starts RequestUID; every later step runs from that task's onPostExecute.
	 */
	public void loadUID() {
        StringBuilder sb = new StringBuilder();
        sb.append("http://app.bast.net.cn/account/account");
        sb.append("/gid.do");

        RequestUID request = new RequestUID(mContext);
        request.execute(sb.toString());
	}
	
	private void loadOnlineTab() {		
		StringBuilder tabUrl = new StringBuilder();
		tabUrl.append("http://app.bast.net.cn/kxInter");
		tabUrl.append("/channels.do");
		String url = tabUrl.toString();
		String cacheFileName = "online_news_tab.xml";
		// handleResult recognises this result by the name "online_news_tab.xml", so the two
		// strings must stay equal.
		CacheXmlAsynTask task = new CacheXmlAsynTask(mContext, this, cacheFileName, true);
		task.execute(url);		
	}
	
	private void loadHomeTab() {
		String cacheFileName = "home_tab.xml";
        StringBuffer sbUrl = new StringBuffer();
        sbUrl.append("http://ossif.wefound.cn/ossnaif");
        sbUrl.append("/naif/na.do");

        CacheXmlAsynTask task = new CacheXmlAsynTask(mContext, this, cacheFileName, true);
        task.execute(sbUrl.toString());
	}

	@Override
	public void handleResult(AsyncTaskResult result) {
        // Null results and unsuccessful results both end here without a retry, which stops the
        // chain at this step.
        if (result == null) {
            Log.w("unexpected async task result");
        } else if (result.isSuccess()) {
            Log.e("handle --------------------" + result.getCacheFileName());
            XmlPage page = (XmlPage) result.getXmlObject();
            if (page == null) {
                Log.w("unexpection XmlPage is null");
                return;
            } else {
            	// handle while load online_news_tab.xml
            	if ("online_news_tab.xml".equals(result.getCacheFileName())) {
            		// The tab is rendered again unless the saved stamp is non-null and equal to
            		// the page's; with no saved stamp it always renders.
            		if (magPrefs.getOnlineNewsTabLastModify() != null
            				&& magPrefs.getOnlineNewsTabLastModify().equals(
            						page.getLastModify())) {
            			Log.i("view online news tab don't need render");
            		} else {
            			renderOnlineNewsTabView(page);
            		}
            	// handle while load reommend_block.xml success
            	} else if ("reommend_block.xml".equals(result.getCacheFileName())) {
            		parserRecommendBlock(page);
            	// handle while loade home_tab.xml success
            	} else if ("home_tab.xml".equals(result.getCacheFileName())) {
            		renderHomeTab(page);
            	}
            }
        }
		
	}
	
	/**
	 * Stores the page's last-modify stamp even when it is unchanged, then accepts only a page made
	 * of exactly one nav block and follows the first item's link.
	 */
	private void renderHomeTab(XmlPage page) {
		if (page == null) {
			Log.w("Failure when load subscribe entry category");
			return;
		}

		String lastModify = page.getLastModify();
		Log.v("---------the old lastModify="
				+ magPrefs.getHomeTabLastModify() + "-----------");
		Log.v("---------the new lastModify=" + lastModify + "-----------");
		if (lastModify != null
				&& lastModify.equals(magPrefs.getHomeTabLastModify())) {
			// an unchanged home tab is still processed below
		}
		magPrefs.setHomeTabLastModify(lastModify);

		List<XmlObject> list = page.getElements();
		if (list == null || list.isEmpty() || list.size() != 1) {
			Log.w("The subscribe entry category xml template is not supported");
			return;
		}

		XmlBlock block = (XmlBlock) list.get(0);
		if (block.getBlockType() != XmlBlock.BLOCK_TYPE_NAV) {
			Log.w("The subscribe entry category xml template is not supported");
			return;
		}

		int nums = block.getNum();
		List<XmlObject> items = block.getElements();
		String url = null;
		// Only the href of item 0 is kept; with a count of 0, url stays null and nothing more is
		// loaded.
		for (int i = 0; i < nums; i++) {
			XmlItem item = (XmlItem) items.get(i);
			if (i == 0) {
				url = item.getHref();
			}
		}
		
		if (!TextUtils.isEmpty(url)) {
			String cacheFileName = "reommend_block.xml";
			loadHomeRecommend(url, cacheFileName);
		}
	}
	
	/**
	 * Accepts only a page made of exactly one container block, and for each listed item requests
	 * its href under a file name chosen by the item's blocktype.
	 */
	private void parserRecommendBlock(XmlPage page) {
		if (page == null) {
			Log.w("Unexpteced parser recommend block.");
			return;
		}

		List<XmlObject> list = page.getElements();
		if (list == null || list.isEmpty() || list.size() != 1) {
			Log.w("The subscribe entry category xml template is not supported");
			return;
		}

		XmlBlock block = (XmlBlock) list.get(0);
		if (block.getBlockType() != XmlBlock.BLOCK_TYPE_CONTAINER) {
			Log.w("The subscribe entry category xml template is not supported");
			return;
		}

		int nums = block.getNum();
		List<XmlObject> items = block.getElements();
		// parser the recommend blocks
		for (int i = 0; i < nums; i++) {
			XmlItem item = (XmlItem) items.get(i);
			Log.e("parser recommend block id = " + item.getId() + ", blocktype = " 
					+ item.getBlocktype() + ", href = " + item.getHref());
			// Blocktype 24 is cached as "recommend_news_img.xml" and 21 as
			// "recommend_special.xml"; handleResult has no branch for either name, so the chain
			// ends there.
			if (item.getBlocktype() == 24) {
				loadHomeRecommend(item.getHref(), "recommend_news_img.xml");
			} else if (item.getBlocktype() == 21) {
				loadHomeRecommend(item.getHref(), "recommend_special.xml");
			} else {
				 Log.w("Unknow type");
			}
		}
	}
	
	/**
	 * The stamp is saved before the blocks are checked, so even a page with no usable block is
	 * recorded and is skipped the next time the same stamp arrives.
	 */
	private void renderOnlineNewsTabView(XmlPage page) {
		if (page == null) {
			Log.w("unexception XmlPage is null");
			return;
		}
		
		Log.d("-----lastModify=" + page.getLastModify());
		magPrefs.setOnlineNewsTabLastModify(page.getLastModify());
		List<XmlObject> list = page.getElements();
        if (list == null || list.isEmpty() || list.size() < 1) {
        	Log.w("The online news tab xml template is not supported");
            return;
        }
        
        for (int i = 0; i < list.size(); i++) {
        	XmlBlock tmpBlock = (XmlBlock) list.get(i);
        	switch (tmpBlock.getBlockType()) {
            case XmlBlock.BLOCK_TYPE_CATEGORY_ITEM:
            {
                int totalNum = tmpBlock.getTotalnum();
                int type = tmpBlock.getBlockType();
                Log.d("totalNum = " + totalNum);
                Log.d("type = " + type);
                XmlBlock block = tmpBlock;
                List<XmlObject> tmpItemList = block.getElements();
                
                // Titles keep list order while the map is keyed by title; with two items titled
                // "News", the map holds the second item's href, and that href is used for the
                // first entry.
                List<String> navList = new ArrayList<String>();
                HashMap<String, String> navHrefMap = new HashMap<String, String>();
                for (int j = 0; j < tmpItemList.size(); j++) {
                    XmlItem item = (XmlItem) tmpItemList.get(j);
                    navList.add(item.getTitle());
                    navHrefMap.put(item.getTitle(), item.getHref());
                }
                
                if (navList != null) {
                	String url = navHrefMap.get(navList.get(0));
                	String category = navList.get(0);
        			// A non-empty link starts the title load and leaves only the switch, so the
        			// loop goes on to later blocks; an empty link returns and skips every
        			// remaining block.
        			if (!TextUtils.isEmpty(url)) {
        				Log.d("paser online news tab xml and load first category");
        				loadOnlineNewsTitle(url, category);
        				break;
        			}
        			return;
                }
                break;
            }
            default: {
            	Log.w("The online news tab list xml template is not supported, No type fits.");
            }
            	break;
        	} 
        }
	}
	
	
	private void loadHomeRecommend(String url, String cacheFileName) {
		CacheXmlAsynTask task = new CacheXmlAsynTask(mContext, this, cacheFileName, true);
		task.execute(url);
	}
	
	private void loadOnlineNewsTitle(String url, String category) {
		if (TextUtils.isEmpty(url)) {
			Log.w("Load online news title, unexception url is empty");
			return;
		}
		
		// The position is always 0 here, which makes handleOnlineNews clear the category's stored
		// rows before writing the new ones.
		int position = 0;
		StringBuilder sbUrl = new StringBuilder();
		sbUrl.append(url);
		if (url.indexOf("?") > 0) {
			sbUrl.append("&");
		} else {
			sbUrl.append("?");
		}
		sbUrl.append("pageSize=");
		sbUrl.append(LOAD_NEWS_MAX_SIZE);
		sbUrl.append("&pageNum=1");
		
		LoadOnlineNewsTask newsTask = new LoadOnlineNewsTask(mContext, category, position);
		newsTask.execute(sbUrl.toString());
	}
	
	/**
	 * Packs the task outcome into an AsyncTaskResult; LoadOnlineNewsTask passes the category in
	 * the cache-file-name slot.
	 */
	private AsyncTaskResult handlexcetionResult(boolean isSuccess, String cacheFileName,
			 XmlObject mXmlObject, Bitmap bmp, Exception e) {
		AsyncTaskResult result = new AsyncTaskResult(isSuccess);
		result.setCacheFileName(cacheFileName);
		result.setXmlObject(mXmlObject);
		result.setBitmap(bmp);
		result.setException(e);
		return result;
	}
	
	/**
	 * On success, existing rows of the category are deleted and the page is written; loadHomeTab
	 * runs for any non-null result, successful or not, so the home tab is still requested after a
	 * failed news load.
	 */
	private void handleOnlineNews(AsyncTaskResult result, String category, int position) {
		if (result == null) {
			Log.w("unexpected async task result");
		} else {
			if (result.isSuccess()) {
                Log.e("handle --------------------" + result.getCacheFileName());
                XmlPage page = (XmlPage) result.getXmlObject();
                if (page == null) {
                    Log.w("unexpection XmlPage is null");
                    return;
                }
                Log.e("getLastModify --------------------" + page.getLastModify());
                Log.d("write news to database category = " + category);
                if (position == 0) {
                	String s = String.valueOf(DatabaseHelper.OnlineNewsColumns.category);
                	// quotes in the category are doubled for the SQL literal
                	mOnlineNewsManager.deleteOnlineNewsItems(
                			s + "='" + (category == null ? null : category.replace("'", "''")) + "'");
                }
                
                writeNewsToDatabase(page, category);
                
			}
			loadHomeTab();
			
		}
	}
	
	/**
	 * Turns each item of each news-title block into an OnlineNewsInfo row tagged with the given
	 * category; blocks of any other type are only logged.
	 */
	private void writeNewsToDatabase(XmlPage page, String category) {
		if (page == null) {
			Log.w("unexception XmlPage is null");
			return;
		}
		
        List<XmlObject> list = page.getElements();
        if (list == null || list.isEmpty() || list.size() < 1) {
        	Log.w("The online news title list xml template is not supported");
            return;
        }
        
        for (int i = 0; i < list.size(); i++) {
        	XmlBlock tmpBlock = (XmlBlock) list.get(i);
        	switch (tmpBlock.getBlockType()) {
            case XmlBlock.BLOCK_TYPE_CATEGORY_NEWS_TITLE_ITEM:
            {
                int totalNum = tmpBlock.getTotalnum();
                int type = tmpBlock.getBlockType();
                Log.d("totalNum = " + totalNum);
                Log.d("type = " + type);
                XmlBlock block = tmpBlock;
                List<XmlObject> tmpItemList = block.getElements();
                
                if (tmpItemList == null ) {
                	Log.w("The online news list is null");
                	break;
                }
                            
                for (int j = 0; j < tmpItemList.size(); j++) {
                	XmlItem item = (XmlItem) tmpItemList.get(j);
                	
                	String itemId = item.getId();
                	item.setId(itemId);
                	
                	// The timestamp is taken per item, so items from one page can carry slightly
                	// different creation times.
                	long mills = System.currentTimeMillis();
                	
                	OnlineNewsInfo newsInfo = new OnlineNewsInfo();
                	// The item id is used as both the row id and the product id.
                	newsInfo.setId(itemId);
                	newsInfo.setProductId(itemId);
                	newsInfo.setCeateTaskTime(mills);
                	newsInfo.setTitle(item.getTitle());
                	newsInfo.setSubTitle(item.getSubTitle());
                	newsInfo.setUrl(item.getHref());
                	newsInfo.setImg(item.getImg());
                	newsInfo.setCategory(category);
                	newsInfo.setPubTime(item.getPubTime());
                	newsInfo.setProductName(item.getProductName());
                	newsInfo.setTopImg(item.getTopImg());
                	newsInfo.setIsTop(item.getIsTop());
                	mOnlineNewsManager.addOnlineNewsItem(newsInfo);
                }
                break;
            }
            default: {
            	Log.w("The online news title list xml template is not supported, No type fits.");
            }
            	break;
        	} 
        }
	}
	
	/**
	 * An inner class, so it reads and saves the UID through the outer magPrefs and continues the
	 * chain with the outer loadOnlineTab.
	 */
	class RequestUID extends AsyncTask<String, Void, String> {

        private String UID = "";
        private Context context;

        public RequestUID(Context context) {
            this.context = context;
            // The saved UID is read when the task is built; if it is non-empty, doInBackground
            // returns it without any request.
            UID = magPrefs.getPrefsUID();
        }

        @Override
        protected String doInBackground(String... params) {
            Log.e("uid++++++++++++++++++request uid++++++++++++++++");
            String url = params[0];
            String uid = UID;
            if (TextUtils.isEmpty(uid)) {
                Log.e("uid++++++++++++++++++++start get uid");
                try {
                    NetConnection conn = new NetConnection(context);
                    InputStream is = conn.requestGetInputStream(url);
                    IXmlParser xmlParser = new ResponseTypeXmlParser();
                    XmlObject xmlObject = xmlParser.parse(is);
                    XmlResponse mResponse = (XmlResponse) xmlObject;
                    Log.e("+++++++++++uid = " + mResponse.getUid());
                    uid = mResponse.getUid();
                    return uid;
                } catch (ConnectionException e) {
                    e.printStackTrace();
                } catch (ParserException e) {
                    e.printStackTrace();
                }
                // A connection or parse failure yields null, so onPostExecute does not continue
                // the chain.
                uid = null;
            }
            return uid;
        }

        @Override
        protected void onPostExecute(String result) {
            // Any non-empty UID, fetched or already saved, is saved again and starts the
            // channel-list load.
            if (!TextUtils.isEmpty(result)) {
                magPrefs.savePrefsUID(result);
                loadOnlineTab();
            }
            
        }
    }
	
	/**
	 * Fetches one page of news titles for a category and hands it, with the category and position,
	 * to handleOnlineNews.
	 */
	private class LoadOnlineNewsTask extends 
			AsyncTask<String, Integer, AsyncTaskResult> {

		private Context mContext;
		private String category;
		private int position ;
		
		public LoadOnlineNewsTask(Context context, String category, int position) {
			mContext = context;
			this.category = category;
			this.position = position;
		}
		
		
		@Override
		protected AsyncTaskResult doInBackground(String... params) {
			String url = params[0];
			AsyncTaskResult result;
			NetConnection conn = new NetConnection(mContext);
			try {
				Log.d("load online news url = " + url);
				InputStream is = Common.printInputStream(
					conn.requestGetInputStream(url));
				IXmlParser xmlParser = new PageTypeXmlParser();
				XmlPage xmlPage = (XmlPage) xmlParser.parse(is);
				// The category fills the result's cache-file-name field; handleOnlineNews gets the
				// category from this task's own field instead.
				result = handlexcetionResult(true, category, xmlPage, null, null);
			} catch (ConnectionException e) {
				e.printStackTrace();
				Log.w("NetworkConnectionException occurs "
								+ "when execute load online news " 
								+ "MsgType = " + e.getMsgType() 
								+ ", url = " + url);
				result = handlexcetionResult(false, category, null, null, e);
			} catch (ParserException e) {
				e.printStackTrace();
				Log.w("ParserException occurs when "
						+ "execute the download xml task!"
						+ ",  url = " + url);
				result = handlexcetionResult(false, category, null, null, e);
	        } catch (Exception e) {
	        	e.printStackTrace();
	        	Log.w("Exception occurs when execute the download xml task!"
	        			+ ",  url = " + url);
	        	result = handlexcetionResult(false, category, null, null, e);
	        }
			return result;
		}
		
		@Override
	    protected void onPostExecute(AsyncTaskResult result) {
			super.onPostExecute(result);
			handleOnlineNews(result, category, position);
		}
		
	}


}
