/*
 * Base list fragment that pages server data into a pull-to-refresh list. Subclasses fetch a page
 * in loadMore, and the answer comes back through onFinish, which asks the subclass for the server
 * total, lets it fill or extend the adapter, then counts the page. mCurrentPage holds the number
 * of pages received; pull-down and reload reset it to 0, so the next successful answer clears the
 * old rows first. Loading starts either right after the view exists or when the tab becomes
 * visible, and pulling stays disabled until the first adapter is attached to the list.
 */
package com.galvovex.bjkx.bast.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galvovex.bjkx.bast.adapter.BaseAdapter;
import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

public abstract class BaseHttpRefreshLoadMoreListFragment<T, E> extends
		PullToRefreshListFragment implements AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView>, EmptyView.OnReloadDataListener,
		RequestListener<E> {
	public ProgressDialog dialog;
	private BaseAdapter<T> mAdapter;
	/**
	 * Pages received so far; each request asks for mCurrentPage + 1, so a fresh fragment asks for
	 * page 1.
	 */
	private int mCurrentPage = 0;
	private EmptyView mEmptyView;

	/**
	 * When false, loading waits for setUserVisibleHint(true) instead of onViewCreated.
	 */
	private boolean isLoadDataAfterViewCreated = false;
	private boolean isShowEmptyView = true;
	private ListView myListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 默认展示空页面
		isShowEmptyView = true;
	}

	public boolean isShowEmptyView() {
		return isShowEmptyView;
	}

	/**
	 * 设置是否需要展示空页面
	 * 
	 * @param isShowEmptyView
	 *            true 需要展示 false 不需要展示
	 */
	public void setShowEmptyView(boolean isShowEmptyView) {
		this.isShowEmptyView = isShowEmptyView;
	}

	public abstract void initAdapter(AsyncResult<E> result);

	public abstract int getTotalSererCount(AsyncResult<E> result);

	public abstract void loadMore(int mCurrentPage);

	public ListView getContentListView() {
		myListView = getPullToRefreshListView().getRefreshableView();
		return myListView;
	}

	/**
	 * 来设定Tab页是否需要在onViewCreated之后进行数据读取
	 * 
	 * @param isLoadDataAfterViewCreated
	 *            <li>{@code true}为onViewCreated之后进行数据读取</li><li>
	 *            {@code false}为可见时进行数据读取</li>
	 */
	public void setLoadDataAfterViewCreated(boolean isLoadDataAfterViewCreated) {
		this.isLoadDataAfterViewCreated = isLoadDataAfterViewCreated;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// 当之前设置了直接加载的时候不理会
		if (isLoadDataAfterViewCreated)
			return;
		// 可见时开始进行加载
		if (isVisibleToUser) {
			beginLoadData();
		}
	}

	/**
	 * With an adapter already filled, this only reattaches it if the list has none and turns on
	 * both pull directions, and no request is sent. Without an adapter it asks for the next page,
	 * which is page 1 on a fresh fragment.
	 */
	private void beginLoadData() {
		if (mAdapter != null) {
			if (getPullToRefreshListView().getRefreshableView().getAdapter() == null) {
				getPullToRefreshListView().setMode(
						com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
				getPullToRefreshListView().getRefreshableView().setAdapter(
						mAdapter);
			}
		} else
			loadMore(mCurrentPage + 1);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getPullToRefreshListView().setOnRefreshListener(this);
		getPullToRefreshListView().setPullToRefreshOverScrollEnabled(false);
		getPullToRefreshListView().getRefreshableView()
				.setOnItemClickListener(this);

		if (mEmptyView == null && isShowEmptyView) {
			mEmptyView = new EmptyView(getActivity());
			mEmptyView.showLoading();
			mEmptyView.setReloadListener(this);
		}
		if (isShowEmptyView) {
			getPullToRefreshListView().setEmptyView(mEmptyView);
		}
		// Pulling stays off until beginLoadData or onFinish attaches the adapter and switches the
		// mode to BOTH, so no pull can start before the first page exists.
		getPullToRefreshListView()
				.setMode(
						com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.DISABLED);
		setListShown(true);

		if (isLoadDataAfterViewCreated)
			beginLoadData();
	}

	/**
	 * Replaces any open dialog with a new indeterminate progress dialog that the back key can
	 * cancel but a touch outside cannot; with no activity, or one that is finishing, no dialog is
	 * shown.
	 */
	public void showDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		String msg = "数据加载中...";
		dialog = ProgressDialog.show(getActivity(), "", msg, true, true);

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(false);

	}

	public void onCancelDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public void onReload(int type) {
		if (mEmptyView != null && isShowEmptyView) {
			mEmptyView.showLoading();
		}
		mCurrentPage = 0;
		loadMore(mCurrentPage + 1);
	}

	public BaseAdapter<T> getAdapter() {
		return mAdapter;
	}

	public void setAdapter(BaseAdapter<T> mAdapter) {
		this.mAdapter = mAdapter;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		mCurrentPage = 0;
		getPullToRefreshListView().setPull2End(false);
		loadMore(mCurrentPage + 1);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (getPullToRefreshListView().isPull2End()) {
			getPullToRefreshListView().onRefreshComplete();
		} else {
			loadMore(mCurrentPage + 1);
		}

	}

	@Override
	public void onDestroy() {
		if (mEmptyView != null && isShowEmptyView) {
			mEmptyView.releaseResource();
		}
		onCancelDialog();
		super.onDestroy();
	}

	@Override
	public void onFinish(AsyncResult<E> result) {
		// The dialog and the refresh spinner are closed first, on every path including the early
		// returns below.
		onCancelDialog();
		getPullToRefreshListView().onRefreshComplete();

		// No rows yet and no usable result: the empty view switches to its error picture, and a
		// click on it calls onReload.
		if (mAdapter == null && (result == null || !result.isSuccess()) && isShowEmptyView) {
			mEmptyView.showError();
			return;
		}
		// With rows already shown, a failed or null result leaves the rows and page count as they
		// are.
		if (mAdapter != null && (result == null || !result.isSuccess()))
			return;
		// The total is read before initAdapter runs, so a subclass sees the response before it
		// fills rows; the total is compared below with the row count after adding.
		int mServerTotalCount = getTotalSererCount(result);
		// Page 0 means a fresh start from pull-down or reload, so old rows are dropped before the
		// new page is added.
		if (mAdapter != null && mCurrentPage == 0)
			mAdapter.clearData();
		initAdapter(result);
		mCurrentPage++;

		// The end counts as reached when rows plus one reach the total: with 9 rows and a total of
		// 10, 9 + 1 >= 10 sets the end flag, and later pull-ups send no request.
		if (mAdapter != null
				&& (mAdapter.getCount() + 1) >= mServerTotalCount) {
			getPullToRefreshListView().setPull2End(true);
		}
		// On the first successful page the adapter is attached here and both pull directions are
		// turned on.
		if (getPullToRefreshListView().getRefreshableView().getAdapter() == null) {
			getPullToRefreshListView().setMode(
					com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
			getPullToRefreshListView().getRefreshableView().setAdapter(mAdapter);
		}
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}

	public EmptyView getmEmptyView() {
		return mEmptyView;
	}

	/**
	 * 设置自定义的空页面
	 */
	public void setmEmptyView(EmptyView mEmptyView) {
		this.mEmptyView = mEmptyView;
	}

	public int getmCurrentPage() {
		return mCurrentPage;
	}

	public void setmCurrentPage(int mCurrentPage) {
		this.mCurrentPage = mCurrentPage;
	}

}
