/*
 * Shows a paged list of online news with an optional banner image above it, and opens a reader
 * screen when an item is tapped. loadMore clears a temporary html folder and asks NewsAPI for a
 * page, passing this fragment as the callback; initAdapter then takes the NewsListInfo, appends
 * its items to list, fills the row adapter and, for page 0 only, builds the banner from the first
 * top item that has a top image. Taps on rows or on the banner go through readerNewsContent or
 * readerFocusNewsContent. These put the item list on the App object and start a reader activity.
 * The focus reader is started for a result, and onActivityResult uses the returned comment count
 * to refresh the matching row.
 */
package com.galvovex.bjkx.bast.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.galvovex.bjkx.Constant;
import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.App;
import com.galvovex.bjkx.bast.activities.FocusNewsReaderActivity;
import com.galvovex.bjkx.bast.activities.OnlineNewsReaderActivity;
import com.galvovex.bjkx.bast.adapter.OnlineNewsAdapter;
import com.galvovex.bjkx.bast.adapter.ViewFlowAdapter;
import com.galvovex.bjkx.bast.core.NewsAPI;
import com.galvovex.bjkx.bast.core.OnMagBtnClickListener;
import com.galvovex.bjkx.bast.core.UserStatistic;
import com.galvovex.bjkx.bast.entity.NewsListInfo;
import com.galvovex.bjkx.bast.log.Log;
import com.galvovex.bjkx.bast.utils.NetUtil;
import com.galvovex.bjkx.bast.utils.Util;
import com.galvovex.bjkx.cache.OnlineNewsInfo;
import com.galvovex.bjkx.file.FileUtil;
import com.galvovex.bjkx.widget.viewflow.ViewFlow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 在线科普新闻界面
 */
public class NewsFragment extends BaseHttpRefreshLoadMoreListFragment<OnlineNewsInfo, NewsListInfo> {

	/*** 结果返回码 */
	private final static int RESULT_CODE_FOCUS = 0xFF1006;
	/**
	 * Handled in onActivityResult exactly like RESULT_CODE_FOCUS.
	 */
	private final static int RESULT_COMMENT_FOCUS = 0xFF1010;
	public static long currentTimeMills;
	/**
	 * url and category come from the fragment arguments and are passed unchanged to every
	 * getNewsList request.
	 */
	private String url;
	private String category;
	/*** TYPE类型 */
	private int mType = -1;
	/**
	 * Holds every item loaded so far, in load order, including the banner item; a banner tap uses
	 * it to find that item's place.
	 */
	private List<OnlineNewsInfo> list = new ArrayList<OnlineNewsInfo>();

	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * mOptions is used for banner images and caches in memory and on disk; mPagerOptions goes to
	 * the row adapter and caches on disk only.
	 */
	protected DisplayImageOptions mOptions;
	protected DisplayImageOptions mPagerOptions;

	private LinearLayout indicatorLayout;// 指示器容器
	private LinearLayout viewFlowHeader;// viewFlow的父容器（ListView的headerView）
	private ViewFlow viewFlow;// 滑动图片控件
	/**
	 * viewHeader and the views found in it are created once, when the first result arrives, so
	 * they are null before then.
	 */
	View viewHeader;// viewFlow的父视图

	/*** 点击ViewFlow图片事件监听 */
	private class ViewFlowImgOnClickListener implements OnMagBtnClickListener {
		/**
		 * The banner's own list, which holds the single banner item.
		 */
		private final List<OnlineNewsInfo> items;

		public ViewFlowImgOnClickListener(List<OnlineNewsInfo> items) {
			this.items = items;
		}

