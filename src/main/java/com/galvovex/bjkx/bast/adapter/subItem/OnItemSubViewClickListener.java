package com.galvovex.bjkx.bast.adapter.subItem;

import android.view.View;
import android.view.ViewGroup;

/**
 * Told when a view inside an adapter's item is clicked: the clicked view, the item's position, the
 * item's view and its parent, and a tag that says which sub view it was.
 */
public interface OnItemSubViewClickListener {
	/**
	 * view is the clicked child; convertView is the item's whole view that contains it.
	 */
	public void onItemSubViewClick(View view, int position, View convertView, ViewGroup parent, Object tag);
}
