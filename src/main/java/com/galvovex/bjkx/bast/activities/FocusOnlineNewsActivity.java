/*
 * Shows a pull-to-refresh list of online news titles, with an auto-advancing image carousel in the
 * list header, filled from paged XML feeds. loadOnlineNewsTitle, refreshLoadNewsTitle and
 * loadMoreNews build a request URL with pageSize and pageNum and start a LoadOnlineNewsTask
 * thread. That thread fetches and parses the page, clears cached rows for the category when its
 * position is 0, records per-block counts in blockNumList and posts the result to handleOnlineNews
 * on the UI thread. handleOnlineNews converts the page to OnlineNewsInfo items and renders them,
 * either replacing the carousel and list or appending to the adapter. Scroll callbacks track the
 * last visible position so that stopping on the footer requests the next page, guarded by
 * isFooterOnLoading.
 */
package com.galvovex.bjkx.bast.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.App;
import com.galvovex.bjkx.bast.adapter.FocusNewsListAdapter;
import com.galvovex.bjkx.bast.adapter.ViewFlowAdapter;
import com.galvovex.bjkx.bast.core.AsyncTaskResult;
import com.galvovex.bjkx.bast.core.IAsyncTaskHandler;
import com.galvovex.bjkx.bast.core.OnMagBtnClickListener;
import com.galvovex.bjkx.bast.core.OnTabActivityResultListener;
import com.galvovex.bjkx.bast.db.DatabaseHelper;
import com.galvovex.bjkx.bast.log.Log;
import com.galvovex.bjkx.bast.mag.OnlineNewsManager;
import com.galvovex.bjkx.bast.net.ConnectionException;
import com.galvovex.bjkx.bast.net.NetConnection;
import com.galvovex.bjkx.bast.utils.Common;
import com.galvovex.bjkx.bast.utils.Utils;
import com.galvovex.bjkx.bast.xmlparser.IXmlParser;
import com.galvovex.bjkx.bast.xmlparser.PageTypeXmlParser;
import com.galvovex.bjkx.bast.xmlparser.ParserException;
import com.galvovex.bjkx.bast.xmlparser.data.XmlBlock;
import com.galvovex.bjkx.bast.xmlparser.data.XmlItem;
import com.galvovex.bjkx.bast.xmlparser.data.XmlObject;
import com.galvovex.bjkx.bast.xmlparser.data.XmlPage;
import com.galvovex.bjkx.cache.OnlineNewsInfo;
import com.galvovex.bjkx.widget.viewflow.CircleFlowIndicator;
import com.galvovex.bjkx.widget.viewflow.LayersLayout;
import com.galvovex.bjkx.widget.viewflow.PullToRefreshBase;
import com.galvovex.bjkx.widget.viewflow.ViewFlow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FocusOnlineNewsActivity extends Activity implements IAsyncTaskHandler,AbsListView.OnScrollListener, OnTabActivityResultListener<Object>{
/**
 * Sent as pageSize in every request and used as the divisor when loadMoreNews computes the next
 * pageNum.
 */
private final static int LOAD_NEWS_MAX_SIZE = 20 ;
private LinearLayout progressLayout;
private PullToRefreshBase<?> pullToRefresh;
private ListView mListView; 
private FocusNewsListAdapter adapter;
private OnlineNewsManager mOnlineNewsManager;
private String url;
private String category;
private String currentCategory;
private ProgressDialog mProgressDialog;
private View footerView;
/**
 * While true, loadMoreNews starts no request; it is set after a page request starts or the no-more
 * footer is shown, and cleared by handleOnlineNews, the footer builders and
 * resetListViewFooterView.
 */
private boolean isFooterOnLoading;
/**
 * Adapter size recorded by onScroll; loadMoreNews passes it as the task position, so any value
 * above zero makes the result append rather than replace.
 */
private int count=0;
private LayersLayout layersLayout;
private ViewFlow viewFlow;
private LinearLayout viewFlowHeader;
View viewHeader;
CircleFlowIndicator indic;
private LinearLayout indicatorLayout ;
/**
 * One num value per block of the last fetched page, assigned on the background thread; a zero
 * entry stops paging in onScrollStateChanged.
 */
private ArrayList<Integer> blockNumList=null;
/**
 * Holds the comment count of the last item converted and is forwarded to the reader screen.
 */
private String CommentNum;
protected DisplayImageOptions mOptions;
protected DisplayImageOptions mPagerOptions;
/**
 * Static, so it is shared across instances; each conversion of a category-news block overwrites it
 * with that block's current time.
 */
public static long currentTimeMills ;

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.pull_to_refresh_list);
	// Carousel image options (memory and disc cache), passed to ViewFlowAdapter.init;
	// mPagerOptions below, with disc cache only, is passed to the list adapter.
	mOptions = new DisplayImageOptions.Builder()
	.showStubImage(R.drawable.online_news_top)
	.showImageForEmptyUri(R.drawable.online_news_top)
	.showImageOnFail(R.drawable.online_news_top)
	.cacheInMemory().cacheOnDisc()
	 .bitmapConfig(Bitmap.Config.RGB_565)
	 .displayer(new FadeInBitmapDisplayer(300)) 
	 .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
	.build();
	mPagerOptions = new DisplayImageOptions.Builder()
	.showStubImage(R.drawable.list_item_news_bg)
	.showImageForEmptyUri(R.drawable.list_item_news_bg)
	.showImageOnFail(R.drawable.list_item_news_bg)
	.cacheOnDisc()
	.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.displayer(new FadeInBitmapDisplayer(300))
	.build();
	// Without extras, url stays null, and loadOnlineNewsTitle logs a warning and returns without
	// loading anything.
	Bundle data = this.getIntent().getExtras();
	if (data != null) {
		this.url = data.getString("url");
		this.category = data.getString("category");
	}
	initUI();
	loadOnlineNewsTitle(url, category, false, true);
	MobclickAgent.onEvent(this, "ReDianJuJiao_clickNum");
}
@Override
public void onResume(){
	super.onResume();
	MobclickAgent.onResume(this);
}
@Override
public void onPause(){
	super.onPause();
	MobclickAgent.onPause(this);
}
protected ImageLoader mImageLoader = ImageLoader.getInstance();

