/*
 * Shows recommended magazines as grid cells with a cover image and a product name whose text size
 * scales with screen width. The data list is held by reference from init or setList; addList
 * appends to it and clear empties it in place.
 */
package com.galvovex.bjkx.bast.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.ConfigManager;
import com.galvovex.bjkx.bast.entity.Cache;
import com.galvovex.bjkx.bast.entity.Magazine;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HomeRecommendAddapter extends android.widget.BaseAdapter {
	private LayoutInflater mInflater;
	private List<Cache> items;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	private Context mContext;
	private ConfigManager mConfigManager;

	public HomeRecommendAddapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mConfigManager = new ConfigManager(mContext);
	}

	public void init(List<Cache> list, ImageLoader imageLoader,
			DisplayImageOptions options) {
		items = list;
		mImageLoader = imageLoader;
		mOptions = options;
	}

	public void addList(List<Cache> list) {
		if (items == null) {
			items = new ArrayList<Cache>();
		}

		items.addAll(list);
	}

	/**
	 * Replaces the reference without clearing the previous list.
	 */
	public void setList(List<Cache> list) {
		items = list;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Empties the shared list in place, so the list passed to init or setList is emptied as well.
	 */
	public void clear() {
		if (items != null) {
			items.clear();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (items == null || items.isEmpty() || items.size() <= position) {
			return null;
		}

		ViewHolder holder = null;
		// A fresh inflation builds a ViewHolder and stores it as the tag; a recycled view reuses
		// the stored one.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.z_home_recommend_grid_item,
					parent, false);
			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.recommend_grid_item_txt);
			holder.image = (ImageView) convertView.findViewById(R.id.recommend_grid_item_img);
			holder.imageFlag = (ImageView) convertView.findViewById(R.id.id_flag_ordered);
			// INVISIBLE hides the flag while keeping its space in the layout.
			holder.imageFlag.setVisibility(View.INVISIBLE);
			convertView.setTag(holder);
		} else{
			holder = (ViewHolder)convertView.getTag();
		}

		// Every element must be a Magazine, or this cast throws ClassCastException.
		Magazine mag = (Magazine) items.get(position);
		// Width in pixels times 0.043 divided by density gives the size in sp: a 1080-pixel screen
		// at density 3.0 gives 1080 × 0.043 / 3.0 = 15.48 sp.
		float textSize = (float) (mConfigManager.getWidthPixels()
				* 0.043 / mConfigManager
					.getDensity());
		holder.text.setText(mag.getProductName());
		holder.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

		mImageLoader.displayImage(mag.getCoverPath(), holder.image,
				mOptions);

		return convertView;
	}

	private class ViewHolder {
		public TextView text;
		public ImageView image;
		public ImageView imageFlag;
	}

}
