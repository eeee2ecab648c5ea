/*
 * Shows one saved news item in a WebView and lets the user share it or add and remove it from
 * their collection. onCreate reads the MyCollection from the intent and builds the header.
 * checkIsDownLoaded then either reuses a downloaded HTML file or downloads it and rewrites its
 * font; the resulting path or URL goes through loadNewsContent and LoadNewsContentTask to
 * renderWebView. In parallel, checkIsCollected and the collect buttons start network tasks that
 * post message codes to mHandler, which switches which of the two collect buttons is visible.
 * Leaving through the header back button or the back key returns the news id and
 * flag_cancel_collect to the caller.
 */
package com.galvovex.bjkx.bast.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import com.galvovex.bjkx.bast.ConfigManager;
import com.galvovex.bjkx.bast.cn.sharesdk.onekeyshare.OnekeyShare;
import com.galvovex.bjkx.bast.cn.sharesdk.onekeyshare.OnekeyShareTheme;
import com.galvovex.bjkx.bast.core.AsyncTaskResult;
import com.galvovex.bjkx.bast.core.CacheXmlAsynTask;
import com.galvovex.bjkx.bast.core.DownLoadFileAsyncTask;
import com.galvovex.bjkx.bast.core.IAsyncTaskHandler;
import com.galvovex.bjkx.bast.entity.MyCollection;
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
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Implements IAsyncTaskHandler so that a CacheXmlAsynTask created with this activity as handler
 * delivers its outcome to handleResult.
 */
