/*
 * Shows one saved "focus" news item from the user's collection, with a header bar for back, share,
 * collect and cancel-collect, and a NewsCommentFragment below for comments. onCreate reads the
 * MyCollection parcelable, builds the header, creates the comment fragment through initData, then
 * asks the server whether the item is collected. Every collect result, whether from a status check
 * or a collect or cancel request, reaches mHandler as a message code. The handler only switches
 * which of the two collect buttons is visible. A posted comment is checked, URL-encoded and sent
 * by FocusCommentAsyncTask; on success it is put at the front of the fragment's static comment
 * list and the fragment is rebuilt. Leaving by the back key or the back button returns
 * RESULT_CODE_FOCUS with the news id and whether a cancel-collect succeeded.
 */
package com.galvovex.bjkx.bast.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.account.activities.AccountManagementActivity;
import com.galvovex.bjkx.bast.cn.sharesdk.onekeyshare.OnekeyShare;
import com.galvovex.bjkx.bast.cn.sharesdk.onekeyshare.OnekeyShareTheme;
import com.galvovex.bjkx.bast.core.CacheXmlAsynTask;
import com.galvovex.bjkx.bast.core.IAsyncTaskHandler;
import com.galvovex.bjkx.bast.core.UserStatistic;
import com.galvovex.bjkx.bast.entity.CommentInfo;
import com.galvovex.bjkx.bast.entity.MyCollection;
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
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 热点聚焦
 */
public class MyColletionFocusNewsReaderActivity extends FragmentActivity implements IAsyncTaskHandler {

