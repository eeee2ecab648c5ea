/*
 * Shows online news articles in a swipeable pager of WebViews and keeps a per-article collect
 * (bookmark) state in sync with a server. Article HTML goes through checkIsDownLoaded, then
 * downloadHtmlToLocal, whose Jsoup pass rewrites fonts and video links, then loadNewsContent,
 * LoadNewsContentTask and finally renderWebView. renderWebView configures the WebView, routes link
 * clicks by their x_type markers, and pulls the rendered HTML back through the local_obj bridge to
 * build share text. Swiping changes the shared mNewsInfo and re-runs loading and the collect
 * check. Collect and uncollect requests and state queries run as AsyncTasks that post result codes
 * to mHandler, which toggles the two header buttons.
 */
package com.galvovex.bjkx.bast.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.account.activities.AccountManagementActivity;
import com.galvovex.bjkx.bast.App;
import com.galvovex.bjkx.bast.ConfigManager;
import com.galvovex.bjkx.bast.adapter.OnlineNewsPagerAdapter;
import com.galvovex.bjkx.bast.cn.sharesdk.onekeyshare.OnekeyShare;
import com.galvovex.bjkx.bast.cn.sharesdk.onekeyshare.OnekeyShareTheme;
import com.galvovex.bjkx.bast.core.AsyncTaskResult;
import com.galvovex.bjkx.bast.core.CacheXmlAsynTask;
import com.galvovex.bjkx.bast.core.DownLoadFileAsyncTask;
import com.galvovex.bjkx.bast.core.IAsyncTaskHandler;
import com.galvovex.bjkx.bast.log.Log;
import com.galvovex.bjkx.bast.net.ConnectionException;
import com.galvovex.bjkx.bast.net.NetConnection;
import com.galvovex.bjkx.bast.service.NotificationManagerMusicFileImpl;
import com.galvovex.bjkx.bast.utils.AccountManager;
import com.galvovex.bjkx.bast.utils.Common;
import com.galvovex.bjkx.bast.utils.MagPrefs;
import com.galvovex.bjkx.bast.utils.ToastUtil;
import com.galvovex.bjkx.bast.utils.Utils;
import com.galvovex.bjkx.bast.xmlparser.IXmlParser;
import com.galvovex.bjkx.bast.xmlparser.PageTypeXmlParser;
import com.galvovex.bjkx.bast.xmlparser.ParserException;
import com.galvovex.bjkx.bast.xmlparser.data.XmlBlock;
import com.galvovex.bjkx.bast.xmlparser.data.XmlPage;
import com.galvovex.bjkx.cache.OnlineNewsInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * layout_musicbar, dismissPop, song_Page_Url, mProgressDialog and LoadMusicOrderTask are used
 * below but not declared in this class, so they come from the superclass or elsewhere in the
 * program.
 */
