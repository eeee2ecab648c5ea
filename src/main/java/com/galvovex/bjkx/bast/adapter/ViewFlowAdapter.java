/*
 * Feeds a flow of news images, where each view shows an item's top image and title. init supplies
 * the list, image loader and display options and must run before views are drawn, since getView
 * uses the loader without a check; addItem grows the list, creating it if none was given. Image
 * taps are passed to the OnMagBtnClickListener with the item's position.
 */
package com.galvovex.bjkx.bast.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.core.OnMagBtnClickListener;
import com.galvovex.bjkx.cache.OnlineNewsInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ViewFlowAdapter extends android.widget.BaseAdapter {
	private List<OnlineNewsInfo> newsItems;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	private LayoutInflater mInflater;
	private Context mContext;
	private OnMagBtnClickListener imgOnClickListener;
	public ViewFlowAdapter(Context context){
		mContext =context;
		mInflater =(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public void init(List<OnlineNewsInfo> newsItems,
			ImageLoader mImageLoader,
			DisplayImageOptions mOptions){
		
		this.newsItems = newsItems;
		this.mImageLoader = mImageLoader;
		this.mOptions = mOptions;
		
	}
	/**
	 * Returns the adapter's own list, so changes made to it change what is shown.
	 */
	public List<OnlineNewsInfo> getListItem(){
		return newsItems;
	}
	
	public void setImgOnClickListener(OnMagBtnClickListener l){
		this.imgOnClickListener = l;
	}
	public void addItem(OnlineNewsInfo item) {
		// Created on demand so items can be added before init supplies a list.
		if(newsItems == null) newsItems = new ArrayList<OnlineNewsInfo>();
		newsItems.add(item);
	}
	
	public void addItem(List<OnlineNewsInfo> itemsList) {
		if(newsItems == null) newsItems = new ArrayList<OnlineNewsInfo>();
		newsItems.addAll(itemsList);
	}
	
	@Override
	public int getCount() {
		return newsItems == null ? 0 : newsItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null when no list has been set yet.
		return newsItems == null ? null : newsItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder; 
		// Typeface and background alpha are applied only on first inflation; recycled views keep
		// them and are reached through the holder.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.viewflow_image_item,null);
			holder = new ViewHolder();
			holder.image =(ImageView) convertView.findViewById(R.id.imgView);
			holder.text = (TextView) convertView.findViewById(R.id.img_title);
			Typeface fonts= Typeface.createFromAsset(mContext.getAssets(),"fonts/FZBIAOYSJW.TTF");
			holder.text.setTypeface(fonts);
			// Alpha 100 of 255 leaves the title background about 39% opaque.
			holder.text.getBackground().setAlpha(100);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		OnlineNewsInfo item = newsItems.get(position);
		holder.text.setText(item.getTitle());
		// Replaced on each bind so a recycled image reports the position it shows now;
		// imgOnClickListener must be set before any tap.
		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imgOnClickListener.OnClick(v, position);
			}
		});
		// Universal Image Loader loads the image asynchronously into the view using mOptions.
		mImageLoader.displayImage(item.getTopImg(), holder.image,mOptions);
		return convertView;
	}
	/**
	 * Holds the two child views so findViewById runs once per inflated row.
	 */
	private class ViewHolder{
		public ImageView image;
		public TextView text;
	}
}