private void initUI() {
	mProgressDialog = new ProgressDialog(this);
	mProgressDialog.setOnCancelListener (new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
		}
	});
	// Cancelling the dialog runs an empty listener, so a running request is not stopped.
	mProgressDialog.setCancelable(true);
	mProgressDialog.setMessage(getResources().getString(R.string.loading));


	// Created before any task starts, because tasks delete and add cached rows through it.
	mOnlineNewsManager = new OnlineNewsManager(this);
	
	progressLayout = (LinearLayout) findViewById(R.id.progress_ll);
	
	pullToRefresh = (PullToRefreshBase<?>) findViewById(R.id.pulltorefreshlistview);
	mListView = (ListView) pullToRefresh.getAdapterView();
	// The activity receives scroll events here, which drive paging.
	mListView.setOnScrollListener(this);
	layersLayout = (LayersLayout) findViewById(R.id.layerslayout);
	viewHeader = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.viewflow, null);
	viewFlowHeader = (LinearLayout) viewHeader.findViewById(R.id.sub_viewflow_header);
	viewFlow = (ViewFlow) viewHeader.findViewById(R.id.viewflow);

	// the header holding the image carousel scrolls together with the list
	mListView.addHeaderView(viewHeader);
	indicatorLayout = (LinearLayout) viewHeader.findViewById(R.id.viewflow_dic_ll);
	indic = (CircleFlowIndicator) viewHeader.findViewById(R.id.viewflowindic);
   	viewFlow.setFlowIndicator(indic);
	// The auto-advance timer started here keeps running until onDestroy stops it.
	viewFlow.setTimeSpan(4000);
	viewFlow.setSelection(0);
	viewFlow.startAutoFlowTimer();
	layersLayout.setView(viewFlow);
	
	// Built but not attached; the first render adds a fresh footer when it creates the adapter.
	footerView=buildListViewFooterView();
	
}

/**
 * Rebinds the indicator and the layers view to the carousel before each full load.
 */
