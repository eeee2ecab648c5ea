/*
 * Shows a news page in a WebView as the header of a pull-to-refresh comment list. onCreate reads
 * the item id and page URL from the arguments. It then either points webUrl at a cached HTML copy
 * on external storage or starts a download that rewrites the page's font and video links before
 * saving it. loadMore asks NewsAPI for the item with this fragment as callback. getTotalSererCount
 * hands title, content, share URL and comment count to the activity when it implements
 * HttpFocusNewsInterface, and initAdapter fills the comment adapter and loads webUrl into the
 * header. setHeaderView and setFooterView must be called before onViewCreated, and a static
 * comment list is shared with other code through setCommentList and getCommentList.
 */
package com.galvovex.bjkx.bast.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.ConfigManager;
import com.galvovex.bjkx.bast.adapter.FocusNewsDetatilCommentAdapter;
import com.galvovex.bjkx.bast.core.DownLoadFileAsyncTask;
import com.galvovex.bjkx.bast.core.NewsAPI;
import com.galvovex.bjkx.bast.entity.ButtonItemInfo;
import com.galvovex.bjkx.bast.entity.CommentInfo;
import com.galvovex.bjkx.bast.entity.FocusNewsContentInfo;
import com.galvovex.bjkx.bast.entity.FocusNewsContentListInfo;
import com.galvovex.bjkx.bast.log.Log;
import com.galvovex.bjkx.bast.utils.Common;
import com.galvovex.bjkx.bast.utils.NetUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Items are CommentInfo rows, and each page request returns one FocusNewsContentListInfo whose
 * first entry carries the comments.
 */
public class NewsCommentFragment extends BaseHttpRefreshLoadMoreListFragment<CommentInfo, FocusNewsContentListInfo> {

	private WebView fWebview;
	private View headerView;
	private View footerView;
	ListView pullToRefreshListView;
	/**
	 * Static, so every instance shares it; it holds the count from the last getTotalSererCount
	 * call and is returned by getCommentCount.
	 */
	public static int commentCount;
	private String mPoetyId;
	private String mPoetyTitle;
	private String mPoetyContent;
	private String mPoetyShareUrl;
	private String doggerelDetailUrl;
	List<CommentInfo> commentListInfo;
	private String webUrl;
	private boolean hFlag = false;
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions mOptions;
	protected DisplayImageOptions mPagerOptions;
	/**
	 * Filled in pairs by the download listener, so index i of both lists comes from the same link
	 * on the page.
	 */
	private ArrayList<String> videoUrls = new ArrayList<String>();
	private ArrayList<String> imgUrls = new ArrayList<String>();
	
	/**
	 * Shared by all instances; initAdapter reads it when the "action" argument is
	 * "updateCommentList", and stores the server list into it otherwise.
	 */
	private static List<CommentInfo> new_commentList;

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must be non-null here; mPoetyId has to be read before checkIsDownLoaded,
		// because it names the cached file.
		mPoetyId = getArguments().getString("mPoetyId");
		doggerelDetailUrl = getArguments().getString("doggerelDetailUrl");
		webUrl = getArguments().getString("webUrl");
		checkIsDownLoaded();

