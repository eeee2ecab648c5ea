/*
 * Reads an xeb paper in three views: a cover image, a content table of per-category title lists
 * with a photo grid, and article pages shown as WebViews inside a flip widget. onCreate resolves
 * the Magazine from the intent and builds the views, then PaperReaderThread opens an XebParser off
 * the UI thread, pre-caches the cover and content table, and posts the cover block with the saved
 * position to m_xebHandler. renderBlock swaps the main container by block type and records
 * mCurrentBlockInfo, while validateView and LazyPreloadTask keep the previous and next flip pages
 * filled. lastReadPosition follows the page shown, and exitReader writes it back to the shelf
 * before closing the parser.
 */
package com.galvovex.bjkx.bast.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.lorraro.xeb.common.AbstractXebBlock;
import com.lorraro.xeb.common.XebBlockInfo;
import com.lorraro.xeb.common.XebTextBlock;
import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.adapter.NavBaseAdapter;
import com.galvovex.bjkx.bast.adapter.NewsPhotoGridAdapter;
import com.galvovex.bjkx.bast.adapter.NewsTitleListAdapter;
import com.galvovex.bjkx.bast.core.cache.BitmapCacheManagerImpl;
import com.galvovex.bjkx.bast.entity.Magazine;
import com.galvovex.bjkx.bast.html.DefaultHtmlFetcherImpl;
import com.galvovex.bjkx.bast.html.XebNaviNode;
import com.galvovex.bjkx.bast.log.Log;
import com.galvovex.bjkx.bast.mag.BookmarkManager;
import com.galvovex.bjkx.bast.mag.MagazineShelfManager;
import com.galvovex.bjkx.bast.service.NotificationManagerImpl;
import com.galvovex.bjkx.bast.utils.AccountManager;
import com.galvovex.bjkx.bast.utils.Common;
import com.galvovex.bjkx.bast.utils.MagPrefs;
import com.galvovex.bjkx.bast.utils.ToastUtil;
import com.galvovex.bjkx.bast.xeb.XebParser;
import com.galvovex.bjkx.file.FileUtil;
import com.galvovex.bjkx.file.LocalFileManager;
import com.galvovex.bjkx.widget.FlipPageWidget;
import com.galvovex.bjkx.widget.IFlipWidgetListener;
import com.galvovex.bjkx.widget.NavView;
import com.galvovex.bjkx.xeb.XebInteractive;
import com.galvovex.bjkx.xeb.XebUtil;
import com.galvovex.bjkx.xeb.provider.XebContentProvider;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Activity用于显示xeb文件内容
 */
