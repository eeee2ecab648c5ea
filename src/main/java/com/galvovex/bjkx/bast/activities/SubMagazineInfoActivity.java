/*
 * Shows one subscribable magazine: its header, description, price and a paged grid of its issues,
 * with buttons to subscribe, renew, unsubscribe, try a sample or open a discount offer. Loading
 * goes through LoadMagInfoTask, which starts a CacheXmlAsynTask with this activity as the handler.
 * handleResult then sends each parsed page to renderView or renderContentList according to its
 * cache file name. renderView fills the shared fields magInfoItem, mapFeeClass, cuttentPayXmlClass
 * and m_fPrice, and the click listeners, dialogs and order tasks read them afterwards, so the info
 * page must load before any of those actions make sense. After a successful order or sample
 * request, QueryDownloadTimerTask broadcasts a download-start command up to three times on the
 * shared Timer.
 */
package com.galvovex.bjkx.bast.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.account.activities.AccountManagementActivity;
import com.galvovex.bjkx.bast.App;
import com.galvovex.bjkx.bast.adapter.MagGridAdapter;
import com.galvovex.bjkx.bast.core.CacheXmlAsynTask;
import com.galvovex.bjkx.bast.core.IAsyncTaskHandler;
import com.galvovex.bjkx.bast.core.OnMagBtnClickListener;
import com.galvovex.bjkx.bast.db.DatabaseHelper;
import com.galvovex.bjkx.bast.db.Expression;
import com.galvovex.bjkx.bast.db.LocalMagazinePersistence;
import com.galvovex.bjkx.bast.download.task.DownloadTask;
import com.galvovex.bjkx.bast.download.task.ITaskStatus;
import com.galvovex.bjkx.bast.download.task.MagazineXebTask;
import com.galvovex.bjkx.bast.entity.Cache;
import com.galvovex.bjkx.bast.entity.Magazine;
import com.galvovex.bjkx.bast.log.Log;
import com.galvovex.bjkx.bast.mag.MagazineShelfManager;
import com.galvovex.bjkx.bast.net.ConnectionException;
import com.galvovex.bjkx.bast.net.NetConnection;
import com.galvovex.bjkx.bast.service.DownloadTaskQueue;
import com.galvovex.bjkx.bast.service.IBinderService;
import com.galvovex.bjkx.bast.utils.AccountManager;
import com.galvovex.bjkx.bast.utils.Common;
import com.galvovex.bjkx.bast.utils.MagPrefs;
import com.galvovex.bjkx.bast.utils.MyHost;
import com.galvovex.bjkx.bast.utils.ToastUtil;
import com.galvovex.bjkx.bast.utils.Utils;
import com.galvovex.bjkx.bast.xmlparser.IXmlParser;
import com.galvovex.bjkx.bast.xmlparser.ResponseTypeXmlParser;
import com.galvovex.bjkx.bast.xmlparser.data.XmlBlock;
import com.galvovex.bjkx.bast.xmlparser.data.XmlButton;
import com.galvovex.bjkx.bast.xmlparser.data.XmlCList;
import com.galvovex.bjkx.bast.xmlparser.data.XmlCanal;
import com.galvovex.bjkx.bast.xmlparser.data.XmlClass;
import com.galvovex.bjkx.bast.xmlparser.data.XmlContentList;
import com.galvovex.bjkx.bast.xmlparser.data.XmlEntity;
import com.galvovex.bjkx.bast.xmlparser.data.XmlImage;
import com.galvovex.bjkx.bast.xmlparser.data.XmlItem;
import com.galvovex.bjkx.bast.xmlparser.data.XmlObject;
import com.galvovex.bjkx.bast.xmlparser.data.XmlOrder;
import com.galvovex.bjkx.bast.xmlparser.data.XmlPage;
import com.galvovex.bjkx.bast.xmlparser.data.XmlRecommend;
import com.galvovex.bjkx.bast.xmlparser.data.XmlResponse;
import com.galvovex.bjkx.bast.xmlparser.data.XmlText;
import com.galvovex.bjkx.file.LocalFileManager;
import com.galvovex.bjkx.widget.AutoLoadCallBack;
import com.galvovex.bjkx.widget.CustomScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 自订杂志信息页面
 */
public class SubMagazineInfoActivity extends AbstractMagazineActivity implements IAsyncTaskHandler, AutoLoadCallBack {
	

	public SubMagazineInfoActivity() {
		
	}

	/**
	 * Compared against magInfoItem.getSubcribed(). renderView and the grid click listener use 0
	 * and 9, while BtnOnClickLinstener and the prefs-based sample check compare against the
	 * literal 1.
	 */
	private final int SUBSCRIBE_TYPE_ORDERED = 0; // 已订
	private final int SUBSCRIBE_TYPE_UNORDERED = 1; // 未订
	private final int SUBSCRIBE_TYPE_CONTINUE_ORDER = 9; // 可续订

	/**
	 * Ids for the managed dialogs passed to showDialog and switched on in onCreateDialog. They are
	 * a separate namespace from the subscription and order constants, so reusing values such as 1
	 * or 9 there does not collide.
	 */
	private final int DIALOG_FREE_REQUEST_OK = 1;
	private final int DIALOG_FREE_REQUEST_FAIL = 2;
	private final int DIALOG_TRAD_SUCCESS = 3;
	private final int DIALOG_TRAD_FAIL = 4;
	private final int DIALOG_NETWORK_INVALID_AND_UID_NULL = 5;
	private final int DIALOG_NETWORK_GET_UID_FAIL = 6;
	private final int DIALOG_SUBSCRIBLE_FAILURE = 7;
	private final int DIALOG_TRY_READ_PAPER_ING = 8;
	private final int DIALOG_SUBSCRIBLE_SUCCESSS = 9;
	private final int DIALOG_SUBSCRIBLE_EXIST = 10;
	private final int DIALOG_WAITING_IN_QUEUE = 11;
	private final int DIALOG_SUBSCRIBLE_NOTE = 12;
	private final int DIALOG_SUBSCRIBLE_TIYAN_AGAIN = 13;
	private final int DIALOG_KAITONG_TEHUI = 14;
	private final int DIALOG_TUIDING = 15;
	private final int DIALOG_CONTINUE_SUBSCRIBE = 16;

	/**
	 * Picks the progress message in SubscribeTask.onPreExecute and how a server code of 0 is
	 * mapped in onPostExecute: 100 or -101 when unsubscribing, 200 or 201 when renewing.
	 */
	private final int ORDER_TYPE_UNSUBSCRIBE = 0; // 退订
	private final int ORDER_TYPE_CONTINUE_SUBSCRIBE = 1; // 续订

