// Stand-in for handmark's pull-to-refresh list fragment (served by no registry here): support-v4's
// ListFragment whose list is wrapped in a PullToRefreshBase.
package com.handmark.pulltorefresh.extras.listfragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class PullToRefreshListFragment extends ListFragment {

	private PullToRefreshBase<ListView> mPullToRefreshListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = super.onCreateView(inflater, container, savedInstanceState);
		ListView list = (ListView) layout.findViewById(android.R.id.list);
		ViewGroup parent = (ViewGroup) list.getParent();
		int index = parent.indexOfChild(list);
		ViewGroup.LayoutParams params = list.getLayoutParams();
		parent.removeViewAt(index);
		mPullToRefreshListView = new PullToRefreshBase<ListView>(getActivity(), list);
		parent.addView(mPullToRefreshListView, index, params);
		return layout;
	}

	public PullToRefreshBase<ListView> getPullToRefreshListView() {
		return mPullToRefreshListView;
	}
}
