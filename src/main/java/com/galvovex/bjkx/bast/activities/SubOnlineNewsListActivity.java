/*
 * Shows a pull-to-refresh list of online news fetched page by page as XML, with an auto-scrolling
 * banner header for the first top item that has a top image. loadOnlineNewsTitle,
 * refreshLoadNewsTitle and loadMoreNews build a paged URL and start LoadOnlineNewsTask. That
 * thread downloads and parses the page, stores its items through OnlineNewsManager, records
 * per-block counts in blockNumList, then posts the result to handleOnlineNews on the UI thread.
 * handleOnlineNews converts the page and calls renderOnlineNewsTitleList, which either replaces
 * banner and list (page one) or appends to the list. The isFooterOnLoading flag keeps loadMoreNews
 * from sending while it is set; horizontal flings finish this screen and open
 * OnlineNewsHomeActivity on a neighbouring feed, and taps hand the item list to
 * OnlineNewsReaderActivity through the App object.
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
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
 * 新闻列表页面
 */
public class SubOnlineNewsListActivity extends Activity implements IAsyncTaskHandler, AbsListView.OnScrollListener, GestureDetector.OnGestureListener, View.OnTouchListener {
    private PullToRefreshBase<?> pullToRefresh;
    private LayersLayout layersLayout;
    private ListView mListView;

    private LinearLayout progressLayout;

    /**
     * Used for the banner images: memory and disk cache, with online_news_top as stub, empty and
     * failure image.
     */
    protected DisplayImageOptions mOptions;
    /**
     * Used for list rows: disk cache only, with list_item_news_bg as placeholder.
     */
    protected DisplayImageOptions mPagerOptions;

    private LinearLayout viewFlowHeader;

    /**
     * Page size sent as pageSize in every request URL, and the unit that loadMoreNews rounds the
     * shown item count up to when it picks the next pageNum.
     */
    private final int LOAD_NEWS_MAX_SIZE = 20;

    private OnlineNewsManager mOnlineNewsManager;

    private String url;
    private String category;

    private View footerView;

    private OnlineNewsListAdapter adapter;

    private ViewFlow viewFlow;

    CircleFlowIndicator indic;
    private LinearLayout indicatorLayout;

    private String currentCategory;

    private ProgressDialog mProgressDialog;

    /**
     * Adapter row count last seen by onScroll; loadMoreNews passes it as the task position, so any
     * value above zero makes the result append rather than replace.
     */
    private int count = 0;


    private View temp;


    /**
     * Index of the last visible list row, header and footer included, updated on every scroll
     * callback and compared with the footer index in onScrollStateChanged.
     */
    private int lastItem = 0;

    /**
     * Per-block num values from the latest parsed page, written on the loader thread or passed in
     * through updateActivity; a zero entry means no further pages are requested.
     */
    private ArrayList<Integer> blockNumList = null;

    /**
     * True while a more-page request is pending or after the no-more footer is built; loadMoreNews
     * does nothing while it is set.
     */
    private boolean isFooterOnLoading;

    View viewHeader;
    
    
  //1、声明一个手势监听适配器。
    private String urlLeft;
    /**
     * Neighbouring feeds opened by onFling: the URLs are derived in onCreate from url, and the
     * categories are fixed there.
     */
    private String categoryLeft;
    private String categoryRight;
    private String urlRight;
    /**
     * Created at the end of onCreate; onTouch and onTouchEvent feed it so that onFling can switch
     * feeds.
     */
    GestureDetector detector;
    /**
     * Minimum horizontal travel, in pixels, between the down and up events of a fling before the
     * feed is switched.
     */
    final int FLIP_DISTANCE = 200;
    
    /** 动态服务器当前时间 */
    public static  long currentTimeMills;

