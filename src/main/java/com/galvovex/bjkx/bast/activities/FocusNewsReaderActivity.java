/*
 * Shows one hot-focus news item with its comment list, and lets a signed-in user post comments,
 * add the item to or remove it from a collection, and share it. onCreate builds the header buttons
 * and reads the chosen item from the item list held by App or from a serialized extra. initData
 * then places a NewsCommentFragment, with a freshly inflated header and footer, into the comment
 * container, and checkIsCollected asks the server whether the item is already collected. Each
 * network call runs in an AsyncTask whose onPostExecute either posts a message to mHandler, which
 * swaps the collect and cancel-collect buttons, or rebuilds the comment fragment. mPoetyId,
 * CommentCount, isSendComment and the two collect flags are shared by these paths and are handed
 * back to the caller through setResult when the user leaves by the header back button or the back
 * key.
 */
package com.galvovex.bjkx.bast.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.account.activities.AccountManagementActivity;
import com.galvovex.bjkx.bast.App;
import com.galvovex.bjkx.bast.cn.sharesdk.onekeyshare.OnekeyShare;
import com.galvovex.bjkx.bast.cn.sharesdk.onekeyshare.OnekeyShareTheme;
import com.galvovex.bjkx.bast.core.AsyncTaskResult;
import com.galvovex.bjkx.bast.core.CacheXmlAsynTask;
import com.galvovex.bjkx.bast.core.IAsyncTaskHandler;
import com.galvovex.bjkx.bast.core.UserStatistic;
import com.galvovex.bjkx.bast.entity.CommentInfo;
import com.galvovex.bjkx.bast.entity.UserInfo;
import com.galvovex.bjkx.bast.fragment.NewsCommentFragment;
import com.galvovex.bjkx.bast.log.Log;
import com.galvovex.bjkx.bast.net.ConnectionException;
import com.galvovex.bjkx.bast.net.NetConnection;
import com.galvovex.bjkx.bast.service.NotificationManagerMusicFileImpl;
import com.galvovex.bjkx.bast.utils.AccountManager;
import com.galvovex.bjkx.bast.utils.Common;
import com.galvovex.bjkx.bast.utils.MagPrefs;
import com.galvovex.bjkx.bast.utils.ToastUtil;
import com.galvovex.bjkx.bast.utils.Util;
import com.galvovex.bjkx.bast.utils.Utils;
import com.galvovex.bjkx.bast.xmlparser.IXmlParser;
import com.galvovex.bjkx.bast.xmlparser.PageTypeXmlParser;
import com.galvovex.bjkx.bast.xmlparser.ParserException;
import com.galvovex.bjkx.bast.xmlparser.data.XmlBlock;
import com.galvovex.bjkx.bast.xmlparser.data.XmlPage;
import com.galvovex.bjkx.cache.OnlineNewsInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FocusNewsReaderActivity extends FragmentActivity implements
		IAsyncTaskHandler {

	/**
	 * Holds the latest comment fragment; initData and a successful comment post each replace it
	 * with a new instance.
	 */
	public NewsCommentFragment newsCommentFragment = null;
	private final String TAG_FRAGMENT_COMMENT = "commentfragment";
	private final String TAG = "FocusNewsReaderActivity";
	private Button btnShare;
	/**
	 * Set to true after a successful post, or copied back from MoreCommentActivity; on exit it
	 * selects RESULT_COMMENT_FOCUS instead of RESULT_CODE_FOCUS.
	 */
	private boolean isSendComment = false; // 是否发送了评论标志

	private AccountManager mAccountManager;

	private OnlineNewsInfo mNewsInfo;
	/**
	 * Read only by getCollectionInfoFromNetOrLocal, which fills it from a stored value keyed by
	 * the news id and acts on "yes" or "no".
	 */
	private String isCollected = "";// 该变量记录用户是否收藏过这个
	private Button btnCollect;
	private Button btnCollect_cancel;
	private List<View> mListPagerViews;
	private String mPoetyId; // 新闻编号
	private String mTitle; // 新闻标题
	private String mImg; // 新闻图片url
	/**
	 * Parsed from CommentNum or from the commentCount extra, where empty, "null" or null become 0;
	 * raised by one on each successful post and sent back to the caller on exit.
	 */
	private int CommentCount; // 新闻评论的数量
	private String CommentNum;

	/**
	 * Static, so every instance shares it; defaultImageToSdcard sets it before each share and sets
	 * it to null when writing the file fails.
	 */
	private static String DEFAULT_IMAGE; // 新闻默认图片地址
	/**
	 * Written by the background thread that initData starts and read by showShare on the UI
	 * thread; while it is still null or empty, showShare uses DEFAULT_IMAGE instead.
	 */
	private String shareImgurl; // 新闻分享图片地址

	/**
	 * The first six codes are mHandler message types: the four COLLECT_ codes come from
	 * CollectAsyncTask, and COLLET_YES and COLLET_NO come from the server check or the stored
	 * flag.
	 */
	private static final int COLLECT_SUCCESS = 0x00ff1000;
	private static final int COLLECT_UNSUCCESS = 0x00ff1001;
	private static final int COLLECT_CANCEL_SUCCESS = 0x00ff1002;
	private static final int COLLECT_CANCEL_UNSUCCESS = 0x00ff1003;
	private static final int COLLET_YES = 0x00ff1004;
	private static final int COLLET_NO = 0x00ff1005;
	/**
	 * RESULT_CODE_FOCUS and RESULT_COMMENT_FOCUS are passed to setResult, so the calling screen
	 * can tell whether a comment was sent.
	 */
	private static final int RESULT_CODE_FOCUS = 0x00ff1006;
	/**
	 * Used both as the request code for MoreCommentActivity and as the result code expected back
	 * from it.
	 */
	private static final int RESULT_MORECOMMENT = 1001; // 更多评论的请求码

	/**
	 * Both flags are only ever set to true, and the caller receives them in the result intent.
	 */
	private boolean flag_cancel_collect = false;
	private boolean flag_success_collect = false;
	private static final int RESULT_COMMENT_FOCUS = 0x00ff1010;
	private MagPrefs magPrefs;// 获取UserId标识

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the activity, so every
	 * case runs on the UI thread. Each case leaves exactly one of the collect and cancel-collect
	 * buttons visible.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The add succeeded, so the cancel button replaces the collect button.
			case COLLECT_SUCCESS:
				btnCollect.setVisibility(View.GONE);
				btnCollect_cancel.setVisibility(View.VISIBLE);
				// 设置收藏标识
				flag_success_collect = true;
				Toast.makeText(FocusNewsReaderActivity.this, "收藏成功",
						Toast.LENGTH_SHORT).show();

				break;
			// The add failed, so the buttons return to their state before the request.
			case COLLECT_UNSUCCESS:
				btnCollect.setVisibility(View.VISIBLE);
				btnCollect_cancel.setVisibility(View.GONE);
				Toast.makeText(FocusNewsReaderActivity.this, "收藏失败",
						Toast.LENGTH_SHORT).show();
				break;
			case COLLECT_CANCEL_SUCCESS:
				btnCollect.setVisibility(View.VISIBLE);
				btnCollect_cancel.setVisibility(View.GONE);
				// 取消收藏标识
				flag_cancel_collect = true;
				Toast.makeText(FocusNewsReaderActivity.this, "取消收藏成功",
						Toast.LENGTH_SHORT).show();
				break;
			// The cancel failed, so the item still counts as collected and the cancel button
			// stays.
			case COLLECT_CANCEL_UNSUCCESS:
				btnCollect.setVisibility(View.GONE);
				btnCollect_cancel.setVisibility(View.VISIBLE);
				Toast.makeText(FocusNewsReaderActivity.this, "取消收藏失败",
						Toast.LENGTH_SHORT).show();
				break;
			// COLLET_YES and COLLET_NO only mirror the server or stored state, so they show no
			// toast and leave the flags alone.
			case COLLET_YES:
				btnCollect.setVisibility(View.GONE);
				btnCollect_cancel.setVisibility(View.VISIBLE);
				break;
			case COLLET_NO:
				btnCollect.setVisibility(View.VISIBLE);
				btnCollect_cancel.setVisibility(View.GONE);
				break;

			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		magPrefs = new MagPrefs(this);
		magPrefs.setAppLaunchFlag();
		// mAccountManager must exist before checkIsCollected runs. That check also has to follow
		// initUI, because it reads the mPoetyId that initUI fills.
		mAccountManager = new AccountManager(this);
		// 1.初始化布局
		initUI();
		// 2.获取收藏信息
		checkIsCollected();
	}

	/**
	 * 初始化界面
	 */
	private void initUI() {
		// 设置新的布局
		setContentView(R.layout.view_online_focus_reader_web);
		// 顶部的预设
		RelativeLayout headerTitle = (RelativeLayout) findViewById(R.id.header);
		// initUI sets the header title and buttons, then takes the item to show from App or from
		// the intent extras and finally calls initData.
		headerTitle.setVisibility(View.VISIBLE);
		TextView btnTitle = (TextView) findViewById(R.id.title_header_mid);
		btnTitle.setText("热点聚焦");
		Typeface type = Typeface.createFromAsset(getAssets(),
				"fonts/FZBIAOYSJW.TTF");
		btnTitle.setTypeface(type);
		btnTitle.setVisibility(View.VISIBLE);

		// 顶部按钮
		Button btnBack = (Button) findViewById(R.id.btn_header_left);
		btnBack.setOnClickListener(mHeaderBtnOnClickListener);
		btnShare = (Button) findViewById(R.id.btn_header_right);
		btnCollect = (Button) findViewById(R.id.btn_header_right2);
		btnCollect_cancel = (Button) findViewById(R.id.btn_header_right2_);
		btnBack.setOnClickListener(mHeaderBtnOnClickListener);
		btnShare.setOnClickListener(mHeaderBtnOnClickListener);
		btnCollect.setOnClickListener(mHeaderBtnOnClickListener);
		btnCollect_cancel.setOnClickListener(mHeaderBtnOnClickListener);
		// The collect button starts out visible and stays so until a COLLET_YES message swaps it
		// for the cancel button.
		btnBack.setVisibility(View.VISIBLE);
		btnShare.setVisibility(View.VISIBLE);
		btnCollect.setVisibility(View.VISIBLE);

		// 显示下载完成的新闻阅读页面
		mListPagerViews = new ArrayList<View>();
		// Without extras the activity toasts and calls finish. finish does not return from this
		// method, so initData below still runs with whatever the intent holds.
		Bundle data = this.getIntent().getExtras();
		if (data != null) {
			App app = (App) this.getApplication();
			// The list App holds is shared with the screen that launched this one; when it is
			// present, the position extra picks the item.
			List<OnlineNewsInfo> items = app.getItems(); // 临时存储数据
			// With no item list in App, a serialized item, when given, is used as a one-item list
			// and fills mPoetyId and the other fields, unless initData replaces them.
			if (items == null) {
				OnlineNewsInfo info = (OnlineNewsInfo) data
						.getSerializable("online_news_info");
				List<OnlineNewsInfo> oneItem = new ArrayList<OnlineNewsInfo>();
				oneItem.add(info);
				// When the serialized item is missing, the fields stay unset and no pager views
				// are inflated.
				if (info != null) {
					mTitle = info.getTitle();
					mImg = info.getImg();
					mPoetyId = info.getId();
					initNewsReaderViewPager(oneItem, 0);
				}
			} else {
				// getInt returns 0 when "position" is absent. A position outside the list makes
				// items.get throw IndexOutOfBoundsException.
				int position = data.getInt("position");
				// 初始化shareimg url，mPoetyId，url等
				mTitle = items.get(position).getTitle();
				mImg = items.get(position).getImg();
				mPoetyId = items.get(position).getId();
				initNewsReaderViewPager(items, position);
			}

		} else {
			ToastUtil.ToastLong(this, R.string.load_news_fail);
			this.finish();
		}
		// initData runs last, so a "myvoice" launch can overwrite the fields set above.
		initData();
	}

	// 按键监听
	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	private View headerView, footerView;

	/**
	 * Inflates a fresh header and footer on every call, so each new fragment gets its own views.
	 * The more-comment button is hidden when Cnum is 3 or less: 3 hides it, 4 shows it.
	 */
	private void initHeaderView(int Cnum) {
		LayoutInflater myLayoutInflater = getLayoutInflater();
		headerView = myLayoutInflater
				.inflate(R.layout.foucs_header, null);
		footerView = myLayoutInflater
				.inflate(R.layout.foucs_footer, null);
		Button moreComment = (Button) footerView
				.findViewById(R.id.xlistview_footer_hint_textview);
		if (Cnum <= 3) {
			moreComment.setVisibility(View.GONE);
		}

		// 更多评论的监听事件
		moreComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The extras are read when the button is clicked, so MoreCommentActivity gets the
				// current count and flag, not the ones from inflation time.
				Intent intent = new Intent();
				intent.putExtra("doggerelDetailUrl", doggerelDetailUrl);
				intent.putExtra("mPoetyId", mPoetyId);
				intent.putExtra("mTitle", mTitle);
				intent.putExtra("isSendComment", isSendComment);
				intent.putExtra("CommentCount", CommentCount);
				intent.setClass(FocusNewsReaderActivity.this,
						MoreCommentActivity.class);
				startActivityForResult(intent, RESULT_MORECOMMENT);

			}
		});

	}

	/**
	 * initData always reruns on return from MoreCommentActivity, which reloads the comment list.
	 * The count and flag are copied back only when the result code also equals RESULT_MORECOMMENT.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// 按照更多评论修改评论数
		if (requestCode == RESULT_MORECOMMENT) {
			// 重新加载评论列表
			initData();
			if (resultCode == RESULT_MORECOMMENT) {
				isSendComment = data.getBooleanExtra("isSendComment", false);
				CommentCount = data.getIntExtra("CommentCount", 0);
				Intent databack = new Intent();
				databack.putExtra("CommentCount", CommentCount);
				databack.putExtra("isSendComment", isSendComment);
				// The result is set here so that it already holds the updated count when the
				// activity later finishes.
				setResult(RESULT_COMMENT_FOCUS, databack);

			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	String doggerelDetailUrl;

	String webUrl;

	/**
	 * For a launch whose "myvoice" extra equals "myvoice", ignoring case, the url, id, title,
	 * count and web url come from the intent, and mImg is emptied. It then saves the share image
	 * in the background and builds a new NewsCommentFragment from the current fields. It can run
	 * several times: once from initUI and again after each return from MoreCommentActivity.
	 */
	private void initData() {
		Bundle bundle = new Bundle();
		Intent intent = getIntent();
		if (intent != null) {
			// The literal comes first, so a missing extra yields false instead of throwing.
			if ("myvoice".equalsIgnoreCase(intent.getStringExtra("myvoice"))) {
				doggerelDetailUrl = intent.getStringExtra("doggerelDetailUrl");
				mPoetyId = intent.getStringExtra("mPoetyId");
				mTitle = intent.getStringExtra("title");
				mImg = "";
				String tempCount = intent.getStringExtra("commentCount");
				// The literal checks are null-tolerant, so the order of the three tests cannot
				// throw. Any other non-numeric text makes parseInt throw NumberFormatException.
				if ("".equals(tempCount) || "null".equalsIgnoreCase(tempCount)
						|| tempCount == null) {
					CommentCount = 0;
				} else {
					CommentCount = Integer.parseInt(tempCount);
				}
				webUrl = intent.getStringExtra("webUrl");
			}
		}

		// Utils.initImageToSdcard runs off the UI thread, and its return value becomes the share
		// image path.
		new Thread(new Runnable() {

			@Override
			public void run() {
				shareImgurl = Utils.initImageToSdcard(mImg, mPoetyId);
			}
		}).start();

		bundle.putString("doggerelDetailUrl", doggerelDetailUrl);
		bundle.putString("mPoetyId", mPoetyId);
		bundle.putString("webUrl", webUrl);
		bundle.putInt("CommentCount", CommentCount);
		
		// The header and footer must exist before the fragment is built, because they are handed
		// to it below.
		initHeaderView(CommentCount);
		newsCommentFragment = (NewsCommentFragment) Fragment.instantiate(this,
				NewsCommentFragment.class.getName(), bundle);
		
		newsCommentFragment.setLoadDataAfterViewCreated(true);
		newsCommentFragment.setHeaderView(headerView);
		newsCommentFragment.setFooterView(footerView);
		
		// replace removes whichever comment fragment is in fragment_comment.
		// commitAllowingStateLoss lets the commit run even after the state is saved, as can happen
		// on a return from onActivityResult or from an AsyncTask.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_comment, newsCommentFragment, TAG_FRAGMENT_COMMENT).commitAllowingStateLoss();
	}

	/**
	 * Clears the current notification through NotificationManagerMusicFileImpl and dismisses the
	 * loading dialog if showDialog left one.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		NotificationManagerMusicFileImpl.getInstance(this)
				.clearCurNotification();
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Opens ShareActivity with an image path and the text to share.
	 */
	private void shareToWeibo(String imgPath, String context) {
		Intent intent = new Intent(FocusNewsReaderActivity.this,
				ShareActivity.class);
		intent.putExtra("img", imgPath);
		intent.putExtra("content", context);
		startActivity(intent);
	}

	/**
	 * 更新阅读新闻的内容
	 * 
	 * @param url
	 *            新闻的访问地址
	 */
	private void loadNewsContent(String url) {
		// An empty or null url is logged and ignored.
		if (TextUtils.isEmpty(url)) {
			Log.w("unexpection url load news content");
			return;
		}

		int pos = url.lastIndexOf(File.separator) + 1;
		String cacheFileName = url.substring(pos);

		host = url.substring(0, pos);
		Log.d("load news contetn cacheFileName = " + cacheFileName
				+ ", url = " + url + ", host = " + host);

		// NetConnection.buildHttpParams turns the url into the request url; the task receives that
		// url and the cache name as its two parameters.
		String cUrl = new NetConnection(this).buildHttpParams(url);
		LoadNewsContentTask task = new LoadNewsContentTask();
		task.execute(cUrl, cacheFileName);
	}

	/**
	 * 从url地址获取pid param，即最后一个"="之后的部分
	 * 
	 * @param url
	 *            url 地址
	 * 
	 * @return pidPam
	 */
	private String getPidFromUrl(String url) {
		// Returns the text after the last "=", for example "42" from "x?a=1&pid=42". With no "=",
		// lastIndexOf gives -1, so pos is 0 and the whole url comes back. An empty or null url
		// yields null.
		String pid = null;
		if (!TextUtils.isEmpty(url)) {
			int pos = url.lastIndexOf("=") + 1;
			pid = url.substring(pos);
		}

		return pid;
	}

	private String host;

	/**
	 * With no network it shows the failure state at once. Otherwise it disables the share button
	 * and shows the loading spinner.
	 */
	private void renderWebView(final View view, String url) {
		if (!Common.isNetworkConnected(this)) {
			setWebViewLoadResult(view, false);
		} else {
			btnShare.setEnabled(false);
			setWebViewLoading(view);
		}
	}

	/**
	 * 用来启动成为成熟会员的页面
	 */
	private void startSpecialMember() {
		// Opens MemberShipActivity with memberLevel 3 in its extras.
		Intent intent = new Intent();
		intent.setClass(FocusNewsReaderActivity.this,
				MemberShipActivity.class);
		Bundle data = new Bundle();
		data.putInt("memberLevel", 3);
		intent.putExtras(data);
		startActivity(intent);
	}

	/**
	 * Scans the html for each meta tag named wap_url, up to the first ">" after it, and keeps only
	 * the last match. Returns null when no tag matches. An IndexOutOfBoundsException during
	 * extraction is caught and leaves str as the whole matched tag.
	 */
	protected String fetchWapUrlFromHtml(String html) {
		String str = null;
		Pattern p = Pattern.compile("<meta name=\"wap_url\"(.*?)>");
		Matcher m = p.matcher(html);

		while (m.find()) {
			str = m.group();
			try {
				if (!TextUtils.isEmpty(str)) {
					String startStr = "content=\"";
					String endStr = "\"/>";
					int start = str.indexOf(startStr) + startStr.length();
					int end = str.length() - endStr.length() + 1;
					str = str.substring(start, end);
				}
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}

		return str;
	}

	/**
	 * A null view is ignored. Otherwise it shows the progress area with the loading text and hides
	 * the web layout.
	 */
	private void setWebViewLoading(View view) {
		if (view != null) {
			View progress_ll = view.findViewById(R.id.progress_ll);
			View web_rl = view.findViewById(R.id.webview_layout);
			ProgressBar progress = (ProgressBar) view
					.findViewById(R.id.loading_progress_bar);
			progress.setVisibility(View.VISIBLE);
			progress_ll.setVisibility(View.VISIBLE);
			web_rl.setVisibility(View.GONE);
			TextView progressTxt = (TextView) view.findViewById(R.id.loading_progress_text);
			progressTxt.setText(R.string.loading);
		}
	}

	/**
	 * view must not be null, since both branches call findViewById on it. On failure it keeps the
	 * progress area but hides the spinner and shows the load-failed text.
	 */
	private void setWebViewLoadResult(View view, boolean isSuccess) {
		if (isSuccess) {
			View progress = view.findViewById(R.id.progress_ll);
			View web_rl = view.findViewById(R.id.webview_layout);
			progress.setVisibility(View.GONE);
			web_rl.setVisibility(View.VISIBLE);
		} else {
			View progress_ll = view.findViewById(R.id.progress_ll);
			View web_rl = view.findViewById(R.id.webview_layout);
			progress_ll.setVisibility(View.VISIBLE);
			web_rl.setVisibility(View.GONE);
			TextView progressTxt = (TextView) view.findViewById(R.id.loading_progress_text);
			progressTxt.setText(R.string.load_news_fail);
			
			ProgressBar progress = (ProgressBar) view.findViewById(R.id.loading_progress_bar);
			progress.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Inflates one page view for each item into mListPagerViews, but only the item at position
	 * fills doggerelDetailUrl, mPoetyId, CommentCount and webUrl. An empty list makes items.get
	 * throw.
	 */
	private void initNewsReaderViewPager(
			final List<OnlineNewsInfo> items, final int position) {
		mListPagerViews.clear();
		for (int i = 0; i < items.size(); i++) {
			View view = LayoutInflater.from(FocusNewsReaderActivity.this)
					.inflate(R.layout.sub_xeb_webview, null);
			mListPagerViews.add(view);
		}

		// 初始化doggerlUrl
		Log.i("items size = " + items.size() + ", position = " + position);
		OnlineNewsInfo item = items.get(position);
		if (item != null) {

			doggerelDetailUrl = item.getDoggerelDetailUrl();
			mPoetyId = item.getId();
			CommentNum = item.getCommentNum();

			// An empty, "null" or null count becomes "0"; for example, "12" gives CommentCount 12.
			if ("".equals(CommentNum) || "null".equalsIgnoreCase(CommentNum)
					|| CommentNum == null) {
				CommentNum = "0";
			}
			CommentCount = Integer.parseInt(CommentNum);
			webUrl = item.getUrl();

		}

	}

	/**
	 * @see com.galvovex.bjkx.bast.core.IAsyncTaskHandler#handleResult(com.galvovex.bjkx.bast.core.AsyncTaskResult)
	 */
	@Override
	public void handleResult(AsyncTaskResult result) {
		// Callback through IAsyncTaskHandler. It does nothing while the activity is finishing or
		// when the result is null, and on success it builds the path of the cached file under
		// getCacheDir().
		Log.e("handleResult --------------------");
		if (this.isFinishing()) {
			Log.w(this.getClass().getName() + " is finishing.");
			return;
		}

		if (null == result) {
			Log.w("unexpected async task result");
			return;
		}
		Log.e("reader news info --------------------"
				+ result.getCacheFileName());
		if (result.isSuccess()) {
			String cacheFileName = result.getCacheFileName();
			StringBuilder sbCachePath = new StringBuilder();
			sbCachePath.append(this.getCacheDir().getAbsolutePath());
			sbCachePath.append(File.separator);
			sbCachePath.append(cacheFileName);
		}
	}

	/**
	 * Without a signed-in user it opens AccountManagementActivity. Otherwise it defaults an empty,
	 * null or "null" login type to "1", posts the comment and hides the soft keyboard from the
	 * focused view. The analytics event is counted in both cases.
	 */
	public void commentOnClick(View v) {
		// Kept in a field because FocusCommentAsyncTask later reads the user name and head image
		// from it.
		info = mAccountManager.getUserInfo();

		if (info == null) {
			Intent intent = new Intent();
			intent.setClass(FocusNewsReaderActivity.this,
					AccountManagementActivity.class);
			startActivity(intent);
		} else {
			String loginType = info.getLogintype();
			if ("".equals(loginType) || loginType == null
					|| "null".equalsIgnoreCase(loginType)) {
				loginType = "1";
			}

			postComment(loginType);

			// 添加软键盘隐藏代码
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			View view = getCurrentFocus();
			if (imm != null && view != null) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}

		// 增加友盟统计，评论数
		MobclickAgent.onEvent(FocusNewsReaderActivity.this, "CommentNum");
	}

	String str_comment;

	/**
	 * Reads the input box, turns each "&" into "%26" and empties an all-space text before
	 * validation. The 140-character limit therefore counts the text after replacement, so "a&b"
	 * counts as 5. A comment that passes is URL-encoded and sent, and the box is cleared at once;
	 * a failed request puts the text back.
	 */
	public void postComment(String loginType) {
		EditText teComment = (EditText) findViewById(R.id.editText_commentdetail);// 输入框
		str_comment = "";
		if (teComment.getText() != null && teComment.getText().toString() != null) {

			str_comment = allWhite(teComment.getText().toString().replaceAll(
					"&", "%26"));
		}
		// 不为空
		if (TextUtils.isEmpty(str_comment)) {
			ToastUtil.ToastShort(FocusNewsReaderActivity.this,
					"请检查输入内容，评论不能为空");
			return;
		} else if (str_comment.length() > 140) {
			ToastUtil.ToastShort(FocusNewsReaderActivity.this,
					"评论字数过长，请控制在140字以内");
			return;
		} else if (myContains(str_comment, "$!@#%&*￥")) {
			ToastUtil.ToastShort(FocusNewsReaderActivity.this,
					"评论中包含特殊字符$@#%&*￥，请检查");
			return;
		} else {
			try {
				String ver = getPackageManager().getPackageInfo(
						"com.galvovex.bjkx", 0).versionName;
				TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				String did = tm.getDeviceId();
				Intent data = getIntent();
				String poetyId = mPoetyId;
				String user_id = magPrefs.getPrefsUID();
				// The trimmed comment is URL-encoded as UTF-8 so it can go into the query string.
				String cm_content_tempAll2utf = all2utf(str_comment.trim());
				new FocusCommentAsyncTask(FocusNewsReaderActivity.this)
						.execute("http://app.science-news" + ".example/business/ccs.do?"
								+ "ver=" + ver + "&did=" + did
								+ "&doggerel_id=" + poetyId + "&user_id="
								+ user_id + "&comment="
								+ cm_content_tempAll2utf + "&login_type="
								+ loginType);

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			// 清空评论TextView的内容
			teComment.setText("");
		}

	}

	/**
	 * 内容只由空格组成时返回空串，否则原样返回
	 */
	protected String allWhite(String s) {
		// Only the space character counts. For example, "   " becomes "", while " a " comes back
		// unchanged, untrimmed.
		String str = s;
		if (s.indexOf(" ") != -1) {
			String s2 = s.replaceAll(" ", "");
			if ("".equals(s2)) {
				str = s2;
			}
		}
		return str;
	}

	/**
	 * Returns "" if the encoding is rejected, though UTF-8 is a charset every Java platform must
	 * support.
	 */
	private String all2utf(String s) {
		String result = "";
		try {
			result = URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * True as soon as any one character of s occurs in str. For example, "50%" against "$!@#%&*￥"
	 * is true at '%'.
	 */
	private boolean myContains(String str, String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			if (str.contains(chars[i] + ""))
				return true;
		}
		return false;
	}

	/**
	 * Posts a comment and reacts to the server's response code. The progress dialog is created
	 * cancelable.
	 */
	class FocusCommentAsyncTask extends AsyncTask<String, Void, XmlPage> {
		private final ProgressDialog mProgressDialog;

		public FocusCommentAsyncTask(Context context) {
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
			mProgressDialog.setCancelable(true);
		}

		@Override
		protected XmlPage doInBackground(String... params) {
			// The request sends the url, the literal "1234" and the stored user id.
			// Common.printInputStream returns the stream that is then parsed.
			String url = params[0];
			String user_id = magPrefs.getPrefsUID();
			Log.e("query update url = " + url);

			NetConnection connection = new NetConnection(
					FocusNewsReaderActivity.this);
			XmlPage page = null;
			try {
				InputStream is = connection.requestPostInputStream(url, "1234",
						user_id);

				is = Common.printInputStream(is);
				IXmlParser xmlParser = new PageTypeXmlParser();
				page = (XmlPage) xmlParser.parse(is);
			} catch (ConnectionException e) {
				e.printStackTrace();
				Log.w("NetworkConnectionException occurs when execute load online news MsgType = "
						+ e.getMsgType() + ", url = " + url);
			} catch (ParserException e) {
				e.printStackTrace();
				Log.w("ParserException occurs when execute the download xml task!"
						+ ",  url = " + url);
			} catch (Exception e) {
				e.printStackTrace();
				Log.w("Exception occurs when execute the download xml task!"
						+ ",  url = " + url);
			}
			return page;
		}

		@Override
		protected void onPostExecute(XmlPage result) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// Code 1000 means the comment was accepted. It records a statistic, raises
			// CommentCount, sets isSendComment and puts the new comment first in
			// NewsCommentFragment's static list.
			if (result != null
					&& 1000 == result.getResponse_code()) {
				UserStatistic us = new UserStatistic(FocusNewsReaderActivity.this);
				us.clickNews("68",mPoetyId, Util.all2utf(mTitle), "2");
				
				Toast.makeText(FocusNewsReaderActivity.this, "评论提交成功！",
						Toast.LENGTH_SHORT).show();
				CommentCount++;

				isSendComment = true;
				// 新评论加在评论列表的第一位
				List<CommentInfo> commentList_send = NewsCommentFragment
						.getCommentList();
				Date currentTime = new Date();
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				String dateString = formatter.format(currentTime);
				// info is non-null here because commentOnClick sets it before postComment starts
				// this task. The date uses the yyyy-MM-dd pattern.
				CommentInfo newComment = new CommentInfo(mPoetyId,
						info.getUser_name(), dateString, str_comment,
						info.getUserHeadImageUrl());
				List<CommentInfo> newCommentList = new ArrayList<CommentInfo>();
				newCommentList.add(newComment);
				if (commentList_send != null && commentList_send.size() > 0) {
					for (CommentInfo c : commentList_send) {
						newCommentList.add(c);
					}
				}

				NewsCommentFragment.setCommentList(newCommentList);
				Bundle bundle = new Bundle();
				bundle.putString("action", "updateCommentList");
				bundle.putString("doggerelDetailUrl", doggerelDetailUrl);
				bundle.putString("mPoetyId", mPoetyId);
				bundle.putString("webUrl", webUrl);
				bundle.putInt("CommentCount", CommentCount);
				// Rebuilds the header with the new count, so the fourth comment makes the
				// more-comment button appear. A new fragment with action "updateCommentList"
				// replaces the old one.
				initHeaderView(CommentCount);
				newsCommentFragment = (NewsCommentFragment) Fragment
						.instantiate(FocusNewsReaderActivity.this,
								NewsCommentFragment.class.getName(), bundle);
				newsCommentFragment.setLoadDataAfterViewCreated(true);
				newsCommentFragment.setHeaderView(headerView);
				
				newsCommentFragment.setFooterView(footerView);
				getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.fragment_comment,
								newsCommentFragment,
								TAG_FRAGMENT_COMMENT).commitAllowingStateLoss();

			} else if (result != null
					&& -3 == result
							.getResponse_code()) {
				// -3 and 1001 each get their own toast. Any other non-null code shows nothing.
				Toast.makeText(FocusNewsReaderActivity.this, "评论不可为空",
						Toast.LENGTH_LONG).show();
			} else if (result != null
					&& 1001 == result
							.getResponse_code()) {
				Toast.makeText(FocusNewsReaderActivity.this,
						"后台正忙，请稍后提交...", Toast.LENGTH_LONG).show();
			} else if (result == null) {
				((EditText) findViewById(R.id.editText_commentdetail))
						.setText(str_comment.replaceAll("%26", "&"));
				Toast.makeText(FocusNewsReaderActivity.this,
						"评论提交失败，请稍后重试", Toast.LENGTH_LONG).show();
			}
		}
	}

	private UserInfo info;
	
	
	/**
	 * The back button returns the id, the collect flags and the count, then finishes. The right
	 * button shares. The two collect buttons send type "1" to add and "2" to cancel, and open the
	 * account screen with action "finish" when no user is signed in.
	 */
	private final View.OnClickListener mHeaderBtnOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_header_left) {
				Intent data = new Intent();
				data.putExtra("id", mPoetyId);
				data.putExtra("flag_cancel_collect",
						flag_cancel_collect);
				data.putExtra("flag_success_collect",
						flag_success_collect);

				data.putExtra("CommentCount", CommentCount);
				if (isSendComment) {
					setResult(RESULT_COMMENT_FOCUS, data);
				} else {
					setResult(RESULT_CODE_FOCUS, data);
				}
				FocusNewsReaderActivity.this.finish();
			} else if (v.getId() == R.id.btn_header_right) {
				showShare();
			} else if (v.getId() == R.id.btn_header_right) {
				showShare();
			} else if (v.getId() == R.id.btn_header_right2) {

				// 如果当前用户登录的话，则果断收藏，没有登录的话则登录才能收藏
				if (mAccountManager.getUserInfo() == null) {
					Intent intent = new Intent();
					intent.setClass(FocusNewsReaderActivity.this,
							AccountManagementActivity.class);
					intent.putExtra("action", "finish");
					startActivity(intent);
				} else {
					try {
						collect("1");
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
			} else if (v.getId() == R.id.btn_header_right2_) {
				// 如果有登录的话则果断取消收藏，否则提示还未登陆，登陆后才能取消收藏
				
				if (mAccountManager.getUserInfo() == null) {
					Intent intent = new Intent();
					intent.putExtra("action", "finish");
					intent.setClass(FocusNewsReaderActivity.this,
							AccountManagementActivity.class);
					startActivity(intent);
				} else {
					try {
						collect("2");
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * Set by showDialog and cleared by destoryDialog; onDestroy dismisses it if it is still set.
	 */
	public ProgressDialog dialog;

	/**
	 * 加载动态数据提示框
	 */
	private void showDialog() {
		// The dialog is indeterminate and cancelable; setCanceledOnTouchOutside(false) leaves the
		// back key as the only way to cancel it.
		String message = "数据加载中...";
		dialog = ProgressDialog.show(this, "", // 标题
				message, // 内容
				true, // 不定进度条
				true // 可取消
				);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				destoryDialog();
			}
		});
		dialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * 销毁加载框
	 */
	private void destoryDialog() {
		// Setting dialog to null makes a second call, or the check in onDestroy, do nothing.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Initializes ShareSDK on each call, then fills OnekeyShare with the title, the web url, and
	 * the title followed directly by the url as text.
	 */
	private void showShare() {

		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		oks.setTheme(OnekeyShareTheme.SKYBLUE);
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.final_logo, "新闻客户端");
		// title标题
		oks.setTitle(mTitle);
		// titleUrl跳转链接
		oks.setTitleUrl(webUrl);
		// text是分享文本
		oks.setText(mTitle + webUrl);
		// Runs before the image is chosen, so DEFAULT_IMAGE holds a path, or null if writing
		// failed, whenever shareImgurl is empty.
		defaultImageToSdcard();
		// imagePath是图片的本地路径
		if (shareImgurl != null && !shareImgurl.equals("")) {
			oks.setImagePath(shareImgurl);
		} else {
			oks.setImagePath(DEFAULT_IMAGE);
		}
		// 分享的链接
		oks.setUrl(webUrl);
		// 启动分享GUI
		oks.setSilent(false);
		oks.show(this);
	}

	/**
	 * Reads the app version, the device id and the stored user id before checking the network. A
	 * NameNotFoundException goes to the caller, and the click listener catches it.
	 */
	private void collect(String type) throws PackageManager.NameNotFoundException {

		String ver;
		ver = getPackageManager().getPackageInfo("com.galvovex.bjkx", 0).versionName;
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String did = tm.getDeviceId();
		String userid = magPrefs.getPrefsUID();

		// 网络连接正常时，可以进行收藏
		if (Common.checkNetWorkState(FocusNewsReaderActivity.this)) {
			String mpc_news_id = mPoetyId;
			new CollectAsyncTask(FocusNewsReaderActivity.this, type)
					.execute("http://app.science-news" + ".example/kxInter/collect.do?"
							+ "ver=" + ver + "&did=" + did + "&" + "ct=0"
							+ "&mpc_news_id=" + mpc_news_id + "&type=" + type);
		} else {
			// Without a network only a toast is shown and the buttons stay as they are.
			Toast.makeText(FocusNewsReaderActivity.this, "网络异常", 1000).show();
		}
	}

	/**
	 * Adds or cancels a collection entry, depending on type, and reports the outcome to mHandler.
	 */
	class CollectAsyncTask extends AsyncTask<String, XmlPage, XmlPage> {
		private String type;
		private ProgressDialog mProgressDialog;

		public CollectAsyncTask(Context context, String type) {
			this.type = type;
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
			mProgressDialog.setCancelable(true);
			if (type.equals("1")) {
				mProgressDialog.setMessage("收藏...");
			} else {
				mProgressDialog.setMessage("取消收藏...");
			}

			// The dialog is shown in the constructor, so the task has to be built on the UI
			// thread, as the click path does.
			mProgressDialog.show();
		}

		@Override
		protected XmlPage doInBackground(String... params) {
			// The user id goes with the GET request; every failure is logged and yields a null
			// page.
			String sb = params[0], user_id = magPrefs.getPrefsUID();
			NetConnection conn = new NetConnection(
					FocusNewsReaderActivity.this);

			XmlPage page = null;
			try {
				System.out.println("CollectAsyncTask sb :" + sb + " user_id "
						+ user_id);
				InputStream is = conn.requestGetInputStream(sb, user_id);
				IXmlParser xmlParser = new PageTypeXmlParser();
				page = (XmlPage) xmlParser.parse(is);
			} catch (ConnectionException e) {
				e.printStackTrace();
				Log.w("NetworkConnectionException occurs when execute load online news MsgType = "
						+ e.getMsgType() + ", url = " + sb);
			} catch (ParserException e) {
				e.printStackTrace();
				Log.w("ParserException occurs when execute the download xml task!"
						+ ",  url = " + sb);
			} catch (Exception e) {
				e.printStackTrace();
				Log.w("Exception occurs when execute the download xml task!"
						+ ",  url = " + sb);
			}
			return page;
		}

		@Override
		protected void onPostExecute(XmlPage response) {
			// A message is sent only while the dialog is still showing. If the user cancelled the
			// dialog, the outcome is dropped and the buttons keep their state.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				Message msg = new Message();

				if (response != null) {
					int responde_code = response.getResponse_code();
					android.util.Log.e("FocusNewsReaderActivity",
							"CollectAsyncTask responde_code is " + responde_code);
				}

				// 1000 maps to the success code for type "1" or "2". A null page or any other code
				// maps to the matching failure code, and any other type sends nothing.
				if (response != null
						&& 1000 == response.getResponse_code()) {
					if (type.equals("1")) {
						msg.what = COLLECT_SUCCESS;
						mHandler.sendMessage(msg);
					} else if (type.equals("2")) {
						msg.what = COLLECT_CANCEL_SUCCESS;
						mHandler.sendMessage(msg);

					}

				} else {
					if (type.equals("1")) {
						msg.what = COLLECT_UNSUCCESS;
						mHandler.sendMessage(msg);
					} else if (type.equals("2")) {
						msg.what = COLLECT_CANCEL_UNSUCCESS;
						mHandler.sendMessage(msg);
					}
				}
			}
		}
	}

	/**
	 * Runs only when a user is signed in and the network is up; otherwise the collect button stays
	 * visible by default.
	 */
	private void checkIsCollected() {

		if (mAccountManager.getUserInfo() != null) {

			try {
				String ver = getPackageManager().getPackageInfo(
						"com.galvovex.bjkx", 0).versionName;
				TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				String did = tm.getDeviceId();

				if (Common.checkNetWorkState(FocusNewsReaderActivity.this)) {
					String mpc_news_id = mPoetyId;
					new CheckIsCollectedTask().execute("http://app.science-news"
							+ ".example/kxInter/myCollectYON.do?" + "ver=" + ver
							+ "&did=" + did + "&" + "ct=0" + "&mpc_news_id="
							+ mpc_news_id);
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Asks the server whether the current item is collected for this user.
	 */
	class CheckIsCollectedTask extends AsyncTask<String, XmlPage, XmlPage> {
		public CheckIsCollectedTask() {

		}

		@Override
		protected XmlPage doInBackground(String... params) {
			String sb = params[0], user_id = magPrefs.getPrefsUID();
			NetConnection conn = new NetConnection(
					FocusNewsReaderActivity.this);
			XmlPage page = null;

			try {
				// The stream is passed through Common.printInputStream before parsing, as in
				// FocusCommentAsyncTask.
				System.out.println("CheckIsCollected sb:" + sb);
				InputStream is = conn.requestGetInputStream(sb, user_id);
				is = Common.printInputStream(is);
				IXmlParser xmlParser = new PageTypeXmlParser();
				page = (XmlPage) xmlParser.parse(is);
			} catch (ConnectionException e) {
				e.printStackTrace();
				Log.w("NetworkConnectionException occurs when execute load online news MsgType = "
						+ e.getMsgType() + ", url = " + sb);
			} catch (ParserException e) {
				e.printStackTrace();
				Log.w("ParserException occurs when execute the download xml task!"
						+ ",  url = " + sb);
			} catch (Exception e) {
				e.printStackTrace();
				Log.w("Exception occurs when execute the download xml task!"
						+ ",  url = " + sb);
			}
			return page;
		}

		/**
		 * Reads the collect value of the first element. "1" sends COLLET_YES and "2" sends
		 * COLLET_NO; an empty list, a null page or any other value leaves the buttons unchanged.
		 */
		@Override
		protected void onPostExecute(XmlPage result) {
			Message msg = new Message();

			if (result != null && result.getElements() != null) {
				int responde_code = result.getResponse_code();
				android.util.Log.e("FocusNewsReaderActivity",
						"CheckIsCollectedTask responde_code is "
								+ responde_code);

				if (result.getElements().size() > 0) {
					XmlBlock x = (XmlBlock) result.getElements().get(0);

					String collect = x.getCollect();
					if ("1".equals(collect)) {
						//当前用户已经收藏 当前按按钮改为取消收藏
						android.util.Log.e("FocusNewsReaderActivity", "已收藏");
						msg.what = COLLET_YES;
						mHandler.sendMessage(msg);
					} else if ("2".equals(collect)) {
						android.util.Log.e("FocusNewsReaderActivity", "未收藏");
						msg.what = COLLET_NO;
						mHandler.sendMessage(msg);
					}
				}
			}
		}
	}

	/**
	 * Requires a signed-in user and a non-null mNewsInfo. A stored "yes" or "no" posts the
	 * matching message; an empty or missing value falls back to checkIsCollected. Any other stored
	 * value does nothing.
	 */
	private void getCollectionInfoFromNetOrLocal() {
		if (mAccountManager.getUserInfo() != null) {

			isCollected = magPrefs.getStringValueByKey(mNewsInfo.getId());
			if (isCollected != null && !isCollected.equals("")) {
				// 从本地的配置中获取
				if (isCollected.equals("yes")) {
					android.util.Log.e("FocusNewsReaderActivity",
							"get info from local sp .isCollected = "
									+ isCollected);
					Message msg = new Message();
					msg.what = COLLET_YES;
					mHandler.sendMessage(msg);
				} else if (isCollected.equals("no")) {
					android.util.Log.e("FocusNewsReaderActivity",
							"get info from local sp .isCollected = "
									+ isCollected);
					Message msg = new Message();
					msg.what = COLLET_NO;
					mHandler.sendMessage(msg);
				}
			} else {
				android.util.Log.e("FocusNewsReaderActivity",
						"isCollected is null . Get info from net");
				// 如果isCollected是默认值，则要通过查询网络来知道自己是否已经收藏
				checkIsCollected();
			}
		}
	}

	/**
	 * The back key builds the same result as the header back button, finishes, and returns true to
	 * consume the event. Other keys return false, reporting them unhandled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent data = new Intent();
			data.putExtra("id", mPoetyId);
			data.putExtra("flag_cancel_collect", flag_cancel_collect);
			data.putExtra("flag_success_collect", flag_success_collect);
			data.putExtra("CommentCount", CommentCount);
			if (isSendComment) {
				setResult(RESULT_COMMENT_FOCUS, data);
			} else {
				setResult(RESULT_CODE_FOCUS, data);
			}
			FocusNewsReaderActivity.this.finish();

			return true;
		}
		return false;
	}

	final class InJavaScriptLocalObj {
	}

	/**
	 * The items list has to follow the pager order, because onPageSelected reads the item at the
	 * page index.
	 */
	private class NewsReaderPagerChangeListener implements
			ViewPager.OnPageChangeListener {
		private final List<OnlineNewsInfo> items;

		public NewsReaderPagerChangeListener(final List<OnlineNewsInfo> items) {
			this.items = items;
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		/**
		 * Loads the content url of the item on the selected page.
		 */
		@Override
		public void onPageSelected(int position) {
			OnlineNewsInfo item = items.get(position);
			String url = item.getUrl();
			loadNewsContent(url);
		}
	}

	/**
	 * Carries the url and cache name from loadNewsContent to the UI thread.
	 */
	private class LoadNewsContentTask extends AsyncTask<String, Integer, String> {
		private String url;
		private String cacheFileName;
		private View view;

		public LoadNewsContentTask() {

		}

		/**
		 * Only records the two parameters and returns "OK", so onPostExecute takes its first
		 * branch.
		 */
		@Override
		protected String doInBackground(String... params) {
			url = params[0];
			cacheFileName = params[1];
			return "OK";
		}

		/**
		 * A non-empty result builds the cache path and calls renderWebView with this task's view
		 * field. An empty result hands the url to CacheXmlAsynTask, passing this activity, which
		 * implements IAsyncTaskHandler.
		 */
		@Override
		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {

				StringBuilder sbCachePath = new StringBuilder();
				sbCachePath.append(FocusNewsReaderActivity.this.getCacheDir()
						.getAbsolutePath());
				sbCachePath.append(File.separator);
				sbCachePath.append(cacheFileName);
				FocusNewsReaderActivity.this.renderWebView(view, url);
			} else {
				Log.d("---------refresh = " + cacheFileName);
				Log.d("url = " + url);
				CacheXmlAsynTask task = new CacheXmlAsynTask(
						FocusNewsReaderActivity.this,
						FocusNewsReaderActivity.this, cacheFileName, false);
				task.execute(url);
			}
		}
	}

	/**
	 * Chooses external storage when it is mounted and exists, and the app's internal files
	 * directory otherwise, with bast/share.jpg appended. The logo is written as a JPEG at quality
	 * 100 only when the file does not exist yet. If the bast directory is absent, createNewFile
	 * throws. That case, like any other Throwable, is caught and sets DEFAULT_IMAGE to null.
	 */
	private void defaultImageToSdcard() {
		try {
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())
					&& Environment.getExternalStorageDirectory().exists()) {
				DEFAULT_IMAGE = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/bast/share.jpg";
			} else {
				DEFAULT_IMAGE = getApplication().getFilesDir()
						.getAbsolutePath() + "/bast/share.jpg";
			}

			File file = new File(DEFAULT_IMAGE);
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(),
						R.drawable.final_logo);
				FileOutputStream fos = new FileOutputStream(file);
				pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			DEFAULT_IMAGE = null;
		}
	}

}
