/*
 * Shows one category of online news as a pull-to-refresh list with an auto-scrolling image banner
 * in its header. Each request runs on its own LoadOnlineNewsTask thread, which fetches and parses
 * an XML page and then posts the result back to the UI thread through runOnUiThread. On the UI
 * thread, handleOnlineNews converts the page to OnlineNewsInfo rows and renderOnlineNewsTitleList
 * either replaces the list or appends to it. State shared across these steps is url, category,
 * adapter, blockNumList and isFooterOnLoading. Page 1 is requested on start and on
 * pull-to-refresh, a settled scroll onto the footer requests the next page, and a wide horizontal
 * fling opens a neighbouring category.
 */
package com.galvovex.bjkx.bast.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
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

/**
 * online news list activity
 */
public class KexieOnlineNewsActivity extends Activity implements IAsyncTaskHandler, OnScrollListener, OnGestureListener, OnTouchListener{

	/**
	 * Page size sent as the pageSize query value and used as the divisor when loadMoreNews works
	 * out the next page number.
	 */
	private final int LOAD_NEWS_MAX_SIZE = 20;

	private ListView mListView;
	private OnlineNewsListAdapter adapter = null;
	private LinearLayout progressLayout;
	private OnlineNewsManager mOnlineNewsManager;
	private String url;
	private String category;
	private ProgressDialog mProgressDialog;
	private View footerView;
	private PullToRefreshBase<?> pullToRefresh;

	/**
	 * Guards loadMoreNews against starting a second request. It is set true once a next-page
	 * request starts or the no-more footer is shown, and set false when a footer is rebuilt or a
	 * result arrives.
	 */
	private boolean isFooterOnLoading;
	/**
	 * Adapter row count as of the last scroll callback. loadMoreNews passes it as the task
	 * position, so a non-zero value makes the result append instead of replace.
	 */
	private int count = 0;
	/**
	 * Index of the last visible list row, counting the banner header at index 0.
	 */
	private int lastItem = 0;
	
	//view pager
	private LinearLayout viewFlowHeader;
	private View temp;
	View viewHeader;
	/**
	 * One num per block of the last page received, in block order. A zero entry means the server
	 * has nothing more to send.
	 */
	private ArrayList<Integer> blockNumList = null;
	private String currentCategory = null;

	private ViewFlow viewFlow;
	private LayersLayout layersLayout;
	
	private LinearLayout indicatorLayout;
	
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	// 顶部banner图片options
	protected DisplayImageOptions mOptions;
	// 新闻列表图片options
	protected DisplayImageOptions mPagerOptions;
	CircleFlowIndicator indic;
	
	/**
	 * Server time taken from the last parsed page. It is static so that other classes can read it
	 * without holding this activity.
	 */
	public static long currentTimeMills;
	