	private MagPrefs prefs;
	private TextView headText; // titlebar 名字
	private ImageView imgIcon;
	private TextView magName;
	private TextView magTime;
	private TextView magIntro;
	private Button btnSubscribe;
	private Button btnPrivilege; // 开通特惠
	private LocalFileManager mLocalFileManager;
	private MagGridAdapter magContentGridAdapter;
	private GridView mMagContentGrid;
	private ProgressDialog mProgressDialog;
	private Timer timer;
	private SimpleDateFormat sdf;
	/**
	 * The cache name for the info page is this prefix plus the magazine id plus ".xml", for
	 * example "mag_info_42.xml". handleResult treats any name not containing
	 * CACHE_NAME_CONTENT_LIST as an info page.
	 */
	public static final String CACHE_NAME_MAG_INFO = "mag_info_";
	// 杂志内容列表的缓存文件名前缀
	public static final String CACHE_NAME_CONTENT_LIST = "mag_content_list_";
	private NetConnection conn;
	private Magazine item;
	private Button btnUnsubscribe;
	/**
	 * The view passed to the last order request. It is set by MagContentBtnOnClickListener on
	 * every path that starts RequestOrder.
	 */
	private View currentTradeBtn;
	/**
	 * Counts how many download-query broadcasts the timer has sent. It is reset to 0 on the UI
	 * thread before each first schedule and incremented on the Timer thread.
	 */
	private int queryCount = 0;
	/**
	 * True when the starting intent's extras contain the "mode" key, whatever its value.
	 */
	private boolean selfCall = true;
	private MagazineShelfManager mMagazineShelfManager;
	protected DisplayImageOptions mOptions;
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Stays null until renderView meets an XmlItem in a type-6 block. The click handlers and
	 * dialogs that call getSubcribed(), getTitle() or getId() on it rely on the info page having
	 * loaded first.
	 */
	private XmlItem magInfoItem; //保存杂志信息块信息
	/**
	 * Holds the base price of the last XmlClass in the order list. It feeds the price line and the
	 * renewal dialog text.
	 */
	private float m_fPrice = 0;
	/**
	 * Set at the start of every BtnOnClickLinstener.onClick, and to null for the type-only
	 * listeners. SubscribeTask and the discount dialog read its href afterwards, so they use
	 * whichever button was clicked last.
	 */
	private XmlButton m_clickXmlBtn = null;
	/**
	 * Besides showing "loading more", its visibility is the load-more flag read by isInLoadMore().
	 * It is made visible before a page request and hidden in handleResult after rendering.
	 */
	private TextView m_tvLoadMore = null;
	/**
	 * The issue total reported by the last XmlCList. onScrollBottom stops paging once the adapter
	 * holds at least this many items.
	 */
	private int m_clistTotalNum = 0;
	/**
	 * The page size sent as pageSize. onScrollBottom also divides by it to find the next page
	 * index.
	 */
	private final int MAGINFO_LIST_NUM_MAX = 30;
	private BtnOnClickLinstener m_privilegeListener = null;
	/**
	 * Click handler created in one of two modes. With an XmlButton it dispatches on the button's
	 * type (1002 starts the sample task, 1003, 1004 and 1005 open dialogs). Without one it uses
	 * btnType, where 1001 and 1004 are the only values handled. A type-only listener falls through
	 * to xBtn.getButtonType() for any other btnType.
	 */
	private class BtnOnClickLinstener implements View.OnClickListener
	{
		/**
		 * The server-supplied button. setBtutton can install it later, which moves an existing
		 * listener from the btnType path to the xBtn path.
		 */
		XmlButton xBtn = null;
		/**
		 * Stays -1 unless the int constructor is used, so listeners built from an XmlButton never
		 * reach the type-only branches.
		 */
		private int btnType = -1;
		public BtnOnClickLinstener()
		{
			xBtn = null;
		}
		/**
		 * Used for the subscribe button (1001) and the privilege button (1004) before any
		 * XmlButton is known.
		 */
		public BtnOnClickLinstener(int xbtnType)
		{
			xBtn = null;
			btnType = xbtnType;
		}
		public BtnOnClickLinstener(XmlButton xBtn) {
			super();
			this.xBtn = xBtn;
		}
		/**
		 * renderView calls this on m_privilegeListener when a type-1004 button arrives. After
		 * that, the privilege button opens DIALOG_KAITONG_TEHUI instead of showing a toast.
		 */
		public void setBtutton(XmlButton xBtn)
		{
			this.xBtn = xBtn;
		}
		@Override
		public void onClick(View v) {
			// Recorded before dispatch, because the dialog callbacks and SubscribeTask read the
			// href from m_clickXmlBtn rather than from this listener.
			m_clickXmlBtn = xBtn;
			// In subscribe mode the note dialog opens only when the state is 1. Any other state
			// does nothing on this path.
			if(xBtn == null && btnType == 1001)
			{
				if(magInfoItem.getSubcribed() == 1)
					showDialog(DIALOG_SUBSCRIBLE_NOTE);
			}
			else if(xBtn == null && btnType == 1004)
			{
				// The toast depends on whether magInfoItem's member level appears as a substring
				// of the member_special_name resource. An empty or missing level always gives the
				// error toast.
				if(magInfoItem != null && !TextUtils.isEmpty(magInfoItem.getMemLevel())
					&& getResources().getString(R.string.member_special_name).contains(magInfoItem.getMemLevel()))
				{
					ToastUtil.ToastLong(SubMagazineInfoActivity.this, R.string.str_info_already_privilege);
				}
				else
				{
					ToastUtil.ToastLong(SubMagazineInfoActivity.this, R.string.str_info_privilege_error);
				}
			}
			else if (1002 == xBtn.getButtonType())
			{
				Log.d("---------try reader---------");
				
				// 试读判断名单是否包含
				boolean bExist = prefs.contains(item.getId());
				// Both conditions are required. A recorded sample with any state other than 1
				// still sends a new sample request.
				if(bExist && magInfoItem.getSubcribed() == 1)
				{
					showDialog(DIALOG_SUBSCRIBLE_TIYAN_AGAIN);
				}
				else
				{
					ToastUtil.ToastLong(SubMagazineInfoActivity.this, R.string.z_dialog_free_request_ok);
					// 清除下载记录信息
					mMagazineShelfManager.deleteMagazineRecordAtDownloadedList(item);
					// The href comes from the server's button and passes through
					// Utils.addPhoneNumber before LoadTryReadPaperTask requests it. The old
					// downloaded-list record is removed first, so the sample can download again.
					String url = xBtn.getHref();
					url = Utils.addPhoneNumber(SubMagazineInfoActivity.this, url);
					
					LoadTryReadPaperTask task = new LoadTryReadPaperTask();
					task.execute(new String[]{url});
				}
			}
			else if(1004 == xBtn.getButtonType())
			{
				// The dialog's OK button reads m_clickXmlBtn, which was just set to this button.
				showDialog(DIALOG_KAITONG_TEHUI);
			}
			else if(1003 == xBtn.getButtonType())
			{
				// Unsubscribe confirmation. Confirming runs SubscribeTask with
				// ORDER_TYPE_UNSUBSCRIBE against this button's href.
				showDialog(DIALOG_TUIDING);
			}
			else if(1005 == xBtn.getButtonType()) //续订
			{
				showDialog(DIALOG_CONTINUE_SUBSCRIBE);
			}
		}
	}

	/**
	 * Reads the target magazine from the intent, builds the views and helpers, wires the
	 * scroll-bottom callback and then calls loadMagInfo. A null "mag" extra is replaced by a
	 * Magazine that holds only the "url" extra, which buildMagInfoUrl uses as the base request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.z_magazine_info);

		// Images are cached in memory and on disk and decoded as RGB_565, which uses two bytes per
		// pixel instead of four.
		mOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();

		prefs = new MagPrefs(this);
		mLocalFileManager = new LocalFileManager(this);
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		conn = new NetConnection(this);

		// With no extras at all, item stays null and loadMagInfo finishes the activity.
		Bundle data = getIntent().getExtras();
		if (data != null) {
			selfCall = data.containsKey("mode");
			Log.d("Is self call mode = " + selfCall);
			item = (Magazine) data.getSerializable("mag");
			if (item == null) {
				// 自己构造一个杂志对象，重要参数即为href
				String url = data.getString("url");
				item = new Magazine();
				item.setUrl(url);
			}
		}
		// One progress dialog is shared by every task in this screen. Each task sets its own
		// message before showing it, and cancelling only dismisses it without stopping the task.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		mProgressDialog.setCancelable(true);
		mProgressDialog.setMessage(getResources().getString(R.string.z_loading));
		// One Timer is shared by every QueryDownloadTimerTask chain. A new chain started while
		// another is running resets the same queryCount.
		timer = new Timer();

		mMagazineShelfManager = new MagazineShelfManager(this);
		headText = (TextView) findViewById(R.id.title_header_mid);
		Button btnBack = (Button) findViewById(R.id.btn_header_left);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		imgIcon = (ImageView) findViewById(R.id.mag_info_icon);
		magName = (TextView) findViewById(R.id.mag_info_name);
		magTime = (TextView) findViewById(R.id.mag_info_time);
		magIntro = (TextView) findViewById(R.id.mag_info_text);
		btnSubscribe = (Button) findViewById(R.id.mag_info_btn);
		// Hidden until renderView decides between subscribe, renew and unsubscribe from the
		// subscription state.
		btnSubscribe.setVisibility(View.INVISIBLE);
		btnUnsubscribe = (Button) findViewById(R.id.maginfo_btn_unsubscribe);
		btnUnsubscribe.setVisibility(View.GONE);
		btnPrivilege = (Button) findViewById(R.id.maginfo_btn_privilege);
		// Starts as a type-only listener showing a toast. setBtutton switches it to the discount
		// dialog when the page includes a type-1004 button.
		m_privilegeListener = new BtnOnClickLinstener(1004);
		btnPrivilege.setOnClickListener(m_privilegeListener);

		// 初始化 资费key-值对象
		mapFeeClass = new HashMap<String, XmlClass>();

		mMagContentGrid = (GridView) findViewById(R.id.mag_info_content_list);
		m_tvLoadMore = (TextView)findViewById(R.id.id_loadmore);
		// The custom scroll view calls onScrollBottom when the user reaches the end, which drives
		// paging of the issue grid.
		CustomScrollView scrollView = (CustomScrollView)findViewById(R.id.CustomScrollView_maginfo);
		scrollView.setScrollBottomListener(this);
		// The first page request is made here, before any button state is known.
		loadMagInfo();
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
	
	
	/**
	 * Releases adapter images and clears the shelf manager, but only when an issue grid was ever
	 * built.
	 */
	@Override
	protected void onDestroy() {
		// release datas
		if(magContentGridAdapter != null){
			magContentGridAdapter.recycleAll();
			mMagazineShelfManager.cleanShelf();
			timer.cancel();
		}
		
		
		super.onDestroy();
	}

	/**
	 * 加载当前杂志信息
	 */
	private void loadMagInfo() {
		// Rebuilds the request and reloads the info page. SubscribeMagazineTask and the
		// unsubscribe result also call it to refresh the button state.
		if (item != null) {
			// An empty stored UID ends the load silently: no request is made and the activity
			// stays open.
			String MID = prefs.getPrefsUID();
			if (TextUtils.isEmpty(MID))
				return;
			headText.setText(item.getProductName());
			magIntro.setText(item.getDescription());
			// Example: with url "a/info?id=7" and a logged-in user this gives
			// "a/info?id=7&cs=141&mbe=<phone>". The page parameters are then appended for page
			// index 0.
			String url = buildMagInfoUrl(item);
			Log.e("mag info url = " + url);
			url = getPageInfoUrl(url, 0);
			LoadMagInfoTask task = new LoadMagInfoTask(this);
			// The second parameter is the cache file name, which later tells handleResult to route
			// the result to renderView.
			task.execute(new String[] { url, CACHE_NAME_MAG_INFO + item.getId() + ".xml" });
			Log.d("item href = " + item.getUrl());
		} else {
			Log.w("The magazine info params exception.");
			finish();
		}
	}
	/**
	 * Appends paging parameters, with pageNum one-based. For example, ("a?x=1", 0) gives
	 * "a?x=1&pageSize=30&pageNum=1" and ("a", 2) gives "a?pageSize=30&pageNum=3". The separator is
	 * "&" only when "?" occurs after index 0.
	 */
	private String getPageInfoUrl(String strUrl, int pageIndex)
	{
		StringBuilder sbUrl = new StringBuilder();
		sbUrl.append(strUrl);
		if (strUrl.indexOf("?") > 0)
			sbUrl.append("&");
		else
			sbUrl.append("?");
		sbUrl.append("pageSize=");
		sbUrl.append(MAGINFO_LIST_NUM_MAX);
		sbUrl.append("&pageNum=");
		sbUrl.append(pageIndex+1);
		return sbUrl.toString();
	}
	/**
	 * 构造获得杂志信息列表的完整路径
	 */
	private String buildMagInfoUrl(Magazine item) {
		// An empty result is returned for a null magazine. Otherwise "cs=141" is always added, and
		// "mbe" with the stored phone is added only while AccountManager reports the user online.
		if (item == null){
			return "";
		}
		else
		{
			StringBuilder sbUrl = new StringBuilder();
			sbUrl.append(item.getUrl());
			// Chooses "?" or "&" so the extra parameters join any query string already on the
			// magazine url.
			if (sbUrl.indexOf("?") == -1)
				sbUrl.append("?");
			else
				sbUrl.append("&");
			sbUrl.append("cs=");
			sbUrl.append(141);
			if(AccountManager.isOnline(this))
			{
				sbUrl.append("&mbe=");
				String mMobileNum = AccountManager.getUserPhone(this);
				sbUrl.append(mMobileNum);
			}
			return sbUrl.toString();
		}
	}
	/**
	 * 判断是否已经登录
	 */
	private boolean isLogined() {
		// Used by the grid click listener to send logged-out users to the account screen before
		// any reading or download.
		return AccountManager.isOnline(this);
	}