public class XebPaperReaderActivity extends XebReaderActivity implements
		IFlipWidgetListener {

	/**
	 * Compared against getCurrentView().getClass().getSimpleName() to tell which child of the
	 * ViewSwitcher is on screen, so renaming either widget class changes how these checks behave.
	 */
	private static final String FlipPageClassName = "FlipPageWidget";

	private static final String GridViewClassName = "GridView";

	private Magazine mPaperInfo;

	/**
	 * Written by PaperReaderThread and read on the UI thread, hence volatile; it stays null until
	 * parser.init() succeeds and is set back to null by exitReader, which is why the handlers test
	 * it first.
	 */
	private volatile XebParser mXebParser;

	/**
	 * The block on screen. renderBlock sets it after drawing, and onFlipCompleted replaces it with
	 * the block tagged on the flip widget's current page.
	 */
	private XebBlockInfo mCurrentBlockInfo;

	private List<String> mCategoriesList;

	/**
	 * Filled once from the content-table block by preCacheBlock; while it is null, renderBlock of
	 * the content table returns without drawing anything.
	 */
	private List<XebNaviNode> mTotalNavList;

	/**
	 * Maps a category title to the block id of its index image, kept as text and parsed with
	 * Integer.parseInt in addIndexListWithPic.
	 */
	private Map<String, String> mIndexImgIdList;

	private NavView mTopNavbar;

	private ViewGroup mViewGroupContentTable;

	private ViewSwitcher mSwitcherContentTable;

	private GridView mGridViewContentTable;

	private FlipPageWidget mListViewContainer;

	private LayoutInflater mInflater;

	private GestureDetector mCoverPageGestureDetector;

	private MagazineShelfManager mPaperShelfManager;

	/**
	 * Set after the category tabs and lists are built, so later renders of the content table reuse
	 * them instead of adding the lists a second time.
	 */
	private boolean isContentLoaded = false;

	/**
	 * Set by onForwardClicked; while it is true, dispatchTouchEvent passes touches on without
	 * arming page flips.
	 */
	private boolean isForwardMode = false;

	/**
	 * Only read and cleared in dispatchTouchEvent: when it is true and isForwardMode is false, the
	 * next touch is swallowed and the flag is reset.
	 */
	private boolean isForwadClickMode = false;

	/**
	 * Runs on the thread that created the activity and takes what == 1 from PaperReaderThread,
	 * with the cover block in obj and the saved block id in arg1.
	 */
	private final Handler m_xebHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			if (msg.what == 1) {
				XebBlockInfo block = (XebBlockInfo) msg.obj;
				int position = msg.arg1;
				// A saved position above 0 with reminders on asks whether to resume; for example,
				// a saved 42 opens the dialog, while 0 or an opted-out prompt goes straight to the
				// cover.
				if (position > 0 && !prefs.isLastReadNotRemind()) {
					showReadLastPositionDialog(position, block);
				} else {
					renderBlock(block);
				}
			}
		};
	};

	/**
	 * One adapter per filtered category, sized in renderBlock and filled by index in
	 * addIndexListWithPic.
	 */
	private NewsTitleListAdapter[] adapter = null;
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions mOptions;
	private MagPrefs prefs;

	protected String mImagePath = null;

	protected String mAid = null;

	protected String mTitle = null;
	/**
	 * Block id of the last page shown; exitReader stores it as the magazine's last read position.
	 */
	private int lastReadPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shared by the cover image and the list adapters; RGB_565 uses two bytes a pixel, and
		// each image fades in over 300 ms.
		mOptions = new DisplayImageOptions.Builder()
				.cacheInMemory()
				.cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		Intent intent = this.getIntent();
		Bundle extras = intent.getExtras();

		mPaperShelfManager = new MagazineShelfManager(this);
		prefs = new MagPrefs(this);
		// Cleared on every open, so the resume question comes back each time the reader starts
		// with a saved position.
		prefs.setLastReadNotRemind(false);
		// The serialized Magazine in the extras takes precedence, and a shelf lookup by the ID
		// extra is the fallback.
		mPaperInfo = (Magazine) extras.getSerializable("key_read_mag");

		if (mPaperInfo == null) {
			String msgId = extras.getString("key_read_mag_ID");
			mPaperInfo = mPaperShelfManager.queryMagazineById(msgId);
			Log.i("Init paper by id.");
		}

		if (mPaperInfo != null) {
			mFilePath = mPaperInfo.getFilePath();
			prefs.saveLastReadPaper(mPaperInfo.getId());
		}

		// readPaper and initUI must run before the thread starts, because the handler's
		// renderBlock draws into views that initUI creates.
		if (FileUtil.isExist(mFilePath)) {
			readPaper();
			initUI();
			PaperReaderThread reader = new PaperReaderThread(this);
			reader.start();
		} else {
			ToastUtil.ToastShort(this.getBaseContext(),
					 R.string.xeb_file_not_found);
			finish();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("====================XebPaperReaderActivity=======onResume()==========");
		stateAfterBack();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("====================XebPaperReaderActivity=======onDestroy==========");
		// Drops the view tree, the index-image map and the shelf manager's data, then clears the
		// singleton bitmap cache.
		if (mViewContainer != null) {
			mViewContainer.removeAllViews();
			mViewContainer.destroyDrawingCache();
			mViewContainer = null;
		}

		if (mIndexImgIdList != null) {
			mIndexImgIdList.clear();
		}

		if (mPaperShelfManager != null) {
			mPaperShelfManager.cleanShelf();
		}

		BitmapCacheManagerImpl manger = BitmapCacheManagerImpl
				.getInstance(this);
		manger.clear(this);
	}

	@Override
	public void finish() {
		Log.e("====================XebPaperReaderActivity=======finish()==========");
		super.finish();
	}

	/**
	 * Returns to MainActivity with key_tab_mag set to true; FLAG_ACTIVITY_NEW_TASK lets it start
	 * as a new task.
	 */
	private void backToMain() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle extras = new Bundle();
		extras.putBoolean("key_tab_mag", true);
		intent.putExtras(extras);
		startActivity(intent);
	}

	protected void jumpToCoverPage() {
		XebBlockInfo block = this.mXebParser.loadCoverBlockInfo();
		this.renderBlock(block);
	}

	@Override
	protected void backToContable() {
		// While the parser is still loading there is nothing to go back to, so the activity just
		// finishes.
		if (mXebParser == null) {
			finish();
		} else {

			// With no page shown yet, the content-table block stands in and the branches below act
			// on its type.
			if (mCurrentBlockInfo == null) {
				mCurrentBlockInfo = mXebParser.loadContentTableBlockInfo();
			}
			// Type 5 (drawn as the cover) finishes without saving a position; type 6 (the content
			// table) saves it through exitReader; type 0 (an article) returns to the content
			// table.
			if (mCurrentBlockInfo.getXbiType() == 5) {
				finish();
			} else if (mCurrentBlockInfo.getXbiType() == 6) {
				exitReader();
			} else if (mCurrentBlockInfo.getXbiType() == 0) {
				dismissPop();
				View view = this.mFlipPageWidget.getCurrentView();
				if (view != null) {
					WebView wv = (WebView) view
							.findViewById(R.id.sub_xeb_webview);
					// Empties the current page's WebView before the content table replaces the
					// flip widget.
					wv.clearView();
				}
				XebBlockInfo block = this.mXebParser.loadContentTableBlockInfo();
				this.renderBlock(block);
				stateAfterBack();
			}
		}
	}

	/****
	 * 用户点击返回阅读界面后显示状态的改变
	 */
	private void stateAfterBack() {
		// Runs from onResume too, and it reads mSwitcherContentTable, which exists only after
		// initUI.
		if (mSwitcherContentTable.getCurrentView().getClass().getSimpleName()
				.equals(GridViewClassName)) {
			if (mTopNavbar != null) {
				mTopNavbar.clearSelfFoucs();
			}
		}
	}

	@Override
	protected void exitReader() {

		if (mPaperInfo != null) {
			// A local manager, separate from the field, writes the position; mPaperInfo is then
			// cleared so a second call skips the save.
			MagazineShelfManager mPaperShelfManager = new MagazineShelfManager(
					this);
			mPaperShelfManager
					.updateMagazineLastReadPosition(mPaperInfo, lastReadPosition);
			mPaperInfo = null;
			mCurrentBlockInfo = null;
		}

		if (mXebParser != null) {
			// Closed only after the save, and nulled so that touch and click handlers which test
			// the parser stop using it.
			mXebParser.close();
			mXebParser = null;
		}

		this.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 3 reruns LoadMusicOrderTask for the URL last captured in ReaderWebViewClient;
		// any other request expects a "bm_position" block id, where -1 means no bookmark came
		// back.
		switch (resultCode) {
		case RESULT_OK:
			if (requestCode == 3) {
				if (song_Page_Url != null && song_Page_Url.length() > 0) {
					LoadMusicOrderTask task = new LoadMusicOrderTask(this);
					task.execute(song_Page_Url);
				}
			} else {
				int blockId = data
						.getIntExtra("bm_position", -1);
				if (blockId != -1) {
					XebBlockInfo block = mXebParser.getBlockInfo(blockId);
					// The block must be written to the parser cache before rendering, because
					// initWebView reads the page from that cache file.
					preCacheBlock(block);
					renderBlock(block);
				} else {
					ToastUtil.ToastShort(this.getBaseContext(),
							R.string.z_bookmark_xeb_error);
				}
			}
			break;

		default:
			break;
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {

		// The menu is refused while the flip widget is off screen, that is on the cover and the
		// content table.
		if (mFlipPageWidget != null && !mFlipPageWidget.isShown()) {
			return false;
		}
		return super.onMenuOpened(featureId, menu);
	}

	/**
	 * 功能描述：初始化阅读报刊界面
	 */
	private void initUI() {

		// The header, content-table group and switcher are only inflated here; renderBlock
		// attaches them to mViewContainer later.
		initFlipPageHead();
		if (mFlipPageWidget != null) {
			mFlipPageWidget.addListener(this);
		}
		mViewGroupContentTable = (ViewGroup) LayoutInflater.from(this).inflate(
				R.layout.sub_xeb_index, mViewContainer, false);
		mSwitcherContentTable = (ViewSwitcher) mViewGroupContentTable
				.findViewById(R.id.xeb_index_switcher);
		mListViewContainer = (FlipPageWidget) mSwitcherContentTable
				.findViewById(R.id.xeb_index_list_container);
		if (mListViewContainer != null) {
			mListViewContainer.addListener(this);
		}
		mGridViewContentTable = (GridView) mSwitcherContentTable
				.findViewById(R.id.xeb_index_grid);
		mGridViewContentTable.setOnItemClickListener(navPhotoClickListener);
		mTopNavbar = (NavView) mViewGroupContentTable
				.findViewById(R.id.top_navi_bar);
		mTopNavbar.setPadding(0, 3, 0, 0);
		this.mInflater = LayoutInflater.from(this.getBaseContext());
		// Fed by onCoverPageTouchListener to catch swipes on the cover image.
		this.mCoverPageGestureDetector = new GestureDetector(
				new CoverPageGestureDetector());
	}
	/****
	 * 初始化阅读界面的顶部
	 */
	private void initFlipPageHead() {
		// Inflated once and reused as the header of both the content table and the article pages;
		// the right button is hidden here and again in renderBlock.
		mFlipPageHead = LayoutInflater.from(this).inflate(
				R.layout.header_linearlayout, mViewContainer, false);
		TextView mHeadTitle = (TextView) mFlipPageHead
				.findViewById(R.id.title_header_mid);
		Button btnBack = (Button) mFlipPageHead
				.findViewById(R.id.btn_header_left);
		Button btnShare = (Button) mFlipPageHead
				.findViewById(R.id.btn_header_right);
		btnShare.setBackgroundResource(R.drawable.btn_share_selector);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(headBtnOnClickListener);
		btnShare.setVisibility(View.GONE);
		if (mPaperInfo != null) {
			mHeadTitle.setText(mPaperInfo.getProductName());
		}
	}

	private final View.OnClickListener headBtnOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The left button goes back through backToContable; the right button starts sharing.
			int btnID = v.getId();
			if (btnID == R.id.btn_header_left) {
				backToContable();
			} else if (btnID == R.id.btn_header_right) {
				onForwardClicked();
			}
		}
	};

	/**
	 * 监听webView长按事件，保存图片
	 * */
	private final View.OnLongClickListener mWebViewLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {

			webImageSaveAs((WebView) v);

			// Returns false, so the long press is not consumed by this listener.
			return false;
		}
	};

	/**
	 * 监听webView点击事件，点击视频
	 * */
	private final View.OnClickListener mWebViewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v instanceof WebView) {

				WebView.HitTestResult hr = ((WebView) v).getHitTestResult();
				// Only image hits matter; on pages whose bookmark text contains "|视频", a hint
				// toast also shows when the photo grid has no items.
				if (hr.getType() == WebView.HitTestResult.IMAGE_TYPE
						|| hr.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
					String bmText = fetchCurrentBookmarkText(20);
					if (bmText.contains("|视频")) {
						if (mGridViewContentTable.getAdapter() == null
								|| mGridViewContentTable.getAdapter()
										.getCount() <= 0)
							ToastUtil.ToastLong(
									getBaseContext(),  R.string.z_dialog_tip);
					}
					// a tapped picture opens full screen
					viewImage(hr.getExtra());
				}
			}
		}
	};

	private final AdapterView.OnItemClickListener navTitleClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Tapping a title in a category list opens that article and records its block id as
			// the read position.
			Object clickObject = parent.getItemAtPosition(position);
			if (clickObject instanceof XebNaviNode) {
				XebNaviNode aNode = (XebNaviNode) clickObject;
				if (mXebParser != null) {
					XebBlockInfo block = mXebParser.getBlockInfo(aNode
							.getBlockId());
					preCacheBlock(block);
					renderBlock(block);
					lastReadPosition = block.getXbiID();
				}
			}
		}
	};

	private final AdapterView.OnItemClickListener navPhotoClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Object clickObject = parent.getItemAtPosition(position);
			if (clickObject instanceof XebNaviNode) {
				XebNaviNode aNode = (XebNaviNode) clickObject;
				if (mXebParser != null) {
					XebBlockInfo block = mXebParser.getBlockInfo(aNode
							.getBlockId());
					preCacheBlock(block);
					renderBlock(block);
				}
			}

		}

	};

	/**
	 * Pressing a nav tab shows the title lists and snaps the list container to the list whose tag
	 * equals the tab's tag; renderBlock sets both tags to the category title.
	 */
	private final NavView.MoveListener navMoveListener = new NavView.MoveListener() {

		@Override
		public void moveStart(View v) {
			switchToListView();
			String title = (String) v.getTag();
			if (!TextUtils.isEmpty(title)) {
				mListViewContainer.snapToScreenByTag(title);
			}
		}

		@Override
		public void moveEnd(View v) {
		}
	};

	/****
	 * 切换图片列表展示形式
	 */
	private void switchToPhotoGrid() {
		// Builds the grid adapter on first use; showNext toggles between the switcher's two
		// children, so it is called only while the list side is showing.
		mTopNavbar.clearSelfFoucs();
		if (mSwitcherContentTable != null) {
			if (mGridViewContentTable.getAdapter() == null) {
				mGridViewContentTable.setAdapter(genPhotoGridAdapater());
			}
			//图片列表中至少有一个元素
			if (mGridViewContentTable.getAdapter() != null && mGridViewContentTable.getAdapter().getCount() > 0) {
				if (mSwitcherContentTable.getCurrentView().getClass()
						.getSimpleName().equals(FlipPageClassName)) {
					mSwitcherContentTable.showNext();
				}
			}else{//否则给出提示
				ToastUtil.ToastLong(getBaseContext(), R.string.z_dialog_tip);
			}
		}
	}

	private void switchToVideoGrid() {

		// Opens the first node in nav-list order whose text ends with "|视频", or shows a toast if
		// none does; mTotalNavList must already be built.
		Iterator<XebNaviNode> it = mTotalNavList.iterator();

		boolean find = false;
		while (it.hasNext()) {
			XebNaviNode node = it.next();

			if (node.getText().endsWith("|视频")) {
				XebBlockInfo block = this.mXebParser.getBlockInfo(node
						.getBlockId());
				find = true;
				preCacheBlock(block);
				renderBlock(block);
				break;
			}
		}
		if (!find) {
			ToastUtil.ToastShort(this.getBaseContext(),
					R.string.z_dialog_tip);
		}
	}

	private void switchToAudioGrid() {

		// Same search as switchToVideoGrid, but for the suffix "|音频".
		Iterator<XebNaviNode> it = mTotalNavList.iterator();
		boolean find = false;
		while (it.hasNext()) {
			XebNaviNode node = it.next();

			if (node.getText().endsWith("|音频")) {
				XebBlockInfo block = this.mXebParser.getBlockInfo(node
						.getBlockId());
				find = true;
				preCacheBlock(block);
				renderBlock(block);
				break;
			}
		}
		if (!find) {
			ToastUtil.ToastShort(this.getBaseContext(),
					R.string.z_dialog_tip);
		}
	}

	/****
	 * 切换到标题列表展示形式
	 */
	private void switchToListView() {
		if (mSwitcherContentTable != null) {
			// Flips back to the title lists only when the grid is showing, so repeated calls leave
			// the lists in place.
			if (mSwitcherContentTable.getCurrentView().getClass()
					.getSimpleName().equals(GridViewClassName)) {
				mSwitcherContentTable.showNext();
			}
		}
	}

	/****
	 * 确保打开此Activity时，阅读的是同一份报刊 修改保存在本地的值
	 */
	private void readPaper() {
		// Clears the paper's notification and marks it as being read on the shelf.
		if (mPaperInfo != null) {
			// 清楚报刊对应的通知
			NotificationManagerImpl.getInstance(this).clearCurNotification();
			// 在阅读的是同一份报刊
			mPaperShelfManager.readMagazine(mPaperInfo);
		}
	}

	@Override
	protected void onFontChanged(String fontType) {
		// The previous and next pages get the font too, so pages already preloaded match once a
		// flip completes.
		if (mFlipPageWidget != null) {

			View view = mFlipPageWidget.getCurrentView();
			if (view != null) {
				WebView webView = (WebView) view
						.findViewById(R.id.sub_xeb_webview);
				onFontChangedWebView(webView, fontType);
			}
			View preView = mFlipPageWidget.getPreView();
			if (preView != null) {
				WebView webView = (WebView) preView
						.findViewById(R.id.sub_xeb_webview);
				onFontChangedWebView(webView, fontType);
			}
			View nextView = mFlipPageWidget.getNextView();
			if (nextView != null) {
				WebView webView = (WebView) nextView
						.findViewById(R.id.sub_xeb_webview);
				onFontChangedWebView(webView, fontType);
			}

		}
	}

	private void onFontChangedWebView(WebView view, String fontType) {
		if (view != null) {
			// The font array needs at least three entries: values[0] maps to LARGEST, values[2] to
			// SMALLER, and anything else, values[1] included, to LARGER.
			String[] values = this.getResources().getStringArray(
					R.array.reader_font_values);
			if (values[0].equals(fontType)) {
				view.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
			} else if (values[2].equals(fontType)) {
				view.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
			} else {
				view.getSettings().setTextSize(WebSettings.TextSize.LARGER);
			}
		}
	}

	@Override
	protected void showManageBookmark() {

	}

	/**
	 * Takes the page's title, the text between <title> and </title>. It falls
	 * back to the product name, then to the app name, and is cut to limit characters when limit is
	 * above 0; for example, limit 20 keeps the first 20 characters.
	 */
	@Override
	protected String fetchCurrentBookmarkText(int limit) {
		final String html = XebUtil.getHtmlText(this, this.mCurrentBlockInfo,
				this.mPaperInfo);
		String result;
		// With no HTML, the app name is returned as it is, without applying the limit.
		if (TextUtils.isEmpty(html)) {
			result = getResources().getString(R.string.z_app_name);
		} else {
			// a page without a title takes the name below
			result = fetchTitleFromHtml(html);

			if (TextUtils.isEmpty(result)) {
				if (mPaperInfo != null) {
					result = this.mPaperInfo.getProductName();
				} else {
					result = getResources().getString(R.string.z_app_name);
				}
			}

			if (limit > 0) {
				if (result.length() > limit) {
					result = result.substring(0, limit);
				}
			}
		}
		return result;
	}

	/**
	 * 处理webView长按事件，点击后保存图片
	 * 
	 * @param v
	 */
	private void webImageSaveAs(WebView v) {
		// Only plain image hits offer saving; the hit's extra is a content-provider URI, and
		// cutting BASE_URI_LEN characters off it leaves the file path.
		WebView.HitTestResult hitTestResult = v.getHitTestResult();
		Log.d("hit type = " + hitTestResult.getType());
		if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE) {

			final String extra = hitTestResult.getExtra();
			final String srcPath = extra.substring(XebContentProvider.BASE_URI_LEN);
			int pos = srcPath.lastIndexOf(File.separator) + 1;
			String fileName = srcPath.substring(pos);
			LocalFileManager mLocalFileManager = new LocalFileManager(this);
			final String destBasePath = mLocalFileManager.getPath("key_image");
			StringBuilder sbDestPath = new StringBuilder();
			// The target is the image folder plus the page title, an underscore, the file name and
			// ".jpg"; for example, title "T" and a source ending "a.png" give "T_a.png.jpg".
			sbDestPath.append(destBasePath).append(File.separator)
					.append(v.getTitle()).append("_").append(fileName)
					.append(".jpg");

			Log.d("srcPath = " + srcPath);
			Log.d("sbDestPath = " + sbDestPath);
			final String destPath = sbDestPath.toString();

			String[] menu = { "保存图片" };
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The single menu entry has index 0, and choosing it copies the file on a background
			// thread.
			builder.setItems(menu, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						// 保存图片
						new CopyFileTask().execute(srcPath, destPath);

						break;
					}
				}
			});

			final AlertDialog alert = builder.create();
			alert.setCanceledOnTouchOutside(true);
			alert.show();

		} else if (hitTestResult.getType() != WebView.HitTestResult.IMAGE_ANCHOR_TYPE) {
			hitTestResult.getType();
		}
	}

	/**
	 * Takes the source and target paths in that order and returns false when either is empty; the
	 * copy runs in doInBackground.
	 */
	class CopyFileTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			String srcPath = params[0];
			String destPath = params[1];

			Boolean copied = false;

			if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(destPath)) {
				Log.w("unexcepted source path or destination path.");
			} else {
				copied = FileUtil.copyFileTo(srcPath, destPath);
			}
			return copied;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// After the copy, it only logs when the activity is finishing.
			if (XebPaperReaderActivity.this.isFinishing()) {
				Log.w(getClass().getName() + " is finishing.");
			}
		}
	}

	private void viewInteractive(XebInteractive interactive) {

	}

	@Override
	protected void addBookmark() {

		BookmarkManager bookmarkManager = new BookmarkManager(getBaseContext());

		if (mPaperInfo != null && mCurrentBlockInfo != null) {

			// Only type 0 article pages can be bookmarked; the description is the page title cut
			// to 20 characters.
			if (mCurrentBlockInfo.getXbiType() != 0) {
				ToastUtil.ToastShort(this.getBaseContext(),
						 R.string.z_bookmark_add_cannot_error);
			} else {
				int blockId = mCurrentBlockInfo.getXbiID();
				String description = this.fetchCurrentBookmarkText(20);

				if (TextUtils.isEmpty(description)) {
					ToastUtil.ToastShort(this.getBaseContext(),
							 R.string.z_bookmark_add_cannot_error);
				}
				// 先检查是否已经存在
				else if (bookmarkManager.isExistBookmark(mPaperInfo, blockId)) {
					ToastUtil.ToastShort(this.getBaseContext(),
							R.string.z_bookmark_has_already_exist);
				} else {
					boolean success = bookmarkManager.addBookmark(mPaperInfo,
							blockId, description);
					if (success) {
						ToastUtil.ToastShort(this.getBaseContext(),
								 R.string.z_bookmark_add_success);
					}
				}
			}
		} else {
			Log.v("the paper or current block info is null");
		}
	}

	@Override
	protected void onForwardClicked() {
		// Cleared first, so a page without an image, title or link cannot share values left over
		// from an earlier page.
		mImagePath = null;
		mAid = null;
		mTitle = null;
		if (mPaperInfo != null && mCurrentBlockInfo != null) {
			if (mCurrentBlockInfo.getXbiType() == 0) {
				isForwardMode = true;
				String html = XebUtil.getHtmlText(this, mCurrentBlockInfo,
						mPaperInfo);
				if (!TextUtils.isEmpty(html)) {
					if (TextUtils.isEmpty(mImagePath)) {
						mImagePath = fetchImagePathFromHtml(html);
					}
					mTitle = fetchTitleFromHtml(html);
					mAid = fetchWapUrlFromHtml(html);
				}
				if (!TextUtils.isEmpty(mImagePath)
						&& mImagePath.startsWith("file://")) {
					mImagePath = mImagePath.substring("file://".length());
				}
				Intent intent = new Intent(this, ShareActivity.class);
				intent.putExtra("img", mImagePath);
				intent.putExtra("content", buildWeiBoContent());
				startActivity(intent);
			}
		} else {
			Log.v("the paper or current block info is null");
		}
	}

	// 从html中提取图片地址
	private String fetchImagePathFromHtml(String html) {
		// Every match overwrites the last, so the src of the final img tag wins; for tags a.jpg
		// then b.jpg the result is "b.jpg", and null when there is no img tag.
		String result = null;
		Pattern pattern = Pattern
				.compile("<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>");
		Matcher matcher = pattern.matcher(html);

		while (matcher.find()) {
			result = matcher.group();
			try {
				if (!TextUtils.isEmpty(result)) {
					result = matcher.group(1);
				}
			} catch (IndexOutOfBoundsException e) {
				result = null;
				e.printStackTrace();
			}
		}

		return result;
	}

	// 从html中提取正文文章号
	private String fetchAidFromHtml(String html) {
		// Keeps the last matching meta tag and takes the text from 11 characters past the start of
		// `content="` up to the last quote; if the indexes fall outside the tag, the whole tag
		// text is returned.
		String result = null;
		Pattern pattern = Pattern.compile("<meta.*name=\"war_url\"(.*?)>");
		Matcher matcher = pattern.matcher(html);

		while (matcher.find()) {
			result = matcher.group();
			try {
				if (!TextUtils.isEmpty(result)) {
					result = result.substring(
							result.indexOf("content=\"") + 11,
							result.lastIndexOf("\""));
				}
			} catch (IndexOutOfBoundsException e) {

				e.printStackTrace();
			}
		}
		return result;
	}

	// 从html中获取war_url地址
	private String fetchWapUrlFromHtml(String html) {
		String result = null;
		Pattern pattern = Pattern.compile("<meta name=\"war_url\"(.*?)>");
		Matcher matcher = pattern.matcher(html);

		while (matcher.find()) {
			result = matcher.group();
			try {
				if (!TextUtils.isEmpty(result)) {

					String startStr = "content=\"";
					String endStr = "\"/>";

					result = result.substring(result.indexOf(startStr)
							+ startStr.length(), result.length()
							- endStr.length());
				}
			} catch (IndexOutOfBoundsException e) {

				e.printStackTrace();
			}
		}
		return result;
	}

	// 从html中获取Title
	private String fetchTitleFromHtml(String html) {
		// A page without both title tags has no title.
		String title = null;
		// indexOf + 7 skips the opening tag itself; when "</title>" is missing, the end index is
		// -1 and substring throws, so null is returned.
		try {
			title = html.substring(html.indexOf("<title>") + 7,
					html.indexOf("</title>"));
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return title;
	}

	public String buildWeiBoContent() {
		// Joins title, link and paper name; for example, title "A", link "u" and product "P" give
		// "A u 来自于《P》 ".
		StringBuilder builder = new StringBuilder();

		if (!TextUtils.isEmpty(mTitle)) {
			builder.append(mTitle);
		}

		if (!TextUtils.isEmpty(mAid)) {
			builder.append(" " + mAid);
		}

		if (mPaperInfo != null && !TextUtils.isEmpty(mPaperInfo.getProductName())) {
			builder.append(" 来自于《");
			builder.append(mPaperInfo.getProductName());
			builder.append("》 ");
		}

		return builder.toString();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		boolean handled = false;

		boolean isCoverPage = false;
		if (mCurrentBlockInfo != null
				&& mCurrentBlockInfo.getXbiType() == 5) {
			isCoverPage = true;
		}

		// On the cover, any touch event jumps to the content table and is consumed without
		// reaching the views.
		if (isCoverPage) {

			XebBlockInfo block = this.mXebParser.loadContentTableBlockInfo();
			this.renderBlock(block);
			stateAfterBack();
		} else {
			boolean isStartFlip = false;
			// A new flip is only armed when the parser and a page are ready, no share flow is
			// active and the widget is not already flipping in either direction.
			if (mXebParser != null && mCurrentBlockInfo != null
					&& !isForwadClickMode && !isForwardMode
					&& !mFlipPageWidget.isFlipNext()
					&& !mFlipPageWidget.isFlipPre()) {
				isStartFlip = true;
			}

			// Direction 1 is the previous page and 2 the next, as in validateView; 1 is armed when
			// the previous block is a paginated type 0 page, and 2 when the next one is too, or by
			// itself when the previous one is not.
			if (isStartFlip) {
				XebBlockInfo block = this.mXebParser
						.getPreviousBlock(mCurrentBlockInfo);

				if (block != null && block.isXbiPagination()
						&& block.getXbiType() == 0) {
					XebBlockInfo nextBlock = this.mXebParser
							.getNextBlock(mCurrentBlockInfo);
					if (nextBlock != null && nextBlock.isXbiPagination()
							&& nextBlock.getXbiType() == 0) {
						mFlipPageWidget.startFlipPage(1);
						mFlipPageWidget.startFlipPage(2);
					} else {
						mFlipPageWidget.startFlipPage(1);
					}
				} else {
					mFlipPageWidget.startFlipPage(2);
				}
				handled = super.dispatchTouchEvent(ev);
			} else if (isForwadClickMode && !isForwardMode) {
				// The touch is swallowed, and the click-mode flag is used up.
				isForwadClickMode = false;
			} else {
				handled = super.dispatchTouchEvent(ev);
			}
		}

		return handled;
	}

	private void preCacheBlock(XebBlockInfo block) {

		// Null blocks and the cover need no caching, and nothing can be cached before the parser
		// exists.
		if (this.mXebParser == null || block == null
				|| block.getXbiType() == 5) {
			return;
		}

		if (block.getXbiType() == 6) {
			// The content table's bytes are decoded as GBK and parsed only once into the nav list,
			// the categories and the index-image map.
			if (mTotalNavList == null) {
				AbstractXebBlock aBlock = this.mXebParser.loadBlockData(block);
				if (aBlock instanceof XebTextBlock) {
					XebTextBlock contableBlock = (XebTextBlock) aBlock;
					byte[] aData = contableBlock.getData();

					DefaultHtmlFetcherImpl aFetcher = new DefaultHtmlFetcherImpl();
					aFetcher.init(aData, "GBK");
					mTotalNavList = aFetcher.fetch();
					mCategoriesList = aFetcher.getCategoryList();
					mIndexImgIdList = aFetcher.getIndexImgIdList();
				}
			}

		} else {
			try {
				// Writes the block to the parser's cache folder, where initWebView and the
				// adapters read it by block id; failures are only printed.
				this.mXebParser.saveCacheBlock(block, true);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public void renderBlock(XebBlockInfo block) {

		if (block != null) {
			if (block.getXbiType() == 5) {

				View coverView = this.mInflater.inflate(R.layout.sub_xeb_cover,
						this.mViewContainer, false);
				ImageView coverImage = (ImageView) coverView
						.findViewById(R.id.sub_xeb_coverview);

				coverImage.setOnTouchListener(onCoverPageTouchListener);
				mImageLoader.displayImage("file://"
						+ mPaperInfo.getCoverPath(), coverImage, mOptions);

				mViewContainer.removeAllViews();
				mViewContainer.addView(coverView);

			} else if (block.getXbiType() == 6) {

				// Categories starting with "图片" get no tab, because photos go to the grid; for
				// example, [要闻, 图片新闻, 体育] gives two tabs and two lists.
				if (!isContentLoaded) {
					if (mTotalNavList == null) {
						return;
					}

					List<String> filterdCateList = new ArrayList<String>(
							mCategoriesList.size());
					for (int i = 0; i < mCategoriesList.size(); i++) {
						String value = mCategoriesList.get(i);
						if (!value.startsWith("图片")) {
							filterdCateList.add(value);
						}
					}

					NavBaseAdapter navBaseAdapter = new NavBaseAdapter(this,
							filterdCateList);
					mTopNavbar.setAdapter(navBaseAdapter);

					int navNumCount = navBaseAdapter.getCount();
					adapter = new NewsTitleListAdapter[navNumCount];
					View[] navView = mTopNavbar.getNavView();
					// Each tab's view is tagged with its category title so navMoveListener can
					// find the matching list; navView must have at least navNumCount entries.
					for (int i = 0; i < navNumCount; i++) {
						mTopNavbar.setMl(navMoveListener);
						String title = filterdCateList.get(i);
						if (navView != null) {
							navView[i].setTag(title);
						}
						addIndexListWithPic(title, i);
					}
					isContentLoaded = true;
				}

				mViewContainer.removeAllViews();
				mViewContainer.addView(mFlipPageHead);
				mViewContainer.addView(mViewGroupContentTable);

				if (mGridViewContentTable.getAdapter() == null) {
					mGridViewContentTable.setAdapter(genPhotoGridAdapater());
				}

				// Looked up only after the header has been added to the container, so findViewById
				// can find it.
				Button mBtnShoucange = (Button) findViewById(R.id.btn_header_right);
				mBtnShoucange.setVisibility(View.GONE);

			} else if (block.getXbiType() == 0) {

				// The widget is reset and the current page is loaded at once; LazyPreloadTask then
				// preloads the neighbours and validates both directions.
				mFlipPageWidget.reSet();
				View v = mFlipPageWidget.getCurrentView();
				initWebView(v, block);
				// the page shown is the position saved on exit, however it was reached
				lastReadPosition = block.getXbiID();
				LazyPreloadTask lazyTask = new LazyPreloadTask();
				lazyTask.execute(block);

				mViewContainer.removeAllViews();
				mViewContainer.addView(mFlipPageHead);
				mViewContainer.addView(mFlipPageWidget);
			}

			// Recorded for any non-null block, even one whose type draws nothing.
			mCurrentBlockInfo = block;
		}
	}

	private void initWebView(View view, XebBlockInfo block) {
		if (view != null) {
			// The tag is how onFlipCompleted and validateView learn which block a page shows.
			view.setTag(block);
			WebView wv = (WebView) view.findViewById(R.id.sub_xeb_webview);
			wv.setWebViewClient(new ReaderWebViewClient());
			wv.setOnClickListener(mWebViewClickListener);
			WebSettings settings = wv.getSettings();
			settings.setSupportZoom(false);
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			settings.setDefaultTextEncodingName("UTF-8");
			settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			if (mConfigureManager != null) {
				String fontSize = mConfigureManager.getFontSettingValue();
				onFontChanged(fontSize);
			}
			// Reads the file named by the block id in the parser's cache folder, so preCacheBlock
			// has to have saved that block first.
			String content = FileUtil
					.readTxtFile(mXebParser.getCachePath() + block.getXbiID());
			wv.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
		}
	}

	public class ReaderWebViewClient extends WebViewClient {

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			song_Page_Url = url;
			Log.d("------shouldOverrideUrlLoading url = " + url);
			// The URL is kept for onActivityResult; music links order the song when online and
			// otherwise start a token login.
			if (url.contains("x_type=music") || url.contains("mig.do")) {

				if (AccountManager.isOnline(XebPaperReaderActivity.this)) {
					LoadMusicOrderTask task = new LoadMusicOrderTask(
							XebPaperReaderActivity.this);
					task.execute(url);
				} else {
					AccountManager manager = new AccountManager(XebPaperReaderActivity.this);
					manager.executeTokenLogin();
				}
			} else if (url.contains("x_type=webview")) {
				view.loadUrl(url);
			} else if (url.contains("x_type=web")) {
				Common.openUrlByBrowser(XebPaperReaderActivity.this, url);
			} else {
				Common.openUrlByBrowser(XebPaperReaderActivity.this, url);
			}
			// Returning true stops the WebView from navigating on its own; only the webview branch
			// loads the URL in place.
			return true;
		}
	}

	/**
	 * 利用提前加载机制来加载下一块数据
	 * 
	 */
	class LazyPreloadTask extends AsyncTask<XebBlockInfo, Void, XebBlockInfo> {

		@Override
		protected XebBlockInfo doInBackground(XebBlockInfo... params) {

			XebBlockInfo info = null;
			// Returns the block only when the preload ran, so onPostExecute checks the flip pages
			// only in that case.
			if (mXebParser != null && params[0] != null) {
				try {
					mXebParser.preLoad(params[0], true);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				info = params[0];
			}
			return info;
		}

		@Override
		protected void onPostExecute(XebBlockInfo block) {

			if (block != null) {
				validateView(1);
				validateView(2);
			}
		}
	}

	@Override
	public void onFlipCompleted() {

		if (mFlipPageWidget != null && mXebParser != null) {
			View view = mFlipPageWidget.getCurrentView();
			if (view != null) {
				// The new current page's tag becomes the current block and the read position, and
				// then both neighbours are checked again.
				mCurrentBlockInfo = (XebBlockInfo) view.getTag();
				if (mCurrentBlockInfo != null) {
					this.lastReadPosition = mCurrentBlockInfo.getXbiID();
					// 检查是否还能翻页
					validateView(1);
					validateView(2);
				}
			}
		}
	}

	private void validateView(int direction) {

		if (mCurrentBlockInfo != null) {
			XebBlockInfo block;
			// Direction 1 looks at the previous block and any other value at the next one; a
			// direction can flip only to an existing, paginated type 0 block.
			if (direction == 1) {
				block = mXebParser.getPreviousBlock(mCurrentBlockInfo);
			} else {
				block = mXebParser.getNextBlock(mCurrentBlockInfo);
			}

			// 检查是否能分页，如果不能分页需要系统处理一下
			boolean canFlip = (block != null && block.isXbiPagination() && block
					.getXbiType() == 0);

			if (!canFlip) {
				mFlipPageWidget.stopFlipPage(direction);
			} else {
				View aView;
				if (direction == 1) {
					aView = mFlipPageWidget.getPreView();
				} else {
					aView = mFlipPageWidget.getNextView();
				}

				if (aView != null) {
					Object object = aView.getTag();
					// 判断Tag是否为空，以及两个block是否相同
					if (object != null && object instanceof XebBlockInfo) {
						XebBlockInfo aXebBlock = (XebBlockInfo) object;
						// A neighbour page is reloaded only when its tagged block differs, so an
						// already filled page is not loaded again.
						if (aXebBlock.getXbiID() != block.getXbiID()) {
							preCacheBlock(block);
							initWebView(aView, block);
						}
					} else {
						preCacheBlock(block);
						initWebView(aView, block);
					}
				}
			}
		}
	}

	private NewsPhotoGridAdapter genPhotoGridAdapater() {

		List<XebNaviNode> subList = new ArrayList<XebNaviNode>();

		Iterator<XebNaviNode> it = mTotalNavList.iterator();

		while (it.hasNext()) {
			XebNaviNode node = it.next();
			if (node.getTitle().equals("图片")) {
				subList.add(node);
			}
		}
		List<byte[]> dataList = new ArrayList<byte[]>(subList.size());

		for (int i = 0; i < subList.size(); i++) {
			XebBlockInfo block = this.mXebParser.getBlockInfo(subList.get(i)
					.getBlockId());
			preCacheBlock(block);
			AbstractXebBlock aBlock = this.mXebParser.loadBlockData(block);
			XebTextBlock textBlock = (XebTextBlock) aBlock;
			byte[] initData = textBlock.getData();
			dataList.add(initData);
		}
		String baseUrl = "file://" + mXebParser.getCachePath();
		NewsPhotoGridAdapter adapter = new NewsPhotoGridAdapter(this, subList,
				dataList, baseUrl);
		return adapter;
	}

	private void addIndexListWithPic(String title, int index) {

		List<XebNaviNode> subList = new ArrayList<XebNaviNode>();

		Iterator<XebNaviNode> it = mTotalNavList.iterator();
		while (it.hasNext()) {
			XebNaviNode node = it.next();
			if (node.getTitle().equals(title)) {
				subList.add(node);
			}
		}
		try {
			// When a category has an index image, that block is cached and its file URL becomes
			// the adapter's base; a non-numeric id throws before the list is added, so that
			// category gets no list page.
			String indexImgId = mIndexImgIdList.get(title);
			ListView listView = (ListView) mInflater.inflate(
					R.layout.sub_xeb_indexlist, null);

			if (indexImgId != null) {
				this.mXebParser.saveCacheBlock(
						this.mXebParser.getBlockInfo(Integer
								.parseInt(indexImgId)), true);
				String baseUrl = "file://" + mXebParser.getCachePath()
						+ indexImgId;
				adapter[index] = new NewsTitleListAdapter(this, subList, baseUrl);
				adapter[index].init(mImageLoader, mOptions);
			} else {
				adapter[index] = new NewsTitleListAdapter(this, subList,null);
				adapter[index].init(mImageLoader, mOptions);
			}
			listView.setAdapter(adapter[index]);
			listView.setOnItemClickListener(navTitleClickListener);
			listView.setTag(title);
			mListViewContainer.addView(listView);
		} catch (NumberFormatException e) {

			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onFlipStarted() {

		if (mSwitcherContentTable.getCurrentView().getClass().getSimpleName()
				.equals(FlipPageClassName)) {

			// While the lists are showing, the nav bar highlight follows the list being flipped
			// to; -1 means there is no next list.
			int x = mListViewContainer.getNextScreen();
			if (x != -1) {
				View[] navs = mTopNavbar.getNavView();
				if (navs != null) {
					mTopNavbar.moveNextNav(navs[x]);
				}
			}
		}
	}

	@Override
	public void onNotFlipPre() {
		ToastUtil.ToastShort(this.getBaseContext(),
				R.string.z_reach_the_first_chapter);
	}

	@Override
	public void onNotFlipNext() {
		ToastUtil.ToastShort(this.getBaseContext(),
				R.string.z_reach_the_last_chapter);
	}

	/**
	 * 继续上次阅读位置提示窗口
	 * 
	 * @param position
	 */
	public void showReadLastPositionDialog(final int position,
			final XebBlockInfo block) {
		String title = "是否继续上次阅读";
		LayoutInflater factory = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View tipDialog = factory.inflate(R.layout.subscrible_price_note, null);
		TextView tv = (TextView) tipDialog.findViewById(R.id.txt_content);
		CheckBox send = (CheckBox) tipDialog
				.findViewById(R.id.chk_not_show_again);
		send.setText(R.string.z_not_remind);

		send.setChecked(false);
		send.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				prefs.setLastReadNotRemind(isChecked);
			}
		});
		tv.setText(title);

		new AlertDialog.Builder(this)
				.setTitle(R.string.common_alart)
				.setView(tipDialog)
				.setNegativeButton(R.string.common_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								gotoLastPositionRead(position);
							}
						})
				.setPositiveButton(R.string.common_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								renderBlock(block);
							}
						}).show();
	}

	/**
	 * 上次阅读到的位置
	 * 
	 * @param position
	 */
	public void gotoLastPositionRead(int position) {

		// The position is a block id, the same value that lastReadPosition stores.
		XebBlockInfo block = mXebParser.getBlockInfo(position);
		preCacheBlock(block);
		renderBlock(block);
	}

	class PaperReaderThread extends Thread {

		private final Context mContext;
		private final ProgressDialog pDialog;

		/**
		 * The constructor runs on the UI thread, so the progress dialog is created and shown
		 * there, before run() starts on the worker.
		 */
		public PaperReaderThread(Context context) {
			mContext = context;
			pDialog = new ProgressDialog(context);
			pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
			pDialog.setCancelable(true);
			pDialog.setMessage(getResources().getString(R.string.z_loading));
			pDialog.show();
		}

		@Override
		public void run() {
			XebParser parser = new XebParser(mContext, mPaperInfo);
			try {
				parser.init();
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
			// The parser is published only after init succeeds, so other code never sees one that
			// is half opened.
			mXebParser = parser;
			XebBlockInfo block = mXebParser.loadCoverBlockInfo();
			preCacheBlock(block);
			// Caching the content table here builds mTotalNavList before the first render of the
			// content table.
			if (mTotalNavList == null) {
				XebBlockInfo blockTab = mXebParser
						.loadContentTableBlockInfo();
				preCacheBlock(blockTab);
			}
			int position = mPaperInfo.getLastReadPosition();
			// 异步加载
			Message msg = new Message();
			msg.obj = block;
			msg.what = 1;
			msg.arg1 = position;
			m_xebHandler.sendMessage(msg);

			if (pDialog != null) {
				pDialog.dismiss();
			}
		}

	}

	class CoverPageGestureDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {

			// A fling that drifts more than 250 px vertically is ignored; a leftward one over 120
			// px at over 150 px/s opens the content table, for example x 400 to 250 with velocity
			// -600.
			if (Math.abs(e1.getY() - e2.getY()) > 250) // 限制竖直上下滑动的距离
				return false;
			// 向左滑动
			if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 150) {
				XebBlockInfo block = XebPaperReaderActivity.this.mXebParser
						.loadContentTableBlockInfo();
				XebPaperReaderActivity.this.renderBlock(block);
				return true;
			}
			return super.onFling(e1, e2, velocityX, velocityY);

		}
	}
	/**
	 * 处理向左滑动事件
	 */
	private final View.OnTouchListener onCoverPageTouchListener = new View.OnTouchListener() {
		// Returning true claims the touch stream, so the gesture detector receives every event of
		// the swipe.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (mCoverPageGestureDetector != null) {
				mCoverPageGestureDetector.onTouchEvent(event);
			}
			return true;
		}
	};
}
