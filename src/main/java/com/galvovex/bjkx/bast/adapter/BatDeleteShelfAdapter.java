/*
 * Shows magazines in a grid where the user checks items to batch-delete. The constructor trims the
 * list right away, and getView draws each cell with its cover, status icon and check mark.
 * Progress is always hidden in this mode. updateMagazineBatDeleteList keeps only Magazine entries
 * that are not locked, then refreshes.
 */
package com.galvovex.bjkx.bast.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.entity.Cache;
import com.galvovex.bjkx.bast.entity.Magazine;
import com.galvovex.bjkx.bast.utils.Common;
import com.galvovex.bjkx.widget.CustomProgressBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Iterator;
import java.util.List;

public class BatDeleteShelfAdapter extends BaseShelfAdapter {

	public BatDeleteShelfAdapter(Context context, List<Cache> magList,
			ImageLoader imageLoader, DisplayImageOptions mOptions2) {
		super(context, magList, imageLoader, mOptions2, false,false);
		// The list is trimmed before the grid first draws, so locked or non-magazine entries never
		// show.
		updateMagazineBatDeleteList();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// An empty list or a position past the end gives no view.
		if (mMagList == null || mMagList.isEmpty()
				|| mMagList.size() <= position)
			return null;
		// The cell is inflated once and its views are cached in a ViewHolder tag for reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.z_mag_xeb_grid_view, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.magCheck = (ImageView) convertView.findViewById(R.id.mag_xeb_check_img);
			viewHolder.magCover = (ImageView) convertView
					.findViewById(R.id.mag_xeb_cover);
			viewHolder.magStatus = (ImageView) convertView
					.findViewById(R.id.mag_xeb_status_img);
			viewHolder.magFlag = (ImageView) convertView
					.findViewById(R.id.mag_xeb_read_flag);
			viewHolder.magText = (TextView) convertView
					.findViewById(R.id.mag_xeb_text);
			viewHolder.magCount = (TextView) convertView
					.findViewById(R.id.mag_xeb_count);
			viewHolder.magTextBg = convertView
					.findViewById(R.id.mag_xeb_text_layout);
			viewHolder.magBg = convertView.findViewById(R.id.mag_xeb_layout);
			viewHolder.progress = (CustomProgressBar) convertView
					.findViewById(R.id.mag_xeb_progress);
			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();

		Cache cache = mMagList.get(position);

		renderCover(cache, viewHolder);
		renderStatusIcon(cache, viewHolder);
		renderCheckIcon(cache, viewHolder);
		// Progress is hidden on every cell, including recycled ones.
		viewHolder.progress.setVisibility(View.GONE);

		return convertView;
	}
	/**
	 * Shows the check mark only for a checked Magazine. INVISIBLE keeps the mark's space in the
	 * layout, so cells keep the same size. A null cache or holder leaves the cell unchanged.
	 */
	private void renderCheckIcon(Cache cache, ViewHolder viewHolder) {
		if (cache == null || viewHolder == null)
			return;
		if (cache instanceof Magazine) {
			Magazine mag = (Magazine) cache;
			if (mag.isCheck()) {
				viewHolder.magCheck.setVisibility(View.VISIBLE);
			} else {
				viewHolder.magCheck.setVisibility(View.INVISIBLE);
			}
		} else {
			viewHolder.magCheck.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 更新批量删除列表
	 */
	public synchronized void updateMagazineBatDeleteList() {
		// Without external storage the list is left as it is.
		if (!Common.isExternalStorageAvailable()) {
			return;
		}
		if (mMagList == null || mMagList.size() == 0) {
			return;
		}
		// Removes every non-Magazine entry and every locked magazine. From an unlocked, a locked
		// and a non-magazine entry, only the unlocked one stays.
		for (Iterator<Cache> iterator = mMagList.iterator(); iterator.hasNext();) {
			Cache cache = iterator.next();
			if (!(cache instanceof Magazine)) {
				iterator.remove();
				mMagList.remove(cache);
			} else {
				Magazine mag = (Magazine) cache;
				if (mag.isLock()) {
					iterator.remove();
					mMagList.remove(cache);
				}
			}
		}
		// Redraws the grid after trimming.
		refresh();
	}
}