private void reset(){
    viewFlow.setFlowIndicator(indic);
	layersLayout.setView(viewFlow);
}

private void loadOnlineNewsTitle(String url, String category,
		boolean isShowDialog, boolean isLoad) {
	// A null or empty url returns before any view is changed or request started.
	if (TextUtils.isEmpty(url)) {
		Log.w("Load online news title, unexception url is empty");
		return;
	}
	
	reset();
	progressLayout.setVisibility(View.VISIBLE);
	layersLayout.setVisibility(View.GONE);
	// setRefreshing also starts a page-1 request through refreshLoadNewsTitle(0), so a full load
	// starts two page-1 tasks.
	setRefreshing();
	StringBuilder sbUrl = new StringBuilder();
	sbUrl.append(url);
	// Adds to an existing query, so "feed?x=1" becomes "feed?x=1&pageSize=20&pageNum=1" and "feed"
	// becomes "feed?pageSize=20&pageNum=1"; a '?' at index 0 counts as absent.
	if (url.indexOf("?") > 0) {
		sbUrl.append("&");
	} else {
		sbUrl.append("?");
	}
	sbUrl.append("pageSize=").append(LOAD_NEWS_MAX_SIZE);
	sbUrl.append("&pageNum=1");
	// Position 0 makes the task clear the category's cached rows and makes the result replace the
	// list.
	new LoadOnlineNewsTask(this, sbUrl.toString(), category, isShowDialog, 0).start();
   }

public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
	if (adapter != null) {
		// Position of the last visible row, counting the header; for example first 15 and 6
		// visible gives 20.
		lastItem = (firstVisibleItem + visibleItemCount) - 1;
		setCount(adapter.getCount());  
	}
}
private int lastItem = 0 ;
@Override
public void onScrollStateChanged(AbsListView view, int scrollState) {
	// Item positions count the header view, so with N adapter rows the footer sits at N + 1; only
	// a scroll that stops with the footer as the last visible item triggers paging. Nothing is done
	// until the first render has set the adapter.
	if (adapter == null) {
		return;
	}
	int lastIndex = adapter.getCount() + 1;
	if (scrollState == SCROLL_STATE_IDLE && lastItem == lastIndex) {
		// Any zero count stops paging; when blockNumList is still null the loop is skipped and the
		// next page is requested.
		for(int i=0;blockNumList!=null&&i<blockNumList.size();i++){
			if(blockNumList.get(i)==0){
				// no more pages: swap the loading footer for a "no more" footer
				mListView.removeFooterView(footerView);
				footerView = buildNoMoreFooterView();
				mListView.addFooterView(footerView);
				// Blocks loadMoreNews until a later render or footer reset clears the flag.
				isFooterOnLoading = true;
				return;
			}
		}
			loadMoreNews();	
	}
}

@Override
protected void onDestroy() {
	super.onDestroy();
	// Clearing viewFlow lets handleOnlineNews drop results that arrive after destruction.
	mImageLoader.clearMemoryCache();
	if (viewFlow != null) {
		viewFlow.stopAutoFlowTimer();
		viewFlow = null;
	}
	if (mProgressDialog != null) {
		mProgressDialog.dismiss();
	}
}

/**
 * Stores the new feed so that later pull-refreshes and paging use it.
 */
public void updateActivity(String url, String category, boolean isShowDialog) {
	this.url = url;
	this.category = category;
	loadOnlineNewsTitle(url, category, isShowDialog, true);
}

public void updateCategory(String categoty) {
	 currentCategory=categoty;
}

/**
 * Shows the refresh indicator and requests page 1 with position 0, so the result replaces the
 * list.
 */
public void setRefreshing(){
	if(pullToRefresh != null){
		pullToRefresh.setRefreshing();
		refreshLoadNewsTitle(0);
	}
	
}