public class OnlineNewsReaderActivity extends
		AbstractMusicInfoActivity implements IAsyncTaskHandler {
	private static final String TAG = "OnlineNewsReaderActivity";
	private AccountManager mAccountManager;
	/**
	 * Prefix used by transOldUrlToNew: the pid taken from an old URL is appended, followed by
	 * "&pt=1".
	 */
	private static final String NEW_URL = "http://portal.example/ossnaif/naif/p.do?pid=";

	private Button btnShare;
	private String imagePath=null;
	private OnlineNewsInfo mNewsInfo;
	private Context context;
	private WebView mWebView;
	private String mWeiboContent;
	private ViewPager mNewsContentViewPager;
	private List<View> mListPagerViews;
	private List<OnlineNewsInfo> items;
	private String host;
	private String category;
	/**
	 * Set only from the launching intent and never updated on swipe, so onPageSelected compares
	 * against the originally opened index.
	 */
	private int position; // 当前item在列表中的索引位置
	/**
	 * Name of an app-private file read by loadHTMLData through openFileInput.
	 */
	String JSNAME = "JSData.data";
	private MagPrefs magPrefs;
	/**
	 * Message codes for mHandler. The COLLECT_* codes come from CollectAsyncTask and also show a
	 * toast; COLLET_YES and COLLET_NO come from state lookups and only swap the buttons.
	 */
	private static final int 	COLLECT_SUCCESS =	0x00FF1001;
	private static final int    COLLET_YES = 0x00FF3001;
	private static final int    COLLET_NO = 0x00FF3002;
	private static final int 	COLLECT_CANCEL_SUCCESS =	0x00FF2001;
	private static final int 	COLLECT_UNSUCCESS =	0x00FF1002;
	private static final int 	COLLECT_CANCEL_UNSUCCESS =	0x00FF2002;
	private Button btnCollect;
	private Button btnCollect_cancel;
	/**
	 * Holds the last value read from prefs by getCollectionInfoFromNetOrLocal: "yes", "no", or
	 * null or empty, which triggers a network query.
	 */
	private String isCollected = "";
	/**
	 * Filled by the HTML rewrite in downloadHtmlToLocal, one entry per converted video anchor, and
	 * appended across articles.
	 */
	ArrayList<String> videoUrls = new ArrayList<String>();
	ArrayList<String> imgUrls = new ArrayList<String>();

	/**
	 * A client that, once a page finishes, passes the local JS data file into the page's
	 * createTable function and hands the page HTML to a bridge object named Android.
	 */
	WebViewClient webviewcilnt = new WebViewClient() {
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// 把本地JS数据传给页面
			String phon = loadHTMLData();
			mWebView.loadUrl("javascript:createTable('" + phon + "')");
			view.loadUrl("javascript:window.Android.getSource('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
	};

	@Override
	@SuppressLint("HandlerLeak")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		mAccountManager = new AccountManager(this);
		magPrefs = new MagPrefs(this);
		category = getIntent().getStringExtra("category");
		initUI();
		if (mNewsInfo == null) {
			return;
		}
		checkIsCollected();

	}
	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking, paired with the onPause call below.
		MobclickAgent.onResume(this); // 友盟
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 友盟

	}

	/**
	 * Builds the header and the pager, then picks the article list and start index from the
	 * Application or the intent. It ends on failure if there are no extras.
	 */
	private void initUI() {
		setContentView(R.layout.view_online_news_reader);
		mNewsContentViewPager = (ViewPager) findViewById(R.id.online_news_reader_view_pager);

		TextView btnTitle = (TextView) findViewById(R.id.title_header_mid);
		btnTitle.setText(category);
		// The same asset font is injected into downloaded HTML through @font-face, so titles and
		// body text match.
		Typeface type =Typeface.createFromAsset(getAssets(),"fonts/FZBIAOYSJW.TTF");
		
		btnTitle.setTypeface(type);
		ImageView btnBack = (ImageView) findViewById(R.id.btn_header_left);
		btnShare = (Button) findViewById(R.id.btn_header_right);
		btnCollect = (Button)findViewById(R.id.btn_header_right2);
		// The cancel button stays hidden here; mHandler shows it once a lookup or a collect call
		// says the article is collected.
		btnCollect_cancel = (Button)findViewById(R.id.btn_header_right2_);
		
		btnBack.setOnClickListener(mHeaderBtnOnClickListener);
		btnShare.setOnClickListener(mHeaderBtnOnClickListener);
		btnCollect.setOnClickListener(mHeaderBtnOnClickListener);
		btnCollect_cancel.setOnClickListener(mHeaderBtnOnClickListener);
		
		btnBack.setVisibility(View.VISIBLE);
		btnShare.setVisibility(View.VISIBLE);
		btnCollect.setVisibility(View.VISIBLE);

		mListPagerViews = new ArrayList<View>();

		Bundle data = getIntent().getExtras();
		if (data != null) {
			App app = (App) getApplication();
			// A list already held by the App object takes precedence. Otherwise a one-item list is
			// built from the serialized extra, and then "position" must be 0, its default when
			// absent, or items.get throws.
			items = app.getItems();
			if (items == null) {
				OnlineNewsInfo info = (OnlineNewsInfo) data.getSerializable("online_news_info");
				items = new ArrayList<OnlineNewsInfo>();
				items.add(info);
			}
			position = data.getInt("position");
			mNewsInfo = items.get(position);
			initNewsReaderViewPager(items, position);
			// Must run after the pager is built, because the loading chain finds the page view
			// through mNewsContentViewPager.getCurrentItem().
			checkIsDownLoaded();
		} else {
			ToastUtil.ToastLong(this, R.string.load_news_fail);
			finish();
			return;
		}

		// 耗时操作开子线程，缓存图片到sdcard
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The cached image is named after the news id; showShare later looks for <id>.jpg
				// under /bast/imagecathe/ on external storage.
				String filename = String.valueOf(mNewsInfo.getId()); // 缓存过的图片名字就是它的id
				Utils.initImageToSdcard(mNewsInfo.getImg(), filename);
			}
		}).start();

	
	}
	
	
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the music notification owned by the singleton when the reader closes.
		NotificationManagerMusicFileImpl.getInstance(this)
				.clearCurNotification();
	}

	@Override
	public void onBackPressed() {
		// Closes the music bar popup first, if the superclass created one, so it does not outlive
		// the activity.
		if(layout_musicbar!=null){
			dismissPop();
		}
		super.onBackPressed();
	}

	/**
	 * Passes the image path and text to ShareActivity as "img" and "content" extras. The parameter
	 * named context hides the field of the same name.
	 */
	private void shareToWeibo(String imgPath, String context) {
		Intent intent = new Intent(this, ShareActivity.class);
		intent.putExtra("img", imgPath);
		intent.putExtra("content", context);
		startActivity(intent);
	}

	private void loadNewsContent(String url) {
		if (TextUtils.isEmpty(url)) {
			Log.w("unexpection url load news content");
		} else {
			int pos = url.lastIndexOf(File.separator) + 1;
			String cacheFileName = url.substring(pos);
			host = url.substring(0, pos);
			Log.d("load news contetn cacheFileName = " + cacheFileName
					+ ", url = " + url + ", host = " + host);
			new LoadNewsContentTask().execute(url, cacheFileName);
		}
	}

	/**
	 * Returns the text after the last '=', for example "a?pid=7" gives "7". With no '=' the index
	 * becomes 0 and the whole URL is returned; null or empty input gives null.
	 */
	private String getPidFromUrl(String url) {
		String pid = null;
		if (!TextUtils.isEmpty(url)) {
			int pos = url.lastIndexOf("=") + 1;
			pid = url.substring(pos);
		}
		return pid;

	}

	/**
	 * The pid is computed before the empty check, but it is only used when url is non-empty, so
	 * the null result for empty input is unaffected.
	 */
	private String transOldUrlToNew(String url) {
		StringBuilder builder = new StringBuilder();
		String pid = getPidFromUrl(url);
		if (TextUtils.isEmpty(url)) {
			return null;
		} else {
			builder.append(NEW_URL);
			builder.append(pid);
			builder.append("&pt=1");
			return builder.toString();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void renderWebView(View view, String url) {
		boolean isNetworkConnected = Common.isNetworkConnected(this);
		if (!isNetworkConnected) {
			setWebViewLoadResult(view, false);
		} else {

			// Re-enabled in onPageFinished, so sharing waits until the page and its share text are
			// ready.
			btnShare.setEnabled(false); // 没有加载结束就不能分享

			// Cleared so a share started during loading cannot reuse the previous article's image
			// or text.
			imagePath=null; // 初始化分享的图片路径
			mWeiboContent=null; // 初始化分享的文本内容
			
			mWebView = (WebView) view.findViewById(R.id.sub_xeb_webview);
			final WebSettings webSettings = mWebView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			// On API 17 and later the bridge is added as local_obj, and only @JavascriptInterface
			// methods are reachable. On API 11 to 16 no bridge is added and the built-in
			// interfaces are removed, so the page's calls to window.local_obj have no target
			// there.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				mWebView.addJavascriptInterface(new InJavaScriptLocalObj(this),
						"local_obj");
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
				mWebView.removeJavascriptInterface("accessibility");
				mWebView.removeJavascriptInterface("accessibilityTraversal");
			}
			mWebView.loadUrl(url);
			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Log.d("------shouldOverrideUrlLoading url = " + url);
					// Records the clicked URL in the superclass field before dispatching.
					song_Page_Url = url;
					if (url.contains("x_type=audio-mp3")
							|| url.contains("x_type=video-3gp")) {
						// 跳转到播放器
						String cacheDir = getCacheDir().getAbsolutePath();
						int pos = cacheDir.length() + "file://".length();
						StringBuilder sb = new StringBuilder();
						sb.append(host);
						sb.append(url.substring(pos + 1));

						Log.d("cache dir = " + cacheDir + ", pos = "
								+ pos);
						Log.d("url.substring(pos) = "
								+ url.substring(pos));
						Log.d("full url = " + sb);

						Bundle data = new Bundle();
						data.putString("url", url);
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
						intent.putExtras(data);
						intent.setClass(OnlineNewsReaderActivity.this, Player.class);
						startActivity(intent);
					} else if (url.contains("x_type=vp")
							|| url.contains("x_type=na")) {
						// 跳转至刊中刊
						if (!AccountManager.isOnline(OnlineNewsReaderActivity.this)) {
							AccountManager manager = new AccountManager(OnlineNewsReaderActivity.this);
							manager.executeTokenLogin();
						} else {
							Intent intent = new Intent(
									OnlineNewsReaderActivity.this,
									SubMagazineInfoActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("url", url);
							bundle.putString("mode", "mode");
							intent.putExtras(bundle);
							startActivity(intent);
						}
					} else if (url.contains("x_type=music")
							|| url.contains("mig.do")) {
						// 音乐下载
						if (AccountManager.isOnline(OnlineNewsReaderActivity.this)) {
							LoadMusicOrderTask task = new LoadMusicOrderTask(OnlineNewsReaderActivity.this);
							task.execute(url);
						} else {
							AccountManager manager = new AccountManager(
									OnlineNewsReaderActivity.this);
							manager.executeTokenLogin();
						}
					} else if (url.contains("x_type=vip")) {
						startSpecialMember(); // 特殊会员
					} else if (url.contains("x_type=webview")) {
						view.loadUrl(url); // 继续加载url
					} else if (url.contains("x_type=web")) {
						Common.openUrlByBrowser(OnlineNewsReaderActivity.this,
								url);
					} else {
						Common.openUrlByBrowser(OnlineNewsReaderActivity.this,
								url);
					}

					return true;
				}

				@Override
				public void onReceivedError(WebView webView, int errorCode,
						String description, String failingUrl) {
					super.onReceivedError(webView, errorCode, description,
							failingUrl);

					Log.d("onReceivedError errorCode = " + errorCode
							+ ", description = " + description);
					// view here is renderWebView's page view, not the WebView argument (named
					// webView), so the whole page switches to the failure layout.
					setWebViewLoadResult(view, false);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					view.loadUrl("javascript:window.local_obj.showSource('"
							+ "<html>"
							+ "'+document.getElementsByTagName('html')[0].innerHTML+'"
							+ "</html>');");
					 
					btnShare.setEnabled(true);
				}
				
			});
			mWebView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView webView, int newProgress) {
					super.onProgressChanged(webView, newProgress);
					Log.d("------onProgressChanged newProgress = "
							+ newProgress);

					// Fires many times during a load; every call past 50% reveals the WebView
					// again, which has no further effect.
					if (newProgress > 50) {
						setWebViewLoadResult(view, true);
					}
				}
			});
			
			// The same settings object as webSettings above, so JavaScript is enabled a second
			// time here with no change.
			WebSettings mWebSettings = mWebView.getSettings();
			mWebSettings.setSupportZoom(false); // 不支持缩放
			mWebSettings.setJavaScriptEnabled(true);
			// Bypasses the HTTP cache; offline reuse comes from the downloaded HTML files instead.
			mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			mWebSettings.setDefaultTextEncodingName("UTF-8");
			
			mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			ConfigManager cm = new ConfigManager(view.getContext());
			// Mapping: "2" gives SMALLER, "1" NORMAL and "0" LARGER, and any other value keeps the
			// WebView default. getFontSettingValue must not return null, since equals is called on
			// it.
			if (cm.getFontSettingValue().equals("2")) {
				mWebSettings.setTextSize(WebSettings.TextSize.SMALLER);
			} else if (cm.getFontSettingValue().equals("1")) {
				mWebSettings.setTextSize(WebSettings.TextSize.NORMAL);
			} else if (cm.getFontSettingValue().equals("0")) {
				mWebSettings.setTextSize(WebSettings.TextSize.LARGER);

			}
		}
	}

	// 读取本地JS数据文件
	private String loadHTMLData() {
		String jsstr = null;
		try {
			FileInputStream in = openFileInput(JSNAME);

			byte[] bytes = new byte[256];
			in.read(bytes);
			in.close();
			jsstr = new String(bytes);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return jsstr;

	}

	/**
	 * Opens the membership screen with memberLevel 3 for x_type=vip links.
	 */
	private void startSpecialMember() {
		Intent intent = new Intent();
		intent.setClass(this, MemberShipActivity.class);
		Bundle data = new Bundle();
		data.putInt("memberLevel", 3);
		intent.putExtras(data);
		startActivity(intent);
	}

	/**
	 * Matches each <meta name="wap_url" ...> tag up to its first '>' and keeps the last match.
	 * From it, the text starts after content=" and ends at length minus 2, which drops the tag's
	 * last two characters. If that cut throws, wapUrl keeps the raw tag; with no match the result
	 * is null.
	 */
	protected String fetchWapUrlFromHtml(String html) {
		String wapUrl = null;
		Pattern p = Pattern.compile("<meta name=\"wap_url\"(.*?)>");
		Matcher m = p.matcher(html);
		while (m.find()) {
			wapUrl = m.group();
			try {
				if (!TextUtils.isEmpty(wapUrl)) {
					String startStr = "content=\"";
					String endStr = "\"/>";
					wapUrl = wapUrl.substring(
							wapUrl.indexOf(startStr) + startStr.length(),
							wapUrl.length() - endStr.length() + 1);
				}
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}

		}
		return wapUrl;
	}

	/**
	 * Shows the spinner and "loading" text in place of the web layout. A null view is skipped.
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

			TextView textView = (TextView) view
					.findViewById(R.id.loading_progress_text);
			textView.setText(R.string.loading);

		}
	}

	/**
	 * On success the progress area is hidden and the web layout shown. On failure the progress
	 * area stays, showing the failure text with the spinner made invisible. view must be non-null.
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

			TextView textView = (TextView) view
					.findViewById(R.id.loading_progress_text);
			textView.setText(R.string.load_news_fail);

			ProgressBar progress = (ProgressBar) view
					.findViewById(R.id.loading_progress_bar);
			progress.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Inflates one page per item in advance, so pager indexes line up with items indexes, and the
	 * adapter and the loading code share mListPagerViews.
	 */
	private void initNewsReaderViewPager(List<OnlineNewsInfo> items,
			int position) {
		mListPagerViews.clear();
		mNewsContentViewPager.removeAllViews();

		for (int i = 0; i < items.size(); i++) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.sub_xeb_webview, null);
			mListPagerViews.add(view);
		}
		mNewsContentViewPager
				.setOnPageChangeListener(new NewsReaderPagerChangeListener(
						items));
		mNewsContentViewPager
				.setAdapter(new OnlineNewsPagerAdapter(mListPagerViews));
		
		 mNewsContentViewPager.setCurrentItem(position);
		 
		 // 初始化当前页面的新闻对象
		 Log.i("items size = " + items.size() + ", position = " + position);
		 mNewsInfo = items.get(position);
		 String url = mNewsInfo.getUrl();
	}

	/**
	 * Callback from CacheXmlAsynTask. The target view is the page current at the time of the
	 * result, not the one that started the task. On success the file is loaded from the app cache
	 * dir.
	 */
	@Override
	public void handleResult(AsyncTaskResult result) {
		Log.e("handleResult --------------------");
		if (isFinishing()) {
			Log.w(this.getClass().getName() + " is finishing.");
		} else {
			int pos = mNewsContentViewPager.getCurrentItem();
			View view = mListPagerViews.get(pos);
			if (view == null) {
				Log.w("Unexception get view from view list");
			} else if (result == null) {
				Log.w("unexpected async task result");
			} else {
				Log.e("reader news info --------------------"
						+ result.getCacheFileName());
				if (result.isSuccess()) {
					String cacheFileName = result.getCacheFileName();
					StringBuilder sbCachePath = new StringBuilder();
					sbCachePath.append(getCacheDir().getAbsolutePath());
					sbCachePath.append(File.separator);
					sbCachePath.append(cacheFileName);
					renderWebView(view, sbCachePath.toString());
				} else {
					setWebViewLoadResult(view, false);
				}
			}
		}
	}

	/**
	 * Keeps mNewsInfo in step with the visible page. If the article was opened at index 3, swiping
	 * to 4 loads 4, while returning to 3 skips the load because 3 was loaded on open. The collect
	 * state is re-checked on every selection.
	 */
	private class NewsReaderPagerChangeListener implements
			ViewPager.OnPageChangeListener {
		private final List<OnlineNewsInfo> items;

		public NewsReaderPagerChangeListener(List<OnlineNewsInfo> items) {
			this.items = items;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			mNewsInfo = items.get(position);
			if (OnlineNewsReaderActivity.this.position!=position) { // 如果相同 说明没有滑动到下一个
				checkIsDownLoaded();
			}
			checkIsCollected();

		}

	}

	/**
	 * The constructor runs on the calling thread and takes the current page view, showing its
	 * loading state before execution.
	 */
	private class LoadNewsContentTask extends
			AsyncTask<String, Integer, String> {
		private View view;
		private String url;
		private String cacheFileName;

		public LoadNewsContentTask() {
			int pos = OnlineNewsReaderActivity.this.mNewsContentViewPager
					.getCurrentItem();
			view = mListPagerViews.get(pos);
			if (view != null) {
				setWebViewLoading(view);
			}

		}

		/**
		 * Only records the URL and cache name and returns "OK", so onPostExecute renders url
		 * directly on the UI thread.
		 */
		@Override
		protected String doInBackground(String... params) {
			url = params[0];
			cacheFileName = params[1];
			return "OK";
		}

		@Override
		protected void onPostExecute(String result) {
			boolean isCache = false;

			if (!TextUtils.isEmpty(result)) {
				StringBuilder sbCachePath = new StringBuilder();
				sbCachePath.append(getCacheDir().getAbsolutePath());
				sbCachePath.append(File.separator);
				sbCachePath.append(cacheFileName);

				renderWebView(view, url);
			} else {
				Log.d("---------refresh = " + cacheFileName);
				Log.d("url = " + url);
				CacheXmlAsynTask task = new CacheXmlAsynTask(
						OnlineNewsReaderActivity.this,
						OnlineNewsReaderActivity.this, cacheFileName, isCache);
				task.execute(url);

			}
		}

	}
	
	
	
	// 分享功能
	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize(); 

		oks.setTheme(OnekeyShareTheme.SKYBLUE);
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.final_logo, "新闻阅读");
		 // 设置分享时显示的标题
		 oks.setTitle(mNewsInfo.getTitle());
		 // titleUrl是标题的网络链接
		 oks.setTitleUrl(mNewsInfo.getUrl());
		 // text是分享文本：标题+链接
		 oks.setText(mNewsInfo.getTitle()+mNewsInfo.getUrl());
		 // 本地缓存的新闻图片
		 	String filepath="";
			if(Common.isExternalStorageAvailable()){
				filepath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/bast/imagecathe/"+mNewsInfo.getId()+".jpg";
				
			}
			oks.setImagePath(filepath);
		 
		 oks.setUrl(mNewsInfo.getUrl());
		oks.setSilent(false);// 不直接分享，显示编辑界面
		 oks.show(this);
		 
		 
	}
	
	
	/**
	 * Runs on the main thread. Each code sets exactly one of btnCollect and btnCollect_cancel
	 * visible: collected states show cancel, uncollected states show collect. A failed call keeps
	 * the state that was there before the attempt.
	 */
	private Handler mHandler = new Handler(){
		 @Override
		 public void handleMessage(Message msg) {
			 switch (msg.what) {
			case COLLECT_SUCCESS:
				btnCollect.setVisibility(View.GONE);
				btnCollect_cancel.setVisibility(View.VISIBLE);
				Toast.makeText(OnlineNewsReaderActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
				break;
			case COLLECT_UNSUCCESS:
				btnCollect.setVisibility(View.VISIBLE);
				btnCollect_cancel.setVisibility(View.GONE);
				Toast.makeText(OnlineNewsReaderActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
				break;
			case COLLECT_CANCEL_SUCCESS:
				btnCollect.setVisibility(View.VISIBLE);
				btnCollect_cancel.setVisibility(View.GONE);
				Toast.makeText(OnlineNewsReaderActivity.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
				break;
			case COLLECT_CANCEL_UNSUCCESS:
				btnCollect.setVisibility(View.GONE);
				btnCollect_cancel.setVisibility(View.VISIBLE);
				Toast.makeText(OnlineNewsReaderActivity.this, "取消收藏失败", Toast.LENGTH_SHORT).show();
				break;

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
	
	
	/**
	 * Routes header taps. Back dismisses the music bar and finishes. Share needs a network.
	 * Collect sends type "1" and uncollect sends type "2"; when no user is logged in, both open
	 * the account screen with action "finish" instead.
	 */
	private final android.view.View.OnClickListener mHeaderBtnOnClickListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_header_left) {
				if(OnlineNewsReaderActivity.this.layout_musicbar!=null){
					dismissPop();
				}
				finish();

			} else if (v.getId() == R.id.btn_header_right) { 
				if (Common.checkNetWorkState(context)) {
					showShare();
				} else {
					Toast.makeText(OnlineNewsReaderActivity.this, "请检查网络连接设置",
							1000).show();
				}
			}else if(v.getId()==R.id.btn_header_right2){ //收藏
				if(mAccountManager.getUserInfo() == null){
					Intent intent = new Intent();
					intent.setClass(OnlineNewsReaderActivity.this,
							AccountManagementActivity.class);
					intent.putExtra("action", "finish");
					startActivity(intent);
					
				}else{
					try {
						collect("1");
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					
				}
		
			}
			else if(v.getId()==R.id.btn_header_right2_){ //取消收藏
				if(mAccountManager.getUserInfo() == null)
				{
					Intent intent = new Intent();
					intent.setClass(OnlineNewsReaderActivity.this,
							AccountManagementActivity.class);
					intent.putExtra("action", "finish");
					startActivity(intent);
					return;
				}else{
					try {
						collect("2");
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
				
			}
		}
	};

	//收藏功能
	private void collect(String type) throws PackageManager.NameNotFoundException{
		
	  	String ver = getPackageManager().getPackageInfo("com.galvovex.bjkx",0).versionName;//版本号
        TelephonyManager tm =(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String did = tm.getDeviceId(); //设备imei
        String ct = "0"; //0是新闻
		String uid = magPrefs.getPrefsUID(); //用户id

        if(Common.checkNetWorkState(this)){
        	String id = mNewsInfo.getId();
        	String url = "http://news-api.example/inter/collect.do?"+"ver="+ver+"&did="+did+"&ct="+ct+"&mpc_news_id="+id+"&type="+type;
           // The task's constructor shows the progress dialog, so it must be created on the UI
           // thread.
           CollectAsyncTask task = new CollectAsyncTask(this,type); 
           task.execute(url);
        	
        }else{
        	Toast.makeText(this, "请检查网络连接设置",
        			1000).show();
		}
		
	}
	
	//从网络查询是否收藏了
	private void checkIsCollected(){
		
		if(mAccountManager.getUserInfo()!=null){
			
			try {
				String ver = getPackageManager().getPackageInfo("com.galvovex.bjkx",0).versionName;//版本号
				  TelephonyManager tm =(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				  String did = tm.getDeviceId(); //设备imei
				  String ct = "0"; //0是新闻
				  if(Common.checkNetWorkState(this)){
					  	String id = mNewsInfo.getId();
					  	String url = "http://news-api.example/inter/myCollectYON.do?"+"ver="+ver+"&did="+did+"&ct="+ct+"&mpc_news_id="+id;
					     CheckIsCollectedTask task = new CheckIsCollectedTask();
					     task.execute(url);
					  	
					  }
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} 
		
		}
	}
      //从本地sp或网络获取是否收藏了该新闻
	private void getCollectionInfoFromNetOrLocal() {
		if(mAccountManager.getUserInfo()!=null){
			isCollected = magPrefs.getStringValueByKey(mNewsInfo.getId());
			if(isCollected==null||isCollected.equals("")){
				android.util.Log.e(TAG, "isCollected is null . Get info from net");
				checkIsCollected();
			}else{ //sp中有存的值
				if(isCollected.equals("yes")){
					android.util.Log.e(TAG, "get info from local sp .isCollected = "+isCollected);
					Message msg = new Message();
					msg.what=COLLET_YES;
					mHandler.sendMessage(msg);
				}else if(isCollected.equals("no")){
					android.util.Log.e(TAG, "get info from local sp .isCollected = "+isCollected);
					Message msg = new Message();
					msg.what=COLLET_NO;
					mHandler.sendMessage(msg);
				}
			}
		}
	}

	// 下载html到本地，替换字体后加载
	private void downloadHtmlToLocal(String url) {
		DownLoadFileAsyncTask downLoadFileAsyncTask = new DownLoadFileAsyncTask(context);
		final OnlineNewsInfo downloadedInfo = mNewsInfo;
		String filename;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				&& Environment.getExternalStorageDirectory().exists()) {
			File dir = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/bast/temphtml/");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			filename = mNewsInfo.getId() + ".html";
			downLoadFileAsyncTask.setCachePath(dir.getAbsolutePath());
		} else {
			File dir = new File(context.getFilesDir() + "/bast/temphtml/");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			Log.d("--------------------------------" + dir.getAbsolutePath());
			downLoadFileAsyncTask.setCachePath(dir.getAbsolutePath());
			filename = mNewsInfo.getId() + ".html";
		}
		downLoadFileAsyncTask.setShowProgressDialog(false);
		downLoadFileAsyncTask.setSaveFileName(filename);
		downLoadFileAsyncTask.execute(url);
		downLoadFileAsyncTask.setFinishedListener(new DownLoadFileAsyncTask.onDownloadFinishedListener() {
			@Override
			public void onDownloadFinished(String filePath) {
				Log.d("下载结束 .... html文件保存路径 =  " + filePath);
				// Re-reads the current page's item. If it differs from downloadedInfo, the file is
				// still rewritten but not loaded, so it cannot replace the page now on screen.
				mNewsInfo = items.get(mNewsContentViewPager.getCurrentItem());
				boolean isCurrent = mNewsInfo == downloadedInfo;
				String url = mNewsInfo.getUrl();
				if (filePath != null && !filePath.equals("")) {
					Log.d("从本地" + filePath + "加载");
					Log.d("开始修改HTML字体");
					File file = new File(filePath);
					try {
						Document doc = Jsoup.parse(file, "UTF-8");
						Elements es = doc.getElementsByTag("style");
						Elements video = doc.getElementsByTag("a");
						int videoSize = video.size();
						// 把样式中的字体替换为assets中的字体
						if (es.size() > 0 && es.get(0).childNodes().size() > 0) {
							String temp = es.get(0).childNode(0).toString();
							CharSequence oldFont = "FZYaSongS-R-GB";
							CharSequence newFont = "'MyFont'";
							temp = temp.replace(oldFont, newFont);
							es.empty();
							es.append(temp);
							es.append("@font-face {font-family: 'MyFont'; src: url('file:///android_asset/fonts/FZBIAOYSJW.TTF');}");
						}
						// 把视频链接改为点击图片调用playVideo
						for (int i = 0; i < videoSize; i++) {
							// Handles anchors whose markup has .jpg, .mp4 and http. The video URL
							// runs from the first "http" to the end of the first ".mp4" (indexOf
							// plus 4 characters). The image URL is cut the same way from the
							// nested img markup up to ".jpg".
							String videoChlid = video.get(i).toString();
							if (videoChlid.contains(".jpg") && videoChlid.contains(".mp4")
									&& videoChlid.contains("http")) {
								int videoStart = videoChlid.indexOf("http");
								int videoEnd = videoChlid.indexOf(".mp4") + 4;
								String videoUrl = videoChlid.substring(videoStart, videoEnd);
								videoUrls.add(videoUrl);
								String imgChlid = video.get(i).getElementsByTag("img").toString();
								int imgStart = imgChlid.indexOf("http");
								int imgEnd = imgChlid.indexOf(".jpg") + 4;
								String imgUrl = imgChlid.substring(imgStart, imgEnd);
								imgUrls.add(imgUrl);
								// the page written back is the document, so the link is changed in it
								video.get(i).removeAttr("href");
								video.get(i).getElementsByTag("img").attr("onClick",
										"window.local_obj.playVideo('" + videoUrl + "')");
							}
						}
						// Overwrites the downloaded file (append false) with the serialized
						// document, so later visits find the rewritten version through
						// checkIsDownLoaded.
						FileOutputStream fos = new FileOutputStream(filePath, false);
						fos.write(doc.html().getBytes());
						fos.close();
						Log.d("*****************************" + es.first());
						Log.d("字体替换完毕 加载html..");
					} catch (IOException e) {
						Log.d("字体替换失败");
						e.printStackTrace();
					}
					// Runs even when the rewrite failed, in which case the file keeps its
					// downloaded content.
					if (isCurrent) {
						loadNewsContent("file://" + filePath);
					}
				} else {
					// An empty or null path means the download gave no file, so the original
					// remote URL is loaded if the article is still current.
					Log.d("本地html路径为空 从网络加载url");
					if (isCurrent) {
						loadNewsContent(url);
					}
				}
			}
		});
	}

	private ArrayList<String> downloadHtmlToVideo(String url) {
		return null;
	}

	// 已下载到sdcard则从本地加载，否则先下载
	private void checkIsDownLoaded() {
		if (Common.isExternalStorageAvailable()) {
			File file = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/bast/temphtml/" + mNewsInfo.getId() + ".html");
			if (!file.exists()) {
				Log.d("当前url没有下载过 ");
				downloadHtmlToLocal(mNewsInfo.getUrl());
			} else {
				Log.d("当前url已下载过  从本地加载 url = file://"
						+ file.getAbsolutePath());
				loadNewsContent("file://" + file.getAbsolutePath());
			}
		} else {
			loadNewsContent(mNewsInfo.getUrl());
		}
	}
	

     /**
      * Sends one collect or uncollect request. The type is "1" for collect or "2" for uncollect
      * and selects both the dialog text and the result code.
      */
     class CollectAsyncTask extends AsyncTask<String, XmlPage, XmlPage>{
    	 
    	 private String type;

    	public CollectAsyncTask(Context context, String type) {
    		super();
    		this.type = type;
    		mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });

            // The dialog can be cancelled; onPostExecute then finds it not showing and posts no
            // message, so the buttons keep their state.
            mProgressDialog.setCancelable(true);
            if(type.equals("1")){
            	mProgressDialog.setMessage("收藏...");
            }else{
            	mProgressDialog.setMessage("取消收藏...");
            }
            
            mProgressDialog.show();
      	}



		@Override
		protected XmlPage doInBackground(String... params) {
			// requestGetInputStream also gets the stored user id. Every failure is logged and
			// returns null, which onPostExecute treats as failure.
			String sb = params[0];
			String user_id = magPrefs.getPrefsUID(); // 必须要带上用户id
			NetConnection conn = new NetConnection(OnlineNewsReaderActivity.this);
			InputStream is;
			XmlPage page = null;

			try {
				System.out.println("CollectAsyncTask sb :"+sb + " user_id "+user_id);
				is = conn.requestGetInputStream(sb, user_id);
				IXmlParser xmlParser = new PageTypeXmlParser();
				page = (XmlPage) xmlParser.parse(is); // 解析xml
			} catch (ConnectionException e) {
				e.printStackTrace();
				Log.w("NetworkConnectionException occurs when execute load online news "
						+ "MsgType = "
						+ e.getMsgType()
						+ ", url = "
						+ sb);
			} catch (ParserException e) {
				e.printStackTrace();
				Log.w("ParserException occurs when execute the download xml task!,  url = "
						+ sb);

			} catch (Exception e) {
				e.printStackTrace();
				Log.w("Exception occurs when execute the download xml task!,  url = "
						+ sb);
			}
			return page;
		}

		@Override
		protected void onPostExecute(XmlPage response) {
			if(mProgressDialog!=null&&mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
				Message msg = new Message();
				// Any response other than a response code of 1000, including null, counts as
				// failure for the given type.
				if (response==null||1000!=response.getResponse_code()) {
					if(type.equals("1")){ //收藏
						msg.what=COLLECT_UNSUCCESS;
						mHandler.sendMessage(msg);
					}else if(type.equals("2")){ //取消收藏
						msg.what=COLLECT_CANCEL_UNSUCCESS;
						mHandler.sendMessage(msg);
					}
					
					
				} else {
					int responde_code = response.getResponse_code(); 
					android.util.Log.e(TAG, "CollectAsyncTask responde_code is "+responde_code);
					if(type.equals("1")){
						msg.what=COLLECT_SUCCESS;
						mHandler.sendMessage(msg);
					}else if(type.equals("2")){
						msg.what=COLLECT_CANCEL_SUCCESS;
						mHandler.sendMessage(msg);
					}
				}
			}
	
		}

    	 
     }
     
    // 从网络检查是否已收藏
 	class CheckIsCollectedTask extends AsyncTask<String, XmlPage, XmlPage>{
 		
 		public CheckIsCollectedTask() {
 		}

 		@Override
 		protected XmlPage doInBackground(String... params) {
 			String sb = params[0];
 			String user_id = magPrefs.getPrefsUID(); // 必须要带上用户id
 			NetConnection conn = new NetConnection(OnlineNewsReaderActivity.this);
 			XmlPage page = null;
 			try {
 				System.out.println("CheckIsCollected sb:"+sb);
				InputStream is = conn.requestGetInputStream(sb, user_id);
 				
				is = Common.printInputStream(is);
				IXmlParser xmlParser = new PageTypeXmlParser();
 				page = (XmlPage) xmlParser.parse(is); // 解析xml
 			} catch (ConnectionException e) {
 				e.printStackTrace();
 				Log.w("NetworkConnectionException occurs when execute load online news "
 						+ "MsgType = "
 						+ e.getMsgType()
 						+ ", url = "
 						+ sb);
 			} catch (ParserException e) {
 				e.printStackTrace();
 				Log.w("ParserException occurs when execute the download xml task!,  url = "
 						+ sb);

 			} catch (Exception e) {
 				e.printStackTrace();
 				Log.w("Exception occurs when execute the download xml task!,  url = "
 						+ sb);
 			}
 			return page;
 		}

 		@Override
 		protected void onPostExecute(XmlPage response) {
 			
 			Message msg = new Message();
 			// A null page or null element list posts nothing, so the buttons keep their state.
 			if(response==null|| response.getElements()==null){
 				return;
 			}
 			int responde_code = response.getResponse_code();
 			android.util.Log.e(TAG, "CheckIsCollectedTask responde_code is "+responde_code);
 			if(response.getElements().size()>0){
 				// Reads only the first element as an XmlBlock. Collect "1" means collected and "2"
 				// means not collected; any other value posts nothing.
 				XmlBlock x = (XmlBlock) response.getElements().get(0);
 				String  collect = x.getCollect();
 				if("1".equals(collect)){
 					android.util.Log.e(TAG, "已收藏");
 					msg.what=COLLET_YES;
 					mHandler.sendMessage(msg);
 				}else if("2".equals(collect)){
 					android.util.Log.e(TAG, "未收藏");
 					msg.what=COLLET_NO;
 					mHandler.sendMessage(msg);
 				}
 			}
 		}
 }    

	// 暴露在JS的接口
	public final class InJavaScriptLocalObj {

		Context context;

		public InJavaScriptLocalObj(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public void showSource(String html) {
			// Called on the WebView's bridge thread, so the wap URL is parsed there and the
			// WebView is read only inside runOnUiThread.
			final String wapPath = fetchWapUrlFromHtml(html);

			OnlineNewsReaderActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
			if (mWebView != null) {
				String url = mWebView.getUrl();
				if (!TextUtils.isEmpty(url)) {
					// Share text is the current URL up to its last slash, then wapPath, then " 来自于
					// ", then the page title or "在线新闻" when it is empty. For
					// ".../temphtml/12.html" and wapPath "a.html", it starts
					// ".../temphtml/a.html".
					int pos = url.lastIndexOf("/") + 1;
					String wapUri = url.substring(0, pos);
					StringBuilder sb = new StringBuilder();
					sb.append(wapUri);
					sb.append(wapPath);
					sb.append("　来自于　");
					if (mWebView != null
							&& !TextUtils.isEmpty(mWebView.getTitle())) {
						sb.append(mWebView.getTitle());
					} else {
						sb.append("在线新闻");
					}
					sb.append("　");
					mWeiboContent = sb.toString();

				}

			}
			}
			});

		}
		
		// 播放视频
				@JavascriptInterface
				public void playVideo(final String videoPath){
					// Picks the MIME subtype from the lowercased extension, so "clip.MP4" becomes
					// video/mp4. Other extensions give the bare "video/" type.
					OnlineNewsReaderActivity.this.runOnUiThread(new Runnable() {
						
						@Override
						@SuppressLint("DefaultLocale")
						public void run() {
							Intent intent =new Intent(Intent.ACTION_VIEW);
							String strend="";
							if(videoPath.toLowerCase().endsWith(".mp4")){
								strend="mp4";
							}else if(videoPath.toLowerCase().endsWith(".3gp")){
								strend="3gp";
							}else if(videoPath.toLowerCase().endsWith(".mov")){
								strend="mov";
							}else if(videoPath.toLowerCase().endsWith(".wmv")){
								strend="wmv";
							}
							intent.setDataAndType(Uri.parse(videoPath), "video/"+strend);
							startActivity(intent);
							
						}
					});
				}
		/**
		 * Always uses video/mp4 and starts the viewer through the context passed to the bridge
		 * constructor.
		 */
		@JavascriptInterface
		public void callVideoPlayer(String vediourl) {
			Uri uri = Uri.parse(vediourl);//uri is the mediaplayer path
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "video/mp4");
			context.startActivity(intent);
			
		}
		/**
		 * Finishes the activity on the back key and returns true; every other key returns false.
		 */
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
				return true;
			}

			return false;
		}
	}

}