		// Comment images show the same drawable while loading, for an empty URI and on failure;
		// RGB_565 uses 2 bytes per pixel instead of 4, and the fade lasts 50 ms.
		mOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.comment_wy)
				.showImageForEmptyUri(R.drawable.comment_wy)
				.showImageOnFail(R.drawable.comment_wy).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(50))
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		mPagerOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading()
				.cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(50)).build();

	}

	@Override
	public void onResume() {
		super.onResume();
		// fWebview is only assigned in onViewCreated, so this depends on the view having been
		// created first.
		fWebview.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		fWebview.onPause();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setWebView(WebView v) {
		WebSettings settings = v.getSettings();
		settings.setSupportZoom(false);
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		Context c = fWebview.getContext();
		// Registers the bridge as window.local_obj, the name used in the onClick handlers that the
		// download listener writes into the page.
		v.addJavascriptInterface(new InJavaScriptLocalObj(c), "local_obj");

		ConfigManager cm = new ConfigManager(fWebview.getContext());
		// Setting "2" gives smaller text, "1" normal and "0" larger; any other value keeps the
		// WebView default.
		if (cm.getFontSettingValue().equals("2")) {// 小
			settings.setTextSize(WebSettings.TextSize.SMALLER);
		} else if (cm.getFontSettingValue().equals("1")) {// 中
			settings.setTextSize(WebSettings.TextSize.NORMAL);
		} else if (cm.getFontSettingValue().equals("0")) {// 大
			settings.setTextSize(WebSettings.TextSize.LARGER);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		pullToRefreshListView = getPullToRefreshListView().getRefreshableView();
		// headerView comes from setHeaderView and the WebView is looked up inside it, so a null
		// header fails here.
		fWebview = ((WebView) this.headerView.findViewById(R.id.focus_webview));

		pullToRefreshListView.addFooterView(footerView);
		pullToRefreshListView.addHeaderView(headerView);

		setWebView(fWebview);

	}

	@Override
	public void loadMore(int mCurrentPage) {
		// When checkNetWork returns 999, a toast is shown and onRefreshComplete stops the pull
		// indicator without sending a request.
		if (NetUtil.checkNetWork() == 999) {
			Toast.makeText(getActivity(), "当前没有网络连接", Toast.LENGTH_SHORT).show();
			getPullToRefreshListView().onRefreshComplete();
		} else {
			showDialog();
			NewsAPI api = new NewsAPI();
			// Passes this fragment as the callback that receives the result.
			api.getDaYouContent(getActivity(), mPoetyId, mCurrentPage, this);
		}
	}

	@Override
	public void initAdapter(AsyncResult<FocusNewsContentListInfo> result) {
		if (result == null) {
			Log.w("The result is null.");
			return;
		}
		FocusNewsContentListInfo info = result.getObj();
		if (info == null) {
			Log.w("The DaYouInfo is null.");
			return;
		}
		List<FocusNewsContentInfo> list = info.getmList();
		if (list == null || list.isEmpty()) {
			Log.w("The DaYouContentList is null.");
			return;
		}

		// Only the first entry of the list is read; an empty list is rejected above, as in
		// getTotalSererCount.
		final FocusNewsContentInfo daYouContentInfo = list.get(0);
		if (daYouContentInfo == null) {
			Log.w("The DaYouContentInfo is null.");
			return;
		}
		
		// With action "updateCommentList" and a non-empty shared list, the shared list is shown
		// instead of the server's (e.g. 3 shared comments give 3 rows); with an empty shared list
		// the server list is shown and the shared one is left as it is.
		if(new_commentList != null && new_commentList.size() > 0 && "updateCommentList".equals(getArguments().getString("action"))){
			commentListInfo = new_commentList;
		} else if(new_commentList != null && new_commentList.size() == 0 && "updateCommentList".equals(getArguments().getString("action"))) {
			commentListInfo = daYouContentInfo.getCommentListInfo();
		}else {
			commentListInfo = daYouContentInfo.getCommentListInfo();
			// The shared list stores the server's list, not the placeholder built below when the
			// count is 0.
			new_commentList = daYouContentInfo.getCommentListInfo();
			
			// With no comments, a single placeholder row with id "1" is shown and the entry's
			// count is set to 1 to match it.
			if (daYouContentInfo.getCount() == 0) {
				commentListInfo = new ArrayList<CommentInfo>();
				CommentInfo cif = new CommentInfo();
				cif.setAuthor("");
				cif.setComment("暂无评论");
				cif.setDate("");
				cif.setId("1");
				daYouContentInfo.setCount(1);
				commentListInfo.add(cif);
				daYouContentInfo.setCommentListInfo(commentListInfo);
				hFlag = false;
				pullToRefreshListView.setScrollbarFadingEnabled(false);
			} 
		}
		FocusNewsDetatilCommentAdapter mListAdapter = new FocusNewsDetatilCommentAdapter(
				getActivity(), commentListInfo,hFlag);
		// The first result creates and initialises the adapter; later pages are appended to the
		// existing adapter through addData with false.
		if (getAdapter() == null) {
			setAdapter(mListAdapter);
			mListAdapter.init(commentListInfo, mImageLoader, mOptions);
		} else {
			getAdapter().addData(commentListInfo, false);
		}
		mListAdapter.notifyDataSetChanged();
		mListAdapter.notifyDataSetInvalidated();
		fWebview.loadUrl(webUrl);
	}

	public void setHeaderView(View headerView) {
		this.headerView = headerView;
	}

	public void setFooterView(View footerView) {
		this.footerView = footerView;
	}

	@Override
	public int getTotalSererCount(AsyncResult<FocusNewsContentListInfo> result) {
		if (result == null) {
			return 0;
		}
		FocusNewsContentListInfo info = result.getObj();
		if (info == null)
			return 0;
		List<FocusNewsContentInfo> list = info.getmList();
		if (list == null || list.isEmpty()) {
			return 0;
		}
		final FocusNewsContentInfo daYouContentInfo = list.get(0);
		if (daYouContentInfo == null) {
			return 0;
		}
		// mPoetyTitle is null only until the first usable result, so title, content and share URL
		// go to the activity once; a null name would repeat this.
		if (mPoetyTitle == null) {
			mPoetyTitle = daYouContentInfo.getName();
			mPoetyContent = daYouContentInfo.getContent();
			mPoetyShareUrl = daYouContentInfo.getShareUrl();

			if (getActivity() instanceof HttpFocusNewsInterface) {
				((HttpFocusNewsInterface) getActivity())
						.setPoetryContent(mPoetyContent);
				((HttpFocusNewsInterface) getActivity())
						.setPoetryTitle(mPoetyTitle);
				((HttpFocusNewsInterface) getActivity())
						.setPoetryShareUrl(mPoetyShareUrl);
			}
		}

		if (getActivity() instanceof HttpFocusNewsInterface) {
			((HttpFocusNewsInterface) getActivity())
					.setCommentNums(String.valueOf(daYouContentInfo.getCount()));
		}

		// The first button's href replaces the doggerelDetailUrl that was read from the arguments.
		if (daYouContentInfo.getButtonItemListInfo() != null
				&& daYouContentInfo.getButtonItemListInfo().size() > 0) {
			ButtonItemInfo mButtonItemInfo = daYouContentInfo
					.getButtonItemListInfo().get(0);
			doggerelDetailUrl = mButtonItemInfo.getHref();
			android.util.Log.v("test", "doggerelDetailUrl---------eee------>"
					+ doggerelDetailUrl);
		}
		commentCount = daYouContentInfo.getCount();
		return commentCount;
	}

	public static int getCommentCount() {
		return commentCount;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destoryDialog();
	}

	private void destoryDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	private void downloadHtmlToLocal(String url) {

		DownLoadFileAsyncTask downLoadFileAsyncTask = new DownLoadFileAsyncTask(
				getActivity().getApplicationContext());
		String filename;
		// External storage is used when it is mounted and its directory exists, otherwise the
		// app's files directory; both use "/bast/temphtml/" and the name mPoetyId + ".html", e.g.
		// id "42" gives "42.html".
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())
				&& Environment.getExternalStorageDirectory().exists()) {

			File paths = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/bast/" + "temphtml" + "/");
			if (!paths.exists()) {
				paths.mkdirs();
			}
			filename = mPoetyId + ".html";
			downLoadFileAsyncTask.setCachePath(paths.getAbsolutePath());
		} else {

			File paths = new File(getActivity().getFilesDir() + "/bast/"
					+ "temphtml" + "/");
			if (!paths.exists()) {
				paths.mkdirs();
			}
			Log.d("--------------------------------"
					+ paths.getAbsolutePath());
			downLoadFileAsyncTask.setCachePath(paths.getAbsolutePath());
			filename = mPoetyId + ".html";
		}

		// The download runs without a progress dialog and saves under the cache path and file name
		// set above.
		downLoadFileAsyncTask.setShowProgressDialog(false);
		downLoadFileAsyncTask.setSaveFileName(filename);
		downLoadFileAsyncTask.execute(url);

		downLoadFileAsyncTask
				.setFinishedListener(new DownLoadFileAsyncTask.onDownloadFinishedListener() {

					@Override
					public void onDownloadFinished(String filePath) {
						Log.d("下载结束 .... html文件保存路径 =  " + filePath);
						// A null or empty path leaves webUrl unchanged, so the page keeps loading
						// from its network URL.
						if (filePath != null && !filePath.equals("")) {
							Log.d("从本地" + filePath + "加载");
							Log.d("开始修改HTML字体");
							
							File file = new File(filePath);
							try {
								Document doc = Jsoup.parse(file, "UTF-8");
								Elements es = doc.getElementsByTag("style");						
								Elements video = doc.getElementsByTag("a");
								// Assumes the page has at least one style element with a text
								// child; otherwise get(0) throws and the rewrite is skipped by
								// the handler below.
								String temp = es.get(0).childNode(0).toString();
								// The font name in the first style block is replaced with
								// 'MyFont'; every matched style element is then emptied and given
								// that text plus an @font-face rule that points to the bundled
								// asset font.
								CharSequence oldFont = "FZYaSongS-R-GB";
								CharSequence newFont = "'MyFont'";
								
								temp = temp.replace(oldFont, newFont);
								es.empty();
								es.append(temp);			
								es.append("@font-face {font-family: 'MyFont'; src: url('file:///android_asset/fonts/FZBIAOYSJW.TTF');}");
								int videoSize  = video.size();
								for ( int i = 0; i < videoSize; i++) {
									String videoChlid = video.get(i).toString();
									if(videoChlid.contains(".jpg") && videoChlid.contains(".mp4") && videoChlid.contains("http")){//提取视频网址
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
								
								
								// Overwrites the downloaded file in place (append is false), so
								// the cached copy keeps the font and video changes on later launches.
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
							// Set even when the rewrite failed, so the unmodified download is
							// shown in that case.
							webUrl = "file://" + filePath;
						} else {
							Log.d("本地html路径为空 从网络加载url");
						}

					}
				});

	}
  
	/**
	 * If external storage is unavailable nothing happens and webUrl stays the network URL; only
	 * the external path is checked for an earlier copy.
	 */
	private void checkIsDownLoaded() {
		if (Common.isExternalStorageAvailable()) {
			File file = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/bast/temphtml/"
					+ mPoetyId + ".html");//判断该本地文件是否存在
			if (!file.exists()) {
				Log.d("当前url没有下载过 ");
				downloadHtmlToLocal(webUrl);
			} else {
				Log.d("当前url已下载过  从本地加载 url = file://"
						+ file.getAbsolutePath());
				
				webUrl = "file://" + file.getAbsolutePath();
			}
		}
	}

	 public final class InJavaScriptLocalObj
	    {
		 	Context c;
	    	public InJavaScriptLocalObj(Context c){
	    		this.c = c;
	    	}

	        public void showSource(String html)
	        {
	        }
	        
	        @JavascriptInterface
			public void callVideoPlayer(String vediourl) {
	        	Uri uri = Uri.parse(vediourl);
	        	if (!isWebUri(uri)) {
	        		return;
	        	}
	        	Intent intent = new Intent();
	        	intent.setAction("android.intent.action.VIEW");
	        	intent.setDataAndType(uri, "video/mp4");
	        	c.startActivity(intent);
	        	
			}
	        
	        private boolean isWebUri(Uri uri) {
	        	// Relative or malformed strings have a null scheme and are rejected; the
	        	// comparison ignores case, so "HTTP" passes.
	        	String scheme = uri.getScheme();
	        	return scheme != null
	        			&& ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
	        }
	        
	        @JavascriptInterface
	        public void playVideo(final String videoPath) {
	        	  // Bridge calls arrive off the main thread, so the intent is started on the UI
	        	  // thread; only http or https URLs get that far.
	        	  if (videoPath == null || !isWebUri(Uri.parse(videoPath))) {
	        		  return;
	        	  }
			      NewsCommentFragment.this.getActivity().runOnUiThread(new Runnable() {  
			       @SuppressLint("DefaultLocale")
				@Override
			       public void run() {  
	        		Intent intent = new Intent("android.intent.action.VIEW");
	        	    String strend = "";
	        	    if (videoPath.toLowerCase().endsWith(".mp4"))
	        	      strend = "mp4";
	        	    else if (videoPath.toLowerCase().endsWith(".3gp"))
	        	      strend = "3gp";
	        	    else if (videoPath.toLowerCase().endsWith(".mov"))
	        	      strend = "mov";
	        	    else if (videoPath.toLowerCase().endsWith(".wmv"))
		        	      strend = "wmv";
	        	    intent.setDataAndType(Uri.parse(videoPath), "video/" + strend);
	        	    NewsCommentFragment.this.startActivity(intent);
			       }  
			      });  
			       
			     }
	        
	        /**
	         * Back finishes the hosting activity and reports the key as handled; any other key
	         * returns false.
	         */
	        public boolean onKeyDown(int keyCode, KeyEvent paramKeyEvent)
	    	{
	    		boolean returnBoolean=false;
	            if (keyCode == KeyEvent.KEYCODE_BACK)
	            {
	                NewsCommentFragment.this.getActivity().finish();
	                returnBoolean =true;
	            }
	    		return returnBoolean;
	          
	    	}
	    }
	/**
	 * 评论实时更新接口
	 * @param list
	 */
	public static void setCommentList(List<CommentInfo> list) {
		// When a different, non-empty list is already shared, it is cleared first, which also
		// empties it for any holder such as an instance's commentListInfo; the same list passed
		// again is not cleared.
		if(new_commentList != null && new_commentList.size() > 0 && new_commentList != list){
			new_commentList.clear();
			new_commentList = list;
		} else{
			new_commentList = list;
		}
	}
	
	/**
	 * Null until initAdapter or setCommentList has stored a list.
	 */
	public static List<CommentInfo> getCommentList(){
		return new_commentList;
	}

}
