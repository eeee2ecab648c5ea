/*
 * Grid adapter that shows each ApkInfo's title and remote image, and also acts as the grid's click
 * listener, opening the tapped item's download URL in a browser. init supplies the list, image
 * loader and display options, and it must run before the grid asks for a count or a view, since
 * getCount and getView read those fields without null checks.
 */
package com.galvovex.bjkx.bast.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.entity.ApkInfo;
import com.galvovex.bjkx.bast.utils.Common;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ApkWallAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{

	private List<ApkInfo> apks;
	
	private ImageLoader mImageLoader;
	
	private DisplayImageOptions mOptions;
	
	private Context mContext;
	
	private final LayoutInflater mInflater;

	/**
	 * Keeps the two child views on the row's tag so a recycled row skips findViewById.
	 */
	private class ViewHolder {
        public ImageView image;
        public TextView text;
    }
	
	public ApkWallAdapter(Context context) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
	}
	
	public void init(List<ApkInfo> apks, ImageLoader imageLoader, DisplayImageOptions options) {
		this.apks = apks;
		this.mImageLoader = imageLoader;
		this.mOptions = options;
	}
	
	@Override
	public int getCount() {
		return apks.size();
	}

	@Override
	public Object getItem(int position) {
		return apks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available, so one is inflated and given a
		// new holder; otherwise the holder stored in its tag is reused.
		if (convertView == null) {
            convertView = mInflater.inflate(R.layout.z_grid_item_apk_photo, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.grid_item_img);
            holder.text = (TextView) convertView.findViewById(R.id.grid_item_txt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

		ApkInfo item = apks.get(position);
        
		String grid_title = item.getTitle();
        holder.text.setText(grid_title);
        
        // Runs on every bind, reused rows included, so the image is requested for the current
        // position's URL each time.
        mImageLoader.displayImage(item.getImgUrl(), holder.image, mOptions);
		
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ApkInfo item = apks.get(position);
		String apkUrl = item.getDownloadUrl();
		// Items with a null or empty download URL do nothing when clicked.
		if (!TextUtils.isEmpty(apkUrl)) {
			Common.openUrlByBrowser(mContext, apkUrl);
		}
	}
}