public class MyCollectionOnlineNewsReaderActivity extends AbstractMusicInfoActivity implements
        IAsyncTaskHandler{
    
    /**
     * Used only to check login state: getUserInfo returning null means no user, and the collect
     * buttons then open the account screen instead.
     */
    private AccountManager mAccountManager;
    private final static String TAG = "OnlineNewsReaderActivity";
    private WebView mWebView;
    private Context context;
    private Button btnShare; 
    
    /**
     * Set in initData from the "data" parcelable; when it stays null, onCreate stops before any UI
     * is built.
     */
    private MyCollection mCollection;
    
    /**
     * Cleared together with mWeiboContent at the start of each renderWebView call, so share data
     * from an earlier page is not reused.
     */
    private String imagePath = null;
    /**
     * 微博内容
     */
    private String mWeiboContent;
    
    /**
     * Everything up to and including the last separator of the URL most recently given to
     * loadNewsContent; shouldOverrideUrlLoading prefixes it when rebuilding media links for the
     * log.
     */
    private String host;
    
   /**
    * After each mHandler message, exactly one of these two is visible: btnCollect offers to
    * collect, btnCollect_cancel offers to cancel.
    */
   private  Button  btnCollect,btnCollect_cancel;
    /**
     * Base for transOldUrlToNew, which appends a pid and "&pt=1".
     */
    private static final String NEW_URL = "http://portal.example/ossnaif/naif/p.do?pid=";
    /**
     * Message codes for mHandler; the handler only compares them by equality, so they need only be
     * distinct from each other.
     */
    private static final int COLLECT_SUCCESS=16715777;
    private static final int COLLECT_UNSUCCESS=16715778;
    private static final int COLLECT_CANCEL_SUCCESS=16719873;
    private static final int COLLECT_CANCEL_UNSUCCESS=16719874;
    private static final int COLLET_YES=16723969;
    private static final int COLLET_NO=16723970;
    
    /**
     * Result code used by both exit paths, together with the "newsid" and "flag_cancel_collect"
     * extras.
     */
    private static final int RESULT_CODE_NEWS=16715783;
    /**
     * 标题头后退键监听和标题头分享键
     */
    private final View.OnClickListener mHeaderBtnOnClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // Header back: dismisses the music bar popup if one exists, then returns the news id
            // as a string plus the cancel flag before finishing.
            if (v.getId() == R.id.btn_header_left) {
                if (layout_musicbar != null) {
                    dismissPop();
                }
                Intent data = new Intent();
                data.putExtra("newsid", ""+ mCollection.getNewsId());
                data.putExtra("flag_cancel_collect", flag_cancel_collect);
                setResult(RESULT_CODE_NEWS, data);
                finish();
            } else if (v.getId() == R.id.btn_header_right) {
                // Sharing needs a network connection; otherwise only a toast is shown.
                if (Common.checkNetWorkState(context)) {
                    showShare();
                } else {
                    Toast.makeText(MyCollectionOnlineNewsReaderActivity.this, "请检查网络连接设置", 1000).show();
                }

            }else if (v.getId() == R.id.btn_header_right2) {
            	// Type "1" asks the server to add the item. Without a logged-in user the account
            	// screen opens instead, and the collect is not repeated after login.
            	if(mAccountManager.getUserInfo()==null)
            	{
            		Intent intent = new Intent();
                    intent.setClass(MyCollectionOnlineNewsReaderActivity.this, AccountManagementActivity.class);
                    startActivity(intent);
            	}
            	else 
            	{
            		try {
						collect("1");
					 } catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
            	}
               
            }else if (v.getId() == R.id.btn_header_right2_) {
            	// Same as the collect button, but type "2" asks the server to remove the item.
            	if(mAccountManager.getUserInfo()==null)
            	{
            		Intent intent = new Intent();
                    intent.setClass(MyCollectionOnlineNewsReaderActivity.this, AccountManagementActivity.class);
                    startActivity(intent);
            	}
            	else 
            	{
            		try {
						collect("2");
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
            	}

            }
        }
    };
    private String isCollected="";
    private boolean flag_ui_finish = false;
    /**
     * Source of the user id sent with the collect and check requests.
     */
    private MagPrefs magPrefs; 
  
    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        mAccountManager = new AccountManager(this);
        magPrefs = new MagPrefs(this);

        // initData must run first. When the intent has no extras it calls finish and leaves
        // mCollection null, and the return below keeps onCreate from touching the layout or the
        // null item.
        initData();
        if (mCollection == null) {
            return;
        }
        // initUI must come before loading, because renderWebView uses btnShare and mWebView.
        initUI();
        // Starts the page load; checkIsCollected then independently decides which collect button
        // shows.
        checkIsDownLoaded();
        checkIsCollected();
    }
    
    private void initData() {
        Bundle data = getIntent().getExtras();
        if (data != null) {
            mCollection = data.getParcelable("data");
        } else {
            ToastUtil.ToastLong(this, R.string.load_news_fail);
            finish();
            return;
        }   
        // Runs on a plain background thread so that image caching does not block onCreate;
        // showShare later points the share image at a jpg named after the same news id.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Utils.initImageToSdcard(mCollection.getImg(), mCollection.getNewsId()+"");
            }
        }).start();

    }
    
    @Override
    public void onResume() {
        super.onResume();
        // MobclickAgent.onResume here is paired with MobclickAgent.onPause in onPause.
        MobclickAgent.onResume(this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initUI() { 
        setContentView(R.layout.mycollection_detail_online_news);
        mWebView = (WebView) findViewById(R.id.mycolletion_webview);
        TextView btnTitle = (TextView) findViewById(R.id.title_header_mid);
        // Only category ids 67, 65 and 66 get a header title; any other id keeps the layout's
        // default text.
        if (mCollection.getCategoryId()==67) {
            btnTitle.setText("科协动态");
        }else if (mCollection.getCategoryId()==65) {
            btnTitle.setText("科技头条");
        } else if (mCollection.getCategoryId()==66) {
            btnTitle.setText("科普天地");
        } 
        // The same asset font is referenced by the @font-face rule that downloadHtmlToLocal writes
        // into the page.
        final Typeface type = Typeface.createFromAsset(getAssets(),"fonts/FZBIAOYSJW.TTF");
        btnTitle.setTypeface(type);   
        final ImageView btnBack = (ImageView) findViewById(R.id.btn_header_left);
         btnShare = (Button) findViewById(R.id.btn_header_right);
         btnCollect = (Button) findViewById(R.id.btn_header_right2);
         btnCollect_cancel = (Button) findViewById(R.id.btn_header_right2_);
        btnBack.setOnClickListener(mHeaderBtnOnClickListener);
        btnShare.setOnClickListener(mHeaderBtnOnClickListener);
        btnCollect.setOnClickListener(mHeaderBtnOnClickListener);
        btnCollect_cancel.setOnClickListener(mHeaderBtnOnClickListener);
        // The cancel button's visibility is not set here; it stays at its layout default until
        // mHandler receives a message.
        btnBack.setVisibility(View.VISIBLE);
        btnShare.setVisibility(View.VISIBLE);
        btnCollect.setVisibility(View.VISIBLE);
        flag_ui_finish = true;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears whatever notification the music notification manager is currently showing.
        NotificationManagerMusicFileImpl.getInstance(this).clearCurNotification();
    }
    
    @Override
    public void onBackPressed(){
        // Dismisses the music bar popup before the default back handling runs.
        if (layout_musicbar != null) {
            dismissPop();
        }
	    
        super.onBackPressed();    
    }
    
    /**
     * Hands the image path and text to ShareActivity as the "img" and "content" extras.
     */
    private void shareToWeibo(String imgPath, String context) {
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("img", imgPath);
        intent.putExtra("content", context);
        startActivity(intent);
    }

    /**
     * 加载在线新闻内容
     * 
     * @param   url  新闻地址或本地文件路径
     */
    private void loadNewsContent(String url) {   	
    	// An empty or null URL is logged and ignored, so the WebView keeps its current content.
    	if(TextUtils.isEmpty(url)) {
    		Log.w("unexpection url load news content");
    		return;
    	}
    	int pos = url.lastIndexOf(File.separator) + 1;
    	
    	String cacheFileName = url.substring(pos);
    	host = url.substring(0, pos);
    	Log.d("load news contetn cacheFileName = " + cacheFileName + ", url = " + url + ", host = " + host);
		NetConnection nc=new  NetConnection(this);
		 // The URL passes through NetConnection.buildHttpParams before it is loaded.
		 String cUrl=nc.buildHttpParams(url);
		 
		 LoadNewsContentTask task = new LoadNewsContentTask();
		 task.execute(cUrl, cacheFileName);
    }
    
    
    /**
     * Captures mWebView when constructed. doInBackground only stores the URL and cache name and
     * returns "OK"; onPostExecute runs on the main thread, where WebView calls are allowed.
     */
    private class LoadNewsContentTask extends AsyncTask<String, Integer, String> {
    	private View view;
    	private String url;
    	private String cacheFileName;
    	
		public LoadNewsContentTask() {
			view = mWebView;
		}
		
		@Override
		protected String doInBackground(String... params) {
			url = params[0];
			cacheFileName = params[1];
			return  "OK";
			
		}
    	
		@Override
		protected void onPostExecute(String result) {
			// A non-empty result renders the URL directly. The other branch hands the URL to
			// CacheXmlAsynTask, whose outcome arrives in handleResult.
			if (!TextUtils.isEmpty(result)) {
				final StringBuilder sbCachePath = new StringBuilder();
				sbCachePath.append(getCacheDir().getAbsolutePath());
				sbCachePath.append(File.separator);
				sbCachePath.append(cacheFileName);
				renderWebView(view,  url);
			} else {
				Log.d("---------refresh = " + cacheFileName);
				Log.d("url = " + url);
				CacheXmlAsynTask task = new CacheXmlAsynTask(MyCollectionOnlineNewsReaderActivity.this, MyCollectionOnlineNewsReaderActivity.this, cacheFileName,
						false);
				task.execute(url);
			}
		}  	
    }
    
    
    /**
     * 从链接中截取pid
     * 
     * @param   url     含pid参数的链接
     * @return  最后一个"="之后的内容
     */
    private String getPidFromUrl(String url) {
        // Returns the text after the last "=", for example "p.do?pid=42" gives "42". With no "=",
        // lastIndexOf returns -1, pos becomes 0 and the whole URL is returned. Returns null for an
        // empty URL.
        String pid = null;
        if (!TextUtils.isEmpty(url)) {
            int pos = url.lastIndexOf("=") + 1;
            pid = url.substring(pos);
        }
        return pid;
    }
    
    /**
     * 通过旧链接获取对应的pid版URL
     * 
     * @param   url     旧链接
     * @return  pid版本的在线新闻地址
     */
    private String transOldUrlToNew(String url) {
        // For example, a URL ending in "pid=42" becomes NEW_URL followed by "42&pt=1". Returns
        // null when the URL is empty.
        String pid = getPidFromUrl(url);
        String newStyleUrl = null;
        if (!TextUtils.isEmpty(url)) {
            StringBuilder builder = new StringBuilder();
            builder.append(NEW_URL);
            builder.append(pid);
            builder.append("&pt=1");
            newStyleUrl = builder.toString();
        }
        return newStyleUrl;
    }
    
    /**
     * 设置webview views
     * @param view
     * @param url
     */
    private void renderWebView(View view, String url) {
        // When there is no network, nothing here runs and the WebView stays as it was.
        if (Common.isNetworkConnected(this)) {
            // Share stays disabled until onPageFinished re-enables it, so it cannot be used while
            // the page is still loading.
            btnShare.setEnabled(false);
            imagePath = null;
            mWeiboContent = null;
            mWebView.loadUrl(url);
            // The name "local_obj" must match the script that onPageFinished injects, which calls
            // window.local_obj.showSource.
            mWebView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
            
            /* 设置WebViewClient */
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Log.d("------shouldOverrideUrlLoading url = " + url);
                    // Stores the clicked URL in the inherited song_Page_Url before routing it.
                    song_Page_Url = url;
                    // Routes by x_type marker. audio-mp3 and video-3gp open Player; vp and na open
                    // SubMagazineInfoActivity; music and mig.do start LoadMusicOrderTask; vip
                    // opens membership; webview loads in place; anything else opens the browser.
                    // The last three need no login, and the webview case is the only one shown in
                    // this view.
                    if (!url.contains("x_type=audio-mp3") && !url.contains("x_type=video-3gp")) {
                        if (!url.contains("x_type=vp") && !url.contains("x_type=na")) {
                            if (!url.contains("x_type=music") && !url.contains("mig.do")) {
                                if (url.contains("x_type=vip")) {
                                    startSpecialMember();
                                } else if (url.contains("x_type=webview")) {
                                	view.loadUrl(url);
                                } else if (url.contains("x_type=web")) {
                                    Common.openUrlByBrowser(MyCollectionOnlineNewsReaderActivity.this, url);                            
                                } else {
                                    Common.openUrlByBrowser(MyCollectionOnlineNewsReaderActivity.this, url);                            
                                }
                            } else {
                                // When the user is not online, a token login is started and the
                                // link is not opened afterwards.
                                if(AccountManager.isOnline(MyCollectionOnlineNewsReaderActivity.this)){
                                    LoadMusicOrderTask task = (MyCollectionOnlineNewsReaderActivity.this).new LoadMusicOrderTask(MyCollectionOnlineNewsReaderActivity.this);
                                    task.execute(url);
                                }else{
                                    AccountManager accountManager = new AccountManager(MyCollectionOnlineNewsReaderActivity.this); 
                                    accountManager.executeTokenLogin();
                                }
                            }
                        } else {
                            if (!AccountManager.isOnline(MyCollectionOnlineNewsReaderActivity.this)) {
                                AccountManager accountManager = new AccountManager(MyCollectionOnlineNewsReaderActivity.this); 
                                accountManager.executeTokenLogin();
                            } else {
                                Intent intent = new Intent(MyCollectionOnlineNewsReaderActivity.this, SubMagazineInfoActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("url", url);
                                bundle.putString("mode", "mode");
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        } 
                        
                    } else {
                        String cacheDir = getCacheDir().getAbsolutePath();
                        int pos = cacheDir.length() + "file://".length();
                        StringBuilder sb = new StringBuilder();
            			sb.append(host);
            			sb.append(url.substring(pos+1));
                        Log.d("cache dir = " + cacheDir + ", pos = " + pos);
                        Log.d("url.substring(pos) = " + url.substring(pos));
                        Log.d("full url = " +  sb);
                        
                        Bundle data = new Bundle();
                        data.putString("url", url);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.putExtras(data);
                        intent.setClass(MyCollectionOnlineNewsReaderActivity.this, Player.class);
                        startActivity(intent);                       
                    }
                    // Returning true tells the WebView not to load the link itself, so only the
                    // webview branch changes this page.
                    return true;
                }
                
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, 
                        String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    Log.d("onReceivedError errorCode = " + errorCode
                            + ", description = " + description);
                }
                
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // After every page load, this script passes the whole document's HTML to
                    // InJavaScriptLocalObj.showSource to build the share text.
                    view.loadUrl("javascript:window.local_obj.showSource('<html>'+" +
                            "document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                    btnShare.setEnabled(true);
                }
            });
            
            /* 设置WebChromeClient */
            mWebView.setWebChromeClient(new WebChromeClient() {
                
                @Override
                public void onProgressChanged(WebView webView, int newProgress) {
                    super.onProgressChanged(webView, newProgress);
                    Log.d("------onProgressChanged newProgress = " + newProgress);
                }
            });
            WebSettings settings = mWebView.getSettings();
            
            settings.setSupportZoom(false); //不支持放大缩小
            // JavaScript must stay enabled, or the injected script and the local_obj bridge cannot
            // run.
            settings.setJavaScriptEnabled(true);
            // LOAD_NO_CACHE makes each load fetch fresh content rather than reuse the WebView
            // cache.
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setDefaultTextEncodingName("UTF-8");
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            
            // The stored font setting "2" maps to SMALLER, "1" to NORMAL and "0" to LARGER; any
            // other value leaves the text size unchanged.
            ConfigManager cm = new ConfigManager(view.getContext());
            if (cm.getFontSettingValue().equals("2")) {
                settings.setTextSize(WebSettings.TextSize.SMALLER);
            } else if(cm.getFontSettingValue().equals("1")) {
                settings.setTextSize(WebSettings.TextSize.NORMAL);
            } else if(cm.getFontSettingValue().equals("0")) {
                settings.setTextSize(WebSettings.TextSize.LARGER);
            }
        }
    }
    
    private void startSpecialMember() {
        Intent intent = new Intent();
        intent.setClass(this, MemberShipActivity.class);
        Bundle data = new Bundle();
        // The Bundle key "memberLevel" is set to 3 for MemberShipActivity.
        data.putInt("memberLevel", 3);
        intent.putExtras(data);
        startActivity(intent);
    }
    
    /**
     * 显示加载中的进度提示，隐藏网页
     * @param view
     */
    private void setWebViewLoading(View view) {
        // Looks the loading views up inside the given container. A null container is skipped;
        // otherwise the progress panel shows and the web layout is hidden.
        if (view != null) {
            View progress_ll = view.findViewById(R.id.progress_ll);
            View web_rl = view.findViewById(R.id.webview_layout);
            ProgressBar progress = (ProgressBar) view.findViewById(R.id.loading_progress_bar);
            progress.setVisibility(View.VISIBLE);
            progress_ll.setVisibility(View.VISIBLE);
            web_rl.setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.loading_progress_text)).setText(R.string.loading);
        }
    }
    
    /**
     * 根据加载结果显示网页或失败提示
     * @param view
     * @param isSuccess
     */
    private void setWebViewLoadResult(View view, boolean isSuccess) {
        // Success hides the progress panel and shows the page. Failure keeps the panel, shows the
        // failure text and makes the bar INVISIBLE, so it keeps its space in the layout.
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
            ((TextView) view.findViewById(R.id.loading_progress_text)).setText(R.string.load_news_fail);
            ((ProgressBar) view.findViewById(R.id.loading_progress_bar)).setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * Builds a GET request from the app version read from the package manager, the device id from
     * TelephonyManager, the news id and the type ("1" add, "2" remove). When offline, only a toast
     * is shown. A missing package makes getPackageInfo throw before any request is made.
     */
    private void collect(String type) throws PackageManager.NameNotFoundException {  
        PackageInfo info = getPackageManager().getPackageInfo("com.galvovex.bjkx", 0);
        String ver = info.versionName;
        TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);  
        String did= telManager.getDeviceId();
        String user_id=magPrefs.getPrefsUID();
        if(Common.checkNetWorkState(this)){
        
        String s=String.valueOf(mCollection.getNewsId());
        CollectAsyncTask collect =new CollectAsyncTask(this,type);
        collect.execute("http://app.news-service.example/kxInter/collect.do?ver="+ver+"&did="+did+"&ct=0&mpc_news_id="+s+"&type="+type);
 
        }else {
            Toast.makeText(this, "请检查网络连接设置", 1000).show();
        }
    }
  /**
   * Created while the activity is constructed on the main thread, so messages are handled where
   * views can be changed. Each case leaves exactly one collect button visible. The check results
   * (COLLET_YES, COLLET_NO) change the buttons without a toast; the collect results also show a
   * toast.
   */
  private  Handler mHandler=new Handler(){
      @Override
      public void handleMessage(Message msg) { 
          switch (msg.what) {
          case COLLET_NO:
        	  btnCollect.setVisibility(View.VISIBLE);
              btnCollect_cancel.setVisibility(View.GONE);
              break;
          case COLLECT_SUCCESS:
              btnCollect.setVisibility(View.GONE);
              btnCollect_cancel.setVisibility(View.VISIBLE);
              Toast.makeText(MyCollectionOnlineNewsReaderActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
              break;
          case COLLET_YES:
        	  btnCollect.setVisibility(View.GONE);
              btnCollect_cancel.setVisibility(View.VISIBLE);
              break;
          case COLLECT_UNSUCCESS:
              btnCollect.setVisibility(View.VISIBLE);
              btnCollect_cancel.setVisibility(View.GONE);
              Toast.makeText(MyCollectionOnlineNewsReaderActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
              break;
          case COLLECT_CANCEL_SUCCESS:
              btnCollect.setVisibility(View.VISIBLE);
              btnCollect_cancel.setVisibility(View.GONE);
              // Once set, this stays true for the rest of the activity and is returned to the
              // caller on exit.
              flag_cancel_collect=true;
              Toast.makeText(MyCollectionOnlineNewsReaderActivity.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
              break;
          case COLLECT_CANCEL_UNSUCCESS:
              btnCollect.setVisibility(View.GONE);
              btnCollect_cancel.setVisibility(View.VISIBLE);
              Toast.makeText(MyCollectionOnlineNewsReaderActivity.this, "取消收藏失败", Toast.LENGTH_SHORT).show();
              break;
          default:
              break;
          } 
      } 
  };
  /**
   * Reported to the caller as "flag_cancel_collect" when the activity exits.
   */
  private boolean flag_cancel_collect=false;
  
    /**
     * Queries only when a user is logged in and the network is up; otherwise the buttons keep the
     * state initUI left, with btnCollect visible.
     */
    private void checkIsCollected(){
  
    	if(mAccountManager.getUserInfo()!=null)
    	{
    		   try{
    	            PackageInfo info = getPackageManager().getPackageInfo("com.galvovex.bjkx", 0);
    	            String ver= info.versionName; 
    	            TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);  
    	            String did= telManager.getDeviceId();
    	            if(Common.checkNetWorkState(this)){
    	                
    	                String s=String.valueOf(mCollection.getNewsId());
    	                CheckIsCollectedTask checkIsCollected=new CheckIsCollectedTask();
    	                checkIsCollected.execute("http://app.news-service.example/kxInter/myCollectYON.do?ver="+ver+"&did="+did+"&ct=0&mpc_news_id="+s);
    	            } 
    	        } catch (PackageManager.NameNotFoundException e) {
    	          
    	            e.printStackTrace();
    	        } 
    	}
   
    }
    
    /**
     * The constructor runs on the caller's thread and shows a cancelable progress dialog in the
     * inherited mProgressDialog. Cancelling does not stop the request, but onPostExecute then
     * finds the dialog not showing and posts no message, leaving the buttons unchanged.
     */
    class CollectAsyncTask extends AsyncTask<String, XmlPage, XmlPage> {

        private String type;
        public CollectAsyncTask(Context context,String type){
            this.type=type;
            mProgressDialog=new ProgressDialog(context);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                
                @Override
                public void onCancel(DialogInterface dialog) {
                   
                }
            });
            mProgressDialog.setCancelable(true);
            if(type.equals("1"))
            mProgressDialog.setMessage("收藏...");
            else {
                mProgressDialog.setMessage("取消收藏...");
            }
            mProgressDialog.show();
        }
        
        @Override
        protected XmlPage doInBackground(String... params) {
            String sb=params[0];
            String user_id=magPrefs.getPrefsUID();
            NetConnection conn = new NetConnection(MyCollectionOnlineNewsReaderActivity.this);
            XmlPage page =null;
            try { 
                System.out.println("CollectAsyncTask sb :"+sb+" user_id "+user_id);
                InputStream is = conn.requestGetInputStream(sb, user_id);
                IXmlParser xmlParser = new PageTypeXmlParser();
                page = (XmlPage) xmlParser.parse(is);   
            } catch (ConnectionException e) {
                e.printStackTrace();
                Log.w("NetworkConnectionException occurs when execute load online news "
                        + "MsgType = " + e.getMsgType() + ", url = " + sb);
                page=null;
            }  catch (ParserException e) {
                e.printStackTrace();
                Log.w("ParserException occurs when execute the download xml task!, "
                        + " url = " + sb);
                page=null;
            } catch (Exception e) {
                e.printStackTrace();
                Log.w("Exception occurs when execute the download xml task!, "
                        + " url = " + sb);
                page=null;
            }
            return page;
        }
        
        @Override
        protected void onPostExecute(XmlPage response) {
            if (mProgressDialog != null) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    Message msg=new Message();
                    // Only response code 1000 counts as success. Type "1" then posts
                    // COLLECT_SUCCESS and "2" posts COLLECT_CANCEL_SUCCESS; any other type string
                    // posts nothing.
                    if(response!=null&&1000==(response.getResponse_code())){
                        int responde_code= response.getResponse_code();
                        android.util.Log.e(TAG, "CollectAsyncTask responde_code is " + responde_code);
                        
                        if(type.equals("1")){
                             msg.what=COLLECT_SUCCESS;
                             mHandler.sendMessage(msg); 
                        }else if(type.equals("2")) {
                             msg.what=COLLECT_CANCEL_SUCCESS;
                             mHandler.sendMessage(msg);
                        }

                    }else{
                        if(type.equals("1")){
                            msg.what=COLLECT_UNSUCCESS;
                            mHandler.sendMessage(msg);
                        }else if(type.equals("2")) {
                            msg.what=COLLECT_CANCEL_UNSUCCESS;
                            mHandler.sendMessage(msg);
                        }
                    }
                }
            }
        }

    }
   
    
    /**
     * Asks the server whether the current news id is in the user's collection. Its only effect is
     * a COLLET_YES or COLLET_NO message to mHandler.
     */
    class CheckIsCollectedTask extends AsyncTask<String, XmlPage, XmlPage> {
        
        public CheckIsCollectedTask(){
          
        }
        
        @Override
        protected XmlPage doInBackground(String... params) {
            String sb=params[0];
            String user_id=magPrefs.getPrefsUID();
            NetConnection conn = new NetConnection(MyCollectionOnlineNewsReaderActivity.this);
            XmlPage page =null;
            try { 
            	System.out.println("CheckIsCollected sb:"+sb);
                InputStream is = conn.requestGetInputStream(sb, user_id);
                // The stream goes through Common.printInputStream, and the stream it returns is
                // what gets parsed.
                is=Common.printInputStream(is); 
                IXmlParser xmlParser = new PageTypeXmlParser();
                page = (XmlPage) xmlParser.parse(is);
                   
            } catch (ConnectionException e) {
                e.printStackTrace();
                Log.w("NetworkConnectionException occurs when execute load online news "
                        + "MsgType = " + e.getMsgType() + ", url = " + sb);
                page=null;
            }  catch (ParserException e) {
                e.printStackTrace();
                Log.w("ParserException occurs when execute the download xml task!, "
                        + " url = " + sb);
                page=null;
            } catch (Exception e) {
                e.printStackTrace();
                Log.w("Exception occurs when execute the download xml task!, "
                        + " url = " + sb);
                page=null;
            }
            return page;
        }
        
        @Override
        protected void onPostExecute(XmlPage result) {
            Message msg=new Message();
            // Reads the collect field of the first XmlBlock: "1" posts COLLET_YES and "2" posts
            // COLLET_NO. A null page, a null or empty element list, or any other value posts
            // nothing.
            if(result!=null&&(result.getElements())!=null){
                int responde_code= result.getResponse_code();
                android.util.Log.e(TAG, "CheckIsCollectedTask responde_code is " + responde_code);
                if(result.getElements().size()>0)
                {
                    XmlBlock x=(XmlBlock) result.getElements().get(0);
                    String collect = x.getCollect();
                    if("1".equals(collect))
                    {
                        android.util.Log.e(TAG,"已收藏");
                        msg.what=COLLET_YES;
                        mHandler.sendMessage(msg); 
                    }
                    else if("2".equals(collect))
                    {
                        android.util.Log.e(TAG,"未收藏");
                        msg.what=COLLET_NO;
                        mHandler.sendMessage(msg); 
                    }
                 
                }
            }
        }

    }

    
    @Override
    public void handleResult(AsyncTaskResult result) {
        Log.e("handleResult --------------------");
        if (this.isFinishing()) {
            Log.w(getClass().getName() + " is finishing.");
            return;
        }
        if (mWebView == null) {
            Log.w("Unexception get view from view list");
            return;
        }
        if (result == null) {
            Log.w("unexpected async task result");
            return;
        }
        
        Log.e("reader news info --------------------"+result.getCacheFileName());
        if (result.isSuccess()) {
           String cacheFileName = result.getCacheFileName();
           String cachePath = getCacheDir().getAbsolutePath();
           renderWebView(mWebView, cachePath+File.separator+cacheFileName);
        } 
    }
    
    final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String html) {
            final String wapPath = fetchWapUrlFromHtml(html);
            MyCollectionOnlineNewsReaderActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            if (mWebView != null) {
                // The share text is the current URL cut after its last "/", then the wap path,
                // then "来自于" and the page title, or "在线新闻" when the title is empty. For example,
                // ".../news/123.html" with wap path "w/1.html" gives ".../news/w/1.html".
                String url = mWebView.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    int pos = url.lastIndexOf("/") + 1;
                    String wapUri = url.substring(0, pos);
                    
                    StringBuilder sb = new StringBuilder();
                    sb.append(wapUri);
                    sb.append(wapPath);
                    sb.append("　来自于　");
                    if ((mWebView != null) && !TextUtils.isEmpty(mWebView.getTitle())) {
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
    }
    
    /**
     * Scans every meta tag whose name is wap_url and keeps the text from just after the first
     * content=" up to two characters before the end of the match. With several matches the last
     * one wins, and no match returns null. An IndexOutOfBoundsException is printed and the raw tag
     * text is kept.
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
                    str = str.substring(str.indexOf(startStr) + startStr.length(), str.length()
                            - endStr.length() + 1);
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
        return str;
    }
    
    /**
     * 分享控件
     */
    private void showShare() {
        
        // Initialises ShareSDK on each call, then fills title, link and text from the saved item.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTheme(OnekeyShareTheme.SKYBLUE);
        oks.setNotification(R.drawable.final_logo, "资讯中心");
        oks.setTitle(mCollection.getTitle());
        oks.setTitleUrl(mCollection.getHref());
        oks.setText(mCollection.getTitle()+mCollection.getHref());
        // 图片的本地路径
        String filepath="";
        // Without external storage the image path stays empty; otherwise it points at
        // bast/imagecathe/<newsId>.jpg under the external storage root.
        if (Common.isExternalStorageAvailable()) {
            filepath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/bast/imagecathe/"+mCollection.getNewsId()+".jpg";
        }
        oks.setImagePath(filepath);
        oks.setUrl(mCollection.getHref());
        
        // 启动分享菜单
        oks.setSilent(false);
        oks.show(this); 
    }
    
    /**  
     * 下载HTML到本地路径
     *@param url 网页地址
     */
    private void downloadHtmlToLocal(String url){
    	// Saves the page as <newsId>.html under bast/temphtml, on external storage when it is
    	// mounted and its root exists, otherwise under the app's files directory. The directory is
    	// created when it is missing.
    	DownLoadFileAsyncTask downLoadFileAsyncTask = new DownLoadFileAsyncTask(context);
    	String filename;
    	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
    		      && 
    		      Environment.getExternalStorageDirectory().exists()) {
    		File Dir = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/bast/temphtml/");
			if (!Dir.exists()) {
				Dir.mkdirs();
			}
				filename=mCollection.getNewsId()+".html";
    			downLoadFileAsyncTask.setCachePath(Dir.getAbsolutePath());
    	}else{
    			File Dir = new File(context.getFilesDir() + "/bast/temphtml/");
    			if (!Dir.exists()) {
    				Dir.mkdirs();
    			}
    			Log.d("--------------------------------"+Dir.getAbsolutePath());
    			downLoadFileAsyncTask.setCachePath(Dir.getAbsolutePath());
    			filename=mCollection.getNewsId()+".html";
    	} 	
    	downLoadFileAsyncTask.setShowProgressDialog(false);
    	downLoadFileAsyncTask.setSaveFileName(filename);
    	downLoadFileAsyncTask.execute(url);

    	//设置任务结束监听器  任务结束后读取HTML 展示网页内容
    	downLoadFileAsyncTask.setFinishedListener(new DownLoadFileAsyncTask.onDownloadFinishedListener(){
    		@Override
			public void onDownloadFinished(String filePath) {    				
    			Log.d("下载结束 .... html文件保存路径 =  "+filePath);
    			// An empty or null path means no local copy exists, so the original href is loaded
    			// over the network instead.
    			if(filePath==null || filePath.equals("")){
    				Log.d("本地html路径为空 从网络加载url");    	
    				loadNewsContent(mCollection.getHref());
    			}
    			else{
    				Log.d("从本地"+filePath+"加载");    	
    				Log.d("开始修改HTML字体");  
    				//修改字体
        			File file = new File(filePath);
        			try {
        				Document doc= Jsoup.parse(file, "UTF-8");
        				Elements es = doc.getElementsByTag("style");
        				String oldFont = "FZYaSongS-R-GB";
        				String newFont = "'MyFont'";
        				// Takes the first style element's text and replaces the font name with
        				// 'MyFont'. Because es holds every style element, empty and append give
        				// each of them that rewritten text plus an @font-face rule pointing at the
        				// asset font. The file is then overwritten.
        				String styleText = es.get(0).childNode(0).toString().replace(oldFont,newFont);
        				es.empty();
        				es.append(styleText);
        				es.append("@font-face {font-family: 'MyFont'; src: url('file:///android_asset/fonts/FZBIAOYSJW.TTF');}");
        				FileOutputStream fos = new FileOutputStream(filePath,false);
						fos.write(doc.html().getBytes());  
						fos.close();
						Log.d("*****************************"+es.get(0));
						Log.d("字体替换完毕 加载html..");
        			} catch (IOException e) {				
        				Log.d("字体替换失败");
        				e.printStackTrace();
        			} catch (IndexOutOfBoundsException e) {
        				Log.d("字体替换失败");
        				e.printStackTrace();
        			}
        			//读取HTML
		    		loadNewsContent("file://"+filePath);
    			} 				
    		}
    	});    	
    }
        
    /**  
     * 检查文件是否已经下载  从本地加截url 或 从网络重新下载HTML
     */
    private void checkIsDownLoaded(){
    	// Only the external copy is checked; for news id 123 that is bast/temphtml/123.html under
    	// the external storage root. Without external storage, the href is loaded directly with no
    	// download.
    	if(Common.isExternalStorageAvailable()){
    		File file = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/bast/temphtml/"+mCollection.getNewsId()+".html");
    		if(!file.exists()){
    			Log.d("当前url没有下载过 ");
    			downloadHtmlToLocal(mCollection.getHref());
    		}else{
    			Log.d("当前url已下载过  从本地加载 url = file://" + file.getAbsolutePath());
    			loadNewsContent("file://" + file.getAbsolutePath());
    		}

    	}
    	else{
    		loadNewsContent(mCollection.getHref());
    	}
    }
    
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event){ 
    	// The back key returns the same result extras as the header back button and finishes;
    	// unlike that button, it does not dismiss the music bar popup. Other keys return false
    	// without calling super.
    	boolean flag = false;
	    if(keyCode == KeyEvent.KEYCODE_BACK){
	    	Intent data = new Intent();
            data.putExtra("newsid", ""+ mCollection.getNewsId());
            data.putExtra("flag_cancel_collect", flag_cancel_collect);
            setResult(RESULT_CODE_NEWS, data);
            finish(); 
            flag = true;
	    }else{
	    	flag = false;
	    }
	    return flag;
    }    
}
