/*
 * Hosts the news section as an activity group: it shows one child news activity at a time inside a
 * container and switches between them from a horizontal tab bar (NavView). Without a url extra,
 * the tab list comes from a cached XML page that is drawn first and then refreshed from the
 * network, with the result delivered to handleResult. With a url extra, a fixed list of four tabs
 * is drawn and the tab named by the category extra is opened at once. Each tab title maps to one
 * child activity class, and updateView swaps that child's window into the container. A popup menu,
 * toggled by onClick, opens the account or settings screens. loadOnlineTab depends on mHomeNavbar,
 * mHomeContainer, mActivityManager and prefs having been set by initUI first.
 */
package com.galvovex.bjkx.bast.activities;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.account.activities.AccountManagementActivity;
import com.galvovex.bjkx.account.activities.AccountMyVoiceActivity;
import com.galvovex.bjkx.bast.ConfigManager;
import com.galvovex.bjkx.bast.InitAppParams;
import com.galvovex.bjkx.bast.adapter.FocusNewsListAdapter;
import com.galvovex.bjkx.bast.adapter.NavViewAdapter;
import com.galvovex.bjkx.bast.adapter.OnlineNewsListAdapter;
import com.galvovex.bjkx.bast.core.AsyncTaskResult;
import com.galvovex.bjkx.bast.core.CacheXmlAsynTask;
import com.galvovex.bjkx.bast.core.IAsyncTaskHandler;
import com.galvovex.bjkx.bast.core.OnTabActivityResultListener;
import com.galvovex.bjkx.bast.entity.MenuType;
import com.galvovex.bjkx.bast.entity.UserInfo;
import com.galvovex.bjkx.bast.log.Log;
import com.galvovex.bjkx.bast.utils.AccountManager;
import com.galvovex.bjkx.bast.utils.Common;
import com.galvovex.bjkx.bast.utils.MagPrefs;
import com.galvovex.bjkx.bast.xmlparser.data.XmlBlock;
import com.galvovex.bjkx.bast.xmlparser.data.XmlItem;
import com.galvovex.bjkx.bast.xmlparser.data.XmlObject;
import com.galvovex.bjkx.bast.xmlparser.data.XmlPage;
import com.galvovex.bjkx.widget.NavView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements IAsyncTaskHandler so the CacheXmlAsynTask started below can report its download to
 * handleResult, and OnClickListener to toggle the menu popup.
 */
