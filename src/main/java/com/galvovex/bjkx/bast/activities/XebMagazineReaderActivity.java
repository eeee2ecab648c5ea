/*
 * Opens a downloaded magazine file for reading: files whose type field is "0" are handed to a
 * separate paper reader, and the rest are shown here as a cover, then a swipeable pager of page
 * images with each page's text in a web view on the flip side. A worker thread parses the file,
 * decodes the cover and reads the navigation block into shared lists, then posts the cover block
 * to a handler on the UI thread, which shows it. Tapping the cover builds the pager and the
 * table-of-contents popup from those lists. Pager index, navigation-list index and image-URL index
 * stay aligned throughout. A flip button runs a rotation whose midpoint swaps the image pager for
 * the text view, links in the text are routed by markers in their URLs, and finishing stores the
 * current page as the last read position.
 */
package com.galvovex.bjkx.bast.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorraro.xeb.common.AbstractXebBlock;
import com.lorraro.xeb.common.XebBlockInfo;
import com.lorraro.xeb.common.XebImageBlock;
import com.lorraro.xeb.common.XebTextBlock;
import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.adapter.MagReaderContentAdapter;
import com.galvovex.bjkx.bast.adapter.MagReaderPagerAdapter;
import com.galvovex.bjkx.bast.core.cache.BitmapCacheManagerImpl;
import com.galvovex.bjkx.bast.entity.Magazine;
import com.galvovex.bjkx.bast.html.DefaultHtmlFetcherImpl;
import com.galvovex.bjkx.bast.html.XebNaviNode;
import com.galvovex.bjkx.bast.log.Log;
import com.galvovex.bjkx.bast.mag.MagazineShelfManager;
import com.galvovex.bjkx.bast.service.NotificationManagerImpl;
import com.galvovex.bjkx.bast.utils.AccountManager;
import com.galvovex.bjkx.bast.utils.Common;
import com.galvovex.bjkx.bast.utils.ImageUtil;
import com.galvovex.bjkx.bast.utils.MagPrefs;
import com.galvovex.bjkx.bast.utils.ToastUtil;
import com.galvovex.bjkx.bast.xeb.XebParser;
import com.galvovex.bjkx.effect.RotateAnimation;
import com.galvovex.bjkx.file.FileUtil;
import com.galvovex.bjkx.widget.MagContentView;
import com.galvovex.bjkx.xeb.XebUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class XebMagazineReaderActivity extends ReaderActivity implements RotateAnimation.InterpolatedTimeListener {

	private RelativeLayout xebReadMain_RL;
	private LinearLayout magTextLayout;
	private LinearLayout mMagReaderContaier;
	private Button btnReadInverse;
	private ImageView mCoverImgView;
	private Button mBtnContent;
	private ViewPager mMagImgViewPager;
	private MagContentView mMagContentView;
	private TextView mHeadTitle;
	private Button btnBack;
	private WebView mWebView;

	/**
	 * Not used by inverse, which builds its own local animation each time.
	 */
	private final RotateAnimation rotateAnim = null;
	private XebParser mXebParser;

	private Magazine magazine;
	private Bitmap mCoverBitmap;
	/**
	 * One image URL per navigation node, in the same order, so a pager position indexes both this
	 * list and mTotalNavList.
	 */
	private List<String> mListBitmapUrls;
	private List<XebNaviNode> mTotalNavList;
	/**
	 * Category titles in table-of-contents order; each is matched against node titles to find
	 * where that category starts in the pager.
	 */
	private List<String> mCategoriesList;
	/**
	 * Maps a category title to the block id, as a decimal string, of that category's index image;
	 * a category may have no entry.
	 */
	private Map<String, String> mIndexImgIdList;

	/**
	 * The block behind the page last selected in the pager, or the cover block before the pager
	 * exists; onShareWeiboClicked reads it.
	 */
	private XebBlockInfo mCurrentBlockInfo;
	private MagazineShelfManager magShelfManager;
	private MagPrefs prefs;
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions mOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.z_xeb_mag_read);

		mOptions = new DisplayImageOptions.Builder()
			.cacheInMemory()
			.showImageForEmptyUri(R.drawable.z_mag_loading)
			.showImageOnFail(R.drawable.z_mag_loading)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.delayBeforeLoading(300)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

		prefs = new MagPrefs(this);

		// The magazine comes either serialized in the extras or, failing that, looked up on the
		// shelf by its id.
		Bundle bundle = this.getIntent().getExtras();
		String magId = bundle.getString("key_read_mag_ID");
		magazine = (Magazine) bundle.getSerializable("key_read_mag");
		magShelfManager = new MagazineShelfManager(this);
		if (magazine == null) {
			magazine = magShelfManager.queryMagazineById(magId);
			Log.i("Init reader magazine by id.");
		}
		
		if(magazine != null){
		    mFilePath = magazine.getFilePath();
		}
		Log.d("Reader magazine file path = "+mFilePath);
		
		// If no magazine was found, mFilePath keeps whatever value the base class gave it, and the
		// existence check decides whether to go on.
		if (FileUtil.isExist(mFilePath)) {
			if("0".equals(magazine.getvType())){
				readerTextMag(magazine);
			}else{
				initUI();
				// Views must exist before the thread starts, because its constructor shows the
				// loading dialog and its result is rendered into mCoverImgView.
				XebReaderThread task = new XebReaderThread(this);
				task.start();
				NotificationManagerImpl.getInstance(this).clearCurNotification();
			}
		} else {
			ToastUtil.ToastShort(getBaseContext(), R.string.xeb_file_not_found);
			finish();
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
	
	/**
	 * Hands the magazine to the paper reader and closes this activity, so the paper reader runs in
	 * its place.
	 */
	private void readerTextMag(Magazine mag){
		Intent intent = new Intent();
		intent.setClass(this, XebPaperReaderActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("key_read_mag", mag);
		intent.putExtras(bundle);
		startActivityForResult(intent, 99);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Views, lists, the shared bitmap cache and the decoded cover are released here; the cover
		// is recycled only if it was never recycled before.
		if(mMagImgViewPager != null){
		    mMagImgViewPager.removeAllViews();
		}
		if(mWebView != null){
		    mWebView.removeAllViews();
	        mWebView.destroy();
		}
		if(mListBitmapUrls != null){
	      mListBitmapUrls.clear();
		}

        if(mTotalNavList != null){
            mTotalNavList.clear();
        }
        if(mCategoriesList != null){
            mCategoriesList.clear();
        }
        if(mIndexImgIdList != null){
            mIndexImgIdList.clear();
        }
        BitmapCacheManagerImpl manger = BitmapCacheManagerImpl.getInstance(this);
        manger.clear(this);
		if (mCoverBitmap != null && !mCoverBitmap.isRecycled()) {
			mCoverBitmap.recycle();
			mCoverBitmap = null;
		}

		System.gc();

		Log.d("----------recycle bitmap---------");
	}

	/**
	 * Starts the main screen in a new task with the flag that asks for the magazine tab.
	 */
	private void backToMain() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle bundle = new Bundle();
		bundle.putBoolean("key_tab_mag", true);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Marks the magazine as read on the shelf, then wires the header, the pager and the flip
	 * button. The pager container and the text layout both start hidden, so only the cover shows
	 * until it is tapped.
	 */
	private void initUI() {
        magShelfManager.readMagazine(magazine);

		xebReadMain_RL = (RelativeLayout) this.findViewById(R.id.xeb_img_text_layout);
		mCoverImgView = (ImageView) this.findViewById(R.id.xeb_mag_read_cover);

		mMagReaderContaier = (LinearLayout) this.findViewById(R.id.xeb_mag_read_container);
		mMagReaderContaier.setVisibility(View.GONE);

		magTextLayout = (LinearLayout) this.findViewById(R.id.webview_layout);
		magTextLayout.setVisibility(View.GONE);

		mListBitmapUrls = new ArrayList<String>();
		mMagImgViewPager = (ViewPager) this.findViewById(R.id.mag_reader_view_pager);
		mMagImgViewPager.setOnPageChangeListener(magOnPageChangeListener);

		mBtnContent = (Button) this.findViewById(R.id.btn_header_right);
		mMagContentView = new MagContentView(this, mBtnContent, mMagContentOnItemClickListener);

		mMagContentView.setOnDismissListener(magContentOnDismissListener);
		btnReadInverse = (Button) this.findViewById(R.id.inverse_btn);

		mBtnContent.setVisibility(View.VISIBLE);

		mHeadTitle = (TextView) this.findViewById(R.id.title_header_mid);
		mHeadTitle.setText(magazine.getProductName());
		
		mBtnContent.setOnClickListener(mBtnOnClickListener);
		btnReadInverse.setOnClickListener(mBtnOnClickListener);

		btnBack = (Button) this.findViewById(R.id.btn_header_left);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(mBtnOnClickListener);

		initWebViewReader();
	}

	private void initWebViewReader() {
		mWebView = (WebView) this.findViewById(R.id.sub_xeb_mag_webview);

		mWebView.setWebViewClient(new WebViewClient() {
			// Every link is handled here and the method returns true, so the web view never
			// follows a link by itself; only the x_type=webview case loads the URL explicitly. The
			// clicked URL is kept in song_Page_Url so onActivityResult can retry the music order.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				song_Page_Url = url;
				Log.d("------shouldOverrideUrlLoading url = " + url);
				// Order matters: "x_type=vp_partner" contains "x_type=vp", and "x_type=webview"
				// contains "x_type=web", so the longer markers must be tested first or they would
				// fall into the shorter branches.
				if (url.contains("x_type=vp_partner")) {
					return true;
				} else if (url.contains("x_type=vp")) {
					// Go to the sub magazine details page.
					Intent intent = new Intent(XebMagazineReaderActivity.this, SubMagazineInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("url", url);
					bundle.putString("mode", "mode");
					intent.putExtras(bundle);
					startActivity(intent);
				} else if (url.contains("x_type=music") || url.contains("mig.do")) {
					// Offline users are sent to a token login instead of loading the order.
					if (AccountManager.isOnline(XebMagazineReaderActivity.this)) {

						LoadMusicOrderTask task = new LoadMusicOrderTask(XebMagazineReaderActivity.this);
						task.execute(new String[] { url });
					} else {
						AccountManager manager = new AccountManager(XebMagazineReaderActivity.this);
						manager.executeTokenLogin();
					}

				} else if (url.contains("x_type=webview")) {
					view.loadUrl(url);
				} else if (url.contains("x_type=web")) {
					// Go to the browser.
					Common.openUrlByBrowser(XebMagazineReaderActivity.this, url);
				} else {
					Common.openUrlByBrowser(XebMagazineReaderActivity.this, url);
				}

				return true;
			}
		});

		WebSettings settings = mWebView.getSettings();
		settings.setSupportZoom(false);
		// Cached content is preferred over the network, and pages are laid out in a single column
		// so no horizontal scroll bar appears.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 设置只有一列，这样就不会出现横条了
		if(mConfigManager != null){
		  String fontType =  mConfigManager.getFontSettingValue();
		  onFontChangedWebView(mWebView,fontType);
		}
	}
	
	/**
	 * Maps the stored font setting to a web view text size by its position in reader_font_values:
	 * index 0 gives LARGEST, index 2 gives SMALLER, and any other value, including index 1 or an
	 * unknown hint, gives LARGER.
	 */
	private void onFontChangedWebView(WebView webView,String hint) {
        if (webView != null) {
            String[] fontHints = getResources().getStringArray(R.array.reader_font_values);
            if (fontHints[0].equals(hint))
                webView.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
            else if (fontHints[2].equals(hint))
                webView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
            else
                webView.getSettings().setTextSize(WebSettings.TextSize.LARGER);
        }
    }

	/**
	 * Called on each animation frame. Past the halfway point the visible layouts are swapped once;
	 * enableRefresh is cleared so later frames of the same flip do nothing.
	 */
	public void interpolatedTime(float interpolatedTime) {
		if (enableRefresh && interpolatedTime > 0.5f) {
			setHint();
			enableRefresh = false;
		}
	}

	/**
	 * Swaps the image pager for the text view or back, and changes the header buttons to match.
	 * The contents button is hidden while text shows, which also makes the click handler ignore
	 * it.
	 */
	private void setHint() {
		if (mMagReaderContaier.isShown()) {
			mMagReaderContaier.setVisibility(View.GONE);
			magTextLayout.setVisibility(View.VISIBLE);
			mBtnContent.setBackgroundResource(R.drawable.btn_share_selector);
			btnBack.setBackgroundResource(R.drawable.btn_cha_selector);
			mBtnContent.setVisibility(View.INVISIBLE);
		} else {
			mMagReaderContaier.setVisibility(View.VISIBLE);
			magTextLayout.setVisibility(View.GONE);
			btnBack.setBackgroundResource(R.drawable.btn_back_selector);
			mBtnContent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Loads the text of the page currently shown in the pager: its navigation node gives the block
	 * id, the block is written to the parser's cache directory under its id, and that file is read
	 * back and shown as HTML.
	 */
	private void showMagReadText() throws Exception {
		int position = mMagImgViewPager.getCurrentItem();
		XebNaviNode xebNaviNode = mTotalNavList.get(position);
		// load the current text block
		if (mXebParser != null) {
			XebBlockInfo xebBlockInfo = mXebParser.getBlockInfo(xebNaviNode.getBlockId());
			Log.d("block = " + xebBlockInfo);
			mXebParser.saveCacheBlock(xebBlockInfo, false);
			String dataString = FileUtil.readTxtFile(mXebParser.getCachePath() + xebBlockInfo.getXbiID());

			mWebView.loadDataWithBaseURL(null, dataString, "text/html", "utf-8", null);
		}
	}

	/**
	 * Set by inverse and cleared at the animation midpoint, so the view swap happens once per
	 * flip.
	 */
	private boolean enableRefresh;

	/**
	 * Rotates the whole reader around its centre; the layouts swap halfway through, in
	 * interpolatedTime. When the flip returns from text to images, the music bar popup is
	 * dismissed first if it exists.
	 */
	private void inverse() {
		enableRefresh = true;
		final float centerX = xebReadMain_RL.getWidth() / 2.0f;
		final float centerY = xebReadMain_RL.getHeight() / 2.0f;
		RotateAnimation rotateAnim = null;
		if (mMagReaderContaier.isShown()) {
			rotateAnim = new RotateAnimation(centerX, centerY, true);
		} else {
			if (null != layout_musicbar) {
				dismissPop();
			}

			rotateAnim = new RotateAnimation(centerX, centerY, false);
		}
		if (rotateAnim != null) {
			rotateAnim.setInterpolatedTimeListener(this);
			rotateAnim.setFillAfter(true);
			xebReadMain_RL.startAnimation(rotateAnim);
		}

		// The swap has not happened yet at this point, because the animation only runs on later
		// frames, so a visible pager here means text is about to be shown and is loaded ahead of
		// the flip.
		if (mMagReaderContaier.isShown()) {
			try {
				showMagReadText();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private final View.OnClickListener mBtnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			if (view.getId() == R.id.inverse_btn) {
				inverse();
			} else if (view.getId() == R.id.btn_header_right) {
				// The contents popup only opens while the image pager is visible.
				if (!mMagReaderContaier.isShown())
					return;

				int xPos = mBtnContent.getLeft();
				int yPos = mBtnContent.getBottom() + 36;
				if (mMagContentView.isShowing()) {
					mMagContentView.dismiss();
				} else {
					// The popup is sized to two thirds of the screen, so a 720x1280 screen gives a
					// 480x853 popup, and placed 36 pixels below the contents button.
					int width = mConfigManager.getWidthPixels() * 2 / 3;
					int height = mConfigManager.getHeightPixels() * 2 / 3;
					mMagContentView.showMagContentView(0, yPos);
					mMagContentView.update(xPos, yPos, width, height);
					mMagContentView.update();
				}
			} else if (view.getId() == R.id.btn_header_left) {
				// While text is showing, back flips to the images; while images show, it closes
				// the reader after dismissing any music bar popup.
				if (!mMagReaderContaier.isShown()) {
					XebMagazineReaderActivity.this.inverse();
				} else {
					if (null != layout_musicbar) {
						XebMagazineReaderActivity.this.dismissPop();
					}
					XebMagazineReaderActivity.this.finish();
				}
			}
		}
	};

	private final PopupWindow.OnDismissListener magContentOnDismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
		}
	};

	private final AdapterView.OnItemClickListener mMagContentOnItemClickListener = new AdapterView.OnItemClickListener() {
		// A row in the contents popup stands for a category; the adapter turns it into the pager
		// index of that category's first page.
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			int categortStartIdx = mMagContentView.getMagContentAdapter().getCategoryStartIdx(position);
			mMagImgViewPager.setCurrentItem(categortStartIdx);
			mMagContentView.dismiss();
		}
	};

	private final PopupWindow.OnDismissListener magReaderOnDismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
		}
	};

	class LazyPreloadTask extends AsyncTask<XebBlockInfo, Void, XebBlockInfo> {
		
	    @Override
		protected XebBlockInfo doInBackground(XebBlockInfo... params) {

			XebBlockInfo preLoadInfo = null;
			if (null != mXebParser && null != params[0]) {
				try {
					mXebParser.preLoad(params[0], true);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				preLoadInfo = params[0];
			}

			return preLoadInfo;

		}

		@Override
		protected void onPostExecute(XebBlockInfo result) {

		}
	}

	Handler m_xebHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// what == 1 is sent only by XebReaderThread once parsing is done. The cover is then
			// rendered on the UI thread, which is required because the worker may not touch views.
			// A reader already closed, as by cancelling the loading dialog, drops it.
			if (msg.what == 1 && !isFinishing()) {
				XebBlockInfo blockInfo = (XebBlockInfo) msg.obj;
				renderBlock(blockInfo);
				if(!prefs.isLastReadNotRemind()){
				   showReadLastPositionDialog(magazine);
				}
			}
		}
	};

	private final ViewPager.OnPageChangeListener magOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Each page change records the new current block and shows or hides the flip button
			// according to whether that page has text.
			checkMagReadText(position);
		}
	};

	@Override
	public void onBackPressed() {
		if(mCoverImgView != null && mCoverImgView.isShown()){
			super.onBackPressed();
		}else{
			if (!mMagReaderContaier.isShown()) {
				XebMagazineReaderActivity.this.inverse();
			} else {
				if (null != layout_musicbar) {
					XebMagazineReaderActivity.this.dismissPop();
				}
				super.onBackPressed();
			}
		}
	}

	/**
	 * Does the slow parsing off the UI thread while a cancellable loading dialog is shown.
	 */
	class XebReaderThread extends Thread {

		private final Context mContext;
		private final ProgressDialog pDialog;

		public XebReaderThread(Context context) {
			this.mContext = context;
			pDialog = new ProgressDialog(context);
			// Cancelling the loading dialog finishes the activity. The worker thread is not
			// stopped and keeps running, and the handler drops what it sends.
			pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					XebMagazineReaderActivity.this.finish();
				}
			});
			pDialog.setCancelable(true);
			pDialog.setMessage(XebMagazineReaderActivity.this.getResources().getString(R.string.z_loading));
			pDialog.show();
		}

		@Override
		public void run() {
			// first we parse the xeb then do ui job
			mXebParser = new XebParser(mContext, magazine);
			try {
				mXebParser.init();
			} catch (Exception e) {
				Log.w("unexption init the xeb parser");
				e.printStackTrace();
				// A file that can't be read is not loaded: the reader says so and closes.
				pDialog.dismiss();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.ToastShort(mContext, R.string.z_msg_xeb_file_unavailable);
						finish();
					}
				});
				return;
			}

			// The cover block is decoded into mCoverBitmap, unless a cover is already held.
			XebBlockInfo xebBlockInfo = mXebParser.loadCoverBlockInfo();
			if (mCoverBitmap == null) {
				preCacheBlock(xebBlockInfo);
			}

			// Parsing the table-of-contents block fills mTotalNavList, mCategoriesList and
			// mIndexImgIdList, which the pager and contents popup need later.
			XebBlockInfo contentTableInfo = mXebParser.loadContentTableBlockInfo();
			preCacheBlock(contentTableInfo);

			// The handler receives the cover block only after all shared lists are filled, so the
			// UI thread never sees them half built.
			Message msg = new Message();
			msg.obj = xebBlockInfo;
			msg.what = 1;
			m_xebHandler.sendMessage(msg);

			if (pDialog != null) {
				pDialog.dismiss();
			}
		}
	}

	/**
	 * Like showMagReadText, but it does not load the web view. It stores the page's block as
	 * current, reads its cached HTML as UTF-8, and uses Jsoup to extract the body's plain text. A
	 * page with no visible text gets no flip button. Any failure, such as an empty navigation list
	 * or a missing cache file, ends in the catch and leaves the button as it was.
	 */
	private void checkMagReadText(int position) {
		try {
			XebNaviNode xebNaviNode = mTotalNavList.get(position);

			// load the current text block
			if (mXebParser != null) {
				XebBlockInfo xebBlockInfo = mXebParser.getBlockInfo(xebNaviNode.getBlockId());
				mCurrentBlockInfo = xebBlockInfo;
				Log.d("block = " + xebBlockInfo);
				mXebParser.saveCacheBlock(xebBlockInfo, false);

				String htmlPath = mXebParser.getCachePath();
				int blockId = xebBlockInfo.getXbiID();

				InputStream is = new FileInputStream(htmlPath + blockId);
				byte[] buffer = new byte[1024];
				int len = -1;
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				while ((len = is.read(buffer)) != -1) {
					baos.write(buffer, 0, len);
				}
				is.close();
				byte[] buf = baos.toByteArray();
				String html = new String(buf, "UTF-8");

				Document doc = Jsoup.parseBodyFragment(html);
				Element body = doc.body();
				String htmlStr = body.text();
				if (TextUtils.isEmpty(htmlStr)) {
					btnReadInverse.setVisibility(View.GONE);
				} else {
					btnReadInverse.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the pager from scratch. Each navigation node's block is cached, its data is read as
	 * text, and an image URL under the cache directory is taken from it. This gives exactly one
	 * pager page per node.
	 */
	private void renderImgViewPager() {

		mMagImgViewPager.removeAllViews();
		mListBitmapUrls.clear();
		String cachePath = "file://" + mXebParser.getCachePath();
		for (int i = 0; i < mTotalNavList.size(); i++) {

			XebBlockInfo xebBlockInfo = mXebParser.getBlockInfo(mTotalNavList.get(i).getBlockId());

			preCacheBlock(xebBlockInfo);

			AbstractXebBlock block = mXebParser.loadBlockData(xebBlockInfo);
			XebTextBlock tb = (XebTextBlock) block;
			byte[] data = tb.getData();
			String bitmapUrl = ImageUtil.FetchBitmpUrl(this, data, null, cachePath);
			mListBitmapUrls.add(bitmapUrl);

		}

		MagReaderPagerAdapter magReaderPagerAdapter = new MagReaderPagerAdapter(this, mListBitmapUrls);
		magReaderPagerAdapter.setLoadingResource(R.drawable.z_mag_loading);

		mMagImgViewPager.setAdapter(magReaderPagerAdapter);
		mMagImgViewPager.setCurrentItem(0);

		List<String> mListImgId = new ArrayList<String>();
		List<String> mContentList = new ArrayList<String>();
		List<Integer> categoryStartIdx = new ArrayList<Integer>();
		try {
			// For each category, the first node with an equal title gives its start index and its
			// contents text. A category with no matching node adds an entry to mListImgId only. A
			// failure, such as an image id that is not a number, stops the loop for the remaining
			// categories.
			for (int i = 0; i < mCategoriesList.size(); i++) {
				String strCategory = mCategoriesList.get(i);
				for (int j = 0; j < mTotalNavList.size(); j++) {
					XebNaviNode node = mTotalNavList.get(j);
					if (node.getTitle().equals(strCategory)) {
						categoryStartIdx.add(j);
						mContentList.add(node.getSpanText());
						break;
					}
				}
				// parse the category index img; a category may have none
				String indexImgId = mIndexImgIdList.get(strCategory);
				mListImgId.add(indexImgId);
				if (indexImgId != null) {
					XebBlockInfo categoryIndexInfo = mXebParser.getBlockInfo(Integer.parseInt(indexImgId));
					mXebParser.saveCacheBlock(categoryIndexInfo, false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		MagReaderContentAdapter adaper = new MagReaderContentAdapter(this, mContentList, mListImgId, categoryStartIdx,
				cachePath);
		mMagContentView.setMagConentAdapter(adaper);
		// Page 0 is shown first, so its flip button state is set here, because setting the same
		// item raises no page-change event.
		checkMagReadText(0);
	}

	/**
	 * Acts by block type. Type 5 is decoded as the cover bitmap once and never again while one is
	 * held; an out-of-memory error leaves it null. Type 6 is parsed as GBK-encoded HTML into the
	 * navigation list, categories and index-image map, replacing earlier ones. Any other type is
	 * just written to the cache directory.
	 */
	private void preCacheBlock(XebBlockInfo blockInfo) {
		if (null == blockInfo || null == mXebParser) {
			return;
		}

		if (blockInfo.getXbiType() == 5) {

			if (mCoverBitmap == null) {
				AbstractXebBlock block = mXebParser.loadBlockData(blockInfo);
				if (!(block instanceof XebImageBlock)) {
					Log.w("Unexpected xeb image block data!");
				} else {
					XebImageBlock img = (XebImageBlock) block;
					try {
						mCoverBitmap = BitmapFactory.decodeByteArray(img.getData(), 0, img.getData().length);
						Log.d("Cover bitmap = " + mCoverBitmap);
					} catch (Exception e) {
						e.printStackTrace();
					} catch (OutOfMemoryError ex) {
						System.gc();
						ex.printStackTrace();
						Log.e("-----" + ex);
					}
				}
			}

		} else if (blockInfo.getXbiType() == 6) {
			AbstractXebBlock block = mXebParser.loadBlockData(blockInfo);
			if (!(block instanceof XebTextBlock)) {
				return;
			}

			XebTextBlock tb = (XebTextBlock) block;
			byte[] data = tb.getData();

			DefaultHtmlFetcherImpl fetcher = new DefaultHtmlFetcherImpl();
			fetcher.init(data, "GBK");
			mTotalNavList = fetcher.fetch();

			for (XebNaviNode node : mTotalNavList) {
				Log.d("node = " + node);
			}

			mCategoriesList = fetcher.getCategoryList();

			for (String cat : mCategoriesList) {
				Log.d("string " + cat);
			}

			mIndexImgIdList = fetcher.getIndexImgIdList();
			for (int i = 0; i < mIndexImgIdList.size(); i++) {
				Log.d("mIndexImgIdList = " + mIndexImgIdList.get(i));
			}
			for (Map.Entry<String, String> entry : mIndexImgIdList.entrySet()) {
				Log.d("key=" + entry.getKey() + ", value=" + entry.getValue());
			}

		} else {
			try {
				mXebParser.saveCacheBlock(blockInfo, false);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Only a type 5 block changes the view: it shows the decoded cover and makes tapping it build
	 * the pager and show it in place of the cover.
	 */
	public void renderBlock(XebBlockInfo blockInfo) {
		if (null == blockInfo) {
			return;
		}

		int type = blockInfo.getXbiType();
		Log.d("xbi type = " + type);
		
		if (blockInfo.getXbiType() == 5) {
			mCoverImgView.setImageBitmap(mCoverBitmap);
			mCoverImgView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					renderImgViewPager();
					mMagReaderContaier.setVisibility(View.VISIBLE);
					mCoverImgView.setVisibility(View.GONE);
					btnReadInverse.setVisibility(View.VISIBLE);
				}
			});
		} else if (blockInfo.getXbiType() == 6) {

		}

		mCurrentBlockInfo = blockInfo;
	}

	/**
	 * Formats milliseconds as minutes and seconds within the hour: 3725000 becomes 3725 seconds,
	 * 62 minutes and 5 seconds, and the minutes wrap to 2, giving "02:05".
	 */
	public String toTime(int time) {

		time /= 1000;
		int minute = time / 60;
		int second = time % 60;
		minute %= 60;
		return String.format("%02d:%02d", minute, second);
	}
	
	protected void onShareWeiboClicked() {
        mImagePath = null;
        mAid = null;
        mTitle = null;
        if (null != magazine && null != mCurrentBlockInfo) {
            int pos = mMagImgViewPager.getCurrentItem();
            mImagePath  = mListBitmapUrls.get(pos);
            
            if(mCurrentBlockInfo.getXbiType() != 0){
                Log.v("the paper block type is not html");
                return;
            }
            String html = XebUtil.getHtmlText(this, mCurrentBlockInfo, magazine);
            if (!TextUtils.isEmpty(html)) {
                if(TextUtils.isEmpty(mImagePath)){
                    mImagePath = fetchImagePathFromHtml(html);
                }
                mTitle = fetchTitleFromHtml(html);
                mAid = fetchWapUrlFromHtml(html);
            }
            if(!TextUtils.isEmpty(mImagePath) && mImagePath.startsWith("file://")){
                mImagePath = mImagePath.substring("file://".length());
            }
            Intent intent = new Intent(this, ShareActivity.class);
            intent.putExtra("img", mImagePath);
            intent.putExtra("content", buildWeiBoContent());
            startActivity(intent);
        } else {
            Log.v("the paper or current block info is null");
        }
    }
	
	/**
	 * Group 1 of the pattern is the src value between single or double quotes, so <img
	 * src='a.jpg'> yields a.jpg.
	 */
	private String fetchImagePathFromHtml(String html){

		String imgUrl = null;

		String img = "";
		Pattern p_image;
		Matcher m_image;

		String regEx_img = "<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>";
		p_image = Pattern.compile(regEx_img);
		m_image = p_image.matcher(html);

		while (m_image.find()) {
		  img = m_image.group();

		  try {
				if (!TextUtils.isEmpty(img)) {
					// Only the last <img> match counts.
					imgUrl = m_image.group(1);
				}
			} catch (IndexOutOfBoundsException e) {
				imgUrl = null;
				e.printStackTrace();
			}
		}
		
	    return imgUrl;
	}
	
	private String fetchAidFromHtml(String html){
        String aid = null;
        Pattern p = Pattern.compile("<meta.*name=\"AID\"(.*?)>"); //设置匹配的正则表达式
        Matcher m = p.matcher(html); //从文本中进行匹配
        while(m.find()) { //如果匹配到了，就走进来吧
            aid = m.group();
            try {
                if(!TextUtils.isEmpty(aid)){
                    aid = aid.substring(aid.indexOf("content=\"") + 11, aid.lastIndexOf("\""));
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
        return aid;
    }
	
	/**
	 * The match runs from the meta tag to its first '>'; the value is cut from after content=" up
	 * to the last three characters, so <meta name="war_url" content="abc"/> yields abc.
	 */
	private String fetchWapUrlFromHtml(String html){
	    String war_url = null;
	    Pattern p = Pattern.compile("<meta name=\"war_url\"(.*?)>"); //设置匹配的正则表达式
	    Matcher m = p.matcher(html); //从文本中进行匹配
	    while(m.find()) { //如果匹配到了，就走进来吧
	        war_url = m.group();
	        try {
	            if(!TextUtils.isEmpty(war_url)){
	                String startStr = "content=\"";
	                String endStr = "\"/>";
	                war_url = war_url.substring(war_url.indexOf(startStr)+startStr.length(), war_url.length()-endStr.length());
	            }
	        } catch (IndexOutOfBoundsException e) {
	            e.printStackTrace();
	        }
	    }
        return war_url;
	}
	
	private String fetchTitleFromHtml(String html) {
        // A page without both title tags has no title.
        String title = null;
        try {
            title = html.substring(html.indexOf("<title>") + "<title>".length(), html.indexOf("</title>"));
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return title;
    }
	
    /**
     * Joins the parts that are present with spaces: title "T", link "A" and product "M" give "T A
     * 来自于《M》 ".
     */
    public String buildWeiBoContent() {
        StringBuilder builder = new StringBuilder();
        
        if(!TextUtils.isEmpty(mTitle)){
            builder.append(mTitle);
        }
        if(!TextUtils.isEmpty(mAid)){
            builder.append(" " + mAid);
        }
        if(null != magazine && !TextUtils.isEmpty(magazine.getProductName())){
            builder.append(" " + "来自于《");
            builder.append(magazine.getProductName());
            builder.append("》 ");
        }
        
        return builder.toString();
    }
	
	@Override
	public void gotoLastPositionRead(int sendId) {
		super.gotoLastPositionRead(sendId);
		renderImgViewPager();
		mMagReaderContaier.setVisibility(View.VISIBLE);
		mCoverImgView.setVisibility(View.GONE);
		btnReadInverse.setVisibility(View.VISIBLE);
		if(mMagImgViewPager != null && mMagImgViewPager.getAdapter() != null && 
		        sendId >= 0 && sendId < mMagImgViewPager.getAdapter().getCount()){
		    mMagImgViewPager.setCurrentItem(sendId);
		}
		Log.e(">>>>>>"+mMagImgViewPager.getAdapter());
	}
	
    @Override
    public void finish() {
        if(mMagImgViewPager != null){
            updateMagazineLastReadPosition(magazine, mMagImgViewPager.getCurrentItem());
        }
        super.finish();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
        case RESULT_OK:
            // Request code 3 with RESULT_OK retries the music order for the link last clicked in
            // the web view.
            if (requestCode == 3) {
                if (song_Page_Url != null && song_Page_Url.length() > 0) {
                    LoadMusicOrderTask task = new LoadMusicOrderTask(this);
                    task.execute(new String[] { song_Page_Url });
                }

            }
            break;

        default:
            break;
        }
    }

}
