package com.galvovex.bjkx.bast.adapter;

import android.view.View;

import java.util.List;

/**
 * Pager adapter over the news reader's page views, one per news item.
 */
public class OnlineNewsPagerAdapter extends HomeImagePagerAdapter {

	/**
	 * The views are passed on as the pages; all paging behaviour comes from HomeImagePagerAdapter.
	 */
	public OnlineNewsPagerAdapter(List<View> list) {
		super(list);
	}
}