	private String imagePath = null;
	private MagPrefs magPrefs;
	private List<View> mListPagerViews;
	/**
	 * Replaced by a new instance each time initData runs or a comment posts successfully; the
	 * fragment manager finds it by TAG_FRAGMENT_COMMENT.
	 */
	public NewsCommentFragment newsCommentFragment = null;
	private final String TAG_FRAGMENT_COMMENT = "commentfragment";
	private final String TAG = "FocusNewsReaderActivity";
	private static final String NEW_URL = "http://news-portal.example/ossnaif/naif/p.do?pid=";
	/**
	 * Message codes handled by mHandler: the COLLECT_* codes come from CollectAsyncTask, and
	 * COLLET_YES and COLLET_NO come from the collection-state checks.
	 */
	private static final int COLLECT_SUCCESS = 0x00FF1000;
	private static final int COLLECT_UNSUCCESS = 0x00FF1001;
	private static final int COLLECT_CANCEL_SUCCESS = 0x00FF1002;
	private static final int COLLECT_CANCEL_UNSUCCESS = 0x00FF1003;
	private static final int COLLET_YES = 0x00FF1004;
	private static final int COLLET_NO = 0x00FF1005;
	/**
	 * Holds the preference value for this news id; getCollectionInfoFromNetOrLocal acts only on
	 * "yes" or "no".
	 */
	private String isCollected = "";
	private MyCollection mColletion;
	private boolean flag_ui_finish = false;
	/**
	 * Set to true only when a cancel-collect succeeds, and sent back to the caller on exit so it
	 * can drop the item from its list.
	 */
	private boolean flag_cancel_collect = false;
	/**
	 * Result code used in place of RESULT_OK whenever this screen is left through the back key or
	 * the header back button.
	 */
	private static final int RESULT_CODE_FOCUS = 0x00FF1006;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// magPrefs must exist before the network tasks run, because they read the user id from it.
		magPrefs = new MagPrefs(this);
		magPrefs.setAppLaunchFlag();
		// Set before checkIsCollected, which calls getUserInfo on it to decide whether to query at
		// all.
		this.mAccountManager = new AccountManager(this);
		Intent intent = getIntent();
		// Precondition: the intent carries a "myCollection" parcelable; the share, result and
		// image code read mColletion with no null check.
		mColletion = intent.getExtras().getParcelable("myCollection");
		initUI();
		// Runs after initUI so that btnCollect and btnCollect_cancel are assigned before any
		// status message reaches mHandler.
		checkIsCollected();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent data = new Intent();
			// The numeric news id is sent as a string through the + "" concatenation.
			data.putExtra("id", mColletion.getNewsId() + "");
			data.putExtra("flag_cancel_collect", flag_cancel_collect);
			setResult(RESULT_CODE_FOCUS, data);
			finish();
			return true;
		}
		return false;
	}

	private void initUI() {
		// Wires all four header buttons to one shared listener. btnCollect_cancel keeps its layout
		// visibility until mHandler changes it.
		this.setContentView(R.layout.view_online_focus_reader_web);
		RelativeLayout headerTitle = findViewById(R.id.header);
		headerTitle.setVisibility(View.VISIBLE);
		TextView btnTitle = findViewById(R.id.title_header_mid);
		btnTitle.setText("热点聚焦");
		// The title font is loaded from the app assets each time the UI is built.
		Typeface type = Typeface.createFromAsset(getAssets(), "fonts/FZQKBYSJW.TTF");
		btnTitle.setTypeface(type);
		btnTitle.setVisibility(View.VISIBLE);
		Button btnBack = findViewById(R.id.btn_header_left);// 返回
		btnBack.setOnClickListener(mHeaderBtnOnClickListener);
		btnShare = findViewById(R.id.btn_header_right);
		btnCollect = findViewById(R.id.btn_header_right2);
		btnCollect_cancel = findViewById(R.id.btn_header_right2_);
		btnBack.setOnClickListener(mHeaderBtnOnClickListener);
		btnShare.setOnClickListener(mHeaderBtnOnClickListener);
		btnCollect.setOnClickListener(mHeaderBtnOnClickListener);
		btnCollect_cancel.setOnClickListener(mHeaderBtnOnClickListener);
		btnBack.setVisibility(View.VISIBLE);
		btnShare.setVisibility(View.VISIBLE);
		btnCollect.setVisibility(View.VISIBLE);
		mListPagerViews = new ArrayList<View>();
		final Bundle data = getIntent().getExtras();
		if (data == null) {
			ToastUtil.ToastLong(this, R.string.load_news_fail);
			// finish() only schedules the close, so initData below still runs when the extras are
			// missing.
			finish();
		}
		initData();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Rebuilt by every initHeaderView call and then handed to the newly created comment fragment.
	 */
	private View headerView;
	private View footerView;

	@SuppressWarnings("unused")
	private void initHeaderView(int Cnum) {
		LayoutInflater myLayoutInflater = getLayoutInflater();
		headerView = myLayoutInflater.inflate(R.layout.foucs_header, null);
		footerView = myLayoutInflater.inflate(R.layout.foucs_footer, null);
		Button moreComment = footerView.findViewById(R.id.xlistview_footer_hint_textview);
		if (Cnum <= 3) {
			moreComment.setVisibility(View.GONE);
		}
		moreComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The listener reads doggerelDetailUrl and mPoetyId when it is clicked, not when
				// it is inflated, so it sends whatever values those fields hold then.
				intent.putExtra("doggerelDetailUrl", doggerelDetailUrl);
				intent.putExtra("mPoetyId", mPoetyId);
				intent.putExtra("mTitle", mColletion.getTitle());
				intent.setClass(MyColletionFocusNewsReaderActivity.this, MoreCommentActivity.class);
				startActivityForResult(intent, 0x000003D9);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs when returning from MoreCommentActivity, whatever its result code. It rebuilds the
		// fragment, then adds one to the count and overrides the result that initData just set.
		if (requestCode == 0x000003D9) {
			initData();
			Intent databack = new Intent();
			// CommentCount at this point is the value initData copied from
			// NewsCommentFragment.commentCount; if that was 5, the caller receives "6".
			CommentCount++;
			String CommentNum = CommentCount + "";
			databack.putExtra("CommentNum", CommentNum);
			setResult(RESULT_OK, databack);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Set from the intent in initData or from the selected item in initNewsReaderViewPager, and
	 * passed on to the comment fragment in its bundle.
	 */
	String webUrl;

	private void initData() {
		// The same bundle becomes both the activity result and the fragment's arguments, so the
		// caller and the fragment see the same values.
		Bundle bundle = new Bundle();
		Intent intent = getIntent();
		if (intent != null) {
			String token = intent.getStringExtra("myvoice");
			// The extras are read only when "myvoice" is given with that value, in any letter
			// case; otherwise the fields keep their earlier values, which start as null or 0.
			if ("myvoice".equalsIgnoreCase(token)) {
				doggerelDetailUrl = intent.getStringExtra("doggerelDetailUrl");
				mPoetyId = intent.getStringExtra("mPoetyId");
				String tempCount = intent.getStringExtra("commentCount");
				// Null, empty or "null" gives 0. "".equals and equalsIgnoreCase both return false
				// for null, so the null test coming last is reached safely. Any other non-numeric
				// text makes parseInt throw NumberFormatException.
				if ("".equals(tempCount) || "null".equalsIgnoreCase(tempCount) || tempCount == null)
					CommentCount = 0;
				else
					CommentCount = Integer.parseInt(tempCount);
				webUrl = intent.getStringExtra("webUrl");
			}
		}
		// The image download runs on its own thread so the UI thread is not blocked. showShare
		// later builds a file path from the same news id.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Utils.initImageToSdcard(mColletion.getImg(), mColletion.getNewsId() + "");
			}
		}).start();
		bundle.putString("doggerelDetailUrl", doggerelDetailUrl);
		bundle.putString("mPoetyId", mPoetyId);
		bundle.putString("webUrl", webUrl);
		bundle.putInt("CommentCount", CommentCount);

		Intent databack = new Intent();
		databack.putExtras(bundle);
		setResult(RESULT_OK, databack);
		// The header and footer must exist before they are handed to the fragment below.
		initHeaderView(CommentCount);
		newsCommentFragment = (NewsCommentFragment) Fragment.instantiate(this, NewsCommentFragment.class.getName(),
				bundle);
		newsCommentFragment.setLoadDataAfterViewCreated(true);// 加载数据
		newsCommentFragment.setHeaderView(headerView);
		newsCommentFragment.setFooterView(footerView);
		// commitAllowingStateLoss lets this run from onActivityResult or a task callback after
		// state has been saved, at the risk of losing the transaction if the activity is restored.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_comment, newsCommentFragment, TAG_FRAGMENT_COMMENT)
				.commitAllowingStateLoss();
		// The commit is only scheduled, so this reads whatever the static field held before the
		// new fragment loads its data.
		CommentCount = NewsCommentFragment.commentCount;
	}

	@Override
	protected void onDestroy() {
        super.onDestroy();
        // Clears the current notification through the music notification service each time this
        // screen is destroyed.
        NotificationManagerMusicFileImpl.getInstance(this).clearCurNotification();
		// Dismisses a loading dialog left open by showDialog so it is not still attached when the
		// window goes away.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	private void loadNewsContent(final String url) {
		// An empty or null URL is logged and ignored.
		if (TextUtils.isEmpty(url)) {
			Log.w("unexpection url load news content");
			return;
		}
		// Splits the URL at its last separator: for "a/b/c.xml", pos is 4, the cache file name is
		// "c.xml" and host is "a/b/".
		int pos = url.lastIndexOf(File.separator) + 1;
		final String cacheFileName = url.substring(pos);
		host = url.substring(0, pos);
		Log.d("load news contetn cacheFileName = " + cacheFileName + ", url = " + url + ", host = " + host);

		NetConnection conn = new NetConnection(this);
		final String cUrl = conn.buildHttpParams(url);
		LoadNewsContentTask task = new LoadNewsContentTask();
		// The task gets the URL as returned by NetConnection.buildHttpParams together with the
		// bare file name.
		task.execute(new String[] { cUrl, cacheFileName });
	}

	String doggerelDetailUrl;

	/**
	 * Returns the text after the last "=": for "p.do?pid=42" this is "42". With no "=" the index
	 * becomes 0 and the whole URL is returned. Null or empty input returns null.
	 */
	private String getPidFromUrl(String url) {
		String pid = null;

		if (!TextUtils.isEmpty(url)) {
			int pos = url.lastIndexOf("=") + 1;
			pid = url.substring(pos);
		}

		return pid;
	}

	private String host;

	/**
	 * doInBackground does no I/O. It stores the URL and the cache file name and returns "OK", so
	 * onPostExecute takes the render branch; CacheXmlAsynTask would run only for an empty result.
	 */
	private class LoadNewsContentTask extends AsyncTask<String, Integer, String> {
		private String url;
		private String cacheFileName;

		private View view;

		@Override
		protected String doInBackground(String... params) {
			url = params[0];
			cacheFileName = params[1];
			return "OK";
		}

		@Override
		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {
				StringBuilder sbCachePath = new StringBuilder();
				sbCachePath.append(getCacheDir().getAbsolutePath());
				sbCachePath.append(File.separator);
				sbCachePath.append(cacheFileName);
				renderWebView(view, url);
			} else {
				Log.d("---------refresh = " + cacheFileName);
				Log.d("url = " + url);

				CacheXmlAsynTask task = new CacheXmlAsynTask(MyColletionFocusNewsReaderActivity.this,
						MyColletionFocusNewsReaderActivity.this, cacheFileName, false);
				task.execute(url);
			}
		}
	}

	private void renderWebView(View view, String url) {
		// With no network, the view is put in its failure state instead of its loading state.
		if (!Common.isNetworkConnected(this)) {
			setWebViewLoadResult(view, false);
			return;
		}

		// The share button is disabled while loading, and the cached image path and share text are
		// cleared so that no data from a previous item is reused.
		btnShare.setEnabled(false);
		imagePath = null;
		mWeiboContent = null;
		setWebViewLoading(view);
	}

	/**
	 * Opens MemberShipActivity with memberLevel 3 in its extras.
	 */
	private void startSpecialMember() {
		Intent intent = new Intent();
		intent.setClass(this, MemberShipActivity.class);
		Bundle data = new Bundle();
		data.putInt("memberLevel", 3);
		intent.putExtras(data);
		startActivity(intent);
	}

	private String mPoetyId;

	/**
	 * Each match overwrites str, so the last wap_url meta tag wins, and the result is null when
	 * there is no match. The content value is cut out between content=" and a point two characters
	 * before the end of the tag. If substring throws, str keeps the whole matched tag.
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
					int start = str.indexOf(startStr);
					int end = str.length() - endStr.length() + 1;
					str = str.substring(start + startStr.length(), end);
				}
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
		return str;
	}

	private void setWebViewLoading(View view) {
		// A null view makes this a no-op. Otherwise it shows the spinner and the loading text and
		// hides the web layout.
		if (view != null) {
			View progress_ll = view.findViewById(R.id.progress_ll);
			View web_rl = view.findViewById(R.id.webview_layout);
			ProgressBar progress = view.findViewById(R.id.loading_progress_bar);
			progress.setVisibility(View.VISIBLE);
			progress_ll.setVisibility(View.VISIBLE);
			web_rl.setVisibility(View.GONE);
			TextView tips = view.findViewById(R.id.loading_progress_text);
			tips.setText(R.string.loading);
		}
	}

	/**
	 * On failure the progress area stays visible with the failure text. The spinner is set
	 * INVISIBLE rather than GONE, so the layout keeps its space. The view must not be null.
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

			TextView tips = view.findViewById(R.id.loading_progress_text);
			tips.setText(R.string.load_news_fail);

			ProgressBar progressBar = view.findViewById(R.id.loading_progress_bar);
			progressBar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 初始化新闻阅读器viewPager
	 *
	 * @param items
	 * @param position
	 */
	private void initNewsReaderViewPager(List<OnlineNewsInfo> items, int position) {
		// The list is cleared first so that repeated calls do not pile up pages; one page view is
		// inflated for each item.
		mListPagerViews.clear();
		for (int i = 0; i < items.size(); i++) {
			View view = LayoutInflater.from(this).inflate(R.layout.sub_xeb_webview, null);

			mListPagerViews.add(view);
		}

		Log.i("items size = " + items.size() + ", position = " + position);

		// position must be a valid index into items, or get throws.
		OnlineNewsInfo item = items.get(position);
		if (item != null) {
			doggerelDetailUrl = item.getDoggerelDetailUrl();
			mPoetyId = item.getId();
			CommentNum = item.getCommentNum();
			// Null, empty or "null" comment counts become "0" before parsing; any other
			// non-numeric text makes parseInt throw.
			if ("".equals(CommentNum) || "null".equalsIgnoreCase(CommentNum) || CommentNum == null)
				CommentNum = "0";
			CommentCount = Integer.parseInt(CommentNum);
			webUrl = item.getUrl();
		}
	}

	@Override
	public void handleResult(com.galvovex.bjkx.bast.core.AsyncTaskResult result) {
		Log.e("handleResult --------------------");
		if (isFinishing()) {
			Log.w(this.getClass().getName() + " is finishing.");
			return;
		}

		if (result == null) {
			Log.w("unexpected async task result");
			return;
		}

		Log.e("reader news info --------------------" + result.getCacheFileName());

		if (result.isSuccess()) {
			String cacheFileName = result.getCacheFileName();
			StringBuilder sbCachePath = new StringBuilder();
			sbCachePath.append(getCacheDir().getAbsolutePath());
			sbCachePath.append(File.separator);
			sbCachePath.append(cacheFileName);
		}
	}
	private AccountManager mAccountManager;
	private UserInfo info;
	/**
	 * CommentCount is shared by initData, onActivityResult, the comment task and initHeaderView.
	 * CommentNum is only the raw text taken from a list item.
	 */
	private String CommentNum;
	private int CommentCount;

	/**
	 * Has the public void (View) signature that an android:onClick layout attribute needs. A
	 * logged-out user is sent to the account screen, and the analytics event is logged in both
	 * branches.
	 */
	public void commentOnClick(View v) {
		info = mAccountManager.getUserInfo();
		if (info == null) {
			Intent intent = new Intent();
			intent.setClass(MyColletionFocusNewsReaderActivity.this, AccountManagementActivity.class);
			startActivity(intent);
		} else {
			String loginType = info.getLogintype();
			// An empty, null or "null" login type defaults to "1" before the comment is posted.
			if ("".equals(loginType) || loginType == null || "null".equalsIgnoreCase(loginType))
				loginType = "1";
			postComment(loginType);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			View view = getCurrentFocus();
			// The keyboard is hidden only when the service exists and some view has focus, because
			// a window token is needed.
			if (imm != null && view != null) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
		MobclickAgent.onEvent(this, "CommentNum");
	}

	public void postComment(String loginType) {

		EditText teComment = (EditText) findViewById(R.id.editText_commentdetail);
		str_comment = "";
		if (!(teComment.getText() == null || teComment.getText().toString() == null)) {
			// "&" is replaced with "%26" before any check runs, so the checks see the replaced
			// text: "a&b" becomes "a%26b", five characters long, and its '%' is one of the
			// characters the special-character check refuses.
			str_comment = allWhite(teComment.getText().toString().replaceAll("&", "%26"));
		}
		// Checks run in order: empty, then longer than 140 characters (140 passes, 141 fails),
		// then any of the listed special characters. Only text that passes all three is sent.
		if (TextUtils.isEmpty(str_comment)) {
			ToastUtil.ToastShort(MyColletionFocusNewsReaderActivity.this, "请检查输入内容，评论不能为空");

		} else if (str_comment.length() > 140) {
			ToastUtil.ToastShort(MyColletionFocusNewsReaderActivity.this, "评论字数过长，请控制在140字以内");
		} else if (myContains(str_comment, "$!@#%&*￥")) {
			ToastUtil.ToastShort(MyColletionFocusNewsReaderActivity.this, "评论中包含特殊字符$@#%&*￥，请检查");
		} else {
			String ver;
			try {
				// The version name, device id, user id and encoded comment all go into the request
				// query. A NameNotFoundException skips the request, but the input box is still
				// cleared.
				ver = this.getPackageManager().getPackageInfo("com.galvovex.bjkx", 0).versionName;
				TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
				// getDeviceId needs the phone-state permission at run time.
				String did = tm.getDeviceId();
				Intent intent = getIntent();
				String poetyId = mPoetyId;
				String user_id = magPrefs.getPrefsUID();
				// The comment is trimmed and then URL-encoded, so "a b" is sent as "a+b".
				String utfStr = all2utf(str_comment.trim());
				FocusCommentAsyncTask fcat = new FocusCommentAsyncTask(this);
				fcat.execute("http://app.science-news.example/business/ccs.do?ver=" + ver + "&did=" + did + "&doggerel_id="
						+ poetyId + "&user_id=" + user_id + "&comment=" + utfStr + "&login_type=" + loginType);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// The box is cleared as soon as the task starts; if the request returns null, the
			// task's onPostExecute puts the text back from str_comment.
			teComment.setText("");
		}
	}

	/**
	 * Returns "" only when the text is nothing but spaces, so "  " gives "" while " a " is
	 * returned unchanged, spaces included.
	 */
	protected String allWhite(String s) {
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
	 * UTF-8 is a charset every Java platform must support, so "" would come back only if the
	 * encoder threw anyway.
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
	 * True as soon as any single character of targets appears in str; an empty targets string
	 * gives false.
	 */
	private boolean myContains(String str, String targets) {

		boolean flag = false;
		char[] chars = targets.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			if (str.contains(chars[i] + "")) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	private WebView fWebview;

	final class InJavaScriptLocalObj {

	}

	// 分享图片
	private Button btnShare;
	// 收藏
	private Button btnCollect;
	private String mWeiboContent;

	private void showShare() {
		// The SDK is initialized on every share. Title, text and link all come from the collection
		// entry, not from the loaded page.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		oks.setTheme(OnekeyShareTheme.SKYBLUE);
		// 设置通知栏图标
		oks.setNotification(R.drawable.final_logo, "新闻资讯");
		// title标题，在印象笔记、邮箱、信息、微信（包括好友和朋友圈）、人人网和QQ空间使用
		oks.setTitle(mColletion.getTitle());
		// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
		oks.setTitleUrl(mColletion.getHref());
		// text是分享文本，所有平台都需要这个字段
		oks.setText(mColletion.getTitle() + mColletion.getHref());
		// setImagePath是图片的本地路径，Linked-In以外的平台都支持此参数
		String filepath = "";
		// The local image path is used only when external storage is available; otherwise an empty
		// path is passed.
		if (Common.isExternalStorageAvailable()) {
			filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/bast/imagecathe/"
					+ mColletion.getNewsId() + ".jpg";
		}
		oks.setImagePath(filepath);
		// url仅在QQ空间使用
		oks.setUrl(mColletion.getHref());
		// 启动分享GUI
		oks.setSilent(false);
		oks.show(this);
	}

	/**
	 * type "1" collects and "2" cancels, as the listener and mHandler show. NameNotFoundException
	 * is passed to the caller, and the listener catches it.
	 */
	private void collect(String type) throws PackageManager.NameNotFoundException {
		String ver;
		ver = this.getPackageManager().getPackageInfo("com.galvovex.bjkx", 0).versionName;
		TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
		String did = tm.getDeviceId();
		String user_id = magPrefs.getPrefsUID();
		if (Common.checkNetWorkState(this)) {
			// The id sent is the field mPoetyId, which initData sets from the intent or
			// initNewsReaderViewPager sets from the selected item.
			String mPoetyId = this.mPoetyId;
			CollectAsyncTask cat = new CollectAsyncTask(this, type);
			cat.execute("http://app.science-news.example/kxInter/collect.do?ver=" + ver + "&did=" + did
					+ "&ct=0&mpc_news_id=" + mPoetyId + "&type=" + type);
		} else {
			Toast.makeText(this, "网络异常", 1000).show();
		}

	}

	private void checkIsCollected() {
		// Does nothing when the user is logged out or offline, so the buttons keep their layout
		// visibility.
		if (mAccountManager.getUserInfo() != null) {
			String ver;
			try {
				ver = this.getPackageManager().getPackageInfo("com.galvovex.bjkx", 0).versionName;
				TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
				String did = tm.getDeviceId();
				if (Common.checkNetWorkState(this)) {
					String mPoetyId = this.mPoetyId;
					CheckIsCollectedTask cic = new CheckIsCollectedTask();
					cic.execute("http://app.science-news.example/kxInter/myCollectYON.do?ver=" + ver + "&did=" + did
							+ "&ct=0&mpc_news_id=" + mPoetyId);
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Prefers a cached "yes" or "no" stored in preferences under the news id. Other non-empty
	 * values send no message, and a missing or empty value falls back to the network check.
	 */
	private void getCollectionInfoFromNetOrLocal() {
		if (mAccountManager.getUserInfo() != null) {
			isCollected = magPrefs.getStringValueByKey(mColletion.getNewsId() + "");
			if (isCollected != null && !isCollected.equals("")) {
				if (isCollected.equals("yes")) {
					android.util.Log.e(TAG, "get info from local sp .isCollected = " + isCollected);
					Message msg = new Message();
					msg.what = COLLET_YES;
					mHandler.sendMessage(msg);
				} else if (isCollected.equals("no")) {
					android.util.Log.e(TAG, "get info from local sp .isCollected = " + isCollected);
					Message msg = new Message();
					msg.what = COLLET_NO;
					mHandler.sendMessage(msg);
				}
			} else {
				android.util.Log.e(TAG, "isCollected is null . Get info from net");
				checkIsCollected();
			}
		}
	}

	/**
	 * doInBackground returns null on any exception. onPostExecute reads only the first element:
	 * collect "1" sends COLLET_YES, "2" sends COLLET_NO, and any other value sends nothing.
	 */
	class CheckIsCollectedTask extends AsyncTask<String, XmlPage, XmlPage> {

		@Override
		protected XmlPage doInBackground(String... params) {
			String url = params[0];
			XmlPage page = null;
			String user_id = magPrefs.getPrefsUID();
			NetConnection conn = new NetConnection(MyColletionFocusNewsReaderActivity.this);
			try {
				System.out.println("CheckIsCollected sb:" + url);
				InputStream is = conn.requestGetInputStream(url, user_id);
				is = Common.printInputStream(is);
				IXmlParser xmlParser = new PageTypeXmlParser();
				page = (XmlPage) xmlParser.parse(is);
			} catch (ConnectionException e) {
				e.printStackTrace();
				Log.w("NetworkConnectionException occurs when execute load online news "
						+ "MsgType = " + e.getMsgType() + ", url = " + url);
			} catch (ParserException e) {
				e.printStackTrace();
				Log.w("ParserException occurs when execute the download xml task!,  url = " + url);
			} catch (Exception e) {
				e.printStackTrace();
				Log.w("Exception occurs when execute the download xml task!,  url = " + url);
			}
			return page;
		}

		@Override
		protected void onPostExecute(XmlPage result) {
			Message msg = new Message();
			if (result != null && result.getElements() != null) {
				int responde_code = result.getResponse_code();
				android.util.Log.e(TAG, "CheckIsCollectedTask responde_code is " + responde_code);
				if (result.getElements().size() > 0) {
					XmlBlock x = (XmlBlock) result.getElements().get(0);
					String collect = x.getCollect();
					if ("1".equals(collect)) {
						android.util.Log.e(TAG, "已收藏");
						msg.what = COLLET_YES;
						mHandler.sendMessage(msg);
					} else if ("2".equals(collect)) {
						android.util.Log.e(TAG, "未收藏");
						msg.what = COLLET_NO;
						mHandler.sendMessage(msg);
					}
				}
			}
		}
	}

	/**
	 * 简单的工具类。用来进行网络获取
	 *
	 */
	class CollectAsyncTask extends AsyncTask<String, XmlPage, XmlPage> {

		private String type;

		/**
		 * The dialog is shown from the constructor, so the task must be built on the UI thread.
		 * Its message depends on whether type is "1".
		 */
		public CollectAsyncTask(Context context, String type) {
			this.type = type;

			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
			// A cancelled dialog is dismissed, and onPostExecute acts only while the dialog is
			// still showing, so the result of a cancelled request is ignored: no toast and no
			// button change.
			mProgressDialog.setCancelable(true);
			if (type.equals("1")) {
				mProgressDialog.setMessage("收藏...");
			} else {
				mProgressDialog.setMessage("取消收藏...");
			}
			mProgressDialog.show();
		}

		private ProgressDialog mProgressDialog;

		@Override
		protected XmlPage doInBackground(String... params) {
			String url = params[0];
			XmlPage page = null;
			String user_id = magPrefs.getPrefsUID();
			NetConnection conn = new NetConnection(MyColletionFocusNewsReaderActivity.this);
			try {
				System.out.println("CollectAsyncTask sb :" + url + " user_id " + user_id);
				InputStream is = conn.requestGetInputStream(url, user_id);
				IXmlParser xmlParser = new PageTypeXmlParser();
				page = (XmlPage) xmlParser.parse(is);
			} catch (ConnectionException e) {
				e.printStackTrace();
				Log.w("NetworkConnectionException occurs when execute load online news "
						+ "MsgType = " + e.getMsgType() + ", url = " + url);
			} catch (ParserException e) {
				e.printStackTrace();
				Log.w("ParserException occurs when execute the download xml task!,  url = " + url);
			} catch (Exception e) {
				e.printStackTrace();
				Log.w("Exception occurs when execute the download xml task!,  url = " + url);
			}
			return page;
		}

		@Override
		protected void onPostExecute(XmlPage response) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				Message msg = new Message();
				if (response != null) {
					int responde_code = response.getResponse_code();
					android.util.Log.e(TAG, "CollectAsyncTask responde_code is " + responde_code);
				}
				// Response code 1000 counts as success. Anything else, including a null page, is a
				// failure for the given type, and a type other than "1" or "2" sends no message.
				if (response != null && 1000 == response.getResponse_code()) {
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

	class FocusCommentAsyncTask extends AsyncTask<String, Void, XmlPage> {
		private final ProgressDialog mProgressDialog;

		public FocusCommentAsyncTask(Context context) {
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
			mProgressDialog.setCancelable(true);
		}

		@Override
		protected XmlPage doInBackground(String... params) {
			// Returns the parsed page, or null on any connection, parse or other exception;
			// onPostExecute treats null as a failed submit.
			String url = params[0];
			String user_id = magPrefs.getPrefsUID();
			Log.e("query update url = " + url);

			NetConnection connection = new NetConnection(MyColletionFocusNewsReaderActivity.this);
			try {
				InputStream is = connection.requestPostInputStream(url, "1234", user_id);
				is = Common.printInputStream(is);
				IXmlParser xmlParser = new PageTypeXmlParser();
				return (XmlPage) xmlParser.parse(is);
			} catch (ConnectionException e) {
				e.printStackTrace();
				Log.w("NetworkConnectionException occurs when execute load online news "
						+ "MsgType = " + e.getMsgType() + ", url = " + url);
			} catch (ParserException e) {
				e.printStackTrace();
				Log.w("ParserException occurs when execute the download xml task!,  url = " + url);
			} catch (Exception e) {
				e.printStackTrace();
				Log.w("Exception occurs when execute the download xml task!,  url = " + url);
			}
			return null;
		}

		@Override
		protected void onPostExecute(XmlPage result) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// 1000 means success, -3 and 1001 show server-specific messages, other non-null codes
			// do nothing, and null restores the typed text.
			if (result != null && 1000 == result.getResponse_code()) {
				UserStatistic us = new UserStatistic(MyColletionFocusNewsReaderActivity.this);
				// Logs a click statistic for this news item with its URL-encoded title.
				us.clickNews("68", mColletion.getNewsId() + "", Util.all2utf(mColletion.getTitle()), "2");
				Toast.makeText(MyColletionFocusNewsReaderActivity.this, "评论提交成功！", Toast.LENGTH_SHORT).show();

				// The count goes up before the header is rebuilt, so a count of 3 becomes 4 and
				// the "more comments" button appears.
				CommentCount++;
				List<CommentInfo> commentList = NewsCommentFragment.getCommentList();
				Date currentTime = new Date();
				// Only the date part is shown for the new comment.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				String dateString = formatter.format(currentTime);
				// info was set in commentOnClick just before posting, and posting happens only
				// when logged in. str_comment here is the checked text.
				CommentInfo newComment = new CommentInfo(mPoetyId, info.getUser_name(), dateString, str_comment,
						info.getUserHeadImageUrl());
				// The new comment goes first, followed by the existing ones in order: [c1, c2]
				// becomes [new, c1, c2]. The result is stored in NewsCommentFragment's static
				// list.
				List<CommentInfo> newCommentList = new ArrayList<CommentInfo>();
				newCommentList.add(newComment);
				if (commentList != null && commentList.size() > 0) {
					for (CommentInfo c : commentList) {
						newCommentList.add(c);
					}
				}
				NewsCommentFragment.setCommentList(newCommentList);
				Bundle bundle = new Bundle();
				// The "updateCommentList" action comes with the same fields that initData puts in
				// its bundle.
				bundle.putString("action", "updateCommentList");
				bundle.putString("doggerelDetailUrl", doggerelDetailUrl);
				bundle.putString("mPoetyId", mPoetyId);
				bundle.putString("webUrl", webUrl);
				bundle.putInt("CommentCount", CommentCount);

				initHeaderView(CommentCount);
				newsCommentFragment = (NewsCommentFragment) Fragment.instantiate(MyColletionFocusNewsReaderActivity.this,
						NewsCommentFragment.class.getName(), bundle);
				newsCommentFragment.setLoadDataAfterViewCreated(true);// 加载数据
				newsCommentFragment.setHeaderView(headerView);
				newsCommentFragment.setFooterView(footerView);
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.fragment_comment, newsCommentFragment, TAG_FRAGMENT_COMMENT)
						.commitAllowingStateLoss();
			} else if (result != null && -3 == result.getResponse_code()) {
				Toast.makeText(MyColletionFocusNewsReaderActivity.this, "评论不可为空", Toast.LENGTH_LONG).show();
			} else if (result != null && 1001 == result.getResponse_code()) {
				Toast.makeText(MyColletionFocusNewsReaderActivity.this, "后台正忙，请稍后提交...", Toast.LENGTH_LONG).show();
			} else if (result == null) {
				// On a null result the box is refilled with the comment, with %26 turned back into
				// &.
				EditText teComment = (EditText) findViewById(R.id.editText_commentdetail);
				if (teComment != null && str_comment != null) {
					teComment.setText(str_comment.replaceAll("%26", "&"));
				}
				Toast.makeText(MyColletionFocusNewsReaderActivity.this, "评论提交失败，请稍后重试", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Shared between postComment and FocusCommentAsyncTask.onPostExecute; a later post overwrites
	 * it.
	 */
	String str_comment;

	private class NewsReaderPagerChangeListener implements ViewPager.OnPageChangeListener {
		private final List<OnlineNewsInfo> items;

		public NewsReaderPagerChangeListener(List<OnlineNewsInfo> items) {
			this.items = items;
		}

		@Override
		public void onPageScrollStateChanged(int position) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			OnlineNewsInfo item = items.get(position);
			String url = item.getUrl();

			loadNewsContent(url);
		}
	}

	/**
	 * Built during construction on the main thread, so its messages run on the UI thread. Each
	 * case shows exactly one of the two collect buttons, and a failure puts back the state from
	 * before the request.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COLLECT_SUCCESS:
				btnCollect.setVisibility(View.GONE);
				btnCollect_cancel.setVisibility(View.VISIBLE);
				Toast.makeText(MyColletionFocusNewsReaderActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
				break;
			case COLLECT_UNSUCCESS:
				btnCollect.setVisibility(View.VISIBLE);
				btnCollect_cancel.setVisibility(View.GONE);
				Toast.makeText(MyColletionFocusNewsReaderActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
				break;
			case COLLECT_CANCEL_SUCCESS:
				btnCollect.setVisibility(View.VISIBLE);
				btnCollect_cancel.setVisibility(View.GONE);
				// A later successful collect does not reset this, so the caller sees true once any
				// cancel has succeeded.
				flag_cancel_collect = true;
				Toast.makeText(MyColletionFocusNewsReaderActivity.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
				break;
			case COLLECT_CANCEL_UNSUCCESS:
				btnCollect.setVisibility(View.GONE);
				btnCollect_cancel.setVisibility(View.VISIBLE);
				Toast.makeText(MyColletionFocusNewsReaderActivity.this, "取消收藏失败", Toast.LENGTH_SHORT).show();
				break;
			case COLLET_YES:
				btnCollect.setVisibility(View.GONE);
				btnCollect_cancel.setVisibility(View.VISIBLE);
				break;
			case COLLET_NO:
				btnCollect.setVisibility(View.VISIBLE);
				btnCollect_cancel.setVisibility(View.GONE);
				break;

			}
		}
	};
	private Button btnCollect_cancel;
	
	/**
	 * Set by showDialog and cleared by destoryDialog; onDestroy dismisses it if it is still
	 * present.
	 */
	public ProgressDialog dialog;

	private void showDialog() {
		String message = "数据加载中...";
		// An indeterminate, cancelable dialog; cancelling goes through destoryDialog so the field
		// is cleared.
		dialog = ProgressDialog.show(this, "", message, true, true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				MyColletionFocusNewsReaderActivity.this.destoryDialog();
			}
		});
		dialog.setCanceledOnTouchOutside(false);
	}

	private void destoryDialog() {
		// Clearing the reference stops onDestroy from dismissing the same dialog again.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}

	}

	/**
	 * Routes the header clicks. Back returns the same result as the hardware back key. Collect and
	 * cancel both require a logged-in user and otherwise open the account screen.
	 */
	private final View.OnClickListener mHeaderBtnOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.btn_header_left) {

				Intent data = new Intent();
				data.putExtra("id", mColletion.getNewsId() + "");
				data.putExtra("flag_cancel_collect", flag_cancel_collect);
				setResult(RESULT_CODE_FOCUS, data);
				finish();
			} else if (v.getId() == R.id.btn_header_right) {// 分享图片
				/** 分享 */
				showShare();
			} else if (v.getId() == R.id.btn_header_right) {
				/** 分享图片 */
				showShare();
			} else if (v.getId() == R.id.btn_header_right2) {
				// Logged-out users are sent to log in, and the collect request is not retried
				// afterwards.
				if (mAccountManager.getUserInfo() == null) {
					Intent intent = new Intent();
					intent.setClass(MyColletionFocusNewsReaderActivity.this, AccountManagementActivity.class);
					startActivity(intent);
				} else {
					try {
						collect("1");
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
			} else if (v.getId() == R.id.btn_header_right2_) {
				if (mAccountManager.getUserInfo() == null) {
					Intent intent = new Intent();
					intent.setClass(MyColletionFocusNewsReaderActivity.this, AccountManagementActivity.class);
					startActivity(intent);
				} else {
					try {
						// "2" asks the server to remove the item from the collection; success sets
						// flag_cancel_collect through mHandler.
						collect("2");
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
			}

		};
	};

}