	/**
	 * 到登录界面登录
	 */
	private void goLoginView() {
		// Only starts the login screen. Nothing here reacts when the user returns.
		Intent intent = new Intent(this, AccountManagementActivity.class);
		startActivity(intent);
	}

	/**
	 * 根据杂志id阅读杂志
	 */
	private void readerMagById(Magazine mag) {
		// A vType of "1" opens the magazine reader and anything else, including null, opens the
		// paper reader. The first setClass is always overwritten by the branch.
		Intent intent = new Intent();
		intent.setClass(this, XebMagazineReaderActivity.class);
		if("1".equals(mag.getvType())){
			intent.setClass(this, XebMagazineReaderActivity.class);
		}else{
			intent.setClass(this, XebPaperReaderActivity.class);
		}
		Bundle b = new Bundle();
		b.putString("key_read_mag_ID", mag.getId());
		intent.putExtras(b);
		// Request code 99. The reader receives only the id under "key_read_mag_ID", so it must
		// find the full record itself.
		startActivityForResult(intent, 99);
	}

	/**
	 * 构造文件下载保存路径
	 */
	private String buildDownloadSaveFilePath(String url) {
		// Keeps the file name between the last '/' and the last '.' and swaps the extension. For
		// example, "a/b/issue7.zip" becomes "<download dir>/issue7.xebt". The url must contain a
		// '.' after its last '/', otherwise substring throws.
		return mLocalFileManager.getPath("key_download") + File.separatorChar
				+ url.substring(url.lastIndexOf('/') + 1, url.lastIndexOf('.')) + ".xebt";
	}

	/**
	 * Linear scan of the download queue by task id. It returns false when the service or its queue
	 * is null, so callers cannot tell "not queued" apart from "no service".
	 */
	private boolean existTaskinQueue(String id) {
		if (mDownloadService == null) {
			Log.w("Unexpected IFeedback object null.");
			return false;
		}
		DownloadTaskQueue queue = mDownloadService.getDownloadQueue();
		if (queue == null) {
			Log.w("Unexpected download queue null.");
			return false;
		}
		// The queue is iterated directly while the download service may also be using it.
		Iterator<DownloadTask> iterator = queue.iterator();
		while (iterator.hasNext()) {
			DownloadTask downloadTask = iterator.next();
			if (downloadTask.getId().equals(id)) {
				// 该任务已经存在于下载队列中
				return true;
			}
		}
		return false;
	}

	/**
	 * 构造下载任务对象
	 */
	private List<DownloadTask> buildDownloadTaskList(Magazine item) {
		// Returns either an empty list or a list with exactly one task. The list is empty when the
		// local magazine table already holds this id or when the id is already queued.
		List<DownloadTask> taskList = new ArrayList<DownloadTask>();
		LocalMagazinePersistence lmp = new LocalMagazinePersistence(this);
		lmp.open();
		Expression expression = new Expression();
		expression.eq(DatabaseHelper.MagazineTaskColumns.id.toString(), item.getId());
		List<Cache> mList = lmp.query(expression);
		// A row in the local table means the issue is downloaded, so no task is built.
		if (mList != null && !mList.isEmpty()) { // 如果本地存在杂志，则返回，不进行下载
			Log.w("Task id = " + item.getId() + " has already a local magazine. Don't need download again.");
			return taskList;
		}
		// Checked after the database so that an issue already queued is not added twice.
		if (existTaskinQueue(item.getId())) {
			Log.w("Task id = " + item.getId() + " has already exist in download queue.");
			return taskList;
		}
		// A new task starts in the waiting state with zero progress (range 0, speed 0, no
		// failures) and a save path derived from the url's file name.
		MagazineXebTask xebTask = new MagazineXebTask();
		xebTask.setId(item.getId());
		xebTask.setUrl(item.getUrl());
		xebTask.setStatus(ITaskStatus.STATUS_WAITING);
		xebTask.setCreateTaskTime(System.currentTimeMillis());
		xebTask.setFailureTimes(0);
		xebTask.setSpeed(0);
		xebTask.setFilePath(buildDownloadSaveFilePath(item.getUrl()));
		xebTask.setMagazineName(item.getProductName());
		xebTask.setProductName(item.getProductName());
		xebTask.setProductId(item.getProductId());
		xebTask.setProductDate(sdf.format(new Date()));
		xebTask.setDescription("");
		// A range of 0 means the download starts from the first byte.
		xebTask.setRange(0L);
		xebTask.setFileSize(item.getFileSize());
		xebTask.setLock(false);
		xebTask.setPrice(0);
		// 刊物类型 pt
		xebTask.setPt(item.getPt());
		// 积分数添加
		xebTask.setPoint(item.getPoint());
		// 刊物是否可重复阅读
		xebTask.setRepeat(item.getRepeat());
		xebTask.setvType(item.getvType());
		//发布时间
		xebTask.setPubTime(item.getPubTime());
		xebTask.getPt();

		taskList.add(xebTask);
		lmp.close();
		if (taskList != null) {
			taskList.size();
		}
		return taskList;
	}

	/**
	 * add the subscribed magazine into download queue
	 */
	private void downloadSubscribedMag(Magazine mag) {
		// The task count is reported to the download service before the list is handed over. An
		// empty list also triggers a restart of errored tasks and a toast.
		List<DownloadTask> list = buildDownloadTaskList(mag);
		if (mDownloadService != null) {
			// 通知download service add task list
			if (list.size() > 0) {
				// 1013 and 1012 are passed through to the service unchanged. Which one is sent
				// depends only on whether a task was built.
				mDownloadService.notifyQueryResult(list.size(), false, 1013);
			} else {
				// An empty list has two possible causes, and existTaskinQueue is called again to
				// pick the toast: "already downloading" or "download failed".
				mDownloadService.notifyQueryResult(0, false, 1012);
				mDownloadService.reStartErrorTaskInQueue();
				// list为空有两种原因：1.任务已经存在，2.任务构建错误
				if (existTaskinQueue(mag.getId()))
					ToastUtil.ToastShort(SubMagazineInfoActivity.this, R.string.str_magazine_download_exist);
				else
					ToastUtil.ToastShort(SubMagazineInfoActivity.this, R.string.str_magazine_download_failed);
			}
			// Called even with an empty list, so the service always receives the result of this
			// click.
			mDownloadService.addTaskList(list);
		} else {
			Log.w("callback object is null, can't add task list.");
			ToastUtil.ToastShort(SubMagazineInfoActivity.this, R.string.str_magazine_download_failed);
		}
	}

	private void tradeSuccess() {
		if (currentTradeBtn == null) {
			currentTradeBtn.setEnabled(true);
			showDialog(DIALOG_TRAD_FAIL);
		} else {
			Log.d("----trade success----");
			queryCount = 0;
			timer.schedule(new QueryDownloadTimerTask(), 2000);
			currentTradeBtn.setEnabled(false);
			showDialog(DIALOG_TRAD_SUCCESS);
		}
		currentTradeBtn = null;
	}

	// 资费类型 - 资费对象
	private Map<String, XmlClass> mapFeeClass;
	// 当前支付所用的资费对象
	private XmlClass cuttentPayXmlClass;

