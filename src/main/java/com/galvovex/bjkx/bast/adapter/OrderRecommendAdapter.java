/*
 * Shows a grid of XmlItem images, one cell per item, loaded through the image loader with the
 * given options. init must run before the adapter is attached, because getCount and getItem use
 * the list without a null check. getView reuses each cell through a HolderView tag.
 */
package com.galvovex.bjkx.bast.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.xmlparser.data.XmlItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class OrderRecommendAdapter extends android.widget.BaseAdapter {

	private List<XmlItem> mContentList;
	private Context mContext;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	private LayoutInflater mInflater;

	public OrderRecommendAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	public void init(List<XmlItem> list, ImageLoader imageLoader,
			DisplayImageOptions options) {
		this.mContentList = list;
		this.mImageLoader = imageLoader;
		this.mOptions = options;
	}

	@Override
	public int getCount() {
		// Throws NullPointerException if init has not supplied a list.
		return mContentList.size();
	}

	@Override
	public Object getItem(int position) {
		return mContentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// An empty list or a position past the end returns null rather than a view.
		if (this.mContentList != null && !this.mContentList.isEmpty()
				&& this.mContentList.size() > position) {
			HolderView holder;
			View view = convertView;
			if (view == null) {
				view = mInflater.inflate(R.layout.order_recommend_gridlist_item, parent, false);
				holder = new HolderView();
				holder.image = (ImageView) view.findViewById(R.id.id_gridlist_item);
				view.setTag(holder);
			} else {
				holder = (HolderView) view.getTag();
			}
			final XmlItem item = this.mContentList.get(position);
			// The loader is handed the reused ImageView, so a recycled cell is pointed at this
			// item's image instead of the previous one.
			mImageLoader.displayImage(item.getImg(),holder.image , mOptions);
			return view;
		} else {
			return null;
		}
	}

	/**
	 * 图片显示的ImageView组件
	 */
	class HolderView {
		ImageView image = null;
	}

}