    /**
     * Shared image loader for banner and rows; onDestroy clears its memory cache.
     */
    protected ImageLoader mImageLoader = ImageLoader.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pull_to_refresh_list);

        this.mOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.online_news_top).showImageForEmptyUri(R.drawable.online_news_top)
                .showImageOnFail(R.drawable.online_news_top).cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300)).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

        this.mPagerOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.list_item_news_bg).showImageForEmptyUri(R.drawable.list_item_news_bg)
                .showImageOnFail(R.drawable.list_item_news_bg).cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300)).build();

        // Extras carry the feed url and category. The side URLs replace the last character of url:
        // a url ending in 5 gives urlLeft ending in 6 and urlRight ending in 7.
        Bundle data = getIntent().getExtras();
        if (data != null) {
            url = data.getString("url");
            category = data.getString("category");
            urlLeft = url.substring(0,(url.length()-1))+"6";
            categoryLeft = "科普天地";
            urlRight = url.substring(0,(url.length()-1))+"7";
            categoryRight = "科协动态";
        }

        // initUI must run first, because loadOnlineNewsTitle uses progressLayout, layersLayout,
        // viewFlow and indic, which it sets up.
        initUI();

        // Page one loads behind progressLayout without the dialog; position 0 also makes the task
        // delete stored items of this category. If the extras were missing, url is null and the
        // call returns at once.
        loadOnlineNewsTitle(url, category, false, true); // 最后一个参数默认为true
        
        // The activity is its own gesture listener, so flings reach onFling.
        detector= new GestureDetector(this);
        MobclickAgent.onEvent(this, "UserNum");   
        MobclickAgent.onEvent(this, "KeJiTouTiao_clickNum");
    }
    
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initUI() {
        // Cancelable dialog with an empty cancel listener: cancelling only hides it, and
        // handleOnlineNews dismisses it when a result arrives.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
            }
        });
        mProgressDialog.setCancelable(true);
        mProgressDialog.setMessage(getResources().getString(R.string.loading));

        mOnlineNewsManager = new OnlineNewsManager(this);

        progressLayout = (LinearLayout) findViewById(R.id.progress_ll);

        pullToRefresh = (PullToRefreshBase<?>) findViewById(R.id.pulltorefreshlistview);
        // The list inside the pull-to-refresh wrapper gets the scroll listener that drives paging.
        mListView = (ListView) pullToRefresh.getAdapterView();

        mListView.setOnScrollListener(this);

        layersLayout = (LayersLayout) findViewById(R.id.layerslayout);

        // The banner header is added before any adapter is set, so it takes row index 0 and shifts
        // every news row by one; NewsListOnItemClickListener and onScrollStateChanged rely on that
        // offset.
        viewHeader = LayoutInflater.from(getApplicationContext()).inflate(R.layout.viewflow, null);
        viewFlowHeader = (LinearLayout) viewHeader.findViewById(R.id.sub_viewflow_header);
        viewFlow = (ViewFlow) viewHeader.findViewById(R.id.viewflow);

        mListView.addHeaderView(viewHeader);
        
        // Touches on the list also go to the gesture detector; onTouch returns false, so scrolling
        // and clicks still work.
        mListView.setOnTouchListener(SubOnlineNewsListActivity.this);
        mListView.setLongClickable(true);
        
        indicatorLayout = (LinearLayout) viewHeader.findViewById(R.id.viewflow_dic_ll);
        indic = (CircleFlowIndicator) viewHeader.findViewById(R.id.viewflowindic);
        
        // The banner starts at its first page and auto-advances every 4000 ms.
        viewFlow.setFlowIndicator(indic);
        viewFlow.setTimeSpan(4000);
        viewFlow.setSelection(0); // 设置初始位置
        viewFlow.startAutoFlowTimer(); // 启动自动播放
        layersLayout.setView(viewFlow);
    }

    private void reset() {
        // Re-binds the indicator and the layered view before each load, as initUI did.
        viewFlow.setFlowIndicator(indic);
        layersLayout.setView(viewFlow);
    }

    private void loadOnlineNewsTitle(String url, String category, boolean isShowDialog, boolean isLoad) {
    	
        // An empty or null url logs and returns, leaving the screen as it was.
        if (TextUtils.isEmpty(url)) {
            Log.w("Load online news title, unexception url is empty");
            return;
        }
        reset();

        // Shows the loading panel and hides the list area until renderOnlineNewsTitleList or the
        // failure branch of handleOnlineNews changes them.
        progressLayout.setVisibility(View.VISIBLE);
        layersLayout.setVisibility(View.GONE);
        
    	int position=0;
    	
        StringBuilder sbUrl = new StringBuilder();
        sbUrl.append(url);
        // A url that already has a query gets &pageSize=20&pageNum=1 appended; one without gets
        // ?pageSize=20&pageNum=1.
        if (url.indexOf("?") > 0) {
            sbUrl.append("&");
        } else {
            sbUrl.append("?");
        }
        
        sbUrl.append("pageSize=");
        sbUrl.append(LOAD_NEWS_MAX_SIZE);
        sbUrl.append("&pageNum=1"); // 第一页
        // 从服务器获取 最新的科普天下列表
        new LoadOnlineNewsTask(this, sbUrl.toString(), category, isShowDialog, position).start();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (adapter != null) {
            // Position of the last visible row: with row 3 first and 5 rows visible, lastItem is
            // 7. The adapter count is kept for loadMoreNews.
            lastItem = firstVisibleItem + visibleItemCount - 1;
            this.setCount(adapter.getCount());
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Does nothing until the first render has set the adapter. With
        // one header and n items, the footer sits at index n + 1.
        if (adapter == null) {
            return;
        }
        int lastIndex = adapter.getCount() + 1;

        // Paging starts only when scrolling has stopped with the footer as the last visible row.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastItem == lastIndex) {

            // Swaps the loading footer for the "no more" footer when any block reports a count of
            // zero, and blocks further requests; a null blockNumList skips this check.
            for (int i = 0; blockNumList != null && i < blockNumList.size(); i++) {
                if (blockNumList.get(i) == 0) {
                    mListView.removeFooterView(footerView);
                    footerView = buildNoMoreFooterView();
                    mListView.addFooterView(footerView);
                    isFooterOnLoading = true;
                    return;
                }
            }
            // No block reported zero, so the next page is requested.
            loadMoreNews();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the banner timer and drops viewFlow; handleOnlineNews treats a null viewFlow as a
        // destroyed screen and ignores late results.
        mImageLoader.clearMemoryCache();
        if (viewFlow != null) {
            viewFlow.stopAutoFlowTimer();
            viewFlow = null;
        }
        
    }

    /**
     * @param isShowDialog
     *            是否 显示 loading dialog
     * @param blockNumList
     */
    public void updateActivity(String url, String category, boolean isShowDialog, ArrayList<Integer> blockNumList) {
        // Each updateActivity overload stores url and category and reloads page one; this one also
        // replaces the zero-count list checked by onScrollStateChanged.
        this.url = url;
        this.category = category;
        this.blockNumList = blockNumList;
        loadOnlineNewsTitle(url, category, isShowDialog, true);
    }

    public void updateActivity(String url, String category, boolean isShowDialog) {
        this.url = url;
        this.category = category;
        loadOnlineNewsTitle(url, category, isShowDialog, true);
    }

    public void updateCategory(String categoty) {
        // renderOnlineNewsTitleList overwrites this with category on each render.
        this.currentCategory = categoty;
    }

    public void setRefreshing() {
        // Does nothing before initUI has found pullToRefresh.
        if (pullToRefresh != null) {
            pullToRefresh.setRefreshing();
        }
    }

    /**
     * 阅读新闻
     */
    private void readerNewsContent(List<OnlineNewsInfo> items, int position) {
        // The item list goes through the App object; only the index travels in the Intent, as the
        // position extra.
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
        sb.append("=");
        // String.valueOf turns a null category into the text null before sqlEscapeString quotes
        // it; the method returns items as created, with no rows in it.
        sb.append(DatabaseUtils.sqlEscapeString(String.valueOf(category)));
        return items;
    }

    private List<OnlineNewsInfo> page2OnlineNewsInfo(XmlPage page) {
        List<OnlineNewsInfo> newsList;
        // A null page, or one with no elements, yields null; renderOnlineNewsTitleList then only
        // ends the loading state.
        if (page == null) {
            Log.w("unexception XmlPage is null");
            return null;
        }

        List<XmlObject> list = page.getElements();
        newsList = new ArrayList<OnlineNewsInfo>();
        if (list == null || list.isEmpty() || list.size() < 1) {
            Log.w("The online news title list xml template is not supported");
            return null;
        }
        // Each element is cast to XmlBlock. The first news-title block that has items is converted
        // and returned at once; a news-title block without items, and blocks of other types, are
        // logged and skipped, so a page with no such block yields an empty list.
        for (int i = 0; i < list.size(); i++) {
            XmlBlock tmpBlock = (XmlBlock) (list.get(i));
            int type = tmpBlock.getBlockType();
            switch (type) {
            case XmlBlock.BLOCK_TYPE_CATEGORY_NEWS_TITLE_ITEM:
                // The block's server time also goes into the static currentTimeMills, so the value
                // from the latest parsed page is visible to every instance.
                int totalNum = tmpBlock.getTotalnum();
                type = tmpBlock.getBlockType();
                
                //标记动态服务器当前时间
                currentTimeMills = tmpBlock.getCurrentTime();
                Log.d("current time mills = " + currentTimeMills);
                
                Log.d("totalNum = " + totalNum);
                Log.d("type = " + type);

                List<XmlObject> tmpItemList = tmpBlock.getElements();
                if (tmpItemList == null) {
                    Log.w("The online news list is null");
                    break;
                }
                for (int j = 0; j < tmpItemList.size(); j++) {
                    XmlItem item = (XmlItem) tmpItemList.get(j);
                    if (item != null) {
                        String itemId = item.getId();
                        item.setId(itemId);

                        // Every item of one page gets nearly the same creation time, taken when it
                        // is converted.
                        long mills = System.currentTimeMillis();

                        OnlineNewsInfo newsInfo = new OnlineNewsInfo();

                        newsInfo.setId(itemId);
                        newsInfo.setProductId(itemId);
                        newsInfo.setCeateTaskTime(mills);
                        newsInfo.setTitle(item.getTitle());
                        newsInfo.setSubTitle(item.getSubTitle());

                        String href = item.getHref();
                        // Rewrites href with Utils.replaceURL only when it is non-null, non-empty
                        // and not the text null in any letter case; otherwise the raw value, null
                        // included, is stored. The equals calls before the null check return false
                        // for null rather than throwing.
                        if (!"".equals(href) && !"null".equalsIgnoreCase(href) && href != null) {
                            href = Utils.replaceURL(href);
                            newsInfo.setUrl(href);
                        } else {
                            newsInfo.setUrl(href);
                        }

                        String Img = item.getImg();
                        // Same rule for the list image, except that the text null is matched
                        // case-sensitively.
                        if (!"".equals(Img) && !"null".equals(Img) && Img != null) {
                            Img = Utils.replaceURL(Img);
                            newsInfo.setImg(Img);
                        } else {
                            newsInfo.setImg(Img);
                        }

                        String topImg = item.getTopImg();
                        // Same rule for the banner image; renderOnlineNewsTitleList treats a top
                        // item as a banner candidate only when this is non-empty.
                        if (!"".equals(topImg) && !"null".equals(topImg) && topImg != null) {
                            topImg = Utils.replaceURL(topImg);
                            newsInfo.setTopImg(topImg);
                        } else {
                            newsInfo.setTopImg(topImg);
                        }

                        // The category comes from the activity field, not from the task that
                        // loaded the page.
                        newsInfo.setCategory(category);
                        newsInfo.setPubTime(item.getPubTime());
                        newsInfo.setProductName(item.getProductName());
                        newsInfo.setIsTop(item.getIsTop());
                        newsInfo.setAttr(item.getAttr());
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
        return newsList;
    }

    private void renderOnlineNewsTitleList(List<OnlineNewsInfo> newsItems, boolean isAppend) {
    	
        // Records which category the rendered list belongs to.
        currentCategory = category;

        // A null list, from a missing or unsupported page, still hides the loader and ends the
        // pull refresh, keeping the rows already shown.
        if (newsItems == null) {
            Log.w("Unexception render online news list is null");
            progressLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            layersLayout.setVisibility(View.VISIBLE);
            pullToRefresh.onRefreshComplete();
            return;
        }
        // Building this view sets isFooterOnLoading to true; resetListViewFooterView below clears
        // it again.
        temp = buildNoMoreFooterView();
        // First render only: exactly one loading footer is put on the list, replacing an existing
        // one, before the adapter is set.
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
            // With A and B both top with images and C not top, the banner gets [A] and the list
            // [B, C]; null entries go to the list.
            for (int i=0; i<newsItems.size(); i++) {
            	OnlineNewsInfo info = newsItems.get(i);
            	// Only the first item that is top with an image goes to the banner. Other top
            	// items, and null ones, enter the list.
            	if (info != null && info.getIsTop() == 1 
            			&&!TextUtils.isEmpty(info.getTopImg())
            			) {
            		if (viewFlowList.isEmpty()) {
            			viewFlowList.add(info);
            		} else {
            			newsItemList.add(info);
            		}
            	} else {
            		newsItemList.add(info);
            	}
            }
            // Because the loop puts at most one item in viewFlowList, the indicator is hidden
            // whenever the banner shows.
            if (viewFlowList.size() > 0) {
            	viewFlowHeader.setVisibility(View.VISIBLE);
            	ViewFlowAdapter viewFlowAdapter = new ViewFlowAdapter(this);
            	viewFlowAdapter.setImgOnClickListener(new ViewFlowImgOnClickListener(viewFlowList));
            	viewFlowAdapter.init(viewFlowList,mImageLoader, mOptions);
            	viewFlowAdapter.notifyDataSetChanged();
                viewFlow.setAdapter(viewFlowAdapter);
                viewFlow.setmSideBuffer(viewFlowList.size());
                if (indicatorLayout != null) {
                    if (viewFlowList.size() <= 1) {
                        indicatorLayout.setVisibility(View.GONE);
                    } else {
                    	indicatorLayout.setVisibility(View.VISIBLE);
                    }
                }
            } else {
            	viewFlowHeader.setVisibility(View.GONE);
            }
            // Page one replaces the list contents; later pages are added after the current rows.
            adapter.init(newsItemList, mImageLoader, mPagerOptions);

        } else {
        	
        	adapter.addItem(newsItems);
        
        }

        // Set again on every render; a pull reloads page one with position 0, which deletes the
        // category's stored items and replaces the list.
        pullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLoadNewsTitle(0);
            }
        });

        adapter.notifyDataSetChanged();

        // A new click listener is built on each render with the list the adapter returns at this
        // point.
        mListView.setOnItemClickListener(new NewsListOnItemClickListener(adapter.getListItem()));

        resetListViewFooterView(mListView);
        progressLayout.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        layersLayout.setVisibility(View.VISIBLE);

        pullToRefresh.onRefreshComplete();

    }

    private View buildNoMoreFooterView() {
        // Marks paging as finished: loadMoreNews ignores calls while isFooterOnLoading is true.
        isFooterOnLoading = true;
        TextView btn = new TextView(this);
        btn.setFocusable(false);
        btn.setGravity(Gravity.CENTER);
        btn.setText(R.string.pull_to_frefresh_data_nomore);
        btn.setVisibility(View.VISIBLE);
        return btn;
    }

    private void refreshLoadNewsTitle(int position) {
        // Same page-one URL as loadOnlineNewsTitle, but without touching the loading panel or the
        // header views; the position comes from the caller.
        StringBuilder sbUrl = new StringBuilder();
        sbUrl.append(url);

        if (url.indexOf("?") > 0) {
            sbUrl.append("&");
        } else {
            sbUrl.append("?");
        }

        sbUrl.append("pageSize=");
        sbUrl.append(LOAD_NEWS_MAX_SIZE);
        sbUrl.append("&pageNum=1"); // 第一页
        // 从服务器获取 最新的科普天下列表
        new LoadOnlineNewsTask(this, sbUrl.toString(), category, false, position).start();

    }

    private View buildListViewFooterView() {
        // Marks paging as open again, so loadMoreNews may send the next request.
        isFooterOnLoading = false;
        TextView btn = new TextView(this);
        btn.setFocusable(false);
        btn.setGravity(Gravity.CENTER);
        btn.setText(R.string.pull_to_frefresh_data_loading);
        btn.setVisibility(View.VISIBLE);
        return btn;
    }

    private void resetListViewFooterView(ListView mListView) {
        if (mListView != null) {
            // 重置 Footer信息
            isFooterOnLoading = false;

            // The loop only logs the children. Afterwards the last visible child is hidden only
            // when it is a Button.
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

    private void handleOnlineNews(AsyncTaskResult result, String category, int position) {
        // The pending flag is cleared first, whatever the result, so a later scroll can page
        // again.
        isFooterOnLoading = false;
        boolean isAppend = false;
        // Results that arrive after finish or after onDestroy, which nulls viewFlow, are dropped.
        if (isFinishing() || viewFlow == null) {
            Log.w(this.getClass().getName() + " is finishing.");
            return;
        }

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        if (result == null) {
            Log.w("unexpected async task result");
        } else if (result.isSuccess()) {

            Log.e("handle --------------------" + result.getCacheFileName());
            XmlPage page = (XmlPage) (result.getXmlObject());
            if (page == null) {
                Log.w("unexpection XmlPage is null");
            } else {
                Log.e("getLastModify --------------------" + page.getLastModify());
                Log.d("write news to database category = " + category);

                // Converts the page again on the UI thread; the list may be null, which
                // renderOnlineNewsTitleList handles.
                ArrayList<OnlineNewsInfo> list = (ArrayList<OnlineNewsInfo>) page2OnlineNewsInfo(page);

                // A positive position, which loadMoreNews takes from count, means a later page to
                // append; 0 means page one, which replaces.
                if (position > 0) {
                    isAppend = true;
                }
                // Renders only when the result still matches the requested category, or when either
                // category is unknown.
                if (this.category == null || category == null || this.category.equals(category)) {
                	
                	renderOnlineNewsTitleList(list, isAppend);
                }

            }

        } else {
        	
            // Failure: ends the refresh, hides the list and turns the loading panel into an error
            // message, then hands the result to handleResult, whose failure branch reports it
            // through App.
            pullToRefresh.onRefreshComplete();
            resetListViewFooterView(mListView);
            mListView.setVisibility(View.GONE);

            ((TextView) findViewById(R.id.loading_progress_text)).setText(R.string.load_news_fail);
            ((ProgressBar) findViewById(R.id.loading_progress_bar)).setVisibility(View.INVISIBLE);

            handleResult(result);
        }
        
    }

    @Override
    public void handleResult(AsyncTaskResult result) {
        // Callback of IAsyncTaskHandler: a successful page always renders as page one, without the
        // category check made in handleOnlineNews.
        if (isFinishing()) {
            Log.w(this.getClass().getName() + " is finishing.");
            return;
        }

        if (result == null) {
            Log.w("unexpected async task result");

        } else if (result.isSuccess()) {
            Log.e("handle --------------------" + result.getCacheFileName());

            XmlPage page = (XmlPage) (result.getXmlObject());
            if (page != null) {

                Log.d("write news to database category = " + category);
                // The new empty list is replaced at once by the converted page, which may be null.
                List<OnlineNewsInfo> newsList = new ArrayList<OnlineNewsInfo>();

                newsList = page2OnlineNewsInfo(page);
                renderOnlineNewsTitleList(newsList, false);

            }
        } else {
            if (!isFinishing()) {
                // Failures go to App.handleExceptionResult, skipped while the activity is
                // finishing.
                App app = (App) getApplication();
                app.handleExceptionResult(result);
            }
        }
    }

    private void loadMoreNews() {
        // Sends nothing until isFooterOnLoading is cleared by handleOnlineNews or a render.
        // adapter is non-null here, since the only caller returns early without it.
        if (!isFooterOnLoading) {

            	int num = 0;
            	int pagecount = 0;
                // The total counts banner items as well as list rows.
                if (viewFlow.getAdapter() != null) {
                	num = viewFlow.getAdapter().getCount();
                }
                
                // Rounds up to a multiple of 20 and asks for the following page: 19 rows plus 1
                // banner item make 20, so pageNum 2; 25 become 40, so pageNum 3; 0 gives pageNum
                // 1.
                pagecount = adapter.getCount() + num;
                //向上取整
                while (pagecount%LOAD_NEWS_MAX_SIZE != 0) {
                	pagecount ++;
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
                sbUrl.append("&pageNum=" + (pagecount / LOAD_NEWS_MAX_SIZE + 1));
                // 从服务器获取
                // 最新的科普天下列表
                new LoadOnlineNewsTask(this, sbUrl.toString(), category, false, count).start();
                // Shows the last visible child again only when it is a Button, the reverse of
                // resetListViewFooterView.
                View v = mListView.getChildAt(mListView.getChildCount() - 1);

                if (v instanceof Button) {
                    Button btn = (Button) v;
                    if (btn != null) {
                        btn.setVisibility(View.VISIBLE);
                    }
                }
                isFooterOnLoading = true;
        }
    }

    private AsyncTaskResult handlexcetionResult(boolean isSuccess, String cacheFileName, XmlObject mXmlObject, Bitmap bmp, Exception e) {

        // Packs the outcome into an AsyncTaskResult; the loader passes its category as the cache
        // file name.
        AsyncTaskResult result = new AsyncTaskResult(isSuccess);
        result.setCacheFileName(cacheFileName);
        result.setXmlObject(mXmlObject);
        result.setBitmap(bmp);
        result.setException(e);

        return result;
    }

    /**
     * Background loader run on its own thread per request; each run ends by posting its result,
     * success or failure, to handleOnlineNews on the UI thread.
     */
    class LoadOnlineNewsTask extends Thread {
        private final Context mContext;
        private final String url;
        private final String category;
        /**
         * 0 marks page one: the category's stored items are deleted before the new ones are added,
         * and the result replaces the list.
         */
        private final int position;
        private AsyncTaskResult result = null;

        public LoadOnlineNewsTask(Context context, String url, String category, boolean isShowDialog, int position) {
            this.mContext = context;
            this.url = url;
            this.category = category;
            this.position = position;

            // isShowDialog only reaches the log here.
            Log.d("====== isShowDialog " + isShowDialog);
            if (isShowDialog && mProgressDialog != null && !mProgressDialog.isShowing()) {
                Log.d("====== isShowDialog showing ");
            }
        }

        @Override
        public void run() {
            NetConnection conn = new NetConnection(mContext);
            XmlPage xmlPage;
            try {
                Log.d("load online news url = " + url);
                // The stream returned by Common.printInputStream is the one the parser reads.
                InputStream is = conn.requestGetInputStream(url);
                is = Common.printInputStream(is);
                IXmlParser xmlParser = new PageTypeXmlParser();
                xmlPage = (XmlPage) xmlParser.parse(is);

                // Deletion runs before page2OnlineNewsInfo stores the new items, so page one
                // replaces the category's stored items instead of adding to them.
                if (position == 0) {
                    String s = String.valueOf(DatabaseHelper.OnlineNewsColumns.category);
                    mOnlineNewsManager.deleteOnlineNewsItems(s + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(category)));
                }
                page2OnlineNewsInfo(xmlPage);
                // blockNumList is written from this thread and read by onScrollStateChanged on the
                // UI thread.
                blockNumList = page2blockNum(xmlPage);

                result = handlexcetionResult(true, category, xmlPage, null, null);
            } catch (ConnectionException e) {
                // Network, parser and any other exception each become a failed result carrying the
                // exception and the category.
                e.printStackTrace();
                Log.w("NetworkConnectionException occurs when execute load online news MsgType = " + e.getMsgType() + ", url = " + url);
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

            // Posts to the UI thread, where handleOnlineNews may touch views; result is read there
            // after run has set it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 加载完成后，再更新UI
                    handleOnlineNews(result, category, position);
                }
            });

        }

        /**
         * One entry per block, holding the block's num value; a null page or an empty element list
         * gives null, which onScrollStateChanged treats as no limit.
         */
        private ArrayList<Integer> page2blockNum(XmlPage page) {
            ArrayList<Integer> numList;
            if (page == null) {
                Log.w("unexception XmlPage is null");
                return null;
            }

            List<XmlObject> list = page.getElements();
            numList = new ArrayList<Integer>();
            if (list == null || list.isEmpty() || list.size() < 1) {
                Log.w("The online news title list xml template is not supported");
                return null;
            }
            for (int i = 0; i < list.size(); i++) {
                XmlBlock tmpBlock = (XmlBlock) (list.get(i));
                int blocknum = tmpBlock.getNum();
                numList.add(blocknum);
            }
            return numList;
        }

    }

    /**
     * Row clicks: the list's position counts the header as 0, so position 1 is item 0.
     */
    private class NewsListOnItemClickListener implements AdapterView.OnItemClickListener {

        private final List<OnlineNewsInfo> items;

        public NewsListOnItemClickListener(List<OnlineNewsInfo> items) {
            this.items = items;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            Log.i("item click position = " + position);
            // Clamps into the item list: the header at 0 opens item 0, and the footer at n + 1
            // opens item n - 1.
            int i = position - 1;
            if (position - 1 < 0) {
                i = 0;
            } else if (position - 1 >= items.size()) {
                i = items.size() - 1;
            }
            readerNewsContent(items, i);
        }
    }

    private class ViewFlowImgOnClickListener implements OnMagBtnClickListener {

        private final List<OnlineNewsInfo> items;

        public ViewFlowImgOnClickListener(List<OnlineNewsInfo> items) {
            this.items = items;
        }

        @Override
        public void OnClick(View v, int idx) {
            // The banner index is used directly, since the banner keeps its own item list.
            readerNewsContent(items, idx);

        }
    }

    /**
     * count is set in onScroll and read by loadMoreNews as the task position.
     */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Replacing the adapter here makes renderOnlineNewsTitleList skip its first-render setup of
     * the footer and setAdapter.
     */
    public void updateActivity(String url, String category, boolean isShowDialog, OnlineNewsListAdapter adapter) {
        this.url = url;
        this.category = category;
        this.adapter = adapter;
        loadOnlineNewsTitle(url, category, isShowDialog, true);

    }

	/**
	 * The other gesture callbacks do nothing and report events as not consumed.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		
		return false;
	}
	@Override
	public boolean onFling(MotionEvent event1, MotionEvent event2,
			float velocityX, float velocityY) {
		// A right-to-left swipe longer than FLIP_DISTANCE opens the left feed (down at x 500, up
		// at x 250: 250 > 200); left-to-right opens the right feed. Both start
		// OnlineNewsHomeActivity with url and category extras and finish this screen.
		if (event1.getX()-event2.getX() > FLIP_DISTANCE ) {
			Intent intent = new Intent();
			intent.putExtra("url", urlLeft);
			intent.putExtra("category", categoryLeft);
			intent.setClass(SubOnlineNewsListActivity.this, 
					OnlineNewsHomeActivity.class);
			startActivity(intent);
			this.finish();
		} else if (event2.getX() - event1.getX()>FLIP_DISTANCE) {
			Intent intent = new Intent();
			intent.putExtra("url", urlRight);
			intent.putExtra("category", categoryRight);
			intent.setClass(SubOnlineNewsListActivity.this, 
					OnlineNewsHomeActivity.class);
			
			startActivity(intent);
			this.finish();
		}
		
		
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
    /**
     * Touches that no child view takes reach the detector here; its return value becomes this
     * method's.
     */
    public boolean onTouchEvent(MotionEvent event)
    {
    	return detector.onTouchEvent(event);
    }
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Feeds the list's touches to the detector but returns false, so the ListView still
		// scrolls and handles clicks.
		detector.onTouchEvent(event);
		return false;
	}

}
