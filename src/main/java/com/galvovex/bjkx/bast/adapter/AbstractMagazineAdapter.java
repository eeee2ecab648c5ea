/*
 * Base list adapter holding a swappable list of Cache items and a ConfigManager built once from
 * the context; subclasses supply getView. A null list reads as empty, so the count is 0 and
 * getItem returns null until setmMagList is called.
 */
package com.galvovex.bjkx.bast.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.galvovex.bjkx.bast.ConfigManager;
import com.galvovex.bjkx.bast.entity.Cache;

import java.util.List;

public abstract class AbstractMagazineAdapter extends BaseAdapter {

	protected Context mContext;
	
	protected List<Cache> mMagList;
	
	protected ConfigManager mConfigManager;
	
	public AbstractMagazineAdapter(Context context) {
		this.mContext = context;
		this.mConfigManager = new ConfigManager(mContext);
	}
	
	public List<Cache> getmMagList() {
		return mMagList;
	}

	public void setmMagList(List<Cache> magList) {
		this.mMagList = magList;
	}
	
	@Override
	public int getCount() {
		return null == mMagList ? 0 : mMagList.size();
	}

	@Override
	public Object getItem(int position) {
		return null == mMagList ? null : mMagList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
