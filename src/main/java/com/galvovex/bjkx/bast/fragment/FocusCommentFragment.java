/*
 * Shows the comments of one post in the paged pull-to-refresh list. The first page is fetched by
 * post id through loadMore. Each response's first content entry supplies the comment count, the
 * post's title, content and share url for the host activity, and the href of its first button,
 * which the next pull-up fetches through loadMoreComment. When a response reports zero comments,
 * initAdapter inserts a single row and tells the adapter so through hFlag, and the latest comment
 * count is kept in a static field readable without an instance.
 */
package com.galvovex.bjkx.bast.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.adapter.FocusNewsCommentAdapter;
import com.galvovex.bjkx.bast.core.NewsAPI;
import com.galvovex.bjkx.bast.entity.ButtonItemInfo;
import com.galvovex.bjkx.bast.entity.CommentInfo;
import com.galvovex.bjkx.bast.entity.FocusNewsContentInfo;
import com.galvovex.bjkx.bast.entity.FocusNewsContentListInfo;
import com.galvovex.bjkx.bast.utils.NetUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述:关注评论列表Fragment
 * 
 *
 */
public class FocusCommentFragment extends BaseHttpRefreshLoadMoreListFragment<CommentInfo, FocusNewsContentListInfo> {
	protected DisplayImageOptions mOptions;
	private View headerView;
	private View footerView;
	private String mPoetyId;
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	/**** 标题 *****/
	private String mPoetyTitle;
	/**** 内容 ****/
	private String mPoetyContent;
	/**** 分享链接 ****/
	private String mPoetyShareUrl;
	private String doggerelDetailUrl;
	/**
	 * Static, so it holds the count from the latest response of any instance of this fragment.
	 */
	public static int commentCount = 0;
	private boolean hFlag = false;//返回的 FocusCommentFragment的界面显示数据是否是 空数据
	private String webUrl;

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the post id for the first-page request and the starting url for pull-up paging
		// from the arguments bundle.
		mPoetyId = getArguments().getString("mPoetyId");
		doggerelDetailUrl = getArguments().getString("doggerelDetailUrl");
		// Every comment image uses the same drawable while loading, for an empty uri and on
		// failure, and is cached in memory and on disk as RGB_565.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.comment_wy) /* 加载 图片时会显示这张图片 */
				.showImageForEmptyUri(R.drawable.comment_wy)
				.showImageOnFail(R.drawable.comment_wy)
				.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(50)).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
	}

	/**
	 * Instead of page numbers, pull-up follows the url taken from the last response, through
	 * loadMoreComment.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// 在网络连接的情况下加载数据
		if(NetUtil.checkNetWork() == 999){
			Toast.makeText(getActivity(), "当前没有网络连接", Toast.LENGTH_SHORT).show();
			getPullToRefreshListView().onRefreshComplete();
		}else if (getPullToRefreshListView().isPull2End()) {
			getPullToRefreshListView().onRefreshComplete();
		}else{
			loadMoreComment(getmCurrentPage() + 1);
		}
	}
	@Override
	public void loadMore(int mCurrentPage) {
		// 没有网络连接时给出提示
		if(NetUtil.checkNetWork() == 999){
			Toast.makeText(getActivity(), "当前没有网络连接", Toast.LENGTH_SHORT).show();
			
		}else{
		showDialog();
		NewsAPI api = new NewsAPI();
		api.getDaYouContent(getActivity(), mPoetyId, mCurrentPage, this);}
	}
	public void loadMoreComment(int mCurrentPage) {		// 没有网络连接时给出提示
		if(NetUtil.checkNetWork() == 999){
			Toast.makeText(getActivity(), "当前没有网络连接", Toast.LENGTH_SHORT).show();
		}else if (doggerelDetailUrl == null) {
			getPullToRefreshListView().onRefreshComplete();
		}else{
		showDialog();
		NewsAPI api = new NewsAPI();
		Log.v("test", "doggerelDetailUrl---------fff------>"+ doggerelDetailUrl );
		// The href keeps "&amp;" entities; they are turned into plain "&" before the request.
		String rDoggerelDetailUrl = doggerelDetailUrl.replace("&amp;", "&");
		api.getDaYouContentCommit(getActivity(), rDoggerelDetailUrl, this);		
		// Cleared after use, so a second call before getTotalSererCount sets a new url from the
		// next response only ends the refresh.
		doggerelDetailUrl = null;
		}
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ListView refreshableView = getPullToRefreshListView().getRefreshableView();

	}

	@Override
	public void initAdapter(AsyncResult<FocusNewsContentListInfo> result) {
		// Each missing level (result, payload, list, first entry) ends the method without touching
		// the adapter, but onFinish still counts the page.
		if (result == null) {
			com.galvovex.bjkx.bast.log.Log.w("The result is null.");
			return;
		}
		FocusNewsContentListInfo info = result.getObj();
		if (info == null) {
			com.galvovex.bjkx.bast.log.Log.w("The DaYouInfo is null.");
			return;
		}
		List<FocusNewsContentInfo> list = info.getmList();
		if (list == null || list.isEmpty()) {
			com.galvovex.bjkx.bast.log.Log.w("The DaYouContentList is null.");
			return;
		}
		// Only the first entry of the list is used, and its comment list becomes this page's rows.
		FocusNewsContentInfo contentInfo = list.get(0);
		if (contentInfo == null) {
			com.galvovex.bjkx.bast.log.Log.w("The DaYouContentInfo is null.");
			return;
		}
		
		List<CommentInfo> commentListInfo = contentInfo.getCommentListInfo();
		
		// 当返回无数据时，放入一条占位数据
		if (contentInfo.getCount() == 0) {
			commentListInfo = new ArrayList<CommentInfo>();
			CommentInfo cif = new CommentInfo();
			cif.setAuthor("test");
			cif.setComment("test");
			cif.setDate("2000.01.01");
			cif.setId("1");	
			contentInfo.setCount(1);
			commentListInfo.add(cif);
			contentInfo.setCommentListInfo(commentListInfo);
			hFlag = true;
		}
		
		
		
		// A new adapter is built on every response but kept only for the first one; later pages
		// are appended to the existing adapter with addData.
		FocusNewsCommentAdapter mListAdapter = new FocusNewsCommentAdapter(getActivity(), commentListInfo,hFlag);
		
		
		
		if (getAdapter() == null) {
			setAdapter(mListAdapter);
			mListAdapter.init(commentListInfo, mImageLoader,mOptions);
		} else {
			getAdapter().addData(commentListInfo, false);
		}
	}
	public void setHeaderView(View headerView) {
		this.headerView = headerView;
	}

	public void setFooterView(View footerView) {
		this.footerView = footerView;
	}

	@Override
	public int getTotalSererCount(AsyncResult<FocusNewsContentListInfo> result) {
		// onFinish calls this before initAdapter, so it reads the server count before a zero count
		// is changed to 1.
		FocusNewsContentListInfo info = result.getObj();
		if (info == null) {
			return 0;
		}
		List<FocusNewsContentInfo> list = info.getmList();
		if (list == null || list.isEmpty()) {
			return 0;
		}
		FocusNewsContentInfo contentInfo = list.get(0);
		if (contentInfo == null) {
			return 0;
		}
		// Title, content and share url are taken while mPoetyTitle is still null, which is
		// normally only the first response, and are pushed to an activity that implements
		// HttpFocusNewsInterface.
		if (mPoetyTitle == null) {
			mPoetyTitle = contentInfo.getName();
			mPoetyContent = contentInfo.getContent();
			mPoetyShareUrl = contentInfo.getShareUrl();
			if(getActivity() instanceof HttpFocusNewsInterface){
				((HttpFocusNewsInterface)getActivity()).setPoetryContent(mPoetyContent);
				((HttpFocusNewsInterface)getActivity()).setPoetryTitle(mPoetyTitle);
				((HttpFocusNewsInterface)getActivity()).setPoetryShareUrl(mPoetyShareUrl);
			}
		}
		if(getActivity() instanceof HttpFocusNewsInterface){
			((HttpFocusNewsInterface)getActivity()).setCommentNums(String.valueOf(contentInfo.getCount()));
		}
		// The first button's href becomes the url for the next pull-up; a response without buttons
		// leaves the previous value, which loadMoreComment clears after use.
		if(contentInfo.getButtonItemListInfo() != null && contentInfo.getButtonItemListInfo().size() > 0 ){
			ButtonItemInfo mButtonItemInfo = contentInfo.getButtonItemListInfo().get(0);
			doggerelDetailUrl = mButtonItemInfo.getHref();
			Log.v("test", "doggerelDetailUrl---------eee------>"+ doggerelDetailUrl );	
		}
		commentCount = contentInfo.getCount();
		return commentCount;

		
	}
	public static int getCommentCount(){	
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

}
