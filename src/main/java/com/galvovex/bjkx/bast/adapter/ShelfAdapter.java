/*
 * Shows cached magazines and download tasks in the shelf grid and narrows them with a name search.
 * addFilter keeps the first list it sees in mMagBak and filters from that saved list, so repeated
 * searches do not compound; clearFilter or an empty search puts it back. getView binds each entry
 * through the inherited render methods and sizes a progress bar that is rendered only for download
 * tasks.
 */
package com.galvovex.bjkx.bast.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.download.task.MagazineXebTask;
import com.galvovex.bjkx.bast.entity.Cache;
import com.galvovex.bjkx.bast.entity.Magazine;
import com.galvovex.bjkx.bast.log.Log;
import com.galvovex.bjkx.widget.CustomProgressBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ShelfAdapter extends BaseShelfAdapter{

	public ShelfAdapter(Context context, List<Cache> magList,
			ImageLoader imageLoader, DisplayImageOptions options) {
		super(context, magList, imageLoader, options);
	}
	
	public void addFilter(String search) {
		// Saved once, so later calls filter the full list, not the last result; searching "ab" and
		// then "abc" both scan mMagBak.
		if(mMagBak == null) mMagBak = mMagList;
		if(search != null && !search.equals("")) {
			mMagList = new ArrayList<Cache>();
			for(Cache object:mMagBak) {
				if(object instanceof MagazineXebTask) {
					MagazineXebTask mag = (MagazineXebTask)object;
					// Case-insensitive substring match on the product name; a name of "Tech
					// Weekly" matches the search "week".
					if(mag.getProductName().toLowerCase().contains(search.toLowerCase())) {
						mMagList.add(mag);
					}
				} else if(object instanceof Magazine) {
					Magazine mag = (Magazine)object;
					if(mag.getProductName().toLowerCase().contains(search.toLowerCase())) {
						mMagList.add(mag);
					}
				} else {
					// Any other Cache subtype is logged and left out of the result.
					Log.w("Unexpect object");
				}
			}
		} else {
			this.mMagList = mMagBak;
		}
	}
	
	public void clearFilter() {
		if(mMagBak != null) this.mMagList = mMagBak;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		
		// A position past the end, or an empty or null list, returns a null view.
		if(mMagList != null && !mMagList.isEmpty() && mMagList.size() > position) {
			ViewHolder holder = null;
			if(convertView == null) {
				v = LayoutInflater.from(mContext).inflate(R.layout.z_mag_xeb_grid_view, parent, false);
				holder = new ViewHolder();
				
				holder.magCover = (ImageView) v.findViewById(R.id.mag_xeb_cover);
				holder.magStatus = (ImageView) v.findViewById(R.id.mag_xeb_status_img);
				holder.magFlag = (ImageView) v.findViewById(R.id.mag_xeb_read_flag);
				holder.magText = (TextView) v.findViewById(R.id.mag_xeb_text);
				holder.magCount = (TextView) v.findViewById(R.id.mag_xeb_count);
				holder.magTextBg = v.findViewById(R.id.mag_xeb_text_layout);
				holder.magBg = v.findViewById(R.id.mag_xeb_layout);
				holder.progress = (CustomProgressBar) v.findViewById(R.id.mag_xeb_progress);
				
				v.setTag(holder);
			} else {
				v = convertView;
				holder = (ViewHolder)v.getTag();
			}
			Cache cache = mMagList.get(position);
			
			renderCover(cache, holder);
			renderStatusIcon(cache, holder);
			// The progress bar takes the current size of the text background so it covers the same
			// area; before layout both sizes are 0.
			int w = holder.magTextBg.getWidth();
			int h = holder.magTextBg.getHeight();
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
			holder.progress.setLayoutParams(params);
			// Only download tasks render progress; every other entry hides the bar.
			if(cache instanceof MagazineXebTask) {
				renderProgress(cache, holder.progress);
			} else {
				holder.progress.setVisibility(View.GONE);
			}
		}
		
		return v;
	}
}
