package com.galvovex.bjkx.bast.adapter;

import android.content.Context;

import java.util.List;

/**
 * List adapter over the list it was given: addData and clearData edit that very list, so a
 * subclass or caller holding the same list sees every change.
 */
public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {

	protected Context context;

	private List<T> list;

	public BaseAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list;
	}

	public Context getContext() {
		return context;
	}

	public List<T> getList() {
		return list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty: getItem returns null, and addData and clearData do nothing.
		return list == null ? 0 : list.size();
	}

	@Override
	public T getItem(int position) {
		return list == null ? null : list.get(position);
	}

	/**
	 * Adds the rows at the head of the list when toHead is true, else appends them.
	 */
	public void addData(List<T> data, boolean toHead) {
		if (data == null || list == null) {
			return;
		}
		if (toHead) {
			// The order of data is kept: adding [a, b] at the head of [c] gives [a, b, c].
			list.addAll(0, data);
		} else {
			list.addAll(data);
		}
		notifyDataSetChanged();
	}

	public void clearData() {
		if (list != null) {
			list.clear();
			notifyDataSetChanged();
		}
	}
}