	GestureDetector detector;
	/**
	 * Minimum horizontal travel in pixels, between the down and up points of a fling, before it
	 * switches category.
	 */
	final int FLIP_DISTANCE=200;
	/**
	 * The left and right targets are set only when the incoming category equals the literal
	 * checked in onCreate. Otherwise they stay null.
	 */
	private String categoryRight;
	private String urlRight;
	private String categoryLeft;
	private String urlLeft;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pull_to_refresh_list);
		// Banner images are cached in memory and on disk, while list images below are cached on
		// disk only. Both use RGB_565 and a 300 ms fade-in, and show one fixed drawable while
		// loading, for an empty URI and on failure.
		mOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.online_news_top)
				.showImageForEmptyUri(R.drawable.online_news_top).showImageOnFail(R.drawable.online_news_top)
				.cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

		mPagerOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.list_item_news_bg)
				.showImageForEmptyUri(R.drawable.list_item_news_bg).showImageOnFail(R.drawable.list_item_news_bg)
				.cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		Bundle data = getIntent().getExtras();
		if (data != null) {
			url = data.getString("url");
			category = data.getString("category");
			// Each neighbour URL replaces the last character of the current URL with a fixed
			// digit. For example, a URL ending in "cid=3" becomes "cid=5" for the left target and
			// "cid=8" for the right.
			if (category.equals("科协动态")) {
				//左滑动，跳到科技头条
				urlLeft = url.substring(0, url.length()-1)+("5");
				categoryLeft = "科技头条";
				//右滑动，跳到热点聚焦
				urlRight = url.substring(0, url.length()-1)+("8");
				categoryRight = "热点聚焦";
			}
		}
		// The views must exist before the first load, because loadOnlineNewsTitle touches
		// progressLayout and layersLayout right away.
		initUI();
		loadOnlineNewsTitle(url, category, false, true);
		// The detector gets touches from the activity through onTouchEvent and from the list
		// through onTouch, and reports flings back to this class.
		detector= new GestureDetector(this);
		MobclickAgent.onEvent(this, "KeXieDongTai_clickNum");
	}

	@Override
	public void onResume() {
		super.onResume();
		// 友盟
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initUI() {
		mProgressDialog = new ProgressDialog(this);
		// Cancelling the dialog only closes it. Any request in flight keeps running and its result
		// is still handled.
		mProgressDialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});
		mProgressDialog.setCancelable(true);
		mProgressDialog.setMessage(getResources().getString(R.string.loading));
		mOnlineNewsManager = new OnlineNewsManager(this);
		progressLayout = (LinearLayout) findViewById(R.id.progress_ll);
		pullToRefresh = (PullToRefreshBase<?>) findViewById(R.id.pulltorefreshlistview);
		// The ListView comes from inside the pull-to-refresh widget, so scroll, touch, header and
		// footer calls all go to that inner list.
		mListView = (ListView) pullToRefresh.getAdapterView();
		mListView.setOnScrollListener(this);
		layersLayout=(LayersLayout) findViewById(R.id.layerslayout);
		
		viewHeader = LayoutInflater.from(getApplicationContext()).inflate(R.layout.viewflow, null);
	    viewFlowHeader=(LinearLayout) viewHeader.findViewById(R.id.sub_viewflow_header);
	    viewFlow=(ViewFlow) viewHeader.findViewById(R.id.viewflow);
	    
		// The banner is added as a header before any adapter is set. This keeps it at list index
		// 0, and the scroll and click index arithmetic in this class relies on that.
		mListView.addHeaderView(viewHeader);
		mListView.setOnTouchListener(this);
		indicatorLayout = (LinearLayout) viewHeader.findViewById(R.id.viewflow_dic_ll);
		
		indic = (CircleFlowIndicator) viewHeader .findViewById(R.id.viewflowindic);
		viewFlow.setFlowIndicator(indic);
		// The banner advances on its own every 4000 ms until onDestroy stops the timer.
		viewFlow.setTimeSpan(4000);
		viewFlow.setSelection(0); // 设置初始位置
		viewFlow.startAutoFlowTimer(); // 启动自动播放
		
		layersLayout.setView(viewFlow);
		// The loading footer is only built here. renderOnlineNewsTitleList attaches it when it
		// creates the adapter.
		footerView =  buildListViewFooterView();
	}
	/**
	 * Re-binds the indicator and the layered container to the banner before each load, so a new
	 * load starts from a consistent banner setup.
	 */
	private void reset(){
		viewFlow.setFlowIndicator(indic);
		layersLayout.setView(viewFlow);
	}
	
	/**
	 * Passing false for isLoad skips the network fetch only when the local list is non-empty. An
	 * empty url is logged and nothing else happens.
	 */
	private void loadOnlineNewsTitle(String url, String category, boolean isShowDialog, boolean isLoad) {
		if (TextUtils.isEmpty(url)) {
			Log.w("Load online news title, unexception url is empty");
		} else {
			reset();
			progressLayout.setVisibility(View.VISIBLE);
			layersLayout.setVisibility(View.GONE);
			int position = 0;
			List<OnlineNewsInfo> list = loadNewsFromDatabase(category, position, LOAD_NEWS_MAX_SIZE);
			if(list != null && list.size() > 0) {
				renderOnlineNewsTitleList(list, false);
				if(!isLoad) return;
			}
			
			setRefreshing();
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
			sbUrl.append(1);

			// Position 0 marks a first-page load. The task then clears this category's stored
			// rows, and the result replaces the list instead of being appended.
			new LoadOnlineNewsTask(this, sbUrl.toString(), category, isShowDialog, position).start();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		if (adapter != null) {
			// For example, firstVisibleItem 15 with 7 visible rows gives lastItem 21. The header
			// is included in this index.
			lastItem = firstVisibleItem + visibleItemCount - 1;
			setCount(adapter.getCount());
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// The list has one header (the banner) at index 0, so with N rows the footer sits at index
		// N + 1. Loading more starts only once the scroll settles with that footer as the last
		// visible item. Nothing is done until the first render has set the adapter.
		if (adapter == null) {
			return;
		}
		int lastIndex = adapter.getCount() + 1;
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			if (lastItem == lastIndex) {
				//========================加载完成需求
				for(int i = 0; blockNumList != null && i < blockNumList.size(); i++) {
					if(blockNumList.get(i) == 0) {
						mListView.removeFooterView(footerView);
						footerView = buildNoMoreFooterView();
						mListView.addFooterView(footerView);
						isFooterOnLoading = true;
						return;
					}
				}
				loadMoreNews();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mImageLoader.clearMemoryCache();
		// Nulling viewFlow here is also the signal handleOnlineNews checks to drop results that
		// arrive after destruction.
		if (viewFlow != null) {
			viewFlow.stopAutoFlowTimer();
			viewFlow = null;
		}
	}
	
	/**
	 * Public entry points that switch this screen to a new url and category and always fetch page
	 * 1. The variants also store the block counts or a replacement adapter.
	 */
	public void updateActivity(String url, String category, boolean isShowDialog) {
		this.url = url;
		this.category = category;
		loadOnlineNewsTitle(url, category, isShowDialog, true);
	}
	
	public void updateActivity(String url, String category, boolean isShowDialog,
			ArrayList<Integer> blockNumList) {
		this.url = url;
		this.category = category;
		this.blockNumList = blockNumList;
		loadOnlineNewsTitle(url, category, isShowDialog, true);
	}
	
	public void updateCategory(String categoty) {
		this.currentCategory  = categoty;
	}
	
	public void setRefreshing() {
		if (pullToRefresh != null)
			pullToRefresh.setRefreshing();
	}

	/**
	 * The list goes to the reader through the application object and only the index travels in the
	 * Intent. The reader therefore sees whatever list was stored last.
	 */
	private void readerNewsContent(List<OnlineNewsInfo> items, int position) {
		App app = (App) getApplication();
		app.setItems(items);
		Bundle data = new Bundle();
		data.putInt("position", position);
		Intent intent = new Intent();
		intent.setClass(this, OnlineNewsReaderActivity.class);
		intent.putExtras(data);
		startActivity(intent);
	}

	private List<OnlineNewsInfo> loadNewsFromDatabase(String category, int position, int size) {
		List<OnlineNewsInfo> items = new ArrayList<OnlineNewsInfo>();
		StringBuilder sb = new StringBuilder();
		sb.append(DatabaseHelper.OnlineNewsColumns.category);
		sb.append("='");
		sb.append(category);
		sb.append("'");
		return items;
	}

	/**
	 * 将XmlPage转成List<OnlineNewsInfo>
	 */
	private List<OnlineNewsInfo> page2OnlineNewsInfo(XmlPage page) {
		List<OnlineNewsInfo> newsList = null;
		if (page == null) {
			Log.w("unexception XmlPage is null");
		} else {
			List<XmlObject> list = page.getElements();
			newsList = new ArrayList<OnlineNewsInfo>();
			if(list == null || list.isEmpty()) {
				Log.w("The online news title list xml template is not supported");
				newsList = null;
			} else if (list.size() >= 1) {
				for (int i = 0; i < list.size(); i++) {
					XmlBlock tmpBlock = (XmlBlock) list.get(i);
					switch (tmpBlock.getBlockType()) {
					case XmlBlock.BLOCK_TYPE_CATEGORY_NEWS_TITLE_ITEM:
						// totalnum
						int totalNum = tmpBlock.getTotalnum();
						// type
						int type = tmpBlock.getBlockType();
						// 获取当前服务器时间
						// the rows' adapter reads the time of SubOnlineNewsListActivity
						currentTimeMills = SubOnlineNewsListActivity.currentTimeMills = tmpBlock.getCurrentTime();
						Log.d("current time mills = " + currentTimeMills);
						Log.d("totalNum = " + totalNum);
						Log.d("type = " + type);
						List<XmlObject> tmpItemList = tmpBlock.getElements();
						if (tmpItemList == null) {
							Log.w("The online news list is null");
						} else {
							for (int j = 0; j < tmpItemList.size(); j++) {
								XmlItem item = (XmlItem) tmpItemList.get(j);
								if (item != null) {
									String itemId = item.getId();
									item.setId(itemId);
									// The creation time is the device clock at conversion, not the
									// server time read above.
									long mills = System.currentTimeMillis();
									OnlineNewsInfo newsInfo = new OnlineNewsInfo();
									newsInfo.setId(itemId);
									newsInfo.setProductId(itemId);
									newsInfo.setCeateTaskTime(mills);
									newsInfo.setTitle(item.getTitle());
									newsInfo.setSubTitle(item.getSubTitle());
									String href = item.getHref();
									// Empty, null or literal "null" links are stored unchanged.
									// Every other link is passed through Utils.replaceURL, and the
									// image fields below follow the same pattern.
									if ("".equals(href) || "null".equalsIgnoreCase(href)|| href == null) {
										newsInfo.setUrl(href);
									} else {
										href = Utils.replaceURL(href);
										newsInfo.setUrl(href);
									}

									String Img = item.getImg();
									if ("".equals(Img) || "null".equals(Img) || Img == null) {
										newsInfo.setImg(Img);
									} else
										newsInfo.setImg(Utils.replaceURL(Img));

									String topImg = item.getTopImg();
									if ("".equals(topImg) || "null".equals(topImg) || topImg == null) {
										newsInfo.setTopImg(topImg);
									} else
										newsInfo.setTopImg(Utils.replaceURL(topImg));
									// The category comes from the activity field at conversion
									// time, not from the request that produced the page.
									newsInfo.setCategory(category);
									newsInfo.setPubTime(item.getPubTime());
									newsInfo.setProductName(item.getProductName());
									newsInfo.setIsTop(item.getIsTop());
									newsInfo.setAttr(item.getAttr());

									// Each converted item is also stored through the manager, in
									// addition to being shown.
									mOnlineNewsManager.addOnlineNewsItem(newsInfo);

									// 加入到newsList里面，用于adapter使用
									newsList.add(newsInfo);
								}
							}
							return newsList;
						}
						break;
					default:
						Log.w("The online news title list xml template is not supported, No type fits.");
						break;
					}
				}
			}
		}
		return newsList;
	}
	/*
	 * 取得各block的num，用于判断是否已加载完成
	 */
	private ArrayList<Integer> page2blockNum(XmlPage page) {
		ArrayList<Integer> numList = null;
		if (page == null) {
			Log.w("unexception XmlPage is null");
		} else {
			List<XmlObject> list = page.getElements();
			numList = new ArrayList<Integer>();
			if(list == null || list.isEmpty()) {
				Log.w("The online news title list xml template is not supported");
				numList = null;
			} else if (list.size() >= 1) {
				for (int i = 0; i < list.size(); i++) {
					XmlBlock tmpBlock = (XmlBlock) list.get(i);
					int blocknum = tmpBlock.getNum();
					numList.add(blocknum);
				}
			}
		}
		return numList;
	}
	
	/**
	 * With isAppend false, the rows replace the adapter contents and the banner is rebuilt. With
	 * true, they are added after the existing rows. A null list only clears the loading state and
	 * leaves the rows as they are.
	 */
	private void renderOnlineNewsTitleList(List<OnlineNewsInfo> newsItems, boolean isAppend) {
		currentCategory  = category;
		if (newsItems == null) {
			Log.w("Unexception render online news list is null");
			progressLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			layersLayout.setVisibility(View.VISIBLE);
			pullToRefresh.onRefreshComplete();
		} else {
			//=====================加载完成需求
			temp = buildNoMoreFooterView();
			// The adapter is created once. Any existing footer is removed first so the list keeps
			// a single footer, and the footer is added before setAdapter.
			if (adapter == null) {
				int footer = mListView.getFooterViewsCount();
				if (footer == 0) {
					footerView = buildListViewFooterView();
				} else {
					mListView.removeFooterView(footerView);
					footerView = buildListViewFooterView();
				}
				mListView.addFooterView(footerView);
				adapter = new OnlineNewsListAdapter(this);
				mListView.setAdapter(adapter);
			}
			if (!isAppend) {
				List<OnlineNewsInfo> viewFlowList = new ArrayList<OnlineNewsInfo>();
				List<OnlineNewsInfo> newsItemList = new ArrayList<OnlineNewsInfo>();
				for (int i = 0; i < newsItems.size(); i++) {
					OnlineNewsInfo info = newsItems.get(i);
					// Only the first top item that has a top image goes into the banner. Later top
					// items with an image, and null entries, go to the list.
					if (info != null  && info.getIsTop() == 1 && !TextUtils.isEmpty(info.getTopImg())) {
						if(viewFlowList.isEmpty())
							viewFlowList.add(info);
						else
							newsItemList.add(info);
					} else {
						newsItemList.add(info);
					}
				}
				if (viewFlowList.size() > 0) {
					viewFlowHeader.setVisibility(View.VISIBLE);
					ViewFlowAdapter viewFlowAdapter = new ViewFlowAdapter(this);
					viewFlowAdapter.setImgOnClickListener(new ViewFlowImgOnClickListener(viewFlowList));
					viewFlowAdapter.init(viewFlowList, mImageLoader, mOptions);
					viewFlowAdapter.notifyDataSetChanged();
					viewFlow.setAdapter(viewFlowAdapter);
					// The side buffer is set to the banner size. The indicator dots are hidden
					// when there is only one image.
					viewFlow.setmSideBuffer(viewFlowList.size());
					if (indicatorLayout != null) {
						if(viewFlowList.size() <= 1) {
							indicatorLayout.setVisibility(View.GONE);
						} else
							indicatorLayout.setVisibility(View.VISIBLE);
					}
				} else {
					// 设置pagerview的可见性，若没有banner，view和indictor都不可见
					viewFlowHeader.setVisibility(View.GONE);
				}

				// init replaces the adapter contents with the non-banner items, so a refresh never
				// duplicates rows.
				adapter.init(newsItemList, mImageLoader, mPagerOptions);
			} else {
				adapter.addItem(newsItems);
			}

			// The listener is set again on every render. A pull always re-requests page 1 with
			// position 0, so the result replaces the list.
			pullToRefresh.setOnRefreshListener(new OnRefreshListener() {
				@Override
				public void onRefresh() {
					refreshLoadNewsTitle(0);
				}

			});
			
			adapter.notifyDataSetChanged();
			// A new click listener is made each time so clicks index into the adapter's current
			// list, including appended rows.
			mListView.setOnItemClickListener(new NewsListOnItemClickListener(adapter.getListItem()));
			resetListViewFooterView(mListView);
			
			progressLayout.setVisibility(View.GONE);
			layersLayout.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.VISIBLE);
			pullToRefresh.onRefreshComplete();
		}
	}
	
	//======================================加载完成需求
	private View buildNoMoreFooterView() {
		// Resets the loading flag. A caller that wants later loads blocked must set it again after
		// this call.
		isFooterOnLoading = false;
		TextView btn = new TextView(this);
		btn.setFocusable(false);
		btn.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		btn.setText(R.string.pull_to_frefresh_data_nomore);
		btn.setVisibility(View.VISIBLE);
		return btn;
	}
	
	

	/**
	 * Builds the same page-1 URL as loadOnlineNewsTitle, without showing the dialog and without
	 * reading stored rows first.
	 */
	private void refreshLoadNewsTitle(int position) {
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
		sbUrl.append(1);

		 new LoadOnlineNewsTask(this, sbUrl.toString(), category, false, position).start();
	}

	private View buildListViewFooterView() {
		isFooterOnLoading = false;
		TextView btn = new TextView(this);
		btn.setFocusable(false);
		btn.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		btn.setText(R.string.pull_to_frefresh_data_loading);
		btn.setVisibility(View.VISIBLE);
		return btn;
	}

	/**
	 * Clears the loading flag so another page can be requested, and logs the visible children for
	 * debugging.
	 */
	private void resetListViewFooterView(ListView mListView) {
		if (mListView != null) {
			isFooterOnLoading = false;
			Log.d("getChildCount--" + mListView.getChildCount());
			for (int i = 0; i < mListView.getChildCount(); i++) {
				Log.d("---getCount-getChildAt-" + mListView.getChildAt(i));
			}
			View v = mListView.getChildAt(mListView.getChildCount() - 1);

			if (v instanceof Button) {
				Button btn = (Button) v;
				if (btn != null) {
					btn.setVisibility(View.GONE);
				}
			}

		}
	}

	/**
	 * Runs on the UI thread. category and position are the values captured by the task that made
	 * the request.
	 */
	private void handleOnlineNews(AsyncTaskResult result, String category, int position) {

		isFooterOnLoading = false;
		// Results that arrive after the activity starts finishing or is destroyed are ignored, so
		// no views are touched.
		if (this.isFinishing() || viewFlow == null) {
			Log.w(this.getClass().getName() + " is finishing.");
			return;
		}
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing())
				mProgressDialog.dismiss();
		}
		if (result == null) {
			Log.w("unexpected async task result");
		} else if (result.isSuccess()) {
			Log.e("handle --------------------" + result.getCacheFileName());
			XmlPage page = (XmlPage) result.getXmlObject();
			if (page == null) {
				Log.w("unexpection XmlPage is null");
			} else {
				Log.e("getLastModify --------------------" + page.getLastModify());
				Log.d("write news to database category = " + category);
				// page2OnlineNewsInfo returns either an ArrayList or null, so this cast holds.
				ArrayList<OnlineNewsInfo> newsList = (ArrayList<OnlineNewsInfo>) page2OnlineNewsInfo(page);
				blockNumList =  page2blockNum(page);
				boolean isAppend = false;
				// Any position above 0 comes from loadMoreNews, so the page is appended.
				if(position > 0){
					isAppend = true;
				}
				// If the category was switched while this request was in flight, the request's
				// category no longer matches and the stale page is not rendered. When either value
				// is null the page is always rendered.
				if(this.category !=null && category!=null){
					// 切换栏目时若上个分类正在加载则不去render新闻
					if(this.category.equals(category)){
						renderOnlineNewsTitleList(newsList, isAppend);
					}
				}else{
					renderOnlineNewsTitleList(newsList, isAppend);
				}
			}
		} else {
			// On failure, the list is hidden and the progress area shows the failure text without
			// its spinner. handleResult then passes the failed result to the App.
			pullToRefresh.onRefreshComplete();
			resetListViewFooterView(mListView);

			mListView.setVisibility(View.GONE);
			((TextView) findViewById(R.id.loading_progress_text)).setText(R.string.load_news_fail);
			mProgressDialog.dismiss();
			((ProgressBar) findViewById(R.id.loading_progress_bar)).setVisibility(View.INVISIBLE);
			handleResult(result);
		}
	}

	@Override
	public void handleResult(AsyncTaskResult result) {
		if (this.isFinishing()) {
			Log.w(this.getClass().getName() + " is finishing.");
		} else {
			if (result == null) {
				Log.w("unexpected async task result");
			} else if (result.isSuccess()) {
				Log.e("handle --------------------" + result.getCacheFileName());
				XmlPage page = (XmlPage) result.getXmlObject();
				if (page != null) {
					Log.d("write news to database category = " + category);
					List<OnlineNewsInfo> newsList = new ArrayList<OnlineNewsInfo>();
					newsList = page2OnlineNewsInfo(page);
					blockNumList =  page2blockNum(page);
					renderOnlineNewsTitleList(newsList, false);
				}
			} else {
				if (!this.isFinishing()) {
					App app = (App) getApplication();
					app.handleExceptionResult(result);
				}
			}
		}
	}

	/**
	 * 加载更多数据
	 */
	private void loadMoreNews() {
		
		// The banner adapter's count is added to the rows, and the total is rounded up to a whole
		// number of pages. For example, 19 rows plus 1 banner item gives 20, which is already a
		// whole page, so pageNum 2 is requested.
		if (!isFooterOnLoading) {
			//由于viewflow里面的图片也属于已加载的数据，所以在计算页数时需要加上viewflow里面的数据数量
			int num = 0;
			if(viewFlow.getAdapter() != null) {
				num = viewFlow.getAdapter().getCount();
			}
			int pagecount = adapter.getCount()+num;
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

			// count is the row count saved by the last scroll callback. When it is above 0, the
			// result is appended.
			new LoadOnlineNewsTask(this, sbUrl.toString(), category, false, count).start();

			View v = mListView.getChildAt(mListView.getChildCount() - 1);
			if (v instanceof Button) {
				Button btn = (Button) v;
				if (btn != null) {
					btn.setVisibility(View.VISIBLE);
				}
			}

			// Set after the request starts so that scroll events before the result arrives cannot
			// start another request. handleOnlineNews clears it.
			isFooterOnLoading = true;
		}
	}

	/**
	 * Packs the task outcome into an AsyncTaskResult. The callers pass the category in the
	 * cache-file-name slot.
	 */
	private AsyncTaskResult handlexcetionResult(boolean isSuccess, String cacheFileName, XmlObject mXmlObject, Bitmap bmp, Exception e) {
		AsyncTaskResult result = new AsyncTaskResult(isSuccess);
		result.setCacheFileName(cacheFileName);
		result.setXmlObject(mXmlObject);
		result.setBitmap(bmp);
		result.setException(e);
		return result;
	}

	/**
	 * One thread per request. It is never cancelled, and its url, category and position are fixed
	 * at construction, so later changes to the activity's fields do not alter a request already in
	 * flight.
	 */
	class LoadOnlineNewsTask extends Thread {

		private AsyncTaskResult result = null;
		private final Context mContext;
		private final String url;
		private final String category;
		private final int position;

		public LoadOnlineNewsTask(Context context, String url, String category, boolean isShowDialog, int position) {
			this.mContext = context;
			this.url = url;
			this.category = category;
			this.position = position;
			Log.d("====== isShowDialog " + isShowDialog);
			if (isShowDialog) {
				if (mProgressDialog != null) {
					if (!mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
						Log.d("====== isShowDialog showing ");
					}
				}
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
				// The stream is passed through Common.printInputStream and the stream it returns
				// is parsed.
				XmlPage xmlPage = (XmlPage) xmlParser.parse(is);
				// 刷新首页时按分类清除数据库中的旧新闻
				if (position == 0) {
					StringBuilder sb = new StringBuilder();
					sb.append(DatabaseHelper.OnlineNewsColumns.category);
					sb.append("='");
					// Single quotes are doubled so the category stays inside the quoted SQL
					// literal. For example, a'b becomes a''b.
					sb.append(category != null ? category.replace("'", "''") : null);
					sb.append("'");
					mOnlineNewsManager.deleteOnlineNewsItems(sb.toString());
				}

				result = handlexcetionResult(true, category, xmlPage, null, null);
			} catch (ConnectionException e) {
				e.printStackTrace();
				Log.w("NetworkConnectionException occurs when execute load online news MsgType = " + e.getMsgType() + ", url = " + url);
				mProgressDialog.dismiss();

				result = handlexcetionResult(false, category, null, null, e);
			} catch (ParserException e) {
				e.printStackTrace();
				Log.w("ParserException occurs when execute the download xml task!,  url = " + url);
				result = handlexcetionResult(false, category, null, null, e);
			} catch (Exception e) {
				e.printStackTrace();
				Log.w("Exception occurs when execute the download xml task!,  url = " + url);
				result = handlexcetionResult(false, category, null, null, e);
			}
			// Result handling touches views, so it is posted to the UI thread along with this
			// task's own category and position.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					handleOnlineNews(result, category, position);
				}
			});
		}
	}
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Using a supplied adapter means renderOnlineNewsTitleList skips creating an adapter and
	 * adding the footer.
	 */
	public void updateActivity(String url, String category, boolean isShowDialog, OnlineNewsListAdapter subAdapter) {
		this.url = url;
		this.category = category;
		this.adapter = subAdapter;
		loadOnlineNewsTitle(url, category, isShowDialog, true);
	}
	
	private class ViewFlowImgOnClickListener implements OnMagBtnClickListener {
		private final List<OnlineNewsInfo> items;

		public ViewFlowImgOnClickListener(List<OnlineNewsInfo> items) {
			this.items = items;
		}

		@Override
		public void OnClick(View v, int position) {
			readerNewsContent(items, position);
		}

	}

	private class NewsListOnItemClickListener implements OnItemClickListener {
		private final List<OnlineNewsInfo> items;

		public NewsListOnItemClickListener(List<OnlineNewsInfo> items) {
			this.items = items;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Log.i("item click position = " + position);
			// List positions count the banner header as 0, so 1 is subtracted. The header maps to
			// 0, and a position past the rows is clamped to the last index. For example, with 5
			// rows the footer at position 6 gives 5, which is clamped to 4.
			int i = (position - 1) >= 0 ? (position - 1) : 0;
			if (position - 1 >= 0 && i >= items.size()) {
				i = items.size() - 1;
			}
			readerNewsContent(items, i);
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX,
			float velocityY) {
		// A swipe that ends more than 200 px to the left of where it started opens the left
		// target. For example, down at x 600 and up at x 350 moves 250 px. The opposite swipe
		// opens the right target, and this screen finishes in both cases.
		if(event1.getX()-event2.getX()>FLIP_DISTANCE){
			Intent intent = new Intent();
			intent.putExtra("url", urlLeft);
			intent.putExtra("category", categoryLeft);
			intent.setClass(KexieOnlineNewsActivity.this, OnlineNewsHomeActivity.class);
			startActivity(intent);
			finish();
		}else if(event2.getX()-event1.getX()>FLIP_DISTANCE){
			Intent intent = new Intent();
			intent.putExtra("url", urlRight);
			intent.putExtra("category", categoryRight);
			intent.setClass(KexieOnlineNewsActivity.this, OnlineNewsHomeActivity.class);
			startActivity(intent);
			finish();
		}
		// Returns false so the list still sees the events as unconsumed.
		return false;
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
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Receives only touches that no view consumed, and passes them to the same detector.
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// Passes list touches to the detector but returns false, so the list still scrolls and
		// handles item clicks.
		detector.onTouchEvent(event);
		return false;
	}

}
