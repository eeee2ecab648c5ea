/*
 * Shows a recommendation screen inside an activity group: a rotating image header (ViewFlow) and a
 * paged grid of magazine entries. Loading starts in updateActivity, which loads a container page
 * for a URL. parserRecommendBlock then calls loadData again for each child item, sending blocktype
 * 24 to the image header and blocktype 21 to the grid. Header and container pages go through an
 * XML file cache keyed by the MD5 of the URL and are refreshed with CacheXmlAsynTask, which is
 * handed this activity as its IAsyncTaskHandler. Grid pages are downloaded by
 * LoadGridRecommendTask, stored in a database table keyed by the list URL, and read back for
 * display. m_bEntry decides whether cached data is shown before the network answer, isFresh
 * whether the network is asked even when a cache file exists, and onScrollBottom requests further
 * pages of 30.
 */
package com.galvovex.bjkx.bast.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.App;
import com.galvovex.bjkx.bast.adapter.HomeRecommendAddapter;
import com.galvovex.bjkx.bast.adapter.ViewFlowAdapter;
import com.galvovex.bjkx.bast.core.AsyncTaskResult;
import com.galvovex.bjkx.bast.core.CacheXmlAsynTask;
import com.galvovex.bjkx.bast.core.IAsyncTaskHandler;
import com.galvovex.bjkx.bast.core.OnMagBtnClickListener;
import com.galvovex.bjkx.bast.db.DatabaseHelper;
import com.galvovex.bjkx.bast.entity.Cache;
import com.galvovex.bjkx.bast.entity.Magazine;
import com.galvovex.bjkx.bast.log.Log;
import com.galvovex.bjkx.bast.mag.RecommendManager;
import com.galvovex.bjkx.bast.net.ConnectionException;
import com.galvovex.bjkx.bast.net.NetConnection;
import com.galvovex.bjkx.bast.utils.AccountManager;
import com.galvovex.bjkx.bast.utils.Common;
import com.galvovex.bjkx.bast.utils.ToastUtil;
import com.galvovex.bjkx.bast.xmlparser.IXmlParser;
import com.galvovex.bjkx.bast.xmlparser.PageTypeXmlParser;
import com.galvovex.bjkx.bast.xmlparser.ParserException;
import com.galvovex.bjkx.bast.xmlparser.data.XmlBlock;
import com.galvovex.bjkx.bast.xmlparser.data.XmlImage;
import com.galvovex.bjkx.bast.xmlparser.data.XmlItem;
import com.galvovex.bjkx.bast.xmlparser.data.XmlObject;
import com.galvovex.bjkx.bast.xmlparser.data.XmlPage;
import com.galvovex.bjkx.bast.xmlparser.data.XmlText;
import com.galvovex.bjkx.cache.OnlineNewsInfo;
import com.galvovex.bjkx.widget.AutoLoadCallBack;
import com.galvovex.bjkx.widget.CustomScrollView;
import com.galvovex.bjkx.widget.viewflow.CircleFlowIndicator;
import com.galvovex.bjkx.widget.viewflow.ViewFlow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 推荐模块
 */
public class SubHomeRecommendActivity extends BaseActivityGroup implements IAsyncTaskHandler,AutoLoadCallBack {
	/**
	 * Cache-name suffixes; makePath puts the MD5 of a URL in front of each, so every URL gets its
	 * own file per kind. The special name instead selects the database-backed grid path in
	 * loadData.
	 */
	public final static String CACHE_NAME_RECOMMEND_BLOCK = "reommend_block.xml";
	public final static String CACHE_NAME_RECOMMEND_NEWS_IMG = "recommend_news_img.xml";
	public final static String CACHE_NAME_RECOMMEND_SPECIAL = "recommend_special.xml";
	
	private ProgressDialog mProgressDialog;
	
	private GridView mRecommendGrid;	
	
	/**
	 * Page size sent as pageSize and the row limit of each database read; onScrollBottom divides
	 * the adapter count by it to get the next page index.
	 */
	private final int RECOMMEND_LIST_NUM_MAX = 30;
	CircleFlowIndicator indic;

