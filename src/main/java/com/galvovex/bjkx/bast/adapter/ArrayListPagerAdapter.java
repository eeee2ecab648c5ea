/*
 * Abstract pager adapter that adds only a settable listener for actions on sub-views inside each
 * page. The paging methods are left to subclasses, which read the listener through the final
 * getter.
 */
package com.galvovex.bjkx.bast.adapter;

import android.support.v4.view.PagerAdapter;

import com.galvovex.bjkx.bast.adapter.subItem.OnItemSubViewClickListener;

public abstract class ArrayListPagerAdapter extends PagerAdapter {

	/**
	 * 对图片项的子view进行操作的事件监听器
	 */
	public OnItemSubViewClickListener mOnItemSubViewClickListener;

	/**
	 * 设置对子项中的元素进行操作的事件监听器
	 * 
	 * @param onItemSubViewClickListener
	 */
	public void setOnItemSubViewClickListener(OnItemSubViewClickListener onItemSubViewClickListener) {
		this.mOnItemSubViewClickListener = onItemSubViewClickListener;
	}

	public final OnItemSubViewClickListener getOnItemSubViewClickListener() {
		return mOnItemSubViewClickListener;
	}
}