private void readerNewsContent(List<OnlineNewsInfo> items,int position) {
	// The item list travels through the App object; the intent carries only the position and
	// CommentNum.
	App app = (App) getApplication();
	app.setItems(items);
	
	Bundle data = new Bundle();
	data.putInt("position", position);
	data.putString("CommentNum", CommentNum);
	
	Intent intent = new Intent();
	intent.setClass(FocusOnlineNewsActivity.this, FocusNewsReaderActivity.class);
	intent.putExtras(data);
	// started from the parent tab activity, which forwards the result back
	getParent().startActivityForResult(intent, 983);
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	if (requestCode == 983) {
		  CommentNum =data.getStringExtra(CommentNum);
	}
	super.onActivityResult(requestCode, resultCode, data);
}

@Override
public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
	// Returning from the reader with request code 983 reloads page 1 without a dialog.
	if (requestCode == 983) {
		  loadOnlineNewsTitle(url, category, false, true);
	}
	super.onActivityResult(requestCode, resultCode, data);
}

private List<OnlineNewsInfo> loadNewsFromDatabase(String category, int position, int size) {
	List<OnlineNewsInfo> items = new ArrayList<OnlineNewsInfo>();
	StringBuilder sb = new StringBuilder();
	sb.append(DatabaseHelper.OnlineNewsColumns.category).append("=").append(DatabaseUtils.sqlEscapeString(String.valueOf(category)));
	return items;
  }
/**
 * Returns null for a null page or a page without elements; converts only the first category-news
 * block it meets and returns at once, skipping other block types with a warning, and returns an
 * empty list when no block matches.
 */
private List<OnlineNewsInfo> page2OnlineNewsInfo(XmlPage page) {
	List<OnlineNewsInfo> newsList = null;
	if (page == null) {
		Log.w("unexception XmlPage is null");
	} else {
		List<XmlObject> list = page.getElements();
		newsList = new ArrayList<OnlineNewsInfo>();
		if (list == null || list.isEmpty() || list.size() < 1) {
			Log.w("The online news title list xml template is not supported");
			return null;
		}
		for (int i = 0; i < list.size(); i++) {
			// Each element is cast to XmlBlock, so the page must contain only blocks.
			XmlBlock tmpBlock = (XmlBlock) list.get(i);
			switch (tmpBlock.getBlockType()) {
			case XmlBlock.BLOCK_TYPE_CATEGORY_NEWS_TITLE_ITEM:
				int totalNum=tmpBlock.getTotalnum();
				int type=tmpBlock.getBlockType();
				currentTimeMills=tmpBlock.getCurrentTime();
				
				Log.d("current time mills = "+ currentTimeMills);
				Log.d("totalNum = "+totalNum);
				Log.d("type = "+type);
				
				List<XmlObject> tmpItemList = tmpBlock.getElements();
				if (tmpItemList == null) {
					Log.w("The online news list is null");
					break;
				}
				XmlItem item;
				for (int j = 0; j < tmpItemList.size(); j++) {
					item = (XmlItem) tmpItemList.get(j);
					if(item != null){
						String itemId = item.getId();
						item.setId(itemId);
						long mills=System.currentTimeMillis();
						OnlineNewsInfo newsInfo = new OnlineNewsInfo();
						newsInfo.setId(itemId);
						newsInfo.setProductId(itemId);
						newsInfo.setCeateTaskTime(mills);
						newsInfo.setTitle(item.getTitle());
						newsInfo.setSubTitle(item.getSubTitle());
						newsInfo.setDoggerelDetailUrl(item.getDoggerelDetailUrl());
						// After the loop, CommentNum holds the last item's comment count.
						CommentNum=item.getCnum();
						newsInfo.setCommentNum(CommentNum);
						String doggerelDetailUrl = item.getDoggerelDetailUrl();
						String href = item.getHref();
						// Empty, "null" (any case) or null hrefs are stored unchanged; other
						// values go through Utils.replaceURL. The image checks below compare
						// "null" case-sensitively.
						if ("".equals(href)||"null".equalsIgnoreCase(href)||href == null) {
							newsInfo.setUrl(href);
						}else {
							newsInfo.setUrl(Utils.replaceURL(href));
						}
                        if ("".equals(doggerelDetailUrl)||"null".equalsIgnoreCase(doggerelDetailUrl)||doggerelDetailUrl == null) {
                            newsInfo.setDoggerelDetailUrl(doggerelDetailUrl);
                        }else {
                            newsInfo.setDoggerelDetailUrl(Utils.replaceURL(doggerelDetailUrl));
                        }
						String Img = item.getImg();
						if ("".equals(Img)||"null".equals(Img)||Img == null) {
							newsInfo.setImg(Img);
						}else {
							newsInfo.setImg(Utils.replaceURL(Img));
						}
						String topImg = item.getTopImg();
                        if ("".equals(topImg)||"null".equals(topImg)||topImg == null) {
                            newsInfo.setTopImg(topImg);
                        }else {
                            newsInfo.setTopImg(Utils.replaceURL(topImg));
                        }
						// Uses the activity's current category, not the category of the task that
						// fetched the page.
						newsInfo.setCategory(category);
						newsInfo.setPubTime(item.getPubTime());
						newsInfo.setProductName(item.getProductName());
						newsInfo.setIsTop(item.getIsTop());
						newsInfo.setAttr(item.getAttr());
						// store the item in the local cache
						mOnlineNewsManager.addOnlineNewsItem(newsInfo);
						newsList.add(newsInfo);
					}
				}
				return newsList;
			default:
				Log.w("The online news title list xml template is not supported, No type fits.");
				break;
			}
		}
	}
	return newsList;
}