	/**
	 * Walks the info page. XmlButtons attach listeners, and type-6 blocks fill the header, the
	 * subscription buttons, the fee map and the issue grid, and may start further content-list
	 * loads. Elements are handled in page order, so later elements overwrite state set by earlier
	 * ones.
	 */
	private void renderView(XmlPage page) {
		if (page == null) {
			Log.w("Unexpected XmlPage is null.");
			return;
		}
		// A null element list stops rendering. A non-null list is walked in full, and the loop
		// skips any element that is neither a button nor a block.
		List<XmlObject> list = page.getElements();
		Log.e("list = " + list);
		if (list == null) {
			Log.w("The page list null");
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			Log.d("list = " + list.get(i));
			XmlObject xmlObject = list.get(i);
			if (xmlObject instanceof XmlButton) {
				XmlButton xBtn = (XmlButton) xmlObject;
				Log.d("XmlButton = " + xBtn.getButtonType() + ", href = " + xBtn.getHref() + ", name="
						+ xBtn.getName());
				// Only the cover image gets the sample listener, so tapping the icon is how a
				// sample is requested.
				if (1002 == xBtn.getButtonType()) // 试读
				{
					imgIcon.setOnClickListener(new BtnOnClickLinstener(xBtn));
				}
				else if(1004 == xBtn.getButtonType())
				{
					// Upgrades the shared privilege listener rather than creating a new one, so
					// the button set up in onCreate stays wired.
					m_privilegeListener.setBtutton(xBtn);
				}
				else if(1003 == xBtn.getButtonType())
				{
					btnUnsubscribe.setOnClickListener(new BtnOnClickLinstener(xBtn));
				}
				else if(1005 == xBtn.getButtonType())
				{
					// Can be replaced later in the same page: if the subscription state is neither
					// 0 nor 9, the block branch installs a type-1001 listener on this button.
					btnSubscribe.setOnClickListener(new BtnOnClickLinstener(xBtn));
				}
			} 
			else if (xmlObject instanceof XmlBlock) 
			{
				XmlBlock xBlock = (XmlBlock) xmlObject;
				// Only block type 6 is parsed as magazine info. Other blocks are logged and
				// skipped.
				if (xBlock.getBlockType() != 6) // 判断xml文件中是否符合杂志信息块类型
				{
					Log.w("The block type is not expected in paper info xml");
					continue;
				}
				List<XmlObject> blockList = xBlock.getElements();
				// Shared by every element of this block. Recommended magazines added here end up
				// in the grid if an XmlCList follows in the same block.
				List<Cache> magList = new ArrayList<Cache>();
				for (int j = 0; j < blockList.size(); j++)
				{
					XmlObject xmlObj = blockList.get(j);
					//杂志信息
					Log.e("mag info activity " + xmlObj);
					
					// A block's XmlItem defines magInfoItem. If several appear, the last one wins.
					if (xmlObj instanceof XmlItem) 
					{
						xmlObj = (XmlItem)xmlObj;
						// Stored before the button state is set below, because those buttons'
						// listeners and dialogs read it later.
						magInfoItem = (XmlItem)xmlObj;
						List<XmlObject> itemList = magInfoItem.getElements();
						// The product name comes from the item title, while description and
						// frequency come from XmlText children whose names match the localized
						// resource labels.
						item.setProductName(magInfoItem.getTitle());
						// The header, update text and intro are refreshed on every child, so they
						// end up showing whatever has been collected when the last child is
						// processed.
						for (int k = 0; k < itemList.size(); k++) {
							XmlObject itemObject = itemList.get(k);
							if(itemObject instanceof XmlImage){
								XmlImage xmlImg = (XmlImage)itemObject ;
								// The image src goes through conn.buildHttpParams before display,
								// the same way as every cover url in this class.
								String itemUrl = conn.buildHttpParams(xmlImg.getSrc());
								mImageLoader.displayImage(itemUrl, imgIcon, mOptions);
							} else if(itemObject instanceof XmlText){
								XmlText text = (XmlText)itemObject ;
								String name = text.getName();
								Log.d("name = " + text.getName() + ", value = " + text.getText());
								// Matching is exact against the localized label. A text whose name
								// is null throws here.
								if(name.equals(getResources().getString(R.string.str_information)))
								{
									item.setDescription(text.getText());
								}
								else if(name.equals(getResources().getString(R.string.str_frequency_send)))
								{
									item.setFrequency(text.getText());
								}
							}
							// str_mag_update is a format string with one %s. An empty frequency is
							// replaced by a literal fallback word.
							headText.setText(item.getProductName());
							String update = getResources().getString(R.string.str_mag_update);
							if(TextUtils.isEmpty(item.getFrequency()))
							{
								 update = String.format(update, "无");
							}
							else
							{
								 update = String.format(update, item.getFrequency());
							}
							magName.setText(update);
							magIntro.setText(item.getDescription());
						}
		
						
						// 0 means subscribed: only the unsubscribe button is shown, and its
						// listener comes from the type-1003 XmlButton.
						if (magInfoItem.getSubcribed() == 0) // 已订阅
						{
							btnSubscribe.setVisibility(View.GONE);
							btnUnsubscribe.setVisibility(View.VISIBLE);
						}
						else if(magInfoItem.getSubcribed() == SUBSCRIBE_TYPE_CONTINUE_ORDER) //续订
						{
							// State 9 keeps the listener set from a type-1005 XmlButton, if one
							// came earlier, and only relabels and shows the button.
							btnSubscribe.setText(R.string.str_subscribe_continue);
							btnUnsubscribe.setVisibility(View.GONE);
							btnSubscribe.setVisibility(View.VISIBLE);
							
						}
						else
						{
							// Every other state, including 1, shows the subscribe button with a
							// fresh type-1001 listener that opens the subscription note.
							btnSubscribe.setText(R.string.str_subscribe);
							btnUnsubscribe.setVisibility(View.GONE);
							btnSubscribe.setVisibility(View.VISIBLE);
							btnSubscribe.setOnClickListener(new BtnOnClickLinstener(1001));
						}
					} 
					else if (xmlObj instanceof XmlOrder) 
					//资费信息
					{
						// Each XmlClass under the order is a fee option. It is stored by fee type,
						// becomes the current payment class and may start its own content-list
						// load.
						XmlOrder order = (XmlOrder) xmlObj;
						List<XmlObject> orderList = order.getElements();
						if (order != null && orderList != null)
						{
							// Every child is cast to XmlClass, so any other element type here
							// throws ClassCastException.
							for (int k = 0; k < orderList.size(); k++) {
								XmlObject orderObj = orderList.get(k);
								// The map key is the fee type as a string. renderContentList later
								// recovers the same string from the cache file name.
								XmlClass cls = (XmlClass) orderObj;
								mapFeeClass.put(cls.getFee_type() + "", cls);
								// Overwritten on each pass, so the last fee class in the list
								// becomes the current payment class.
								cuttentPayXmlClass = cls;
								
								//从当前订阅杂志的信息中来获取当前订阅杂志的期刊列表信息
								String url = cls.getContent_list_url();
								Log.e("content list url = " + url);
								// The cache name embeds the fee type. For example, fee type 2
								// gives "mag_content_list_fee_type=2.xml", which routes the result
								// to renderContentList and lets it look the class up again.
								if (!TextUtils.isEmpty(url)){
									String urlNew = getPageInfoUrl(url, 0);
									LoadMagInfoTask task = new LoadMagInfoTask(SubMagazineInfoActivity.this);
									task.execute(new String[] { urlNew, CACHE_NAME_CONTENT_LIST + "fee_type=" + cls.getFee_type() + ".xml" });
								}
								// Like the current payment class, the shown price comes from the
								// last fee class.
								m_fPrice = cls.getBase_price();
								List<XmlObject> canals = cls.getElements();
								if(canals != null && canals.size() > 0){
									XmlCanal canal = (XmlCanal)canals.get(0);
								}
							}
						}
						magTime.setText(getResources().getString(R.string.str_price) + m_fPrice + getResources().getString(R.string.str_price_yuan));
					} 
					else if (xmlObj instanceof XmlContentList) 
					//刊物列表的查询
					{
						// A content-list url outside any fee class is loaded under
						// "mag_content_list_.xml". That name has no '=', so renderContentList uses
						// the whole "mag_content_list_" prefix as the fee-type key.
						String url = ((XmlContentList) xmlObj).getUrl();
						Log.e("content list url = " + url);
						if (!TextUtils.isEmpty(url))
						{
							String urlNew = getPageInfoUrl(url, 0);
							LoadMagInfoTask task = new LoadMagInfoTask(SubMagazineInfoActivity.this);
							task.execute(new String[] { urlNew, CACHE_NAME_CONTENT_LIST + ".xml" });
						}
					} 
					else if(xmlObj instanceof XmlRecommend)
					//推荐的杂志信息
					{
						// Each recommended XmlItem becomes a Magazine with its id, title, href and
						// processed cover url. Every child is cast to XmlItem.
						List<XmlObject> recommendList = ((XmlRecommend) xmlObj).getElements();
						if(recommendList != null)
						{
							for (int k = 0; k < recommendList.size(); k++)
							{
								XmlObject recomm = recommendList.get(k);
								XmlItem item = (XmlItem) recomm;
								String itemUrl = conn.buildHttpParams(item.getImg());
								Magazine mag = new Magazine();
								mag.setId(item.getId());
								mag.setProductName(item.getTitle());
								mag.setUrl(item.getHref());
								mag.setCoverPath(itemUrl);
								magList.add(mag);
								String href = mag.getCoverPath();
							}
						}
					} else if (xmlObj instanceof XmlCList) {
						
						//该刊物所对应的全部期刊的列表信息
						XmlCList xmlCList = (XmlCList) xmlObj;
						// Stores the server's total issue count before building the items, so
						// onScrollBottom can compare it with the adapter size.
						m_clistTotalNum = xmlCList.getTotalNum();
						List<XmlObject> clist = xmlCList.getElements();
						if (clist != null) {
							for (int k = 0; k < clist.size(); k++) {
								XmlObject recomm = clist.get(k);
								XmlItem item = (XmlItem) recomm;
								String itemUrl = conn.buildHttpParams(item.getImg());
								Magazine mag = new Magazine();
								Log.d("Prodcut Name = " + item.getName());
								String name = item.getName();
								// Splitting three characters from the end and joining the parts
								// again gives the original name. A name shorter than three
								// characters makes substring throw.
								String prefix = name.substring(0, name.length() - 3);
								String sufix = name.substring(name.length() - 3);
								String reName = prefix + sufix;
								Log.d("reName = " + reName);
								mag.setProductName(reName);
								mag.setCoverPath(itemUrl);
								mag.setId(item.getId());
								mag.setProductId(item.getPid());
								mag.setUrl(item.getDl());
								mag.setvType(item.getvType());
								magList.add(mag);
								Log.e("url = " + itemUrl);
							}
							// The first list creates the adapter and sets the click listener.
							// Later lists are appended while a load-more is in progress and
							// replace the items otherwise.
							if (magContentGridAdapter == null) {
								magContentGridAdapter = new MagGridAdapter(this, mDownloadService);
								magContentGridAdapter.init(magList,mImageLoader, mOptions);
								mMagContentGrid.setAdapter(magContentGridAdapter);
								mMagContentGrid.setOnItemClickListener(new MagGridItemOnClickListener());
							} else {
								//加载更多时追加到原有列表，否则替换
								if(isInLoadMore())
									magContentGridAdapter.addList(magList);
								else
									magContentGridAdapter.setList(magList);
							}
							// Both calls use mDownloadService directly, so this branch needs the
							// download service to be set. The -1 is passed unchanged with the
							// update message.
							magContentGridAdapter.updateTaskList(mDownloadService.getDownloadQueue());
							mDownloadService.notifyDataChanged(IBinderService.MESSAGE_UPDATE_DOWNLOAD_TASK, -1);
						}
					} 
					else if(xmlObj instanceof XmlEntity)
					{
						// The product id comes from XmlEntity and may overwrite one supplied by
						// the caller.
						item.setProductId(((XmlEntity)xmlObj).getIds());
					}
					else {
						Log.w("The mag info xml block template is not supported");
					}
				}
			} else {
				// Elements that are neither buttons nor blocks are logged and skipped.
				Log.w("The mag info xml page template is not supported");
				continue;
			}
		}
	}