	private LinearLayout viewFlowHeader;
	private ViewFlow viewFlow;	
	private LinearLayout indicatorLayout;
	
	/**
	 * Number of leading characters restorePath strips, matching the digest prefix makePath puts in
	 * front of a cache name.
	 */
	private static final int MD5_LEN = 32; 
	
	/**
	 * When true, LoadRecommendData fetches from the network even if a cache file was found.
	 */
	private boolean isFresh = true;
	/**
	 * When true, loadData shows cached data at once before the background load;
	 * updateActivity(boolean) clears it so only the background path runs.
	 */
	private boolean m_bEntry = true;
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	private String url;
	
	// 是否是第一次进入APP
	private final int DIALOG_FIRST_ENTER = 1001;

	private RecommendManager m_dataManager = null;
	private TextView m_tvLoadMore = null;
	
	/**
	 * URL of the grid list, kept so onScrollBottom can ask for later pages; it is also the type
	 * value that keys the grid rows in the database.
	 */
	private String mUrlRecommendList = null;
	/**
	 * Total item count reported by the last grid page written to the database; it stays 0 until
	 * one is written, which makes onScrollBottom stop at once.
	 */
	private int m_totalItemNum = 0;
	private LinearLayout mImgIndicator;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.z_sub_home_recommend);
		
		m_dataManager = new RecommendManager(this);
		DisplayImageOptions.Builder builderOption = new DisplayImageOptions.Builder();
		// Grid covers show a placeholder while loading, for an empty URI and on failure; RGB_565
		// uses two bytes per pixel instead of four.
		mOptions = builderOption.showStubImage(R.drawable.z_mag_bk)
					.showImageForEmptyUri(R.drawable.z_mag_bk)
			        .showImageOnFail(R.drawable.z_mag_bk)
			        .cacheInMemory()
			        .cacheOnDisc()
			        .bitmapConfig(Bitmap.Config.RGB_565)
			        .build();
		
		// Header images are scaled exactly to their view and have no placeholder.
		mPagerOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		m_bEntry = true;
		
		// Built on the parent activity of the group rather than this one; the cancel listener does
		// nothing, so cancelling only closes the dialog.
		mProgressDialog = new ProgressDialog(this.getParent());
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				return;
			}
		});
		mProgressDialog.setMessage(getResources().getString(R.string.z_loading));
		
		Bundle extras = getIntent().getExtras();
		// Extras are optional; without them url stays null and no dialog appears. onCreate itself
		// starts no loading, which waits for updateActivity.
		if (extras != null) {
			url = extras.getString("url");
			isFresh = extras.getBoolean("isFresh");
			if (mProgressDialog != null && !mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
			Log.d("-------------sub recommend " + url);
		}
		
		mRecommendGrid = (GridView) findViewById(R.id.z_mag_grid);
		mRecommendGrid.setOnItemClickListener(mGridOnItemClickListener);
		
		m_tvLoadMore = (TextView) findViewById(R.id.id_loadmore);
		
		CustomScrollView scrollView = (CustomScrollView) findViewById(R.id.CustomScrollView);
		scrollView.setScrollBottomListener(this);
		
		//view flow head views
		viewFlowHeader = (LinearLayout) findViewById(R.id.sub_viewflow_header); 
		viewFlow =  (ViewFlow) findViewById(R.id.viewflow);
        indicatorLayout = (LinearLayout) findViewById(R.id.viewflow_dic_ll);
        indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
        
        viewFlow.setFlowIndicator(indic);
        viewFlow.setTimeSpan(4000);
        viewFlow.setSelection(0);//设置滚动的参考图坐标
        // The header stays hidden until renderRecommend fills it with an image list.
        viewFlowHeader.setVisibility(View.GONE);//先设置为不可见
	}

	@Override
	protected void onDestroy() {
		// The grid adapter is cleared before the activity is torn down.
		HomeRecommendAddapter mag_adapter = (HomeRecommendAddapter) mRecommendGrid.getAdapter();
		if (mag_adapter != null) {
			mag_adapter.clear();
		}
		super.onDestroy();
	}

	/**
	 * Starts a load for a new URL with m_bEntry set, so cached header and grid data appear before
	 * the network answer; emptying the adapter first keeps the previous URL's grid off screen.
	 */
	public void updateActivity(boolean b, String url){
		isFresh = b;
		m_bEntry = true;
		if(mProgressDialog != null && !mProgressDialog.isShowing()){
			mProgressDialog.show();
			Log.e("------------progress bar showing");
		}
		this.url = url;
		HomeRecommendAddapter mag_adapter = (HomeRecommendAddapter) mRecommendGrid.getAdapter();
		if(mag_adapter != null){
			mag_adapter.setList(null);
		}
		loadData(url, CACHE_NAME_RECOMMEND_BLOCK);
		if (mRecommendGrid != null) {
			mRecommendGrid.requestLayout();
		}
	}
	
	/**
	 * Reloads the current URL without the cached-data pass; with isFresh false and a cache file
	 * present, the header loader then only closes the dialog.
	 */
	public void updateActivity(boolean b){
		isFresh = b;
		m_bEntry = false;
		if(mProgressDialog != null && !mProgressDialog.isShowing()){
			mProgressDialog.show();
		}
		loadData(url, CACHE_NAME_RECOMMEND_BLOCK);
		if (mRecommendGrid != null) {
			mRecommendGrid.requestLayout();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-lays out the grid on return and starts the analytics session that onPause ends.
		if (mRecommendGrid != null) {
			mRecommendGrid.requestLayout();
		}
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Returns the digest of the URL followed by the cache name, e.g. 32 digest characters plus
	 * "recommend_news_img.xml"; returns null if hashing throws.
	 */
	private String makePath(String url, String cacheFileName){
		String path = null;
		try {
			path =  Common.md5(url) + cacheFileName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}
	
	private String restorePath(String name){
		// Reverses makePath for handleResult: a name longer than 32 keeps only what follows the
		// digest, so 32 characters plus "reommend_block.xml" gives "reommend_block.xml"; shorter
		// or equal names come back as they are.
		return name.length() > MD5_LEN ? name.substring(MD5_LEN) : name;
	}

	/**
	 * Every block passes through here: the first part shows cached data when m_bEntry is set, the
	 * second always starts a background load, so a cached view is replaced once the network answer
	 * arrives.
	 */
	private void loadData(String url, String cacheFileName){
		if(m_bEntry){
			if (CACHE_NAME_RECOMMEND_SPECIAL.equals(cacheFileName)) {
				// Grid rows are stored with the list URL as type, so the first page is read from
				// offset 0.
				List<Cache> magList = loadRecommendFromDatabase(url, 0, RECOMMEND_LIST_NUM_MAX);
				if (magList != null && magList.size() > 0) {
					renderGridRecommend(magList, false);
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				}
			}else{
				// If the cached page is a container, its children load right away through
				// parserRecommendBlock, which calls back into this method.
				XmlPage xmlPage = Common.loadFileFromCache(this, makePath(url, cacheFileName));
				if (xmlPage != null) {
					if(CACHE_NAME_RECOMMEND_BLOCK.equals(cacheFileName)){
						parserRecommendBlock(xmlPage);
					}else{
						renderRecommend(xmlPage, cacheFileName);
					}
					if(mProgressDialog != null && mProgressDialog.isShowing()){
						mProgressDialog.dismiss();
					}
				}
			}
		}
		// Grid lists are fetched directly as page 0; other names go through LoadRecommendData,
		// which checks the file cache before deciding on a network fetch.
		if (CACHE_NAME_RECOMMEND_SPECIAL.equals(cacheFileName)) {
			mUrlRecommendList = url;
			String fullUrl = getPageInfoUrl(mUrlRecommendList, 0);
			LoadGridRecommendTask task = new LoadGridRecommendTask(this, mUrlRecommendList, 0);
			task.execute(new String[]{fullUrl});
		}else{
			LoadRecommendData mUITask = new LoadRecommendData(this.getParent());
			mUITask.execute(url, cacheFileName);
		}
	}
	
	/**
	 * Appends paging parameters with 1-based page numbers: "list" and index 0 give
	 * "list?pageSize=30&pageNum=1". A URL holding "?" after its first character gets "&" instead.
	 */
	private String getPageInfoUrl(String strUrl, int pageIndex) {
		StringBuilder sbUrl = new StringBuilder();
		sbUrl.append(strUrl);
		if (strUrl.indexOf("?") > 0) {
			sbUrl.append("&");
		} else {
			sbUrl.append("?");
		}

		sbUrl.append("pageSize=");
		sbUrl.append(RECOMMEND_LIST_NUM_MAX);
		sbUrl.append("&pageNum=");
		sbUrl.append(pageIndex + 1);
		return sbUrl.toString();
	}

	/**
	 * 设置view pager的indicator
	 * 
	 * @param position
	 */
	private void setCurrentIndicator(int position) {
		// Gives the child at position the focused dot drawable and resets every other child to the
		// plain one.
		for (int i = 0; i < mImgIndicator.getChildCount(); i++) {
			ImageView img = (ImageView) mImgIndicator.getChildAt(i);
			if (img != null) {
				if (i == position) {
					img.setImageResource(R.drawable.z_view_indicator_f);
				} else {
					img.setImageResource(R.drawable.z_view_indicator);
				}
			}
		}
	}
	
	private final AdapterView.OnItemClickListener mGridOnItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
			// Offline users are sent to token login instead of opening the item; the click is
			// dropped, not replayed after login.
			if(!AccountManager.isOnline(SubHomeRecommendActivity.this)){
				AccountManager accountManager = new AccountManager(SubHomeRecommendActivity.this.getParent());
				accountManager.executeTokenLogin();
				return;
			}
			Adapter adapter = parent.getAdapter();
			// Grid adapter items are cast to Magazine before being passed on.
			Magazine mag = (Magazine)adapter.getItem(position);
			Log.d("grid item click mag = " + mag);
			startMagazineInfo(mag);
		};
	};
	
	/**
	 * Opens the href of the XmlItem stored as the clicked view's tag; a view without a tag does
	 * nothing after the login check.
	 */
	private final View.OnClickListener mImgOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(!AccountManager.isOnline(SubHomeRecommendActivity.this)){
				AccountManager accountManager = new AccountManager(SubHomeRecommendActivity.this.getParent());
				accountManager.executeTokenLogin();
				return;
			}
			Log.d("----------------XmlItem pager tag = " + v.getTag());
			XmlItem ele = (XmlItem)v.getTag();
			if(ele != null){
				showNoticeView(ele.getHref());
			}
		}
	};
	
	private final ViewPager.OnPageChangeListener imgPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			setCurrentIndicator(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
	
	/**
	 * Passes the magazine plus a cover path under the cache directory, built as "mag_img_" + the
	 * special cache name + "_" + the magazine id.
	 */
	private void startMagazineInfo(Magazine mag) {
		String savePath = getCacheDir().getAbsolutePath();
		String path = File.separator;

		String magId = mag.getId();
		Bundle extras = new Bundle();
		extras.putSerializable("mag", mag);
		extras.putString("img_path", savePath + path + "mag_img_" + CACHE_NAME_RECOMMEND_SPECIAL + "_" + magId);
		extras.putString("mode", "mode");
		Intent intent = new Intent();
		intent.setClass(this, SubMagazineInfoActivity.class);
		intent.putExtras(extras);
		startActivity(intent);
	}
	
	private void showNoticeView(String href){
		Bundle extras = new Bundle();
		extras.putString("url", href);
		Intent mIntent = new Intent(this, NoticeActivity.class);
		mIntent.putExtras(extras);
		startActivity(mIntent);
	}
	
	/**
	 * Creates the adapter on first use; later calls append (next page) or replace (page 0). Hiding
	 * the load-more text lets onScrollBottom start the next request.
	 */
	private void renderGridRecommend(List<Cache> magList, boolean bAdd) {
		HomeRecommendAddapter magAdapter = (HomeRecommendAddapter) mRecommendGrid.getAdapter();
		if (magAdapter == null) {
			magAdapter = new HomeRecommendAddapter(this);
			magAdapter.init(magList, mImageLoader, mOptions);
			mRecommendGrid.setAdapter(magAdapter);
		}else{
			if (bAdd) {
				magAdapter.addList(magList);
			}else{
				magAdapter.setList(magList);
			}
			magAdapter.notifyDataSetChanged();
		}
		m_tvLoadMore.setVisibility(View.GONE);
	}
	
	private void renderRecommend(XmlPage page, String cacheFileName) {
		if(page == null){
			Log.w("Unexpected XmlPage is null.");
			return;
		}
		List<XmlObject> list = page.getElements();
		// Only pages with exactly one top-level block are handled.
		if(list == null || list.isEmpty() || list.size() != 1){
			Log.w("The subscribe entry category xml template is not supported");
			return;
		}
		NetConnection conn = new NetConnection(this);
		XmlBlock block = (XmlBlock) list.get(0);
		// Only an exhibit block loaded under the news-image cache name changes the view; a cover
		// list or any other name leaves it as it is.
		switch (block.getBlockType()) {
			case XmlBlock.BLOCK_TYPE_COVER_LIST:
				break;
			case XmlBlock.BLOCK_TYPE_EXHIBIT:
			{
				int nums = block.getNum();
				List<XmlObject> items = block.getElements();
				if(CACHE_NAME_RECOMMEND_NEWS_IMG.equals(cacheFileName)){
					List<OnlineNewsInfo> viewFlowList = new ArrayList<OnlineNewsInfo>();
					XmlItem item = null;
					// Reads the first num items of the block; each must be an XmlItem, and num
					// must not exceed the list size.
					for (int i = 0; i < nums; i++) {
						item = (XmlItem) items .get(i);
						// The image source goes through buildHttpParams before it is used as the
						// image URL.
						String itemImgUrl = conn.buildHttpParams(item.getImg());
						OnlineNewsInfo info = new OnlineNewsInfo();
						info.setTitle(item.getTitle());
						info.setTopImg(itemImgUrl);
						info.setUrl(item.getHref());
						viewFlowList.add(info);
					}
					
					ViewFlowAdapter viewFlowAdapter = new ViewFlowAdapter(this);
					viewFlowAdapter.setImgOnClickListener(new ViewFlowImgOnClickListener(viewFlowList));
					viewFlowAdapter.init(viewFlowList, mImageLoader, mPagerOptions);
					viewFlowAdapter.notifyDataSetChanged();
					viewFlow.setAdapter(viewFlowAdapter);
					// The side buffer is set to the item count.
					viewFlow.setmSideBuffer(nums);
					viewFlow.setFlowIndicator(indic);
					viewFlowHeader.setVisibility(View.VISIBLE);
				}
				break;
			}
			default:
				Log.w("The subscribe entry category xml template is not supported");
				break;
		}
	}
	
	/**
	 * Maps a header click position back to the list the adapter was built with, so each header
	 * keeps its own list after a reload.
	 */
	private class ViewFlowImgOnClickListener implements OnMagBtnClickListener{
		private final List<OnlineNewsInfo> items;
		
		public ViewFlowImgOnClickListener(List<OnlineNewsInfo> items) {
			this.items = items;
		}

		public void OnClick(View v, int position) {
			if(!AccountManager.isOnline(SubHomeRecommendActivity.this)){
				AccountManager accountManager = new AccountManager(SubHomeRecommendActivity.this.getParent());
				accountManager.executeTokenLogin();
				return;
			}
			showNoticeView(items.get(position).getUrl());
		}
	}

	@Override
	public void handleResult(AsyncTaskResult result) {
		//判断是否正在销毁，如果正在销毁则不进行后续操作
		if (isFinishing()) {
			Log.w(getClass().getName() + " is finishing.");
			return;
		}
		
		if (result == null) return;
		
		// Any result without a bitmap closes the loading dialog, which covers all XML results.
		if(result.getBitmap() == null){
			if(mProgressDialog != null && mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}
		}
		
		if (result.isSuccess()) {
			if (result.getXmlObject() != null) {
				XmlPage page = (XmlPage) result.getXmlObject();
				String cacheFileName = result.getCacheFileName();
				Log.d("-----------cache file name = " + cacheFileName);
				// The cache name arrives with its digest prefix; restorePath strips it so
				// renderRecommend can compare it with the constants, while the block check uses
				// contains and works on the prefixed name.
				renderRecommend(page, restorePath(cacheFileName));
				if (cacheFileName.contains(CACHE_NAME_RECOMMEND_BLOCK)) {
					Log.d("------------paraser recommend block------------");
					parserRecommendBlock(page);
				} 
			}
		} else {
			// Failures go to the app-wide exception handler.
			App.getInstence().handleExceptionResult(result);
		}
	}

	/**
	 * Reads a container page and dispatches each child by blocktype: 24 loads the header images,
	 * 21 loads the grid list, and others are only logged. Each child starts a full loadData, and
	 * the last type-21 child sets mUrlRecommendList.
	 */
	private void parserRecommendBlock(XmlPage page) {
		if(page == null){
			Log.w("Unexpteced parser recommend block.");
			return;
		}
		
		List<XmlObject> list = page.getElements();
		if (list == null || list.isEmpty() || list.size() != 1) {
			Log.w("The subscribe entry category xml template is not supported");
			return;
		}

		XmlBlock block = (XmlBlock) list.get(0);
		switch (block.getBlockType()) {
		case XmlBlock.BLOCK_TYPE_CONTAINER: {
			int nums = block.getNum();
			List<XmlObject> items = block.getElements();
			XmlItem item = null;
			for (int i = 0; i < nums; i++) {
				item = (XmlItem) items.get(i);
				Log.e("parser recommend block id = " + item.getId() + ", blocktype = " + item.getBlocktype() + ", href = " + item.getHref());
				if(item.getBlocktype() == 24){
					loadData(item.getHref(), CACHE_NAME_RECOMMEND_NEWS_IMG);
				}else if(item.getBlocktype() == 21){
					loadData(item.getHref(), CACHE_NAME_RECOMMEND_SPECIAL);					
				}else{
					Log.w("Unknow type");
				}
			}
			break;
		}
		default:
			Log.w("The subscribe entry category xml template is not supported");
			break;
		}
	}

	/**
	 * Returns the text of the item's second child, or "" when the item, the list, the child's type
	 * or its text is missing; the caller first checks that at least two children exist.
	 */
	private String fetchTextValue(XmlItem item) {
		String text = null;
		if (item == null) {
			Log.w("Fetch the text value error 1");
			text = "";
		} else {
			List<XmlObject> list = item.getElements();
			if (list == null || list.size() <= 0) {
				Log.w("Fetch the text value error 2");
				text = "";
			} else {
				XmlObject object = list.get(1);
				if (!(object instanceof XmlText)) {
					Log.w("Fetch the text value error 3");
					text = "";
				} else {
					text = ((XmlText) object).getText();
					if (text == null) {
						Log.w("Fetch the text value error 4");
						text = "";
					}
				}
			}
		}
		return text;
	}

	/**
	 * Reads a header or container page from the file cache off the UI thread; onPostExecute then
	 * decides whether a network fetch follows.
	 */
	class LoadRecommendData extends AsyncTask<String, Integer, XmlPage> {
		
		String url;
		
		String cacheFileName;
		
		Context context;
		
		public LoadRecommendData(Context context){
			this.context = context;
		}
		
		@Override
		protected XmlPage doInBackground(String... params) {
			url = params[0];
			cacheFileName = params[1];
			if (TextUtils.isEmpty(cacheFileName)) {
				Log.w("Unexpected cacheName is empty.");
				return null;
			} else {
				Log.i("---------" + cacheFileName + " exist-------");
				String fileName = makePath(url, cacheFileName);
				XmlPage xmlPage = Common.loadFileFromCache(context, fileName);
				return xmlPage;
			}
		}

		@Override
		protected void onPostExecute(XmlPage result) {
			if(isFinishing()){
				Log.w(getClass().getName() + " is finishing.");
				return;
			}
			// A missing cache file or a forced refresh starts CacheXmlAsynTask, passing this
			// activity as context and handler and the same digest-prefixed name as the cache file.
			// Otherwise nothing is rendered here; only the dialog closes.
			if(result == null || isFresh){
				Log.d("---------recommend refresh = " + cacheFileName);
				CacheXmlAsynTask mUITask = new CacheXmlAsynTask(SubHomeRecommendActivity.this, SubHomeRecommendActivity.this, makePath(url, cacheFileName), true); 
				mUITask.execute(url);
			}else{
				if(mProgressDialog != null && mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
				}
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_FIRST_ENTER:
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.z_dialog_tip, (ViewGroup) findViewById(R.id.layout_root));
			final CheckBox chkNotShowAgain = (CheckBox) layout.findViewById(R.id.chk_not_show_again);
			TextView txtContent = (TextView) layout.findViewById(R.id.txt_content);
			txtContent.setText(R.string.z_dialog_first_enter);
			dialog = new AlertDialog.Builder(getParent())
			.setTitle(R.string.z_dialog_tip)
			.setView(layout)
			.setPositiveButton(R.string.z_common_ok, new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (chkNotShowAgain.isChecked()) {
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SubHomeRecommendActivity.this);
						SharedPreferences.Editor edit = prefs.edit();
						edit.putBoolean("first_time", false);
						edit.commit();
					}
					dialog.dismiss();
				}
			}).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * The category is SQL-escaped and compared with the type column; up to maxCount rows are read
	 * starting at startIndex.
	 */
	private List<Cache> loadRecommendFromDatabase(String category, int startIndex, int maxCount) {
		List<Cache> magList = new ArrayList<Cache>();
		String selection = DatabaseHelper.RecommendColumns.type + "=" + DatabaseUtils.sqlEscapeString(category);
		magList = m_dataManager.queryRecommendItems(selection, startIndex, maxCount);
		return magList;
	}
	
	/**
	 * Turns a cover-list page into Magazine rows whose magazine name is the list URL; the block's
	 * total count is saved for onScrollBottom before the block type is checked.
	 */
	private void writeRecommendToDatabase(XmlPage page, String type) {
		if (page == null) {
			Log.w("Unexpected XmlPage is null.");
			return;
		}
		List<XmlObject> list = page.getElements();
		if (list == null || list.isEmpty() || list.size() != 1) {
			return;
		}
		NetConnection conn = new NetConnection(SubHomeRecommendActivity.this);
		XmlBlock block = (XmlBlock) list.get(0);
		m_totalItemNum = block.getTotalnum();
		switch (block.getBlockType()) {
		case XmlBlock.BLOCK_TYPE_COVER_LIST: {
			int nums = block.getNum();
			XmlItem item = null;
			List<XmlObject> items = block.getElements();
			for (int i = 0; i < nums; i++) {
				// item
				item = (XmlItem) items.get(i);
				List<XmlObject> infos = item.getElements();
				// An item without both an image and a text child, or whose first child is not an
				// image, ends the loop; items already written stay in the database.
				if (infos == null || infos.isEmpty() || infos.size() < 2) {
					Log.w("The paper list xml template is not supported");
					break;
				}

				// img
				XmlObject xmlImage = infos.get(0);
				if (!(xmlImage instanceof XmlImage)) {
					Log.w("The paper list xml template is not supported");
					break;
				}
				XmlImage xmlImg = (XmlImage) xmlImage;

				// fetch the text value
				String introduction = fetchTextValue(item);

				String itemImgUrl = conn.buildHttpParams(xmlImg.getSrc());

				Magazine mag = new Magazine();
				mag.setId(item.getPid());
				mag.setProductName(item.getTitle());
				mag.setUrl(item.getHref());
				mag.setCoverPath(itemImgUrl);
				mag.setDescription(introduction);
				mag.setSubcribed(item.getSubcribed());
				mag.setMagazineName(type);
				m_dataManager.addRecommendItem(mag);
			}
			break;
		}
		default:
			Log.w("The subscribe entry category xml template is not supported");
			break;
		}
	}
	
	/**
	 * Downloads one grid page, parses it and writes it to the database on a background thread;
	 * position is the adapter offset, 0 for the first page.
	 */
	private class LoadGridRecommendTask extends
			AsyncTask<String, Integer, AsyncTaskResult> {
		private final Context mContext;

		private final String type;

		private final int position;

		public LoadGridRecommendTask(Context context, String type, int position) {
			super();
			this.mContext = context;
			this.type = type;
			this.position = position;
		}

		@Override
		protected AsyncTaskResult doInBackground(String... params) {
			AsyncTaskResult result = null;
			String url = params[0];
			NetConnection conn = new NetConnection(mContext);
			try {
				Log.d("load online news url = " + url);
				InputStream is = conn.requestGetInputStream(url);
				is = Common.printInputStream(is);
				final IXmlParser xmlParser = new PageTypeXmlParser();
				final XmlPage xmlPage = (XmlPage) xmlParser.parse(is);
				// Page 0 replaces the list: earlier rows of this type are deleted before the new
				// ones are written, so a refresh adds no duplicates.
				if (position == 0) {
					String selection = DatabaseHelper.RecommendColumns.type
							+ "=" + DatabaseUtils.sqlEscapeString(type);
					m_dataManager.deleteRecommendItems(selection);
				}
				writeRecommendToDatabase(xmlPage, type);
				// The type travels as the result's cache name; every path returns a non-null
				// result, and failures carry their exception.
				result = handlexcetionResult(true, type, xmlPage, null);
			} catch (ConnectionException e) {
				e.printStackTrace();
				result = handlexcetionResult(false, type, null, e);
			} catch (ParserException e) {
				e.printStackTrace();
				result = handlexcetionResult(false, type, null, e);
			} catch (Exception e) {
				e.printStackTrace();
				result = handlexcetionResult(false, type, null, e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(AsyncTaskResult result) {
			super.onPostExecute(result);
			// Runs on the UI thread with the same type and offset the task was created with.
			handleGridRecommend(result, type, position);
		}

	}

	private void handleGridRecommend(AsyncTaskResult result, String type,
			int position) {
		//判断是否正在销毁，如果正在销毁则不进行后续操作
		if (isFinishing()) {
			return;
		}
		// On failure the load-more text is hidden, so the next scroll to the bottom can try again.
		if (result == null || !result.isSuccess()) {
			ToastUtil.ToastShort(this, R.string.str_laod_recommend_failed);
			m_tvLoadMore.setVisibility(View.GONE);
		} else {
			// Reads back from the offset the page was written for; position 30 reads up to 30 rows
			// starting at row 30 and appends them.
			List<Cache> magList = loadRecommendFromDatabase(type, position, RECOMMEND_LIST_NUM_MAX);
			renderGridRecommend(magList, (position != 0));
		}
	}
	
	/**
	 * Packs the success flag, name, parsed object and exception into one result.
	 */
	private AsyncTaskResult handlexcetionResult(boolean mIsSuccess,
			String cacheFileName, XmlObject mXmlObject, Exception e) {
		AsyncTaskResult result = new AsyncTaskResult(mIsSuccess);
		result.setCacheFileName(cacheFileName);
		result.setXmlObject(mXmlObject);
		result.setException(e);
		return result;
	}

	@Override
	public void onScrollBottom() {
		// Visible load-more text marks a page request in flight; renderGridRecommend or a failure
		// hides it again. Nothing happens before the grid adapter exists.
		if(!m_tvLoadMore.isShown()){
			HomeRecommendAddapter magAdapter = (HomeRecommendAddapter) mRecommendGrid.getAdapter();
			if(magAdapter != null){
				if(m_totalItemNum <= magAdapter.getCount()){
					m_tvLoadMore.setVisibility(View.GONE);
					return;
				}
				m_tvLoadMore.setVisibility(View.VISIBLE);
				// With 60 items loaded and a total of 75, pos is 2, the URL asks for pageNum=3,
				// and the task reads the database from offset 60.
				int pos = magAdapter.getCount() / RECOMMEND_LIST_NUM_MAX;
				String fullUrl = getPageInfoUrl(mUrlRecommendList, pos);
				LoadGridRecommendTask task = new LoadGridRecommendTask(this, mUrlRecommendList, magAdapter.getCount());
				task.execute(new String[]{fullUrl});
			}
		}
	}

	/**
	 * Grid cover options, built in onCreate.
	 */
	protected DisplayImageOptions mOptions;
	/**
	 * Header image options, built in onCreate.
	 */
	protected DisplayImageOptions mPagerOptions; 
}