private void renderOnlineNewsTitleList(List<OnlineNewsInfo> newsItems,boolean isAppend) {
	// Marks the category that is now displayed.
	this.currentCategory=category;
	// A null list leaves the current content in place and only reveals the views and ends the
	// refresh.
	if (newsItems == null) {
		Log.w("Unexception render online news list is null");
		progressLayout.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		layersLayout.setVisibility(View.VISIBLE);
		pullToRefresh.onRefreshComplete();
		return;
	}
	// The first render replaces any attached footer with a fresh loading footer; an adapter handed
	// in through updateActivity skips this step.
	if (adapter == null) {
		int footer=mListView.getFooterViewsCount(); 
		if(footer==0){
			footerView = buildListViewFooterView();
		}else{
			mListView.removeFooterView(footerView);
			footerView = buildListViewFooterView();
		}
		
		mListView.addFooterView(footerView);
		adapter = new FocusNewsListAdapter(this);
		mListView.setAdapter(adapter);
	}
	// Note that only the first matching top item ends up in viewFlowList; later top items that
	// have an image are added to the list.
	if(!isAppend){
		// the first top item with a top image goes to the carousel, the rest to the list
		List<OnlineNewsInfo> viewFlowList=new ArrayList<OnlineNewsInfo>();
		List<OnlineNewsInfo> newsItemList=new ArrayList<OnlineNewsInfo>();
		for(int i=0;i<newsItems.size();i++){
			OnlineNewsInfo info=newsItems.get(i);
			if(info!=null&&info.getIsTop()==1&&!TextUtils.isEmpty(info.getTopImg())){
				if(viewFlowList.isEmpty()){
					viewFlowList.add(info);
				}else{
					newsItemList.add(info);
				}
			}else{
				newsItemList.add(info);
			}
		}
	
		if (viewFlowList.size() > 0 ) {
			viewFlowHeader.setVisibility(View.VISIBLE);

			ViewFlowAdapter viewFlowAdapter = new ViewFlowAdapter(this);

			viewFlowAdapter.setImgOnClickListener(new ViewFlowImgOnClickListener(
					viewFlowList));

			viewFlowAdapter.init(viewFlowList, mImageLoader,mOptions);
			viewFlowAdapter.notifyDataSetChanged();
			viewFlow.setAdapter(viewFlowAdapter);
			
			// The carousel side buffer is set to the number of carousel items.
			viewFlow.setmSideBuffer(viewFlowList.size());
			
			if (indicatorLayout != null) {
				// The indicator is hidden when the carousel has one image or none.
				if (viewFlowList.size() <= 1) {
					indicatorLayout.setVisibility(View.GONE);
				} else {
					indicatorLayout.setVisibility(View.VISIBLE);
				}
			}
		} else {
			viewFlowHeader.setVisibility(View.GONE);
		}
		// A non-append render replaces the rows through init; appended pages go through addItem.
		adapter.init(newsItemList, mImageLoader, mPagerOptions);
	}else{
		adapter.addItem(newsItems);
	}
	// Re-set on every render; pulling down requests page 1 with position 0, replacing the content.
	pullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh() {
			refreshLoadNewsTitle(0);
		}
	});
	adapter.notifyDataSetChanged();
	// Rebuilt from the adapter's current list, so row positions still match after a page is
	// appended.
	mListView.setOnItemClickListener(new NewsListOnItemClickListener(adapter.getListItem()));
	
	// Clears isFooterOnLoading so the next scroll to the footer can request another page.
	resetListViewFooterView(mListView);
	
	progressLayout.setVisibility(View.GONE);
	layersLayout.setVisibility(View.VISIBLE);
	mListView.setVisibility(View.VISIBLE);
	  
	pullToRefresh.onRefreshComplete();
}
	