	/**
	 * Renders a content-list page into the issue grid with prices taken from the fee class named
	 * in the cache file name. Each type-23 block calls init on the adapter with its own list, so
	 * the last block, or the last response when several fee types load, replaces what came before.
	 */
	private void renderContentList(XmlPage page, String cacheFileName) {

		if (page == null) {
			Log.w("Unexpected XmlPage is null.");
			return;
		}

		// type 是费用类型
		String type = "-1";
		// The fee type is the text between the first '=' and the first '.'. For example,
		// "mag_content_list_fee_type=2.xml" gives "2". With no '=', start is 0, so the key becomes
		// everything before the first '.'.
		if (!TextUtils.isEmpty(cacheFileName)) {
			int start = cacheFileName.indexOf("=") + 1;
			int end = cacheFileName.indexOf(".");

			type = cacheFileName.substring(start, end);
			Log.d("------type = " + type);
			XmlClass xmlClass = mapFeeClass.get(type);
			Log.d("cls = " + xmlClass);
		}

		// Every element is cast to XmlBlock and only type 23 is used.
		List<XmlObject> list = page.getElements();
		for (int i = 0; i < list.size(); i++) 
		{
			Log.d("content list list = " + list.get(i));
			XmlObject xmlObject = list.get(i);
			XmlBlock xBlock = (XmlBlock) xmlObject;
			if (xBlock.getBlockType() != 23) // 判断xml文件中是否符合杂志内容列表块类型
			{
				Log.w("The block type is not expected in paper info xml");
				continue;
			}
			List<XmlObject> blockList = xBlock.getElements();
			if (blockList != null) {
				List<Cache> magList = new ArrayList<Cache>();
				// A missing fee class leaves every issue in this block at price 0 and with a null
				// XmlClass.
				XmlClass xmlCls = mapFeeClass.get(type);
				// 计算价格
				float price = 0;
				// The price uses only the first child of the fee class, and only if it is an
				// XmlCanal. For example, fee factor 0.5 and fee price 4 give 2.0 per issue.
				if (xmlCls != null && xmlCls.getElements() != null && xmlCls.getElements().size() > 0) {
					XmlObject xmlObj = xmlCls.getElements().get(0);
					if (xmlObj instanceof XmlCanal) {
						XmlCanal canal = (XmlCanal) xmlObj;
						price = canal.getFee_factor() * canal.getFee_price();
					}
				}
				for (int j = 0; j < blockList.size(); j++) {
					XmlObject blockObj = blockList.get(j);
					Log.d("content list block item = " + blockObj);
					XmlItem item = (XmlItem) blockObj;
					String itemUrl = conn.buildHttpParams(item.getImg());
					Magazine mag = new Magazine();
					Log.d("Prodcut Name = " + item.getName());
					String name = item.getName();
					// As in renderView, the name is split and rejoined unchanged. Names under
					// three characters throw.
					String prefix = name.substring(0, name.length() - 3);
					String sufix = name.substring(name.length() - 3);
					String reName = prefix + sufix;
					mag.setProductName(reName);
					mag.setvType(item.getvType());
					mag.setCoverPath(itemUrl);
					mag.setId(item.getId());
					// Each issue carries its fee class, which the per-item order button reads back
					// as its payment class.
					mag.setXmlClass(xmlCls);
					mag.setUrl(item.getDl());
					mag.setProductId(item.getPid());
					if (xmlCls == null) {
						mag.setPrice(0);
					} else {
						mag.setPrice(price);
					}
					magList.add(mag);
				}
				
				if (magContentGridAdapter == null) {
					magContentGridAdapter = new MagGridAdapter(this, mDownloadService);
				} 
				// init is called even when the adapter already exists, so this content list
				// replaces the grid instead of appending to it.
				magContentGridAdapter.init(magList, mImageLoader, mOptions);
				magContentGridAdapter.updateTaskList(mDownloadService.getDownloadQueue());
				mMagContentGrid.setAdapter(magContentGridAdapter);
				mMagContentGrid.setOnItemClickListener(new MagGridItemOnClickListener());
			}
		}
	}

	/**
	 * Callback for the CacheXmlAsynTask started by LoadMagInfoTask. It does nothing once the
	 * activity is finishing and always closes the shared progress dialog before rendering.
	 */
	@Override
	public void handleResult(com.galvovex.bjkx.bast.core.AsyncTaskResult result) {
		if (isFinishing()) {
			Log.w(this.getClass().getName() + " is finishing.");
			return;
		}
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		// A null result is ignored entirely and leaves the load-more indicator showing. Otherwise
		// rendering runs before the indicator is hidden, so renderView still sees the load-more
		// state and appends.
		if (null != result) {
			if (result.isSuccess()) {
				String cacheFileName = result.getCacheFileName();
				Log.d("-----------cache file name = " + cacheFileName);
				if (result.getXmlObject() != null) {
					XmlPage page = (XmlPage) result.getXmlObject();
					// Routing relies only on the cache name. Any name containing
					// "mag_content_list_" is treated as an issue list, whatever page it holds.
					if (cacheFileName.contains(CACHE_NAME_CONTENT_LIST))
						// 刊物列表
						renderContentList(page, cacheFileName);
					else
						// 信息
						renderView(page);
				}
			} else {
				// Failures are handed to the application-wide handler. Nothing is rendered and the
				// button state stays as it was.
				App.getInstence().handleExceptionResult(result);
			}
			//加载更多 不再显示 正在加载
			if(isInLoadMore()){ m_tvLoadMore.setVisibility(View.GONE);}
		}
	}

