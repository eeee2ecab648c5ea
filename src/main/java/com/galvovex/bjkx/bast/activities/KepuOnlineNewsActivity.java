/*
 * Shows one news category as a pull-to-refresh list with an auto-scrolling image pager as its
 * header, filled from a paged XML feed. onCreate reads the url and category extras and calls
 * loadOnlineNewsTitle, which starts a LoadOnlineNewsTask thread. That thread downloads and parses
 * the page, deletes the category's stored rows on a first-page load, records each block's num
 * value, and posts handleOnlineNews to the UI thread, which converts the page and renders it.
 * Scrolling to the footer asks for the next page unless a block reported num 0, pulling down
 * reloads page one, and a wide horizontal fling opens OnlineNewsHomeActivity with a neighbouring
 * feed. isFooterOnLoading blocks a second load-more while one is pending, and the category check
 * in handleOnlineNews drops responses for a category no longer shown.
 */
package com.galvovex.bjkx.bast.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.App;
import com.galvovex.bjkx.bast.adapter.OnlineNewsListAdapter;
import com.galvovex.bjkx.bast.adapter.ViewFlowAdapter;
import com.galvovex.bjkx.bast.core.AsyncTaskResult;
import com.galvovex.bjkx.bast.core.IAsyncTaskHandler;
import com.galvovex.bjkx.bast.core.OnMagBtnClickListener;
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
import com.galvovex.bjkx.widget.viewflow.PullToRefreshBase.OnRefreshListener;
import com.galvovex.bjkx.widget.viewflow.ViewFlow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class KepuOnlineNewsActivity extends Activity implements IAsyncTaskHandler, OnScrollListener,OnGestureListener,OnTouchListener{
    
	/**
	 * Server time from the last parsed news-list block, written by page2OnlineNewsInfo on
	 * whichever thread runs it and copied to SubOnlineNewsListActivity.currentTimeMills in the
	 * same statement.
	 */
	public static long currentTimeMills;
	private final int LOAD_NEWS_MAX_SIZE = 20;	//一次列表获取的新闻总数

	/**
	 * Options for the header pager images (passed to ViewFlowAdapter.init): memory and disk cache,
	 * RGB_565 bitmaps, a 300 ms fade-in, and the online_news_top drawable for loading, empty or
	 * failed images.
	 */
	protected DisplayImageOptions mOptions;       
	/**
	 * Options for the list row images (passed to OnlineNewsListAdapter.init); unlike mOptions,
	 * this caches on disk only and falls back to list_item_news_bg.
	 */
	protected DisplayImageOptions mPagerOptions;    
    private LinearLayout viewFlowHeader;
    protected ImageLoader mImageLoader = ImageLoader.getInstance();
    private LinearLayout progressLayout;
    private PullToRefreshBase<?> pullToRefresh;
    private ListView mListView;
    private ViewFlow viewFlow;
    private LayersLayout layersLayout;

    private OnlineNewsListAdapter adapter = null;
    private String url;
	private String category;
    private String currentCategory;	    
    /**
     * Row count of the list adapter, refreshed on every scroll callback and handed to loadMoreNews
     * tasks as their position, so a value above 0 makes the response append instead of replace.
     */
    private int count =0;
    
    private ProgressDialog mProgressDialog;
    
	private OnlineNewsManager mOnlineNewsManager;
	/**
	 * True while a load-more request is pending or the no-more footer is shown; loadMoreNews does
	 * nothing while it is set, and handleOnlineNews and the footer helpers clear it.
	 */
	private boolean isFooterOnLoading; 
	private View footerView;
	/**
	 * Adapter position of the last visible list entry, counting the header as position 0;
	 * onScrollStateChanged compares it with the footer position.
	 */
	private int lastItem = 0;
	/**
	 * One num value per block of the latest response (see page2blockNum); any 0 entry means no
	 * further page is requested.
	 */
	private ArrayList<Integer> blockNumList = null;
	View viewHeader;
	CircleFlowIndicator indic;
	private LinearLayout indicatorLayout;
	//增加手势监听
	GestureDetector detector;
	final int FLIP_DISTANCE =200; //手势移动距离
	/**
	 * Neighbouring feeds opened by onFling; they are set only when the category extra matches the
	 * literal tested in onCreate, and stay null otherwise.
	 */
	private String urlLeft;
	private String urlRight;
	private String categoryLeft;
	private String categoryRight;
	
    /**
     * Image options come first, then the extras, then initUI, which must run before
     * loadOnlineNewsTitle because the loader uses progressLayout, layersLayout, viewFlow and the
     * news manager that initUI sets up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pull_to_refresh_list);
        
    	mOptions =  new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.online_news_top) 
        .showImageForEmptyUri(R.drawable.online_news_top)
        .showImageOnFail(R.drawable.online_news_top)
        .cacheInMemory()
        .cacheOnDisc()
        .bitmapConfig(Bitmap.Config.RGB_565)
        .displayer(new FadeInBitmapDisplayer(300))
        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
        .build();
		
		mPagerOptions =  new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.list_item_news_bg) 
		.showImageForEmptyUri(R.drawable.list_item_news_bg)
		.showImageOnFail(R.drawable.list_item_news_bg)
		.cacheOnDisc()
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
		
        
		Bundle data = getIntent().getExtras();
		if (data != null) {
			url = data.getString("url");
			category =  data.getString("category");
			//添加左右滑动手势
			if(category.equals("科普天地"))//判断是否为科普天地，否则提供切换
			{
				// Both neighbour URLs are the current URL with only its final character replaced,
				// so they keep the same host, path and query prefix.
				urlLeft = url.substring(0,url.length() - 1)+"8";
				categoryLeft = "热点聚焦";
				urlRight = url.substring(0,url.length() - 1)+"5";
				categoryRight = "科技头条";
			}

		}
		
     
    	initUI();
        // isLoad is true, so the network request is made even when stored rows were rendered
        // first.
        loadOnlineNewsTitle(url, category, false, true);
        detector = new GestureDetector(this);
		MobclickAgent.onEvent(this,"KePuTianDi_clickNum");//友盟统计科普天地栏目点击数
    }
	
	//友盟会话统计
	@Override
	public void onResume() 
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
    public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

    /**
     * Looks up the views and adds the inflated pager layout as the list header, so list rows start
     * at position 1. Routes list touches to the gesture detector and starts the pager's
     * auto-scroll timer, which onDestroy stops. The footer view is built here but only attached in
     * renderOnlineNewsTitleList.
     */
    private void initUI()
    {
    	mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        // Back can dismiss the dialog; its cancel listener does nothing, so cancelling does not
        // stop a running LoadOnlineNewsTask.
        mProgressDialog.setCancelable(true); 
        mProgressDialog.setMessage(this.getResources().getString(R.string.loading));
    	mOnlineNewsManager =new OnlineNewsManager(this);
    	
    	progressLayout = (LinearLayout)findViewById(R.id.progress_ll);
        pullToRefresh = (PullToRefreshBase<?>) findViewById(R.id.pulltorefreshlistview);
        mListView = (ListView) pullToRefresh.getAdapterView();      
        mListView.setOnScrollListener(this);
    	
    	layersLayout = (LayersLayout) findViewById(R.id.layerslayout);
    	viewHeader = LayoutInflater.from(getApplicationContext()).inflate(R.layout.viewflow, null);
    	viewFlowHeader = (LinearLayout) viewHeader.findViewById(R.id.sub_viewflow_header);
    	viewFlow = (ViewFlow)viewHeader.findViewById(R.id.viewflow);
    	mListView.addHeaderView(viewHeader);
    	mListView.setOnTouchListener(KepuOnlineNewsActivity.this);
    	mListView.setLongClickable(true);
    	indicatorLayout = (LinearLayout)viewHeader.findViewById(R.id.viewflow_dic_ll);
    	indic = (CircleFlowIndicator) viewHeader.findViewById(R.id.viewflowindic);
    	viewFlow.setFlowIndicator(indic);
    	viewFlow.setTimeSpan(4000);	//自动滚屏时间
    	viewFlow.setSelection(0);
    	viewFlow.startAutoFlowTimer();
    	layersLayout.setView(viewFlow);
    	footerView = buildListViewFooterView();

    	
    }
    
    /**
     * Called at the start of every loadOnlineNewsTitle, so each load begins with the indicator and
     * LayersLayout bound to the current viewFlow.
     */
    private void reset(){
		viewFlow.setFlowIndicator(indic);
		layersLayout.setView(viewFlow);
    	
    }
    
	/**
	 * load online news from url
	 * @param url
	 */
	private void loadOnlineNewsTitle(String url, String category,
			boolean isShowDialog, boolean isLoad) { 
			
		// An empty URL aborts the load without touching the views, leaving any earlier list on
		// screen.
		if (TextUtils.isEmpty(url)) {
			Log.w("Load online news title, unexception url is empty");
			return;
		}
		reset();
		
		// The spinner layout replaces the list area until renderOnlineNewsTitleList swaps them
		// back; on failure it stays and shows the failure text set in handleOnlineNews.
		progressLayout.setVisibility(View.VISIBLE);
		layersLayout.setVisibility(View.GONE);
		
		int sqlPageNum = 0;
		// Rows stored for the category are rendered first (not appended). With isLoad false, a
		// non-empty result ends the load here; otherwise the network request still follows.
		List<OnlineNewsInfo> list = loadNewsFromDatabase(category, sqlPageNum,
				LOAD_NEWS_MAX_SIZE);
		if (list != null && list.size() > 0) {
			 renderOnlineNewsTitleList(list, false);
			 if(!isLoad)
			 {
				return;
			 }
		}
		// Shows the pull-to-refresh spinner; renderOnlineNewsTitleList or the failure branch of
		// handleOnlineNews completes it.
		setRefreshing();
		// the first page, asked at the page size that load more counts with
		LoadOnlineNewsTask task = new LoadOnlineNewsTask(this, url + (url.indexOf("?") > 0 ? "&" : "?")
				+ "pageSize=" + LOAD_NEWS_MAX_SIZE + "&pageNum=1", category,
				isShowDialog, sqlPageNum);
		task.start();
	
	}	

    /*listView滚动监听*/
    public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		// Nothing is tracked before the first render creates the adapter. lastItem counts the
		// header: with firstVisibleItem 15 and 7 visible entries, lastItem is 21, the footer
		// position for 20 rows.
		if (adapter != null){
			lastItem = firstVisibleItem + visibleItemCount - 1;
			setCount(adapter.getCount());
		}
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) 
    {
		// The last adapter position is adapter.getCount() + 1, because the list has one header in
		// front of the rows and one footer after them. With 20 rows, the footer is at position 21.
		// Nothing is done until the first render has set the adapter.
		if (adapter == null) {
			return;
		}
		int lastIndex = adapter.getCount() + 1;
		// Loading is triggered only when scrolling stops with the footer as the last visible
		// entry.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && lastItem == lastIndex ) 
		{
			//联网加载时
			for(int i = 0;i < blockNumList.size();i++)
			{
				// A block that reported num 0 swaps the loading footer for the no-more footer and
				// sets isFooterOnLoading, which keeps loadMoreNews from sending further requests;
				// the loop returns at the first 0 found.
				if(blockNumList.get(i) == 0)
				{
					mListView.removeFooterView(footerView);	
					footerView = buildNoMoreFooterView();
					mListView.addFooterView(footerView);
					isFooterOnLoading = true;
					return;
				}
			}
			
			// Reached when blockNumList has no 0 entry, including when it is empty.
			loadMoreNews();			
		}    	
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
    	// Frees only the shared ImageLoader's memory cache; images cached on disk remain.
    	mImageLoader.clearMemoryCache();
    	if (viewFlow != null)
		{
			viewFlow.stopAutoFlowTimer();
			// handleOnlineNews checks for a null viewFlow, so nulling it here makes results that a
			// task posts after destruction get dropped.
			viewFlow = null;
		}
    }
    
    /**
     * Switches the screen to another feed and keeps the given block nums until the next response
     * replaces them in LoadOnlineNewsTask.run.
     */
    public void updateActivity(String url, String category, boolean isShowDialog,  ArrayList<Integer> blockNumList) {

    	this.url = url;	
    	this.category = category;		
    	
		this.blockNumList = blockNumList;
		loadOnlineNewsTitle(url, category, isShowDialog, true);
   }

	/**
	 * Installs subAdapter before loading; because adapter is then non-null,
	 * renderOnlineNewsTitleList fills this adapter without building a footer or calling
	 * setAdapter.
	 */
	public void updateActivity(String url, String category, boolean isShowDialog, OnlineNewsListAdapter subAdapter) {
		this.url = url;	
		this.category = category;
        this.adapter = subAdapter;
		loadOnlineNewsTitle(url, category, isShowDialog, true);
	}
	
	/**
	 * Plain feed switch; all three overloads reload with isLoad true, so the network is always
	 * asked.
	 */
	public void updateActivity(String url, String category, boolean isShowDialog) {
		this.url = url;	
		this.category = category;
		
		loadOnlineNewsTitle(url, category, isShowDialog, true);
	}
	
	 public void updateCategory(String categoty) {
			this.currentCategory = categoty;
	    }
	 
	/**
	 * The null check covers calls made before initUI has found the view.
	 */
	public void setRefreshing() {
		if (pullToRefresh != null)
			pullToRefresh.setRefreshing();
	}

    /**
     * Hands the whole list to the reader through the App object and puts only the start index into
     * the Intent extras, so the list itself is not put into the Intent.
     */
    private void readerNewsContent(List<OnlineNewsInfo> items, int position)
    {
        App app = (App) getApplication();
        app.setItems(items);

        Bundle data = new Bundle();
        data.putInt("position", position);
    	Intent intent = new Intent();
    	intent.setClass(this, OnlineNewsReaderActivity.class);
    	intent.putExtras(data);
    	startActivity(intent);
    }
	
	/**
	 * Keeps the list it was built with; renderOnlineNewsTitleList builds a new listener after
	 * every render, so the list matches adapter.getListItem() at that moment.
	 */
	private class NewsListOnItemClickListener implements
			OnItemClickListener {

        private final List<OnlineNewsInfo> items;
            
        public NewsListOnItemClickListener(List<OnlineNewsInfo> items) {
            super();
            this.items = items;
        }

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Log.i("item click position = " + position);
			int index = position - 1; //减去HEADER
			if (index < 0) {
				index = 0;
			} else if (index >= items.size()) {
				index = items.size() - 1;
			}
            readerNewsContent(items, index);
		}
    }
    
	
	/**
	 * Pager taps pass the pager's own position straight through, since the pager list has no
	 * header entry.
	 */
	private class ViewFlowImgOnClickListener implements OnMagBtnClickListener {
        private final List<OnlineNewsInfo> items;
        
        public ViewFlowImgOnClickListener(List<OnlineNewsInfo> items)
        {
            super();
            this.items = items;
        }

		@Override
		public void OnClick(View v, int position) {
            
            readerNewsContent(items, position);
		}
    }

	/**
	 * Builds a category filter clause, quoting the value with DatabaseUtils.sqlEscapeString so
	 * quotes in the category name stay inside the SQL string literal.
	 */
	private List<OnlineNewsInfo> loadNewsFromDatabase(String category,
			int startIndex, int size) {
		
		List<OnlineNewsInfo> items = new ArrayList<OnlineNewsInfo>();
		StringBuilder sql = new StringBuilder();
		sql.append(DatabaseHelper.OnlineNewsColumns.category);
		sql.append("=");
		sql.append(DatabaseUtils.sqlEscapeString(String.valueOf(category)));
        return items;
	}
	
   	/**
   	 * Converts the parsed page into OnlineNewsInfo rows and passes each row to
   	 * mOnlineNewsManager.addOnlineNewsItem. A null page or a page with no elements gives null.
   	 * Each element is cast to XmlBlock; other block types are logged and skipped, and the first
   	 * news-title block ends the method with its rows, so a page without one yields an empty list.
   	 * It runs on the download thread and again in handleOnlineNews, and each call hands the rows
   	 * to the manager.
   	 */
   	private List<OnlineNewsInfo> page2OnlineNewsInfo(XmlPage page) {
   		List<OnlineNewsInfo> newsList = null;
   		if (page == null) {
   			Log.w("unexception XmlPage is null");
   			return newsList;
   		}
   		List<XmlObject> list = page.getElements();
   		newsList = new ArrayList<OnlineNewsInfo>();
   		if (list == null || list.isEmpty() || list.size() < 1) {
   			Log.w("The online news title list xml template is not supported");
   			return null;
   		}

   		int blockType = 0;
   		List<XmlObject> tmpItemList = null;
   		XmlBlock tmpBlock = null;
   		for (int i = 0; i < list.size(); i++) {
   			tmpBlock = (XmlBlock) list.get(i);
   			blockType = tmpBlock.getBlockType();
   			switch (blockType) {

   			case XmlBlock.BLOCK_TYPE_CATEGORY_NEWS_TITLE_ITEM: // 在线新闻列表块
   				int totalNum = tmpBlock.getTotalnum();
   				int type = tmpBlock.getBlockType();
   				// Stored in a static field so other classes can read the server time from the last
   				// parsed list.
   				// the rows' adapter reads the time of SubOnlineNewsListActivity
   				currentTimeMills = SubOnlineNewsListActivity.currentTimeMills = tmpBlock.getCurrentTime();
   				Log.d("current time mills = " + currentTimeMills);
   				Log.d("totalNum = " +totalNum);
   				Log.d("type = " +type);
				tmpItemList = tmpBlock.getElements();
				if (tmpItemList == null) {
					Log.w("The online news list is null");
					break;
				}
				for (int j = 0; j < tmpItemList.size(); j++) {
					XmlItem item = (XmlItem) tmpItemList.get(j);
					if (item == null)
						continue;
					String itemId = item.getId();
					item.setId(itemId);
					// Every row of one block gets the local clock time of its conversion, not a
					// time from the feed.
					long createTaskTime = System.currentTimeMillis();
					OnlineNewsInfo aNewsInfo = new OnlineNewsInfo();
					aNewsInfo.setId(itemId);
					aNewsInfo.setProductId(itemId);
					aNewsInfo.setCeateTaskTime(createTaskTime);
					aNewsInfo.setTitle(item.getTitle());
					aNewsInfo.setSubTitle(item.getSubTitle());
					String url = item.getHref();
					// A missing href, an empty one, or the text "null" in any case is stored
					// unchanged; any other link goes through Utils.replaceURL. The two image
					// fields below work the same way, except that their "null" test is
					// case-sensitive.
					if ("".equals(url) || "null".equalsIgnoreCase(url) || url == null )
					{
						aNewsInfo.setUrl(url);
					}
					else
					{
						url = Utils.replaceURL(url);
						aNewsInfo.setUrl(url);
					}

					String Img = item.getImg();
					if ("".equals(Img) || "null".equals(Img) || Img == null )
					{
						aNewsInfo.setImg(Img);
					}
					else
					{
						Img = Utils.replaceURL(Img);
						aNewsInfo.setImg(Img);
					}
					
					String topImg = item.getTopImg();
					if ("".equals(topImg) || "null".equals(topImg) || topImg == null)
					{
						aNewsInfo.setTopImg(topImg);
					}
					else
					{
						topImg = Utils.replaceURL(topImg);
						aNewsInfo.setTopImg(topImg);
					}
					
					// The category comes from the activity field, not from the task that fetched
					// the page, so it follows the category shown when the conversion runs.
					aNewsInfo.setCategory(category);
					aNewsInfo.setPubTime(item.getPubTime());
					aNewsInfo.setProductName(item.getProductName());
					aNewsInfo.setIsTop(item.getIsTop());
					aNewsInfo.setAttr(item.getAttr());
					
					mOnlineNewsManager.addOnlineNewsItem(aNewsInfo);
					newsList.add(aNewsInfo);
				}
				return newsList;
			default:
				Log.w("The online news title list xml template is not supported, No type fits.");
				break;
			}

		}

		return newsList;
	}
	
    /**
     * The first call creates the footer and the adapter. After that, isAppend false replaces the
     * content, putting top items into the pager and the rest into the list, while isAppend true
     * adds rows to the list. A null list only ends the spinner and shows the views. Each call
     * reinstalls the refresh and item-click listeners, then swaps the spinner for the list.
     */
    private void renderOnlineNewsTitleList(List<OnlineNewsInfo> newsItems, boolean isAppend) {
		currentCategory = category;
		
		if (newsItems == null) {
			Log.w("Unexception render online news list is null");
			progressLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			layersLayout.setVisibility(View.VISIBLE);
			pullToRefresh.onRefreshComplete();
			return;
		}
		
		if (adapter == null) {
			//FOOT刷新
			int footer = mListView.getFooterViewsCount();
			if(footer == 0){
				footerView = buildListViewFooterView();	
			} else {
				mListView.removeFooterView(footerView);
				footerView = buildListViewFooterView();
			}
			mListView.addFooterView(footerView);  
			adapter = new OnlineNewsListAdapter(KepuOnlineNewsActivity.this);
	    	mListView.setAdapter(adapter);
        }
		
		if (!isAppend) {
			// Only the first top item that has a top image goes into the pager header. Any other
			// top items that have images, and null entries, go to the normal list.
			List<OnlineNewsInfo> viewFlowList = new ArrayList<OnlineNewsInfo>();
			List<OnlineNewsInfo> newsItemList = new ArrayList<OnlineNewsInfo>();
			OnlineNewsInfo info;
			// Example: items A (top, image), B (top, image) and C (not top) give the pager [A] and
			// the list [B, C].
			for (int i = 0; i < newsItems.size(); i++) {
				info = newsItems.get(i);
				if (info != null && info.getIsTop() == 1
						&& !TextUtils.isEmpty(info.getTopImg())) {
					if (viewFlowList.isEmpty()) {
						viewFlowList.add(info);
					} else {
						newsItemList.add(info);
					}
				} else {
					newsItemList.add(info);
				}
			}

    		if(viewFlowList.size() > 0){
    			viewFlowHeader.setVisibility(View.VISIBLE);
     			ViewFlowAdapter viewFlowAdapter = new ViewFlowAdapter(KepuOnlineNewsActivity.this); 

     			viewFlowAdapter.setImgOnClickListener(new ViewFlowImgOnClickListener(viewFlowList));
     			viewFlowAdapter.init(viewFlowList, mImageLoader, mOptions);
     			viewFlowAdapter.notifyDataSetChanged();
     			viewFlow.setAdapter(viewFlowAdapter);
     			viewFlow.setmSideBuffer(viewFlowList.size());
     			// The dot indicator is hidden when the pager holds only one image.
     			if(indicatorLayout != null){
     				if (viewFlowList.size() <= 1) {
						indicatorLayout.setVisibility(View.GONE);
					} else {
						indicatorLayout.setVisibility(View.VISIBLE);
					}
				}
    		}
    		else {
    			viewFlowHeader.setVisibility(View.GONE);
			}
    		
    		// Replaces the list content; the pager's item is not in this list, so loadMoreNews
    		// adds the pager count when it works out the next page.
    		adapter.init(newsItemList, mImageLoader , mPagerOptions);
		} else {
			adapter.addItem(newsItems);
		}
		
		
		// Pull-to-refresh reloads page 1 with position 0, which deletes the category's stored rows
		// and replaces the list.
		pullToRefresh.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshLoadNewsTitle(0);
			}
		});

		adapter.notifyDataSetChanged();
    	
		mListView.setOnItemClickListener(new NewsListOnItemClickListener(
				adapter.getListItem()));
		
		resetListViewFooterView(mListView);
    	
		progressLayout.setVisibility(View.GONE);
		layersLayout.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.VISIBLE);
    	
		pullToRefresh.onRefreshComplete();
    }
    
    /**
     * Built in place of the loading footer when a block reported num 0; its caller then sets
     * isFooterOnLoading, overriding the false set here.
     */
    private View buildNoMoreFooterView(){
    	isFooterOnLoading = false;
    	TextView btn = new TextView(this);
		btn.setFocusable(false);
		btn.setGravity(Gravity.CENTER);
		btn.setText(R.string.pull_to_frefresh_data_nomore);
		btn.setVisibility(View.VISIBLE);
    	return btn;
    }
    
    /**
     * Builds the same page-1 URL as loadOnlineNewsTitle: pageSize=20&pageNum=1, joined with "&"
     * when the URL has a "?" after its first character and with "?" otherwise. A position of 0
     * makes the task delete stored rows and the result replace the list.
     */
    private void refreshLoadNewsTitle(int sqlPageNum) {

		StringBuilder sbUrl = new StringBuilder();
		sbUrl.append(url);
		if(url.indexOf("?") > 0){
			sbUrl.append("&");
		} else {
			sbUrl.append("?");
		}
		sbUrl.append("pageSize=");
		sbUrl.append(LOAD_NEWS_MAX_SIZE);
		sbUrl.append("&pageNum=1");
		LoadOnlineNewsTask task = new LoadOnlineNewsTask(this, sbUrl.toString(), category, 
				false, sqlPageNum);
		task.start();
	}
	
	/**
	 * Loading footer: a plain centred TextView that is not focusable, so list focus does not stop
	 * on it.
	 */
	private View buildListViewFooterView(){
		isFooterOnLoading = false;
		TextView btn = new TextView(this);
		btn.setFocusable(false);
		btn.setGravity(Gravity.CENTER);
		btn.setText(R.string.pull_to_frefresh_data_loading);
		btn.setVisibility(View.VISIBLE);
		return btn;	
	}
	
	/**
	 * Clears isFooterOnLoading and hides the last visible child of the list if that child is a
	 * Button; the loop only logs the children.
	 */
	private void resetListViewFooterView(ListView mListView){
		if(mListView != null){
			isFooterOnLoading = false;
			View v;
			Button btn;
			Log.d("getChildCount--" + mListView.getChildCount());
			for (int i = 0; i < mListView.getChildCount(); i++) {
				Log.d("---getCount-getChildAt-" + mListView.getChildAt(i));
			}
			v = mListView.getChildAt(mListView.getChildCount() - 1);
			if(v instanceof Button){
				btn = (Button) v;
				if(btn != null){
					btn.setVisibility(View.GONE);
				}
			}
		}
	}

	
	/**
	 * Background thread for one feed request. position 0 marks a first-page load, where the
	 * category's stored rows are deleted before the new page is converted; any other value is
	 * carried to handleOnlineNews, where it means append.
	 */
	class LoadOnlineNewsTask extends Thread {

		private final Context mContext;
		private AsyncTaskResult result = null;
		private final String url;
		private final String category;
		private final int position;

		/**
		 * isShowDialog is only used for logging in this constructor.
		 */
		public LoadOnlineNewsTask(Context context, String url,
				String category, boolean isShowDialog, int position) {
			mContext = context;
			this.url = url;
			this.category = category;
			this.position = position;
			Log.d("====== isShowDialog " + isShowDialog);
			if (isShowDialog && mProgressDialog != null) {
				if (!mProgressDialog.isShowing()) {
					Log.d("====== isShowDialog showing ");
				}
			}

		}

		/**
		 * Every outcome, including any exception, becomes an AsyncTaskResult posted to the UI
		 * thread, so handleOnlineNews runs once per task. The category travels as the result's
		 * cache file name.
		 */
		public void run() {
			NetConnection conn = new NetConnection(mContext);
			InputStream is = null;
			try {
				Log.d("load online news url = " + url);
				is = Common.printInputStream(conn.requestGetInputStream(url));
				IXmlParser xmlParser = new PageTypeXmlParser();
				XmlPage xmlPage = (XmlPage)xmlParser.parse(is);
				if(this.position == 0){
					// The delete clause quotes the category with sqlEscapeString, in the same way
					// as the clause built in loadNewsFromDatabase.
					String s = DatabaseHelper.OnlineNewsColumns.category + "";
					String category = this.category;
					mOnlineNewsManager.deleteOnlineNewsItems(s + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(category)));
				}			

				// The returned list is not used here; the call stores the rows through
				// mOnlineNewsManager and updates currentTimeMills, and handleOnlineNews converts
				// the page again for display.
				page2OnlineNewsInfo(xmlPage);
				ArrayList<Integer> nums = page2blockNum(xmlPage);
				// Written from this thread; a missing or empty page leaves an empty list, which
				// lets onScrollStateChanged keep loading.
				blockNumList = nums != null ? nums : new ArrayList<Integer>();
				result = handlexcetionResult(true, category, xmlPage, null,
						null);
			} catch (ConnectionException e) {
				e.printStackTrace();
				Log.w("NetworkConnectionException occurs when execute load online news MsgType = " + e.getMsgType() + ", url = " + this.url);
				result = handlexcetionResult(false, category, null, null,
						e);
				
			} catch (ParserException e) {
				e.printStackTrace();
				Log.w("ParserException occurs when execute the download xml task!,  url = " + this.url);
				result = handlexcetionResult(false, category, null, null,
						e);
			} catch (Exception e) {
				e.printStackTrace();
				Log.w("Exception occurs when execute the download xml task!,  url = " + this.url);
				result = handlexcetionResult(false, category, null, null,
						e);
			}	
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					handleOnlineNews(result, category, position);
				}
			});
		}
		
		/**
		 * Returns one entry per page element, in order, each being the block's getNum value. A
		 * null page or a page with no elements gives null, which run turns into an empty list.
		 */
		private ArrayList<Integer> page2blockNum(XmlPage page) {
			ArrayList<Integer> numList = null;
			if (page == null) {
				Log.w("unexception XmlPage is null");
				return numList;
			}
			List<XmlObject> list = page.getElements();
			numList = new ArrayList<Integer>();
			if (list == null || list.isEmpty() || list.size() < 1) {
				Log.w("The online news title list xml template is not supported");
				return null;
			}
			int blocknum = 0;
			XmlBlock tmpBlock = null;
			for (int i = 0; i < list.size(); i++) {
				tmpBlock = (XmlBlock) list.get(i);
				blocknum = tmpBlock.getNum();
				numList.add(blocknum);
			}
			return numList;
		}
		

	}
    
	/**
	 * Runs on the UI thread for each finished task. It clears isFooterOnLoading first, so a failed
	 * load-more can be tried again, then drops the result if the activity is finishing or
	 * destroyed. A success renders only if the task's category equals the current one (or either
	 * is null), so a late response from a previous category is not shown; a position above 0 means
	 * append. A failure completes the refresh, hides an empty list, shows the failure text and
	 * passes the result to handleResult.
	 */
	private void handleOnlineNews(AsyncTaskResult result, String category, int position) {
		isFooterOnLoading = false;
		if (isFinishing() || viewFlow == null) {
			Log.w(getClass().getName() + " is finishing.");
			return;
		}
		
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}

		if (result == null) {
			Log.w("unexpected async task result");
			return;
		}
		
		if (result.isSuccess()) {
			Log.e("handle --------------------" + result.getCacheFileName());
			XmlPage page = (XmlPage) result.getXmlObject();

			if (page == null) {
				Log.w("unexpection XmlPage is null");
				return;
			}
			Log.e("getLastModify --------------------"
					+ page.getLastModify());
			Log.d("write news to database category = " + category);
			List<OnlineNewsInfo> list = page2OnlineNewsInfo(page);
			boolean isAppend = (position > 0) ? true : false;
			//快速切换的时候如果后一个网络请求在前面请求之前返回，则之前的将就不会被显示。
			if(this.category == null || category == null ){
				renderOnlineNewsTitleList(list, isAppend);
			} else {
				if(this.category.equals(category)){
					renderOnlineNewsTitleList(list, isAppend);
				}
			}

		} else {
			
			//列表刷新为空或者下滑为空提示
			pullToRefresh.onRefreshComplete();
			resetListViewFooterView(mListView);
			if (adapter == null || adapter.getCount() == 0) {
				mListView.setVisibility(View.GONE);
			}
			((TextView)findViewById(R.id.loading_progress_text)).setText(R.string.load_news_fail);
			((ProgressBar)findViewById(R.id.loading_progress_bar)).setVisibility(View.INVISIBLE);
			
			handleResult(result);
			
		}
	}

    /**
     * IAsyncTaskHandler entry point. A success renders the page as a fresh, non-appended list; a
     * failure goes to App.handleExceptionResult unless the activity is finishing. handleOnlineNews
     * calls it only for failures.
     */
    @Override
    public void handleResult(AsyncTaskResult result) {
        if (isFinishing()) {
            Log.w(getClass().getName() + " is finishing.");
            return;
        }
        
        if (result == null) {
            Log.w("unexpected async task result");
            return;
        }
        
        if (result.isSuccess()) 
        {
        	Log.e("handle --------------------" + result.getCacheFileName());
        	XmlPage page = (XmlPage) result.getXmlObject();
        	if (page != null) {
        		Log.d("write news to database category = " + category);
        		List<OnlineNewsInfo> newsItemList = new ArrayList<OnlineNewsInfo>();
        		List<OnlineNewsInfo> list = page2OnlineNewsInfo(page);
        		renderOnlineNewsTitleList(list, false);
        	}
        } else {
            if (isFinishing()) {
                return;
            }

            App app = (App) getApplication();
            app.handleExceptionResult(result);
        }
    }	
	
	/**
	 * Asks for the page after the items already shown. The shown total (pager items plus list
	 * rows) is rounded up to a multiple of 20, and the page number is that multiple divided by 20,
	 * plus one. So 1 pager item and 19 rows give 20 and page 2; 1 and 24 give 25, rounded to 40,
	 * and page 3; nothing shown gives page 1. The position passed is count, so a non-zero row
	 * count makes the response append.
	 */
	private void loadMoreNews() {
		if (!isFooterOnLoading) 
		{
			int maxPageNum = viewFlow.getAdapter() == null ? 0 :viewFlow.getAdapter().getCount();
			int num = maxPageNum + adapter.getCount();
			int pagecount = num;
			while (pagecount % LOAD_NEWS_MAX_SIZE != 0) {
				pagecount++;
			}
			StringBuilder sbUrl = new StringBuilder(); 
			sbUrl.append(url);

			if (url.indexOf("?") > 0) {
				sbUrl.append("&");
			} else {
				sbUrl.append("?");
			}
			sbUrl.append("pageSize=");
			sbUrl.append(LOAD_NEWS_MAX_SIZE);
			sbUrl.append("&pageNum=");
			sbUrl.append(pagecount / LOAD_NEWS_MAX_SIZE + 1);
			LoadOnlineNewsTask task = new LoadOnlineNewsTask(this, sbUrl.toString(),
					category, false, count);
			task.start();
			View v = mListView.getChildAt(mListView.getChildCount() - 1);
			if (v instanceof Button) {
				Button btn = (Button) v;
				if (btn != null) {
					btn.setVisibility(View.VISIBLE);
				}
			}
			// Set after the thread starts, so further idle-at-footer scrolls are ignored until
			// handleOnlineNews clears it.
			isFooterOnLoading = true;
			return;
		}
	}

	/**
	 * Packs the outcome into one result; the callers put the category in the cache file name slot
	 * and pass null for the bitmap.
	 */
	private AsyncTaskResult handlexcetionResult(boolean isSuccess,
			String cacheFileName, XmlObject mXmlObject, Bitmap bmp,
			Exception e) {
		AsyncTaskResult result = new AsyncTaskResult(isSuccess);
		result.setCacheFileName(cacheFileName);
		result.setXmlObject(mXmlObject);
		result.setBitmap(bmp);
		result.setException(e);
		return result;
	}
	//手势获取辅助函数
	@Override
	public boolean onTouch(View v, MotionEvent event){
		// Feeds list touches to the gesture detector and returns false, so the list still scrolls
		// and takes clicks.
		detector.onTouchEvent(event);
		return false;
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	
	/**
	 * Only the horizontal distance between the down and up events counts, not velocity. A swipe
	 * from x 500 to x 250 moves 250 pixels left, more than FLIP_DISTANCE, and opens the left feed.
	 * In either direction the activity finishes after starting OnlineNewsHomeActivity.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if(e1.getX() - e2.getX() > FLIP_DISTANCE){//左滑
			Intent intent = new Intent();
			intent.putExtra("url", urlLeft);
			intent.putExtra("category", categoryLeft);
			intent.setClass(this, OnlineNewsHomeActivity.class);
			startActivity(intent);
			finish();

		} else if (e2.getX() - e1.getX() > FLIP_DISTANCE) {//右滑
			Intent intent = new Intent();
			intent.putExtra("url", urlRight);
			intent.putExtra("category", categoryRight);
			intent.setClass(this, OnlineNewsHomeActivity.class);
			startActivity(intent);
			finish();
		}
		return false;
	}
	
	
	/**
	 * Touches that reach the activity itself, outside the list, go to the same detector.
	 */
	public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }
	@Override
	public void onLongPress(MotionEvent e) {
	
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
	return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
		
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}		
}