/**
 * Builds the same page-1 URL as loadOnlineNewsTitle and passes i as the task position; url must be
 * non-null, since there is no empty check here.
 */
private void refreshLoadNewsTitle(int i){
	StringBuilder sbUrl = new StringBuilder();
	sbUrl.append(url);
	if (url.indexOf("?") > 0) {
		sbUrl.append("&");
	} else {
		sbUrl.append("?");
	}
	sbUrl.append("pageSize=").append(LOAD_NEWS_MAX_SIZE);
	sbUrl.append("&pageNum=1");
	new LoadOnlineNewsTask(this, sbUrl.toString(), category, false, i).start();
}

private class NewsListOnItemClickListener implements AdapterView.OnItemClickListener {

	private final List<OnlineNewsInfo> items;

	public NewsListOnItemClickListener(List<OnlineNewsInfo> items) {
		this.items = items;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.i("item click position = " + position);
		// position 0 is the header view
		int i = position - 1;
		if (i < 0) {
			i = 0;
		} else if (i >= items.size()) {
			i = items.size() - 1;
		}
		readerNewsContent(items,i);
	}
}

private class ViewFlowImgOnClickListener implements OnMagBtnClickListener {

	private final List<OnlineNewsInfo> items;

	public ViewFlowImgOnClickListener(List<OnlineNewsInfo> items) {
		this.items = items;
	}

	@Override
	public void OnClick(View v, int position) {
		readerNewsContent(items,position);
	}

}

/**
 * Load online news Thread
 */
class LoadOnlineNewsTask extends Thread {

	private final String url;
	private final Context mContext;
	private AsyncTaskResult result = null;
	private final String category;
	private final int position;

	/**
	 * isShowDialog only affects log output; the task never shows the dialog.
	 */
	public LoadOnlineNewsTask(Context context, String url, String category,
			boolean isShowDialog, int position) {
		super();
		this.mContext = context;
		this.url = url;
		this.category = category;
		this.position = position;
		Log.d("====== isShowDialog " + isShowDialog);
		if (isShowDialog && mProgressDialog != null && !mProgressDialog.isShowing()) {
			Log.d("====== isShowDialog showing ");
		}
	}

	@Override
	public void run() {
		NetConnection conn = new NetConnection(mContext);
		try {
			Log.d("load online news url = " + url);
			InputStream is = conn.requestGetInputStream(url);
			is = Common.printInputStream(is);
			IXmlParser xmlParser = new PageTypeXmlParser();
			XmlPage xmlPage = (XmlPage) xmlParser.parse(is);
			// For a position of 0, cached rows for this task's category are deleted before
			// conversion adds them again; sqlEscapeString quotes the value, and a null category
			// becomes the text "null".
			if(position==0){
				String s=DatabaseHelper.OnlineNewsColumns.category+"";
				String category=this.category;
				mOnlineNewsManager.deleteOnlineNewsItems(s
						+ "=" + DatabaseUtils.sqlEscapeString(String.valueOf(category)));
			}
			// Converting here adds the items to the cache; the returned list is not kept, and
			// handleOnlineNews converts the same page again.
			page2OnlineNewsInfo(xmlPage);
			// Written on this thread and read by scroll callbacks on the UI thread.
			blockNumList=page2blockNum(xmlPage);
			// The category is stored in the result's cache-file-name slot.
			result = handlexcetionResult(true, this.category, xmlPage, null,null);
		} catch (ConnectionException e) {
			e.printStackTrace();
			Log.w("NetworkConnectionException occurs when execute load online news MsgType = " + e.getMsgType() + ", url = " + url);
			result = handlexcetionResult(false, this.category, null, null, e);
		} catch (ParserException e) {
			e.printStackTrace();
			Log.w("ParserException occurs when execute the download xml task!,  url = " + url);
			result = handlexcetionResult(false, this.category, null, null, e);
		} catch (Exception e) {
			e.printStackTrace();
			Log.w("Exception occurs when execute the download xml task!,  url = " + url);
			result = handlexcetionResult(false, this.category, null, null, e);
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				handleOnlineNews(result, category, position);
			}
		});
	}
 }