public class OnlineNewsHomeActivity extends BaseActivityGroup implements
		IAsyncTaskHandler, OnClickListener{
	/**
	 * Holds only the decor view of the child activity being shown; updateView replaces its content
	 * on every switch.
	 */
	private ViewGroup mHomeContainer;
	/**
	 * Child activities are registered under their simple class name, so there is at most one
	 * instance per class, and that instance is looked up again by the same id.
	 */
	private LocalActivityManager mActivityManager;
	/**
	 * Handed to the children's updateActivity calls. Nothing in this class assigns these two
	 * fields, so the children receive null.
	 */
	private OnlineNewsListAdapter subAdapter = null;
	private FocusNewsListAdapter fsubAdapter = null;
	private NavView mHomeNavbar;
	/**
	 * Created anew by each LoadOnlineCacheTask constructor and dismissed by onPostExecute,
	 * handleResult or onDestroy, whichever comes first.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Stores the lastModify stamp of the tab page that was last rendered, so handleResult can skip
	 * a download that has not changed.
	 */
	private MagPrefs prefs;
	
	private Button btnRefresh;//刷新按钮
	private Button back;

	private RelativeLayout typeLayout;
	private RelativeLayout typeChooseLayout;
	private PopupWindow meunPopupWindow;
	private ListView myListView;
	private MenuAdapter menuAdapter;
	/**
	 * Screen coordinates for showAtLocation, measured in posted runnables after layout; until
	 * those run both are 0.
	 */
	private int popWinMoveY;
	private int popWinMoveX;
	private TextView typeTv;
	private ImageView topIcon;
	private LayoutInflater inflater;
	private LinearLayout header;
	private ArrayList<Integer> blockNumList = null;
	/**
	 * 获取指定节点之后popupwindow的显示界面宽
	 */
	private int popWinWidth = 0;
    /**
     * Backs MenuAdapter, and list positions equal row positions in the popup; initData appends to
     * it.
     */
    private List<MenuType> menuTypeList = new ArrayList<MenuType>();
	private AccountManager mAccountManager;
	private int y;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAccountManager = new AccountManager(this);
		Intent intent = getIntent();
		// These extras pick the start mode: a url means the caller wants a specific category
		// opened without fetching the tab list.
		url = intent.getStringExtra("url");
		category = intent.getStringExtra("category");
		if(url != null){
			Bundle data = new Bundle();
			data.putString("url", url);
			data.putString("category", category);
			data.putString("adapter", null);
			loadOnlineTab(url,category);
		}else{
			loadOnlineTab();			
		}
	}
	
	@Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
	

	@Override
	protected void initUI() {
		super.initUI();
		// The layout must be set before any findViewById below, or those lookups return null.
		setContentView(R.layout.z_home);
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		topIcon = (ImageView) findViewById(R.id.topIcon);
		ConfigManager mConfigureManager=new ConfigManager(this);
		screenWidth = mConfigureManager.getWidthPixels();
		header = (LinearLayout) findViewById(R.id.z_home_header);
		// Posted so it runs after layout, when the screen location and bottom edge are real. For
		// example, a screen top of 50 and a bottom of 80 inside the parent give popWinMoveY = 130.
		topIcon.post(new Runnable() {
			@Override
			public void run() {
				int location[] = new int[2];
				topIcon.getLocationOnScreen(location);
				
				int top = location[1];
				y = topIcon.getHeight();
				int yy = topIcon.getBottom();
				popWinMoveY = yy + top;
			}
		});

		prefs = new MagPrefs(this);					
		((TextView) findViewById(R.id.title_header_mid)).setText(R.string.z_title_news);

		btnRefresh = (Button) findViewById(R.id.btn_header_right);
		// Both header buttons are hidden on this screen.
		btnRefresh.setVisibility(View.GONE);
		
		back = (Button) findViewById(R.id.btn_header_left);
		back.setVisibility(View.GONE);

		btnRefresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}

		});
	    
		typeLayout = (RelativeLayout) findViewById(R.id.type_layout);
		
		mHomeContainer = (ViewGroup) findViewById(R.id.z_home_container);
		mHomeNavbar = (NavView) findViewById(R.id.z_magazine_nav_bar);
		mActivityManager = getLocalActivityManager();

		// Aligns the popup's left edge with typeLayout's screen x once it has been laid out.
		typeLayout.post(new Runnable() {
			@Override
			public void run() {
				int location[] = new int[2];
				typeLayout.getLocationOnScreen(location);
				int x = location[0];
				Drawable background = getResources().getDrawable(R.drawable.search_shoow_vi2);
				popWinWidth = typeLayout.getWidth();
				popWinMoveX = x;
			}
		});

		inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		// Popup content is inflated once with no parent; the PopupWindow that wraps it is created
		// lazily in onClick.
		typeChooseLayout = (RelativeLayout) inflater.inflate(R.layout.type_peotry_popwinon, null);
		myListView = (ListView) typeChooseLayout.findViewById(R.id.type_listview);
		typeChooseLayout.post(new Runnable() {
			@Override
			public void run() {
			}
		});
		
		myListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The position indexes menuTypeList directly, which matches because MenuAdapter
				// serves rows from the same list.
				MenuType tempMenuType = menuTypeList.get(position);
				typeTv.setText(tempMenuType.getName());
				// Navigation happens only when a name loaded from string resources equals one of
				// these literals; any other entry just closes the popup.
				if("个人中心".equals(tempMenuType.getName())||tempMenuType.getName().equals("个人中心")){
					 UserInfo info = mAccountManager.getUserInfo();  
						Intent intent = new Intent();
						// A null user means no one is logged in, so the account screen opens;
						// otherwise the user's own page opens with the user name as an extra.
						if(info == null){
							intent.setClass(OnlineNewsHomeActivity.this, AccountManagementActivity.class);
						}
						else{
							intent.setClass(OnlineNewsHomeActivity.this, AccountMyVoiceActivity.class);
							intent.putExtra("username", info.getUser_name());
						}	
						startActivity(intent);
				}else if("更多设置".equals(tempMenuType.getName())||tempMenuType.getName().equals("更多设置")){
					Intent intent =  new Intent();
					intent.setClass(OnlineNewsHomeActivity.this, MoreSettingActivity.class);
					startActivity(intent);
				}
				// Overwrites the name set above, so after any pick the label shows this fixed
				// text.
				typeTv.setText("示例机构");
				meunPopupWindow.dismiss();
			}
		});
		myListView.setSelector(getResources().getDrawable(R.drawable.bg_tran));
		// Both the label and its surrounding layout toggle the popup through onClick.
		typeTv = (TextView) findViewById(R.id.choose_type_tv);
		typeTv.setOnClickListener(this);
		typeLayout.setOnClickListener(this);
	}

	/**
	 * Fires when the bar settles on a tab. It finds that tab's index by reference among
	 * getNavView, reads the matching adapter item, and routes by the item's title to one of four
	 * child classes.
	 */
	private final NavView.MoveListener navMoveListener = new NavView.MoveListener() {
		@Override
		public void moveStart(View arg0) {
		}

		@Override
		public void moveEnd(View arg0) {
			// Stays 0 if the moved view is not found, so the first item is used.
			int position = 0;
			View[] view = mHomeNavbar.getNavView();
			for (int i = 0; i < view.length; i++) {
				if (arg0 == view[i]) {
					position = i;
				}
			}
			XmlItem item = (XmlItem) mHomeNavbar.getAdapter().getItem(position);
			String category = item.getTitle();
			String url = item.getHref();
			// Tabs without an href are ignored.
			if (!TextUtils.isEmpty(url)) {
				Bundle data = new Bundle();
				data.putString("url", url);
				data.putString("category", category);
				data.putString("adapter", null);
				if(("科技头条").equals(category)||category == "科技头条"){
					updateView(SubOnlineNewsListActivity.class, data);
					// After updateView the same instance is fetched by its simple-name id and
					// given the url and category directly, so a reused child also switches to the
					// chosen feed.
					Activity act = mActivityManager
							.getActivity(SubOnlineNewsListActivity.class
									.getSimpleName());
					if (act != null) {
						((SubOnlineNewsListActivity) act).updateActivity(url,category,false,subAdapter);	
						((SubOnlineNewsListActivity) act).updateCategory(category);
					}
				}else if(("热点聚焦").equals(category)||category == "热点聚焦"){
					updateView(FocusOnlineNewsActivity.class, data);
					Activity act = mActivityManager
							.getActivity(FocusOnlineNewsActivity.class
									.getSimpleName());
					if (act != null) {
						((FocusOnlineNewsActivity) act).updateActivity(url,category,false,fsubAdapter);	
						((FocusOnlineNewsActivity) act).updateCategory(category);
					}
				}else if(("科普天地").equals(category)||category == "科普天地"){
					updateView(KepuOnlineNewsActivity.class, data);
					Activity act = mActivityManager
							.getActivity(KepuOnlineNewsActivity.class
									.getSimpleName());
					if (act != null) {
						((KepuOnlineNewsActivity) act).updateActivity(url,category,false,subAdapter);	
						((KepuOnlineNewsActivity) act).updateCategory(category);
					}
				}else{
					// Titles other than these four leave the current page unchanged.
					if(("科协动态").equals(category)||category == "科协动态"){
						updateView(KexieOnlineNewsActivity.class, data);
						Activity act = mActivityManager
								.getActivity(KexieOnlineNewsActivity.class
										.getSimpleName());
						if (act != null) {
							((KexieOnlineNewsActivity) act).updateActivity(url,category,false,subAdapter);	
							((KexieOnlineNewsActivity) act).updateCategory(category);
						}
					}
				}
			}
		}
	};

	@Override
	public void initData() {
		super.initData();
			MenuType autorPoetryType = new MenuType();
			autorPoetryType.setId("1");
			autorPoetryType.setName(getString(R.string.beijingkexie));
			autorPoetryType.setDrawableId(R.drawable.bjkx_icon);
			menuTypeList.add(autorPoetryType);

			MenuType timePoetryType = new MenuType();
			timePoetryType.setId("2");
			timePoetryType.setDrawableId(R.drawable.grzx_icon);
			timePoetryType.setName(getString(R.string.gerenzhongxin));
			menuTypeList.add(timePoetryType);

			MenuType namePoetryType = new MenuType();
			namePoetryType.setId("3");
			namePoetryType.setDrawableId(R.drawable.gdsz_icon);
			namePoetryType.setName(getString(R.string.gengduoshezhi));
			menuTypeList.add(namePoetryType);

			if(menuAdapter == null){
				menuAdapter = new MenuAdapter(this,menuTypeList);
			}
			myListView.setAdapter(menuAdapter);
	}

	/**
	 * Serves popup rows from the shared MenuType list. It inflates a new row on every getView call
	 * instead of reusing convertView, and stores the MenuType in the row's tag.
	 */
	public class MenuAdapter extends BaseAdapter {
		private final Context mContext;
		private final List<MenuType> mList;

		public MenuAdapter(Context pContext, List<MenuType> pList)
		{
			mContext = pContext;
			mList = pList;
		}

		@Override
		public int getCount()
		{
			return mList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_popwindow_peotry_type_seach, null);
			if (view != null)
			{
				TextView mPeotryTypeTv = (TextView) view.findViewById(R.id.tv_peotry_type);
				MenuType menuType = mList.get(position);
				mPeotryTypeTv.setText(menuType.getName());
				Drawable drawable =  getResources().getDrawable(menuType.getDrawableId());
				// setCompoundDrawables draws with the bounds already set, so bounds are set to the
				// drawable's minimum size first.
				drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight()); 
				mPeotryTypeTv.setCompoundDrawables(drawable, null, null, null);
				view.setTag(menuType);
			}
			return view;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		final Activity subActivity = getLocalActivityManager()
				.getCurrentActivity();
		if (subActivity instanceof OnTabActivityResultListener) {
			OnTabActivityResultListener<?> listener = (OnTabActivityResultListener<?>) subActivity;
			listener.onTabActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Starts the child, or reuses the one registered under cls.getSimpleName(), and shows its
	 * decor view. removeAllViews must come first because a view can have only one parent and only
	 * one page should be visible.
	 */
	private void updateView(Class<?> cls, Bundle data) {
		Intent intent = new Intent(this, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		if (data != null) {
			intent.putExtras(data);
		}
		Window w = mActivityManager.startActivity(cls.getSimpleName(), intent);
		View view = w.getDecorView();

		mHomeContainer.removeAllViews();
		mHomeContainer.addView(view);
	}

	private void loadOnlineTab() {
		// The same cache file name is used by both load paths and by the download that refreshes
		// it.
		String cacheFile = "online_news_tab.xml";
		XmlPage xmlPage = null;
		boolean isShowProgress = true;
		// A cached page is drawn at once, and the progress dialog is then suppressed while the
		// network copy loads.
		xmlPage = Common.loadFileFromCache(this, cacheFile);
		if (xmlPage != null) {
			isShowProgress = false;
			renderOnlineNewsTabView(xmlPage);
		}
		String url = null;
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("http://app.news.example/kxInter").append(
				"/channels.do");
		url = strBuilder.toString();
		// The task's constructor creates the dialog and shows it only when there was no cache.
		LoadOnlineCacheTask loct = new LoadOnlineCacheTask(this,isShowProgress);
		loct.execute(url, cacheFile);
	}

	private  String  url;
	private  String  category;
	/**
	 * Draws the fixed tab list only when the cache file loads; the cached page's content is not
	 * used. When the cache is missing nothing is drawn and no download starts.
	 */
	private void loadOnlineTab(String url,String category) {
		String cacheFile = "online_news_tab.xml";
		XmlPage xmlPage = null;
		xmlPage = Common.loadFileFromCache(this, cacheFile);
		if (xmlPage != null) {
			renderOnlineNewsTabView(url,category);
		}
	}
	
	/**
	 * Builds four fixed tabs at indices 0 to 3, and the category chooses both the index and the
	 * child class. For example, "科普天地" moves to navView[2] and opens KepuOnlineNewsActivity. An
	 * unmatched category draws the bar but opens no page.
	 */
	private void renderOnlineNewsTabView(String url,String category) {
		List<XmlItem> xmlItems = new ArrayList<XmlItem>();
		XmlItem kexieItem = new XmlItem();
		XmlItem headlinesItem = new XmlItem();
		XmlItem kepuItem = new XmlItem();
		XmlItem focusItem = new XmlItem();
		
		kexieItem.setTitle("科协动态");
		kexieItem.setHref("http://app.news.example/kxInter/news.do?cid=67");
		headlinesItem.setTitle("科技头条");
		headlinesItem.setHref("http://app.news.example/kxInter/news.do?cid=65");
		kepuItem.setTitle("科普天地");
		kepuItem.setHref("http://app.news.example/kxInter/news.do?cid=66");
		focusItem.setTitle("热点聚焦");
		focusItem.setHref("http://app.news.example/kxInter/news.do?cid=68");
		

		xmlItems.add(kexieItem);
		xmlItems.add(headlinesItem);
		xmlItems.add(kepuItem);
		xmlItems.add(focusItem);
		NavViewAdapter mNavAdapter = new NavViewAdapter(this, xmlItems);
		if (xmlItems != null && mNavAdapter != null) {
			// Keeps the bar's current position across the adapter swap.
			mHomeNavbar.setAdapter(mNavAdapter, mHomeNavbar.getCurrentPosition());
			// Installed so later taps on the bar switch pages through navMoveListener.
			mHomeNavbar.setMl(navMoveListener);
			View[] navView = mHomeNavbar.getNavView();
			if (navView != null) {
				if(("科协动态").equals(category)||category == "科协动态"){
					mHomeNavbar.moveToNav(navView[0]);
					if (!TextUtils.isEmpty(url)) {
						Bundle data = new Bundle();
						data.putString("url", url);
						data.putString("category", category);
						updateView(KexieOnlineNewsActivity.class, data);
					}
				}else if(("科技头条").equals(category)||category == "科技头条"){
					mHomeNavbar.moveToNav(navView[1]);
					if (!TextUtils.isEmpty(url)) {
						Bundle data = new Bundle();
						data.putString("url", url);
						data.putString("category", category);
						updateView(SubOnlineNewsListActivity.class, data);
					}
				}else if(("科普天地").equals(category)||category == "科普天地"){
					mHomeNavbar.moveToNav(navView[2]);
					if (!TextUtils.isEmpty(url)) {
						Bundle data = new Bundle();
						data.putString("url", url);
						data.putString("category", category);
						updateView(KepuOnlineNewsActivity.class, data);
					}
				}else if(("热点聚焦").equals(category)||category == "热点聚焦"){
					mHomeNavbar.moveToNav(navView[3]);
					if (!TextUtils.isEmpty(url)) {
						Bundle data = new Bundle();
						data.putString("url", url);
						data.putString("category", category);
						updateView(FocusOnlineNewsActivity.class, data);
					}
				}
			}
		}
	}
	
	/**
	 * Builds the tab bar from a downloaded or cached page and opens the first tab as
	 * KexieOnlineNewsActivity.
	 */
	private void renderOnlineNewsTabView(XmlPage page) {
		if (page == null) {
			Log.w("unexception XmlPage is null");
			return;
		}
		Log.d("-----lastModify=" + page.getLastModify());
		// The stamp is saved before the page is checked, so an unusable page still counts as seen
		// in handleResult's comparison.
		prefs.setOnlineNewsTabLastModify(page.getLastModify());
		List<XmlObject> list = page.getElements();
		if (list == null || list.isEmpty() || list.size() < 1) {
			Log.w("The online news tab xml template is not supported");
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			// Every top-level element is assumed to be an XmlBlock; another type would throw
			// ClassCastException.
			XmlBlock tmpBlock = (XmlBlock) list.get(i);
			switch (tmpBlock.getBlockType()) {
			case XmlBlock.BLOCK_TYPE_CATEGORY_ITEM: {
				int totalNum = tmpBlock.getTotalnum();
				int type = tmpBlock.getBlockType();
				Log.d("totalNum = " + totalNum);
				Log.d("type = " + type);
				List<XmlObject> tmpItemList = tmpBlock.getElements();
				List<String> navList;
				List<XmlItem> xmlItems = new ArrayList<XmlItem>();
				navList = new ArrayList<String>();
				for (int j = 0; j < tmpItemList.size(); j++) {
					XmlItem item = (XmlItem) tmpItemList.get(j);
					navList.add(item.getTitle());
					xmlItems.add(item);
				}
				NavViewAdapter mNavAdapter = new NavViewAdapter(this, xmlItems);
				if (xmlItems != null && mNavAdapter != null) {
					mHomeNavbar.setAdapter(mNavAdapter, mHomeNavbar.getCurrentPosition());
					mHomeNavbar.setMl(navMoveListener);
					View[] navView = mHomeNavbar.getNavView();
					if (navView != null) {
						// Always selects the first tab and opens it as KexieOnlineNewsActivity,
						// whatever that item's title is. An empty item list makes navView[0] and
						// get(0) fail.
						mHomeNavbar.moveToNav(navView[0]);
						String url = null;
						String category=null;
						if (xmlItems != null) {
							url = xmlItems.get(0).getHref();
							category = xmlItems.get(0).getTitle();
						}
						if (!TextUtils.isEmpty(url)) {
							Bundle data = new Bundle();
							data.putString("url", url);
							data.putString("category", category);
							updateView(KexieOnlineNewsActivity.class, data);
							// This leaves only the switch, so the loop continues and a later
							// category block would rebuild the bar and reopen its own first tab.
							break;
						}
					}
					// no page could be shown for the first tab: stop processing further blocks
					return;
				}
				break;
			}
			default:
				Log.w("The online news tab list xml template is not supported, No type fits.");
				break;
			}
		}
	}

	@Override
	public void handleResult(AsyncTaskResult asyncTask) {
		if (isFinishing()) {
			Log.w(getClass().getName() + " is finishing.");
			return;
		}
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		if (asyncTask == null) {
			Log.w("unexpected async task result");
			return;
		}
		if (asyncTask.isSuccess()) {
			XmlPage p = (XmlPage) asyncTask.getXmlObject();
			if (p == null) {
				Log.w("unexpection XmlPage is null");
				return;
			}
			String lastModify = p.getLastModify();
			if (lastModify != null
					&& lastModify.equalsIgnoreCase(prefs
							.getOnlineNewsTabLastModify())) {
				Log.d("Don't need refresh online news tab.");
				return;
			}
			// The bar is reset before re-rendering so the new tab list replaces the old one.
			mHomeNavbar.refreshNavView();
			renderOnlineNewsTabView(p);
		} else {
			InitAppParams initParams = new InitAppParams(
					getApplicationContext());
			initParams.handleExceptionResult(asyncTask);
			mProgressDialog.dismiss();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("====================OnlineNewsHomeActivity=======onDestroy==========");
		if (mHomeContainer != null) {
			mHomeContainer.destroyDrawingCache();
		}

		if (mActivityManager != null) {
			// Destroys the hosted child activities together with this group.
			mActivityManager.removeAllActivities();
		}
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Reads the cache file off the UI thread, renders it on the UI thread, then always starts
	 * CacheXmlAsynTask to download url into the same file, with this activity receiving the
	 * result.
	 */
	class LoadOnlineCacheTask extends AsyncTask<String, Integer, XmlPage> {

		private final Context mContext;
		private String url;
		private String cacheFileName;

		public LoadOnlineCacheTask(Context context,boolean isShowProgress) {
			mContext = context;
			// Replaces the activity's shared dialog field, so only the latest task's dialog is
			// reachable for dismissal.
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface arg0) {

						}
					});
			mProgressDialog.setCancelable(true);
			mProgressDialog.setMessage(getResources().getString(R.string.loading));
			if(isShowProgress)
				mProgressDialog.show();
		}

		@Override
		protected XmlPage doInBackground(String... params) {
			url = params[0];
			cacheFileName = params[1];
			// A null file name yields a null result, so nothing is rendered here.
			if (cacheFileName == null) {
				return null;
			} else {
				Log.e("--------------------" + cacheFileName
						+ " exist-------");
			}
			return Common.loadFileFromCache(mContext, cacheFileName);

		}

		@Override
		protected void onPostExecute(XmlPage result) {
			// Checks the enclosing activity, so no views are touched after it starts finishing.
			if (isFinishing()) {
				Log.w(getClass().getName() + " is finishing.");
				return;
			}
			if (result != null) {
				// A cached page that loadOnlineTab already drew is rendered again here before the
				// download starts.
				renderOnlineNewsTabView(result);
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
			Log.d("---------refresh = " + cacheFileName);
			Log.d("url = " + url);
			CacheXmlAsynTask task = new CacheXmlAsynTask(
					OnlineNewsHomeActivity.this, OnlineNewsHomeActivity.this,
					cacheFileName,true);
			task.execute(url);
		}
	}
	
	/**
	 * Default used until initUI replaces it with the width reported by ConfigManager.
	 */
	private int screenWidth = 480;
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.type_layout:
		case  R.id.choose_type_tv:
		case R.id.type_listview:
			if(null == meunPopupWindow){
				meunPopupWindow = new PopupWindow(typeChooseLayout, screenWidth/3+50, LayoutParams.WRAP_CONTENT);
			}
			meunPopupWindow.setOutsideTouchable(true);
			meunPopupWindow.setFocusable(true);	
			meunPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			
			if (meunPopupWindow.isShowing()) {
				meunPopupWindow.dismiss();
			} else {			
				meunPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, popWinMoveX, popWinMoveY);
			}
			break;
		default:
			break;
		}
	}

}