		@Override
		public void OnClick(View v, int position) {
			readerNewsContent(items, position);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * 头部大图对应的新闻
	 */
	OnlineNewsInfo topNew = new OnlineNewsInfo();

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		// getArguments() must be set before creation, or these calls throw; a missing type gives
		// 0, replacing the field's initial -1.
		mType = this.getArguments().getInt(Constant.INTENT_TYPE, 0);
		url = this.getArguments().getString("url");
		category = this.getArguments().getString("category");

		mOptions =
			new DisplayImageOptions.Builder().showStubImage(R.drawable.online_news_top)
				// 设置用户加载图片task(这里是图片为加载时显示的图片)
				.showImageForEmptyUri(R.drawable.online_news_top)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.online_news_top)
				// 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory()
				// 设置下载的图片是否缓存在内存中
				.cacheOnDisc()
				// 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300))
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		mPagerOptions =
			new DisplayImageOptions.Builder().showStubImage(R.drawable.list_item_news_bg)
				// 设置用户加载图片task(这里是图片为加载时显示的图片)
				.showImageForEmptyUri(R.drawable.list_item_news_bg)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.list_item_news_bg)
				// 设置图片加载/解码过程中错误时候显示的图片
				.cacheOnDisc()
				// 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300)).build();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getmEmptyView().setImageRescoure(R.drawable.iv_empty_no_peom);
	}

	/**
	 * 阅读内容界面
	 *
	 * @param items
	 *            点击条目所属的List集合
	 * @param position
	 *            当前点击的位置
	 */
	private void readerNewsContent(List<OnlineNewsInfo> items, int position) {
		// The reader activity receives only a position, so the list itself is handed over through
		// App.setItems.
		App app = (App) this.getActivity().getApplication();
		// A tap on the single header image gives position 0 with a one-item list, so the full list
		// is used instead, at the header item's place (counted like a list row, after the header).
		if (position == 0 && items.size() == 1) {
			// Example: list is [A, B, C] and the banner shows B, so position becomes 2 and the
			// reader later picks index 1, which is B; an item not found gives indexOf -1 and so
			// position 0.
			position = list.indexOf(items.get(0)) + 1;
			items = list;
		}
		app.setItems(items);

		// Positions count the header as 0, so position - 1 is the item's index and 0 is treated as
		// index 0.
		if ("热点聚焦".equals(items.get(position != 0 ? position - 1 : 0).getCategory())) {
			readerFocusNewsContent(items, position);
		} else {

			Bundle data = new Bundle();

			if (position != 0) {
				position = position - 1;
			}
			// The statistic id is chosen from the first item's category, not the tapped one; any
			// category other than the four listed leaves it empty.
			String category = items.get(0).getCategory();
			String category_id = "";
			String type = "1";
			if (category != null && category.equals("科协动态")) {
				category_id = "67";
			}
			else if (category != null && category.equals("科技头条")) {
				category_id = "65";
			}
			else if (category != null && category.equals("科普天地")) {
				category_id = "66";
			}
			else if (category != null && category.equals("热点聚焦")) {
				category_id = "68";
			}
			UserStatistic userStatistic = new UserStatistic(this.getActivity());
			// Records the click with the tapped item's id and converted title before the reader
			// opens.
			userStatistic.clickNews(category_id, items.get(position).getId(),
				Util.all2utf(items.get(position).getTitle()),
				type);
			// The reader gets the zero-based index and the category; the items themselves come
			// from App.
			data.putInt("position", position);
			data.putString("category", category);

			Intent intent = new Intent();
			intent.setClass(this.getActivity(), OnlineNewsReaderActivity.class);
			intent.putExtras(data);
			this.startActivity(intent);

		}

	}

	/**
	 * Same position handling and click statistic as readerNewsContent, but opens
	 * FocusNewsReaderActivity for a result and sends no category.
	 */
	private void readerFocusNewsContent(List<OnlineNewsInfo> items, int position) {
		App app = (App) this.getActivity().getApplication();
		app.setItems(items);

		Bundle data = new Bundle();

		if (position != 0) {
			position = position - 1;
		}
		String category = items.get(0).getCategory();
		String category_id = "";
		String type = "1";
		if (category != null && category.equals("科协动态")) {
			category_id = "67";
		}
		else if (category != null && category.equals("科技头条")) {
			category_id = "65";
		}
		else if (category != null && category.equals("科普天地")) {
			category_id = "66";
		}
		else if (category != null && category.equals("热点聚焦")) {
			category_id = "68";
		}
		UserStatistic userStatistic = new UserStatistic(this.getActivity());
		userStatistic.clickNews(category_id, items.get(position).getId(),
			Util.all2utf(items.get(position).getTitle()),
			type);
		data.putInt("position", position);
		Intent intent = new Intent();
		intent.setClass(this.getActivity(), FocusNewsReaderActivity.class);
		intent.putExtras(data);
		// The request code is not checked on return; onActivityResult looks only at the result
		// code.
		this.startActivityForResult(intent, 0x03D7);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both handled codes read extras from data, so the reader must return an Intent with them;
		// an empty id skips the update.
		switch (resultCode) {
			case RESULT_CODE_FOCUS:
				/*** 刷新条目评论数 */
				Bundle bundle = data.getExtras();
				String poetryId = bundle.getString("id");
				int size = bundle.getInt("CommentCount");
				if (!TextUtils.isEmpty(poetryId)) {
					updateCommentNum(poetryId, size);
				}

				break;

			case RESULT_COMMENT_FOCUS:
				/*** 刷新条目评论数 */
				Bundle bundleComment = data.getExtras();
				String poetryIdComment = bundleComment.getString("id");
				int commentNum = bundleComment.getInt("CommentCount");
				if (!TextUtils.isEmpty(poetryIdComment)) {
					updateCommentNum(poetryIdComment, commentNum);
				}

				break;
			default:
				break;
		}
	}

	public void updateCommentNum(String poetryId, int size) {
		// Updates go only through an OnlineNewsAdapter, which matches the row by id, and
		// notifyDataSetChanged then redraws the list.
		if (getAdapter() instanceof OnlineNewsAdapter) {
			((OnlineNewsAdapter) getAdapter()).updateCommentSize(poetryId, size);

			getAdapter().notifyDataSetChanged();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The ListView's adapter counts the header, so getItem at the raw position gives the row's
		// item, and null for the header view, which is then ignored.
		OnlineNewsInfo info = ((OnlineNewsInfo) parent.getAdapter().getItem(position));
		if (info != null) {
			// The rows are the adapter's list, which holds no banner item, so position - 1 is the
			// row's index in it.
			List<OnlineNewsInfo> rows = ((OnlineNewsAdapter) getAdapter()).getListItem();
			if ("热点聚焦".equals(info.getCategory())) {
				readerFocusNewsContent(rows, position);
			} else {
				readerNewsContent(rows, position);
			}

		}

	}

	@Override
	public void loadMore(int mCurrentPage) {
		/** 当前没有网络连接 */
		if (NetUtil.checkNetWork() == 999) {
			Toast.makeText(this.getActivity(), "当前没有网络连接", Toast.LENGTH_SHORT).show();
			// the first page can be asked for before the list's view exists
			if (getPullToRefreshListView() != null) {
				getPullToRefreshListView().onRefreshComplete();
			}
		} else {
			// The dialog is shown only when a request is actually sent.
			showDialog();
			String filepath = null;
			// 清空临时文件夹
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
					&& Environment.getExternalStorageDirectory().exists()) {
				filepath =
					Environment.getExternalStorageDirectory().getAbsolutePath() + "/bast/temphtml";
			}
			else {
				filepath =
					this.getActivity().getApplication().getFilesDir().getAbsolutePath() + "/bast/temphtml";
			}

			if (FileUtil.isExist(filepath)) {
				File file = new File(filepath);
				FileUtil.deleteAll(file);
			}

			NewsAPI api = new NewsAPI();
			// The page number, type, url and category select the page; this fragment receives the
			// result.
			api.getNewsList(this.getActivity(), mCurrentPage, mType, url, category, this);
		}

	}

	@Override
	public void initAdapter(AsyncResult<NewsListInfo> result) {
		List<OnlineNewsInfo> resultlist;
		NewsListInfo info = result.getObj();

		// A null or empty result returns here, leaving list, adapter and banner unchanged.
		if (info == null) {
			Log.w("The TemplateColumnListInfo is null.");
			return;
		}
		else {
			resultlist = info.getmList();

			if (resultlist == null || resultlist.size() == 0) {
				return;
			}
			else {
				// The first result is copied in whole; a later one is appended only when its first
				// id differs from the stored first id, so a page whose first item matches list's
				// first item adds nothing.
				if (list.size() == 0) {
					for (final OnlineNewsInfo nInfo : resultlist) {
						list.add(nInfo);
					}
				}
				else {
					OnlineNewsInfo firstStored = list.get(0);
					OnlineNewsInfo firstLoaded = resultlist.get(0);
					if (!firstStored.getId().equals(firstLoaded.getId())) {
						for (final OnlineNewsInfo nInfo : resultlist) {
							list.add(nInfo);
						}
					}
				}

			}
		}

		// Splits the page into banner items and ordinary rows.
		List<OnlineNewsInfo> viewFlowList = new ArrayList<OnlineNewsInfo>();
		List<OnlineNewsInfo> newsItemList = new ArrayList<OnlineNewsInfo>();

		// 过滤出头部大图数据
		for (int i = 0; i < resultlist.size(); i++) {
			final OnlineNewsInfo newsInfo = resultlist.get(i);
			// Items that are not top items or have no top image go to the normal list, and so do a
			// later page's top items, since only the first page sets the banner.
			if (info == null || newsInfo.getIsTop() != 1 || TextUtils.isEmpty(newsInfo.getTopImg())) {
				newsItemList.add(newsInfo);
			}
			else if (viewFlowList.isEmpty() && getmCurrentPage() == 0) {
				viewFlowList.add(newsInfo);
				topNew = newsInfo; // 赋值首页

			}
			else {
				newsItemList.add(newsInfo);
			}
		}

		// 集合填充
		if (getAdapter() == null) {

			ListView contentListView = getContentListView();

			viewHeader =
				((LayoutInflater) (this.getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))).inflate(R.layout.viewflow, null);
			viewFlowHeader = (LinearLayout) viewHeader.findViewById(R.id.sub_viewflow_header);
			viewFlow = (ViewFlow) viewHeader.findViewById(R.id.viewflow);

			// The header is added before setAdapter, which older Android versions require.
			contentListView.addHeaderView(viewHeader);

			indicatorLayout = (LinearLayout) viewHeader.findViewById(R.id.viewflow_dic_ll);

			// contentListView was already used above, so this check mainly guards a detached
			// activity.
			if (getActivity() != null && contentListView != null) {
				contentListView.setDivider(getActivity().getResources()
					.getDrawable(R.drawable.bg_tran));
			}

			OnlineNewsAdapter newsAdapter = new OnlineNewsAdapter(this.getActivity(), newsItemList);
			setAdapter(newsAdapter);
			// Rows use mPagerOptions for their images.
			newsAdapter.init(newsItemList, mImageLoader, mPagerOptions);

		}
		else {
			// Passing false adds the rows to the adapter's data.
			getAdapter().addData(newsItemList, false);
		}

		// An appended page (load more) leaves the banner as it is.
		if (getmCurrentPage() > 0) {
			return;
		}
		// A page 0 with no qualifying item hides the banner container.
		if (viewFlowList.size() > 0)
		{

			viewFlowHeader.setVisibility(View.VISIBLE);

			// 滚动图片
			ViewFlowAdapter viewFlowAdapter = new ViewFlowAdapter(this.getActivity());
			// The click listener gets the banner list; readerNewsContent maps its one item back
			// into list.
			viewFlowAdapter.setImgOnClickListener(new ViewFlowImgOnClickListener(viewFlowList));
			viewFlowAdapter.init(viewFlowList, mImageLoader, mOptions);
			viewFlowAdapter.notifyDataSetChanged();
			viewFlow.setAdapter(viewFlowAdapter);
			// The side buffer is set to the real image count, here at most one.
			viewFlow.setmSideBuffer(viewFlowList.size());// 实际的图片数量

			if (indicatorLayout != null) {
				// With one image the page indicator is hidden.
				if (viewFlowList.size() <= 1) {
					indicatorLayout.setVisibility(View.GONE);
				}
				else {
					indicatorLayout.setVisibility(View.VISIBLE);
				}
			}
		}
		else
		{
			viewFlowHeader.setVisibility(View.GONE);
		}
	}

	@Override
	public int getTotalSererCount(AsyncResult<NewsListInfo> result) {
		NewsListInfo info = result.getObj();
		// A null result counts as 0 items on the server.
		return info != null ? info.getCount() : 0;
	}

}