	/**
	 * Builds each managed dialog the first time its id is shown. Android reuses it afterwards, so
	 * texts built from magInfoItem or m_fPrice keep the values they had at first display.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		String strHead = "";
		Dialog mDialog;
		switch (id) {
		// Same tip, message and OK layout as several other ids, created through
		// getSingleButtonDialog.
		case DIALOG_FREE_REQUEST_OK: // 免费请求成功
			mDialog = getSingleButtonDialog(R.string.z_dialog_tip, R.string.z_dialog_free_request_ok, R.string.z_btn_ok);
			break;
		case DIALOG_FREE_REQUEST_FAIL: // 免费请求失败
			mDialog = getSingleButtonDialog(R.string.z_dialog_tip, R.string.z_dialog_free_request_fail, R.string.z_btn_ok);
			break;
		// The trade-success dialog reuses the free-request-OK message text.
		case DIALOG_TRAD_SUCCESS: // 支付成功
			mDialog = getSingleButtonDialog(R.string.z_dialog_tip, R.string.z_dialog_free_request_ok, R.string.z_btn_ok);
			break;
		case DIALOG_TRAD_FAIL: // 支付失败
			mDialog = getSingleButtonDialog(R.string.z_dialog_tip, R.string.z_dialog_trade_fail, R.string.z_btn_ok);
			break;
		// Not cancellable. Its only button finishes the activity.
		case DIALOG_NETWORK_INVALID_AND_UID_NULL:
			mDialog = new AlertDialog.Builder(this).setTitle(R.string.z_dialog_tip)
					.setMessage(R.string.z_dialog_network_invaild_and_uid_null).setCancelable(false)
					.setPositiveButton(R.string.z_common_exit, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							SubMagazineInfoActivity.this.finish();
						}
					}).create();
			break;
		case DIALOG_NETWORK_GET_UID_FAIL:
			mDialog = new AlertDialog.Builder(this).setTitle(R.string.z_dialog_tip).setMessage(R.string.z_can_not_getuid)
					.setCancelable(false).setPositiveButton(R.string.z_common_ok, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							SubMagazineInfoActivity.this.finish();
						}
					}).create();

			break;
		case DIALOG_SUBSCRIBLE_FAILURE:
			mDialog = getSingleButtonDialog(com.galvovex.bjkx.R.string.dialog_title_tip,
					com.galvovex.bjkx.R.string.response_sub_mag_failure, com.galvovex.bjkx.R.string.common_ok);
			break;
		case DIALOG_TRY_READ_PAPER_ING:
			mDialog = getSingleButtonDialog(com.galvovex.bjkx.R.string.dialog_title_tip,
					com.galvovex.bjkx.R.string.try_read_mag_ing, com.galvovex.bjkx.R.string.common_ok);
			break;
		case DIALOG_SUBSCRIBLE_SUCCESSS:
			mDialog = getSingleButtonDialog(com.galvovex.bjkx.R.string.dialog_title_tip,
					com.galvovex.bjkx.R.string.response_sub_mag_success, com.galvovex.bjkx.R.string.common_ok);
			break;
		case DIALOG_SUBSCRIBLE_EXIST:
			mDialog = getSingleButtonDialog(com.galvovex.bjkx.R.string.dialog_title_tip,
					com.galvovex.bjkx.R.string.response_sub_mag_exist, com.galvovex.bjkx.R.string.common_ok);
			break;
		case DIALOG_WAITING_IN_QUEUE:
			mDialog = getSingleButtonDialog(com.galvovex.bjkx.R.string.dialog_title_tip,
					com.galvovex.bjkx.R.string.response_sub_wait_in_queue, com.galvovex.bjkx.R.string.common_ok);
			break;
		// Falls through on purpose into the subscription note, so this id shows the same dialog
		// with an extra header line in front.
		case DIALOG_SUBSCRIBLE_TIYAN_AGAIN: // 已体验过，在订阅提示前加上提示头
			strHead = getResources().getString(R.string.str_price_note_love);
		case DIALOG_SUBSCRIBLE_NOTE: // 订阅提示
			View tipDialog = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.subscrible_price_note, null);
			
			// strHead is empty unless the previous case ran, so the same layout serves both the
			// plain and the "already tried" note.
			TextView tv = (TextView)tipDialog.findViewById(R.id.txt_content);
			String strNote = getResources().getString(R.string.str_subcribe_note_common);
			// The note is formatted with the magazine title, so magInfoItem must have been loaded.
			strNote = String.format(strNote, magInfoItem.getTitle());
			tv.setText(strHead + strNote);
			// Declared final so the OK callback can read whether the user ticked the box at the
			// moment of confirming.
			final CheckBox send = (CheckBox) tipDialog.findViewById(R.id.chk_not_show_again);
			mDialog = new AlertDialog.Builder(this).setTitle(R.string.z_dialog_tip).setView(tipDialog)
					.setNegativeButton(R.string.z_btn_ok, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							dialog.dismiss();
							
							// 重新请求杂志列表信息
							MyHost.getInstance().setUpdateOrderList(true);
							// Sets the order-list flag on MyHost before the request is sent,
							// whatever the result turns out to be.
							SubscribeMagazineTask task = new SubscribeMagazineTask();
							// The order url passes through Utils.addPhoneNumber, then gets vpid,
							// rec_mms and canalid=141 appended with "&", so the url that comes
							// back must already hold a query string.
							String url = "http://app.magazine.example/kxInter/orderif/sub.do";
							url = Utils.addPhoneNumber(SubMagazineInfoActivity.this, url);
							// The checkbox sets rec_mms: 1 when ticked, 0 otherwise.
							int recmms = send.isChecked() ? 1 : 0;
							url += "&vpid=" + magInfoItem.getId() + "&rec_mms=" + recmms + "&canalid=141";
							if (cuttentPayXmlClass != null && cuttentPayXmlClass.getElements() != null) {
								List<XmlObject> list = cuttentPayXmlClass.getElements();
								XmlCanal xmlCanal = null;
								// The loop keeps the last XmlCanal in the current payment class.
								// Its service id is sent as sid, and sid is left out if there is
								// none.
								for (XmlObject xmlObject : list) {
									if (xmlObject instanceof XmlCanal) {
										xmlCanal = (XmlCanal) xmlObject;
									}
								}
								if (xmlCanal != null) 
								{
									int sid = xmlCanal.getServiceId();
									url += "&sid=" + sid;
								}
							}
							// The progress dialog is shown after execute, which works because the
							// task's result is delivered on the UI thread later.
							task.execute(new String[] { url });
							if (mProgressDialog != null) {
								mProgressDialog.setMessage(getResources().getText(R.string.str_ordering));
								mProgressDialog.show();
							}
						}
					}).setPositiveButton(R.string.z_common_cancel, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					}).create();
			break;
		// OK starts OpenPrivilegeTask with the href of the last clicked server button. Cancel
		// closes the dialog with cancel() rather than dismiss().
		case DIALOG_KAITONG_TEHUI:
			mDialog = new AlertDialog.Builder(this).setTitle(R.string.dialog_title_tip).setMessage(R.string.str_privilege_note2)
					.setNegativeButton(R.string.common_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Reads m_clickXmlBtn when OK is pressed, not when the dialog was
							// built.
							new OpenPrivilegeTask().execute(new String[] { m_clickXmlBtn.getHref() });
						}
					}).setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					}).create();
			break;
		case DIALOG_TUIDING:
			// The title is wrapped between two localized fragments. Because managed dialogs are
			// cached, this text is fixed at first display.
			String msg = getResources().getString(R.string.response_unsub_note_head) + magInfoItem.getTitle() + getResources().getString(R.string.response_unsub_note_tail);
			mDialog = new AlertDialog.Builder(this).setTitle(R.string.dialog_title_tip).setMessage(msg)
					.setNegativeButton(R.string.z_btn_ok,new DialogInterface.OnClickListener() { 
					    public void onClick(DialogInterface dialog,int which){
					    	dialog.dismiss();
					    	// The unsubscribe href is taken from m_clickXmlBtn inside
					    	// SubscribeTask, not from magInfoItem, which is only passed along.
					    	SubscribeTask task = new SubscribeTask(magInfoItem, ORDER_TYPE_UNSUBSCRIBE);
							task.execute();
					    }
					 })
					.setPositiveButton(R.string.z_btn_cancel,new DialogInterface.OnClickListener(){
					    public void onClick(DialogInterface dialog,int which){
					    	dialog.dismiss();
					    }
					}).create();
			break;
		case DIALOG_CONTINUE_SUBSCRIBE:
			// The format gets, in order: member level, title, member level again and the price
			// from m_fPrice. Its placeholders must accept those four values.
			strNote = getResources().getString(R.string.str_subcribe_note_common_new);
			strNote = String.format(strNote, magInfoItem.getMemLevel(), magInfoItem.getTitle(), magInfoItem.getMemLevel(), m_fPrice);
			mDialog = new AlertDialog.Builder(this).setTitle(R.string.z_dialog_tip).setMessage(strNote)
					.setNegativeButton(R.string.z_btn_ok,new DialogInterface.OnClickListener() { 
					    public void onClick(DialogInterface dialog,int which){ 
					    	dialog.dismiss();
					    	SubscribeTask task = new SubscribeTask(magInfoItem, ORDER_TYPE_CONTINUE_SUBSCRIBE);
							task.execute();
					    }
					 })
					.setPositiveButton(R.string.z_common_cancel,new DialogInterface.OnClickListener(){
					  public void onClick(DialogInterface dialog,int which){
					      dialog.dismiss();
					  }
					}).create();
			break;
		// Unknown ids go to the superclass, which may return null.
		default:
			mDialog = super.onCreateDialog(id);
			break;
		}

		return mDialog;
	}

	/**
	 * Builds a non-custom alert with one button that only dismisses it, used for all the plain
	 * notice ids.
	 */
	private Dialog getSingleButtonDialog(int title, int msg, int btn) {
		return new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
				.setPositiveButton(btn, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
	}

	/**
	 * 发送开始下载查询命令的广播
	 */
	private void sendQueryDownloadCmd() {
		// Sends the download-start action as a broadcast without extras. Whatever receiver is
		// registered for that action decides what to query.
		Intent intent = new Intent();
		intent.setAction("com.wefound.epaper.magazine.action.download.start");
		sendBroadcast(intent);
	}

	/**
	 * ui 更新
	 */
	@Override
	public void updateUI() {
		// Called when download state changes. It refreshes the grid's per-item task state from the
		// current queue and does nothing before the adapter exists.
		MagGridAdapter adapter = (MagGridAdapter) mMagContentGrid.getAdapter();
		if (adapter != null) {
			adapter.updateTaskList(mDownloadService.getDownloadQueue());

		}

	}

	/**
	 * Turns the codes produced by SubscribeTask into a toast. 100 (unsubscribed) also reloads the
	 * page so the buttons switch back.
	 */
	private void handleSubscribleResult(int responseCode) {
		String result;
		switch (responseCode) {
		case 200:
			result = getResources().getString(R.string.str_order_success); // "订阅成功!";
			break;
		// loadMagInfo runs before the toast, so a fresh info request is already under way when the
		// message appears.
		case 100:
			result = getResources().getString(R.string.str_unsub_success); // "退订成功!";
			// 刷新当前杂志信息
			loadMagInfo();
			break;
		case -101:
			result = getResources().getString(R.string.str_unsub_failure); // "退订失败!";
			break;
		case 201:
			result = getResources().getString(R.string.str_order_failed); // "订阅失败!";
			break;
		default:
			result = getResources().getString(R.string.load_data_fail);
			break;
		}
		// Toasts against the base context and does not check whether the activity is finishing.
		ToastUtil.ToastLong(getBaseContext(), result);
	}

	/**
	 * 订阅杂志
	 */
	class SubscribeMagazineTask extends AsyncTask<String, Void, XmlResponse> {

		/**
		 * @param params
		 *            [0]: url
		 */
		@Override
		protected XmlResponse doInBackground(String... params) {
			// Requests the subscribe url and parses the reply. A connection or parse failure
			// returns null, which onPostExecute treats as failure.
			InputStream is = null;
			String url = params[0];
			NetConnection conn = new NetConnection(SubMagazineInfoActivity.this);
			// Connection errors only leave the stream null, and the null check below turns that
			// into a null result.
			try {
				is = conn.requestGetInputStream(url);
				is = Common.printInputStream(is);
			} catch (ConnectionException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (is == null) {
				Log.w("Request order input stream is null.");
			} else {
				IXmlParser xmlParser = new ResponseTypeXmlParser();
				try {
					XmlResponse response = (XmlResponse) xmlParser.parse(is);
					return response;
				} catch (Exception e) {
					Log.w("Parser xml failure when load the paper info");
				}finally{
					
					// The stream is closed after parsing, whether parsing succeeded or threw.
					try {
						if (is != null)
							is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(XmlResponse result) {
			// Closes the progress dialog shown by the note dialog's OK button.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// Only code 0 counts as success. It marks the local item as subscribed (0) and
			// reloads, so renderView rebuilds the buttons from the server's state.
			if (result != null && result.getResponse_code() == 0) {
				ToastUtil.ToastShort(SubMagazineInfoActivity.this, R.string.str_order_success);
				magInfoItem.setSubscribed(0);
				loadMagInfo();
			} else {
				ToastUtil.ToastShort(SubMagazineInfoActivity.this, R.string.str_order_failed);
				// A failure sets the local state to 1, so the next grid tap or subscribe tap
				// brings up the subscription note again.
				magInfoItem.setSubscribed(1);
			}
		}
	}

	/**
	 * 订阅/退订杂志任务处理
	 */
	class SubscribeTask extends AsyncTask<String, Void, Integer> {

		/**
		 * Stored by the constructor. The request itself reads m_clickXmlBtn.
		 */
		private XmlItem mItem = null;
		private int orderType = 0;

		/**
		 * The type decides the progress text and which pair of codes a server 0 or non-zero maps
		 * to.
		 */
		public SubscribeTask(XmlItem item, int type) {
			mItem = item;
			orderType = type;
		}

		@Override
		protected void onPreExecute() {
			// Only the renewal type gets the "ordering" message; every other type gets the
			// unsubscribe-loading message.
			if (mProgressDialog != null) {
				if (orderType == ORDER_TYPE_CONTINUE_SUBSCRIBE)
					mProgressDialog.setMessage(getResources().getString(R.string.str_ordering));
				else
					mProgressDialog.setMessage(getResources().getString(R.string.response_unsub_loading));
				mProgressDialog.show();
			}
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Without a clicked server button, or with an empty href, the task returns -1 without
			// any network call. onPostExecute then reports failure for the order type.
			if(m_clickXmlBtn == null)
			{
				return -1;
			}
			NetConnection conn = new NetConnection(SubMagazineInfoActivity.this);
			InputStream is = null;
			int responseCode = -1;
			String url = m_clickXmlBtn.getHref();
			if(TextUtils.isEmpty(url))
			{
				return -1;
			}
			// The href from the server button is passed through Utils.addPhoneNumber before the
			// request.
			url = Utils.addPhoneNumber(SubMagazineInfoActivity.this, url);
			try 
			{
				is = Common.printInputStream(conn.requestGetInputStream(url));
				IXmlParser xmlParser = new ResponseTypeXmlParser();
				// A null stream returns -1 directly. A parsed response supplies its own code,
				// where 0 is success.
				if (is == null) {
					return responseCode;
				} else {
					XmlResponse response = (XmlResponse) xmlParser.parse(is);
					responseCode = response.getResponse_code();
				}
			} catch (ConnectionException e) {
				// Any exception, including a parse failure, ends as -1.
				responseCode = -1;
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				responseCode = -1;
			}
			Log.i("----------------subscribe response code = " + responseCode);
			return responseCode;
		}

		@Override
		protected void onPostExecute(Integer result) {

			if (isFinishing()) {
				Log.w(this.getClass().getName() + " is finishing.");
				return;
			} else {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				// Example: renewing with server code 0 gives 200 (order success toast), and any
				// other code gives 201. Unsubscribing maps 0 to 100 (toast and reload) and
				// anything else to -101.
				if (orderType == ORDER_TYPE_CONTINUE_SUBSCRIBE) {
					if (result == 0)
					{
						result = 200;
					}
					else
					{
						result = 201;
					}
				} else if (orderType == ORDER_TYPE_UNSUBSCRIBE) {
					if (result == 0)
					{
						result = 100;
					}
					else
					{
						result = -101;
					}
				}
				// Called only when the activity is not finishing.
				handleSubscribleResult(result);
			}
		}
	}

	/***
	 * GridView Item点击事件
	 */
	private class MagGridItemOnClickListener implements AdapterView.OnItemClickListener {
		/**
		 * Grid taps require a login. An issue already on the shelf opens in a reader; otherwise
		 * subscribers queue a download and everyone else gets the subscription note.
		 */
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			if (!isLogined()) {
				goLoginView(); // 去登陆
			} else {
				Log.d("mMagContentGrid.getAdapter()=" + mMagContentGrid.getAdapter()); 
				MagGridAdapter adapter = (MagGridAdapter) mMagContentGrid.getAdapter();
				// The item is fetched from the grid's adapter, so it matches whatever list
				// renderView or renderContentList last installed.
				Magazine mag = (Magazine) adapter.getItem(arg2);
				Log.d("adapter = " + mag);
				Log.d("mag name = " + mag.getProductName());
				Log.d("mag id = " + mag.getId());
				// The shelf lookup by id supplies the full stored record, which the reader needs
				// and the grid item lacks.
				Magazine tmpMag = mMagazineShelfManager.queryMagazineById(mag.getId());
				if (tmpMag != null) {
					readerMagById(tmpMag); // 去阅读 mag中的参数信息不全，因此根据
											// magid去数据库查询完整数据
				} else {
					// 自动处理进下载队列
					if (magInfoItem.getSubcribed() == SUBSCRIBE_TYPE_ORDERED) // 已订阅
					{
						// Only state 0 downloads directly. States 1 and 9 both show the
						// subscription note.
						downloadSubscribedMag(mag);
					} else {
						showDialog(DIALOG_SUBSCRIBLE_NOTE);
					}
				}
			}
		}
	}

	/**
	 * Order handler for a single issue, handed a grid position. It builds the order url from the
	 * stored phone, the magazine id and the issue id, adds channel and service ids when the issue
	 * has a fee class, and asks for confirmation when the issue is already on the shelf.
	 */
	private class MagContentBtnOnClickListener implements OnMagBtnClickListener {

		@Override
		public void OnClick(View v, int position) {
			Log.d("mMagContentGrid.getAdapter()=" + mMagContentGrid.getAdapter());
			MagGridAdapter adapter = (MagGridAdapter) mMagContentGrid.getAdapter();
			Magazine mag = (Magazine) adapter.getItem(position);

			Log.d("adapter = " + mag);
			Log.d("mag name = " + mag.getProductName());
			Log.d("mag id = " + mag.getId());
			// The issue's fee class becomes the current payment class, so a later subscription
			// note also sends this class's service id.
			final XmlClass xmlCls = mag.getXmlClass();
			// Setting this before the request means the note dialog's sid comes from this issue's
			// class from now on.
			cuttentPayXmlClass = xmlCls;
			// 清除下载记录信息
			mMagazineShelfManager.deleteMagazineRecordAtDownloadedList(mag);

			// The base url has no '?', so "?" is always appended before "mbe".
			StringBuilder sbUrl = new StringBuilder();
			sbUrl.append("http://app.magazine.example/kxInter/orderif/sub.do");
			if (sbUrl.indexOf("?") == -1)
				sbUrl.append("?");
			else
				sbUrl.append("&");
			// An empty stored phone is replaced by a fixed value so the mbe parameter is never
			// empty.
			String mobile = prefs.getPrefsMobileNum();
			if (TextUtils.isEmpty(mobile))
				mobile = "13512345678";
			sbUrl.append("mbe=");
			sbUrl.append(mobile);
			sbUrl.append("&vpid=");
			sbUrl.append(magInfoItem.getId());
			sbUrl.append("&cid=");
			sbUrl.append(mag.getId());
			// With a fee class, its first child is cast to XmlCanal, so a fee class with an empty
			// element list or a different first child throws here.
			if (xmlCls != null) {

				// The channel id comes from the canal, unlike the subscription note, which always
				// sends canalid=141.
				XmlCanal xmlCanal = (XmlCanal) xmlCls.getElements().get(0);
				sbUrl.append("&canalid=");
				sbUrl.append(xmlCanal.getId());
				sbUrl.append("&sid=");
				sbUrl.append(xmlCanal.getServiceId());
				// Only in the fee-class case is the shelf checked. An existing copy leads to a
				// confirm dialog, and the request runs only after the pay button.
				Magazine tmpMag = mMagazineShelfManager.queryMagazineById(mag.getId());
				// 如果已经存在该杂志，则弹出提示，由用户确定是否继续订阅
				if (tmpMag != null) {
					// Recorded before the dialog shows, even if the user then cancels.
					currentTradeBtn = v;
					final String url = sbUrl.toString();
					new AlertDialog.Builder(SubMagazineInfoActivity.this).setTitle(R.string.z_dialog_tip)
							.setMessage(R.string.z_pay_mag_exist)
							.setNegativeButton(R.string.z_common_cancel, new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).setPositiveButton(R.string.z_common_pay, new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.dismiss();
									RequestOrder orderTask = new RequestOrder(xmlCls);
									orderTask.execute(new String[] { url });
								}
							}).show();
				} else {
					// With no copy on the shelf, the order request starts immediately.
					currentTradeBtn = v;
					RequestOrder orderTask = new RequestOrder(xmlCls);
					orderTask.execute(new String[] { sbUrl.toString() });
				}
			} else {
				currentTradeBtn = v;
				RequestOrder orderTask = new RequestOrder(xmlCls);
				orderTask.execute(new String[] { sbUrl.toString() });
			}
		}
	}

	/***
	 * 请求订阅
	 */
	class RequestOrder extends AsyncTask<String, Void, XmlResponse> {

		/**
		 * Decides how onPostExecute reads the reply: with a fee class the response is only logged,
		 * and without one it is checked for success.
		 */
		private final XmlClass xmlClass;

		/**
		 * The progress dialog is shown here, on the thread that constructs the task, which is the
		 * UI thread at every call site in this class.
		 */
		public RequestOrder(XmlClass xmlCls) {
			this.xmlClass = xmlCls;
			if (mProgressDialog != null) {
				mProgressDialog.setMessage(getResources().getString(R.string.z_loading));
				mProgressDialog.show();
			}
		}

		/**
		 * @param params
		 *            [0]: url
		 */
		@Override
		protected XmlResponse doInBackground(String... params) {
			NetConnection conn = new NetConnection(SubMagazineInfoActivity.this);
			InputStream is = null;
			String url = params[0];
			try {
				is = conn.requestGetInputStream(url);
				is = Common.printInputStream(is);
			} catch (ConnectionException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Same flow as the other order tasks: no stream or a parse error gives null, and the
			// stream is closed after parsing.
			if (is == null) {
				Log.w("Request order input stream is null.");
			} else {
				IXmlParser xmlParser = new ResponseTypeXmlParser();
				try {
					XmlResponse response = (XmlResponse) xmlParser.parse(is);
					return response;
				} catch (Exception e) {
					Log.w("Parser xml failure when load the paper info");
				}finally{
					
					try {
						if (is != null)
							is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(XmlResponse result) {
			// Dismissed before the finishing check, so the dialog is closed even when the result
			// is then dropped.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			if (isFinishing()) {
				return;
			}

			// 获得返回值
			if (xmlClass != null && result != null) {
				// When a fee class was given, a non-null reply is only logged, whatever its code.
				// No dialog or download query follows.
				Log.e("+++++++code = " + result.getResponse_code());
				Log.e("+++++++bid = " + result.getBid());
			} else {
				// 支付成功 返回值如果为0,则代表成功
				if (result != null && result.getResponse_code() == 0) {

					// Without a fee class, or with a null reply, code 0 starts the download-query
					// chain 2 seconds later. Any other outcome, including a null reply, shows the
					// free-request-failure dialog.
					queryCount = 0;
					timer.schedule(new QueryDownloadTimerTask(), 2000);
				} else
					showDialog(DIALOG_FREE_REQUEST_FAIL);
			}
		}
	}

	/**
	 * 查询支付结果
	 */
	class PayFeedbackTask extends AsyncTask<String, Void, XmlResponse> {

		/**
		 * @param params
		 *            [0]: url
		 */
		@Override
		protected XmlResponse doInBackground(String... params) {

			// Fetches and parses an XmlResponse like the order tasks, but without
			// Common.printInputStream. onPostExecute adds nothing to the superclass behaviour.
			InputStream is = null;

			String url = params[0];
			NetConnection conn = new NetConnection(SubMagazineInfoActivity.this);
			try {

				is = conn.requestGetInputStream(url);
			} catch (ConnectionException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (is == null) {
				Log.w("Request order input stream is null.");
			} else {
				IXmlParser xmlParser = new ResponseTypeXmlParser();
				try {
					XmlResponse response = (XmlResponse) xmlParser.parse(is);
					return response;
				} catch (Exception e) {
					Log.w("Parser xml failure when load the paper info");
				}finally{
					
					try {
						if (is != null)
							is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			return null;

		}

		@Override
		protected void onPostExecute(XmlResponse result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * 定时发送下载查询命令，最多发送3次
	 */
	private class QueryDownloadTimerTask extends TimerTask {

		/**
		 * Runs on the Timer thread. Each run below three sends one broadcast and schedules the
		 * next run 3 seconds later. Starting from a 2-second first delay, broadcasts go out at
		 * about 2, 5 and 8 seconds, and the fourth run at about 11 seconds stops the chain.
		 */
		@Override
		public void run() {
			if (queryCount >= 3) {
				// purge only removes cancelled tasks from the queue. The chain ends because no new
				// task is scheduled.
				timer.purge();
				Log.e("---------------timer purge---------------");
			} else {
				Log.e("-------------- send query cmd --------------");
				// The broadcast is sent from the Timer thread, not the UI thread.
				sendQueryDownloadCmd();
				queryCount++;
				// 每3秒发送一次查询命令
				timer.schedule(new QueryDownloadTimerTask(), 3000);
			}

		}
	}

	/**
	 * 加载杂志信息，通过CacheXmlAsynTask请求
	 */
	class LoadMagInfoTask extends AsyncTask<String, Void, XmlPage> {
		/**
		 * Filled in doInBackground and read in onPostExecute, which hands both to
		 * CacheXmlAsynTask.
		 */
		String url;
		String cacheFileName;

		/**
		 * Shows the progress dialog unless a load-more is in progress. That is why onScrollBottom
		 * makes the indicator visible before constructing this task.
		 */
		public LoadMagInfoTask(Context context) {
			if(!isInLoadMore())
			{
				if (mProgressDialog != null) {
					mProgressDialog.setMessage(getResources().getString(R.string.z_loading));
					mProgressDialog.show();
				}
			}
		}

		/**
		 * @param params
		 *            [0]: href
		 */
		@Override
		protected XmlPage doInBackground(String... params) {
			// params[0] is the request url and params[1] the cache file name that later routes the
			// result.
			url = params[0];
			cacheFileName = params[1];

			// The background step only checks the cache name and always returns null. The fetch
			// happens in onPostExecute.
			if (TextUtils.isEmpty(cacheFileName)) {
				Log.w("Unexpected cacheName is empty.");
				return null;
			} else {
				// The cache path built here is not passed anywhere.
				StringBuilder sbCachePath = new StringBuilder();
				sbCachePath.append(getCacheDir().getAbsolutePath()).append(File.separator).append(cacheFileName);
				return null;
			}

		}

		@Override
		protected void onPostExecute(XmlPage result) {
			// Skipped once the activity is finishing, so no request starts after the activity
			// starts finishing.
			if (isFinishing()) {
				Log.w(this.getClass().getName() + " is finishing.");
				return;
			}
			Log.d("---------refresh = " + cacheFileName);
			// This activity is passed both as context and as the IAsyncTaskHandler. handleResult,
			// which dispatches by cacheFileName, is where the parsed page gets rendered.
			CacheXmlAsynTask task = new CacheXmlAsynTask(SubMagazineInfoActivity.this, SubMagazineInfoActivity.this, cacheFileName, true);
			task.execute(new String[] { url });
		}
	}

	/**
	 * 试读
	 */
	class LoadTryReadPaperTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			// Requests the sample url and returns the response code, or -1 on connection or parse
			// failure or an empty response.
			InputStream is = null;
			String url = params[0];
			Log.d("-----------url + " + url);
			NetConnection conn = new NetConnection(SubMagazineInfoActivity.this);
			try {
				is = conn.requestGetInputStream(url);
				is = Common.printInputStream(is);
				
				//打印返回内容
				byte[] buffer = new byte[1024];
				// The whole reply is read into memory so it can be logged as UTF-8 text, then
				// wrapped in a new stream for the parser, because the original stream has been
				// consumed.
				int len = -1;
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				while ((len = is.read(buffer)) != -1) {
					baos.write(buffer, 0, len);
				}
				
				// If the read fails part-way, the catch blocks leave is pointing at the partly
				// read network stream, and the parser then reads only what remains.
				byte[] buf = baos.toByteArray();
				Log.e(new String(buf, "UTF-8"));
				is = new ByteArrayInputStream(buf);
				
			} catch (ConnectionException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
			// A null stream is reported as -1, which onPostExecute shows as the load-failure
			// toast.
			if (is == null) {
				Log.i("make the connection failure when load the mag info");
				return -1;
			} else {
				IXmlParser xmlParser = new ResponseTypeXmlParser();
				XmlResponse response = null;
				try {
					response = (XmlResponse) xmlParser.parse(is);
				} catch (Exception e) {
					Log.w("Parser xml failure when load the paper info");
				}
				// A parse exception leaves response null, which is also reported as -1.
				if (response == null) {
					Log.i("The response contains no data");
					return -1;
				} else {
					int result = response.getResponse_code();
					return result;
				}
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (isFinishing()) {
				Log.w(this.getClass().getName() + " is finishing.");
				return;
			}
			Log.d("------result = " + result);
			Log.d("result == 0 = " + (result == 0));
			// Code 0 starts the download-query chain and records the magazine id in prefs. That
			// record is what the sample button checks to switch to the subscription note.
			if (result == 0) {
				Log.d("------result = 0 ---sub magazine----");
				queryCount = 0;
				timer.schedule(new QueryDownloadTimerTask(), 2000);
				
				//记录试读记录信息
				if(!prefs.contains(item.getId()))
				{
					// The id is stored as both key and value. Only presence of the key is checked
					// elsewhere.
					prefs.saveStringValueToSharePreference(item.getId(), item.getId());
				}
			} else if (result == -1) {
				// -1 means the request or parsing failed. Any other non-zero code is shown as
				// "sample not available".
				ToastUtil.ToastShort(SubMagazineInfoActivity.this, R.string.z_load_data_fail);
			} else {
				ToastUtil.ToastShort(SubMagazineInfoActivity.this, R.string.z_try_read_mag_not_exist);
			}
		}

	}

	/**
	 * 开通特惠
	 */
	class OpenPrivilegeTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected void onPreExecute() {
			// Shows the shared progress dialog with the loading message. onPostExecute closes it
			// unless the activity is finishing.
			if (mProgressDialog != null) {
				mProgressDialog.setMessage(getResources().getString(R.string.z_loading));
				mProgressDialog.show();
			}
		}
		/**
		 * @param params
		 *            [0]: url
		 */
		@Override
		protected Integer doInBackground(String... params) {
			NetConnection conn = new NetConnection(SubMagazineInfoActivity.this);
			InputStream is = null;
			int responseCode = -1;
			String url = params[0];
			// An empty href returns -1 without a request, which onPostExecute reports as failure.
			if(TextUtils.isEmpty(url))
			{
				return -1;
			}
			// The same request and parse path as SubscribeTask: a null stream or any exception
			// gives -1, and a parsed reply gives its own code.
			url = Utils.addPhoneNumber(SubMagazineInfoActivity.this, url);
			try {
				is = Common.printInputStream(conn.requestGetInputStream(url));
				IXmlParser xmlParser = new ResponseTypeXmlParser();
				if (is == null) {
					return responseCode;
				} else {
					XmlResponse response = (XmlResponse) xmlParser.parse(is);
					responseCode = response.getResponse_code();
				}
			} catch (ConnectionException e) {
				responseCode = -1;
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				responseCode = -1;
			}
			// 0 means the offer was opened. Any other value, positive or negative, is a failure.
			return responseCode;
		}

		@Override
		protected void onPostExecute(Integer result) {

			if (isFinishing()) {
				Log.w(this.getClass().getName() + " is finishing.");
				return;
			} else {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				//0 开通成功
				//非0（包含非0的正数和负数） 开通失败
				if(result == 0)
				{
					// Shown through the base context once the progress dialog is closed.
					ToastUtil.ToastLong(getBaseContext(), getResources().getString(R.string.str_privilege_note_success));
				}
				else
				{
					ToastUtil.ToastLong(getBaseContext(), getResources().getString(R.string.str_privilege_note_failed));
				}
			}
		}
	}
	
	/**
	 * Loads the next page when the user scrolls to the bottom. It returns early while a load-more
	 * is already showing, and hides the indicator once the grid holds the server's total.
	 */
	@Override
	public void onScrollBottom() {
		
		// The visible indicator is the in-progress flag, so repeated scroll events during one load
		// start no extra requests.
		if(isInLoadMore())
			return;
		//显示正在加载
		m_tvLoadMore.setVisibility(View.VISIBLE);
		// The next page is requested through the magazine info url, not the content-list url. Its
		// XmlCList is then appended by renderView because the load-more flag is still set.
		String url = buildMagInfoUrl(item);
		Log.e("mag info url = " + url);
		int pos = 0;
		if (magContentGridAdapter != null)
		{
			// Integer division finds the next page. For example, 30 items gives index 1 (pageNum
			// 2) and 45 items also gives 1, so a partial last page is requested again.
			pos = magContentGridAdapter.getCount() / MAGINFO_LIST_NUM_MAX;
			// Example: with a total of 45 and 60 items loaded, paging stops here and the indicator
			// is hidden. Before the adapter exists, page 0 is requested.
			if(m_clistTotalNum <= magContentGridAdapter.getCount())
			{
				m_tvLoadMore.setVisibility(View.GONE);
				return;
			}
		}
		
		// The cache name is the same as the first info load, so the result is routed to renderView
		// rather than renderContentList.
		url = getPageInfoUrl(url, pos);
		LoadMagInfoTask task = new LoadMagInfoTask(SubMagazineInfoActivity.this);
		task.execute(new String[] { url, CACHE_NAME_MAG_INFO + item.getId() + ".xml" });
	}

	private boolean isInLoadMore()
	{
		// Before onCreate has found the view this returns false, so task constructors called that
		// early still show the progress dialog.
		if(m_tvLoadMore == null)
			return false;
		// isShown is true only when the view and all its ancestors are visible and attached, so
		// the flag also reads false while the window is hidden.
		return m_tvLoadMore.isShown();
	}
}
