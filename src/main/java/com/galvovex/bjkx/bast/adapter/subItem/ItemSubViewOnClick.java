package com.galvovex.bjkx.bast.adapter.subItem;

import android.view.View;
import android.view.ViewGroup;

/**
 * Click listener for a view inside an adapter's item; it keeps the item's view, position and
 * parent from the time the item was bound, for onClick to pass on.
 */
public abstract class ItemSubViewOnClick implements View.OnClickListener {
	protected View convertView;
	protected int position;
	protected ViewGroup parent;

	/**
	 * The values are fixed when the item is bound. If the view is later rebound without a new
	 * listener, onClick still reports the old position.
	 */
	public ItemSubViewOnClick(View convertView, int position, ViewGroup parent) {
		this.convertView = convertView;
		this.position = position;
		this.parent = parent;
	}
}