private void handleOnlineNews(AsyncTaskResult result,String category, int position) {
	// Cleared first, so paging can resume even when the result is dropped or failed.
	isFooterOnLoading=false;
	boolean isAppend=false;
	// Results that arrive after the activity starts finishing or is destroyed are dropped so no views are touched.
	if(isFinishing()||viewFlow==null){
		Log.w(getClass().getName()+ " is finishing.");
		return;
	}
	if(mProgressDialog != null && mProgressDialog.isShowing()){
		mProgressDialog.dismiss();
	}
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
			// page2OnlineNewsInfo returns an ArrayList or null, so this cast holds.
			ArrayList<OnlineNewsInfo> list = (ArrayList<OnlineNewsInfo>) page2OnlineNewsInfo(page);
			// A position above zero comes from loadMoreNews, so the page is appended.
			if (position > 0) {
				isAppend = true;
			}
			// A result fetched for another category than the current one is dropped; if either
			// category is null, it is rendered.
			if (category != null && this.category != null) {
				if (category.equals(this.category)) {
					renderOnlineNewsTitleList(list, isAppend);
				}
			} else {
				renderOnlineNewsTitleList(list, isAppend);
			}
		} else {
			// On failure the list is hidden and the failure text shown; handleResult then hands
			// the error to App.
			pullToRefresh.onRefreshComplete();
			resetListViewFooterView(mListView);
			mListView.setVisibility(View.GONE);
			((TextView) findViewById ( R.id.loading_progress_text )).setText(R.string.load_news_fail);
			((ProgressBar)findViewById(R.id.loading_progress_bar)).setVisibility(View.INVISIBLE);
			handleResult(result);
		}
	}
}
	
	
	@Override
	public void handleResult(AsyncTaskResult result) {
		if (isFinishing()) {
			Log.w(getClass().getName() + " is finishing.");
			return;
		}
		if (result == null) {
			Log.w("unexpected async task result");
		} else {
			if (result.isSuccess()) {
				Log.e("handle --------------------" + result.getCacheFileName());
				XmlPage page = (XmlPage) result.getXmlObject();
				if (page != null) {
					Log.d("write news to database category = " + category);
					List<OnlineNewsInfo> newsList = new ArrayList<OnlineNewsInfo>();
					newsList = page2OnlineNewsInfo(page);
					renderOnlineNewsTitleList(newsList, false);

				}
			} else if (!isFinishing()) {

			App app = (App) getApplication();
			app.handleExceptionResult(result);

			}
		}
	}

	/**
	 * Does nothing while a request is pending or after the no-more footer was shown.
	 */
	private void loadMoreNews(){
		if(!isFooterOnLoading){
			int num=0;
			if(viewFlow.getAdapter()!=null){
				num=viewFlow.getAdapter().getCount();
			}
			// round the loaded item count up to a whole page to get the next page number
			int pagecount=adapter.getCount()+num;
			while(true){
				if(pagecount%LOAD_NEWS_MAX_SIZE==0){
					break;
				}
				pagecount++;
			}
			StringBuilder sbUrl = new StringBuilder();
			sbUrl.append(url);
			if (url.indexOf("?") > 0) {
				sbUrl.append("&");
			} else {
				sbUrl.append("?");
			}
			sbUrl.append("pageSize=").append(LOAD_NEWS_MAX_SIZE);
			sbUrl.append("&pageNum=").append(pagecount/LOAD_NEWS_MAX_SIZE + 1) ;
			// count, the adapter size from the latest scroll, is the position, so a non-empty list
			// makes the result append.
			new LoadOnlineNewsTask(this, sbUrl.toString(), category, false, count).start();
			View v = mListView.getChildAt(mListView.getChildCount() - 1);
			if (v instanceof Button) {
				Button btn = (Button) v;
				if (btn != null) {
					btn.setVisibility(View.VISIBLE);
				}
			}
			isFooterOnLoading = true;
			return;
		}
	}
	
	
	/**
	 * Builds the centered "no more data" footer; the caller sets isFooterOnLoading afterwards.
	 */
	private View buildNoMoreFooterView() {
		isFooterOnLoading = false;
		TextView btn = new TextView(this);
		btn.setFocusable(false);
		btn.setGravity(Gravity.CENTER);
		btn.setText(R.string.pull_to_frefresh_data_nomore);
		btn.setVisibility(View.VISIBLE);
		return btn;
	}
	
	/**
	 * Builds the centered loading footer shown while the next page is requested.
	 */
	private View buildListViewFooterView() {
		isFooterOnLoading = false;
		TextView btn = new TextView(this);
		btn.setFocusable(false);
		btn.setGravity(Gravity.CENTER);
		btn.setText(R.string.pull_to_frefresh_data_loading);
		btn.setVisibility(View.VISIBLE);
		return btn;
	}
	
	/**
	 * Clears the loading flag; if the last visible child is a Button, that child is hidden.
	 */
	private void resetListViewFooterView(ListView mListView){
		if(mListView!=null){
			isFooterOnLoading = false;
			Log.d("getChildCount--"+mListView.getChildCount());
			for(int i=0;i<mListView.getChildCount();i++){
				Log.d("---getCount-getChildAt-"+mListView.getChildAt(i));
			}
			View v = mListView.getChildAt(mListView.getChildCount() - 1);
		    if(v instanceof Button){
		    Button btn = (Button) v;
		    	if (btn != null) {
		    		btn.setVisibility(View.GONE);
		    	}
		    }
		}
	}
	
	/**
	 * Collects each block's num in page order; returns null for a null page or an empty element
	 * list, and each element must be an XmlBlock.
	 */
	private ArrayList<Integer> page2blockNum(XmlPage page) {
		ArrayList<Integer> numList=null;
		if (page == null) {
			Log.w("unexception XmlPage is null");
		} else {
			List<XmlObject> list = page.getElements();
			numList=new ArrayList<Integer>();
			if (list == null || list.isEmpty() || list.size() < 1) {
				Log.w("The online news title list xml template is not supported");
				return null;
			}
			for (int i = 0; i < list.size(); i++) {
				XmlBlock tmpBlock = (XmlBlock) list.get(i);
				int blocknum=tmpBlock.getNum();
				numList.add(blocknum);
			}
		}
		return numList;
	}


	/**
	 * Packs the arguments into an AsyncTaskResult; callers here pass the category as the cache
	 * file name and a null bitmap.
	 */
	private AsyncTaskResult handlexcetionResult(boolean isSuccess, String cacheFileName, XmlObject mXmlObject, Bitmap bmp, Exception e) {
		AsyncTaskResult result = new AsyncTaskResult(isSuccess);
		result.setCacheFileName(cacheFileName);
		result.setXmlObject(mXmlObject);
		result.setBitmap(bmp);
		result.setException(e);
		return result;
	}
	
	public int getCount(){
		   return count ;
	   }
	   
	   public void setCount(int c){
		    this.count = c ;
	   }

	
	/**
	 * Adopts the given adapter, so the render fills it instead of creating a new one, and no
	 * footer is added.
	 */
	public void updateActivity(final String url, final String category,final boolean isShowDialog,final FocusNewsListAdapter subAdapter){
			this.url = url;
			this.category = category;
			adapter = subAdapter;
			this.loadOnlineNewsTitle(url,category,isShowDialog,true);
	}
}
