/*
 * Magazine shelf adapter that keeps downloaded magazines and magazine download tasks in one sorted
 * Cache list, and renders the cover, status icon and progress for each row. updateMagazineList
 * swaps in the Magazine rows loaded by MagazineShelfManager, and updateTaskList swaps the
 * MagazineXebTask rows; each leaves the other kind in place. Both re-sort with the last sort type
 * and then notify the view. Covers are drawn through the ImageLoader and options given to the
 * constructor. Neither update changes the list when external storage is unavailable.
 */
package com.galvovex.bjkx.bast.adapter;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.download.task.DownloadTask;
import com.galvovex.bjkx.bast.download.task.MagazineXebTask;
import com.galvovex.bjkx.bast.entity.Cache;
import com.galvovex.bjkx.bast.entity.Magazine;
import com.galvovex.bjkx.bast.log.Log;
import com.galvovex.bjkx.bast.mag.MagazineShelfManager;
import com.galvovex.bjkx.bast.utils.Common;
import com.galvovex.bjkx.widget.CustomProgressBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class BaseShelfAdapter extends BaseAdapter {

	protected Context mContext;
	
	protected MagazineShelfManager mMagShelfManager;

	protected List<Cache> mMagBak;

	protected List<Cache> mMagList;

	private boolean isAddDownloadingTask = true;
	
	private boolean isAddDownloadTask = true;
	
	// 主要用于图片下载
	private ImageLoader mImageLoader;
	
	private DisplayImageOptions mOptions;
	
	/**
	 * The last sort type applied by sort. The update methods reuse it so the order survives
	 * reloads.
	 */
	protected int sortType = 1;
	
	public class ViewHolder {
		public View magBg;

		public ImageView magCover;

		public TextView magText;

		public TextView magCount;

		public ImageView magStatus;

		public CustomProgressBar progress;

		public ImageView magFlag;

		public ImageView magCheck;

		public View magTextBg;
	}

	public BaseShelfAdapter(Context context, List<Cache> magList, 
			ImageLoader imageLoader, DisplayImageOptions options) {
		this.mContext = context;
		this.mMagShelfManager = new MagazineShelfManager(mContext);
		mMagList = magList;
		isAddDownloadingTask = true;
		
		this.mImageLoader = imageLoader;
		this.mOptions = options;
		
		// The first load and sort run here, before the longer constructors set the task flags;
		// only updateTaskList reads those flags.
		updateMagazineList();
	}

	public BaseShelfAdapter(Context context, 
			List<Cache> magList, ImageLoader imageLoader, 
			DisplayImageOptions options, boolean isAddDownloadingTask) {
		this(context, magList, imageLoader, options);
		
		this.isAddDownloadingTask = isAddDownloadingTask;
	}

	public BaseShelfAdapter(Context context, 
			List<Cache> magList, ImageLoader imageLoader, 
			DisplayImageOptions options, boolean isAddDownloadingTask, boolean isAddDownloadTask) {
		this(context, magList, imageLoader, options);
		
		this.isAddDownloadingTask = isAddDownloadingTask;
		this.isAddDownloadTask = isAddDownloadTask;
	}

	public synchronized void updateMagazineList() {
		if (Common.isExternalStorageAvailable()) {
			List<Magazine> plist = mMagShelfManager.loadMagazineList();
			// 移除 原 目录
			if (mMagList != null && !mMagList.isEmpty()) {
				Iterator<Cache> iterator = mMagList.iterator();
				while (iterator.hasNext()) {
					Cache cache = iterator.next();
					if (cache instanceof Magazine) {
						iterator.remove();
						mMagList.remove(cache);
					}
				}
			}
			// 重构目录
			if (mMagList == null) {
				mMagList = new ArrayList<Cache>();
			}
			// New magazines are appended, and then the whole list, task rows included, is
			// re-sorted.
			mMagList.addAll(plist);

			this.sort(sortType);
			
			refresh();
		}
	}

	/**
	 * Drops every MagazineXebTask row and appends the flag-allowed tasks, but only when isAddTask
	 * is false, then re-sorts. A null list or missing storage just logs a warning.
	 */
	public synchronized void updateTaskList(List<DownloadTask> tasks, boolean isAddTask) {
		if (tasks != null && Common.isExternalStorageAvailable()) {
			// 移除 原 目录
			if (mMagList != null && !mMagList.isEmpty()) {
				Iterator<Cache> iterator = mMagList.iterator();
				while (iterator.hasNext()) {
					Cache cache = iterator.next();
					if (cache instanceof MagazineXebTask) {
						iterator.remove();
						mMagList.remove(cache);
					}
				}
			}
			// 重构目录
			if (mMagList == null) {
				mMagList = new ArrayList<Cache>();
			}

			if (!isAddTask) {
				for (DownloadTask task : tasks) {
					if (!isAddDownloadTask) {
						Log.i("It does not need add download task");
						continue;
					}
					if (task.isDownloading() && !isAddDownloadingTask) {
						Log.i("It does not need add downloading task");
						continue;
					}
					mMagList.add(task);
				}
			}

			this.sort(sortType);
			
			// 刷新UI
			refresh();
		} else {
			Log.w("Unexcepted task list");
		}
	}

	/**
	 * Sorts the shared list in place with TaskSortComparator. It stores the type only when there
	 * is a list to sort, so with a null list the previous type is kept.
	 */
	public void sort(int type) {
		if (null != mMagList) {
			TaskSortComparator comparator = new TaskSortComparator();
			comparator.setSort(type);
			Collections.sort(mMagList, comparator);
			this.sortType = type;
		}
	}
	
	/**
	 * 刷新（基于notifyDataSetChanged()函数）
	 */
	public void refresh() {
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return null == mMagList ? 0 : mMagList.size();
	}

	@Override
	public Cache getItem(int position) {
		return null == mMagList || mMagList.size() <= position ?
				null : mMagList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 渲染封面图片
	 * 
	 * @param item
	 * @param holder
	 */
	protected void renderCover(Cache item, ViewHolder holder) {
		// Every known item starts with a visible cover; only rows of neither known type hide it
		// and clear the title.
		if (item == null || holder == null) {
			return;
		}
		
		holder.magCover.setVisibility(View.VISIBLE);
		
		if (item instanceof Magazine) {
			Magazine mag = (Magazine) item;
			String uri = mag.getCoverPath();
			if (uri != null && !uri.startsWith("file://")) {
				uri = "file://" + uri;
			}
			mImageLoader.displayImage(uri, holder.magCover, mOptions);
			String name = mag.getProductName();
			String prefix = "";
			String endfix = "";
			// The product name splits at its last '|' into title and count: "Weekly|12" gives
			// "Weekly" and "12". With no '|', or with one at index 0, both texts are empty.
			int pos = name.lastIndexOf("|");
			if (pos > 0) {
				prefix = name.substring(0, pos);
				endfix = name.substring(pos+1);
			} 
			holder.magText.setText(prefix);
			holder.magCount.setText(endfix);
			holder.magTextBg.setBackgroundResource(R.drawable.z_progress_downloading);
			holder.magBg.setBackgroundResource(R.drawable.transparent);
		} else if (item instanceof MagazineXebTask) {
			MagazineXebTask task = (MagazineXebTask) item;
			// Tasks have no cover yet, so any image left by a recycled row is cleared and the
			// label background is shown instead.
			holder.magCover.setImageDrawable(null);
			holder.magTextBg.setBackgroundResource(R.drawable.transparent);
			holder.magBg.setBackgroundResource(R.drawable.cover_label);
			String name = task.getProductName();
			String prefix = "";
			String endfix = "";
			int pos = name.lastIndexOf("|");
			if (pos > 0) {
				prefix = name.substring(0, pos);
				endfix = name.substring(pos+1);
			} 
			holder.magText.setText(prefix);
			holder.magCount.setText(endfix);
		} else {
			holder.magCover.setVisibility(View.GONE);
			holder.magText.setText("");
		}
	}
	
	/**
	 * 渲染打开状态图标或读取状态 图标
	 * 
	 * @param item
	 * @param holder
	 */
	protected void renderStatusIcon(Cache item, ViewHolder holder) {
		// Magazines show a lock icon when locked and the flag while unread. Tasks never show the
		// flag, and a locked task shows the lock instead of its download state.
		if (item == null || holder == null) {
			return;
		}
		if (item instanceof Magazine) {
			final Magazine mag = (Magazine) item;
			
			if (mag.isLock()) {
				holder.magStatus.setImageResource(R.drawable.z_mag_status_lock);
			} else {
				holder.magStatus.setImageDrawable(null);
			}
			
			if (mag.isRead()) {
				holder.magFlag.setVisibility(View.GONE);
			} else {
				holder.magFlag.setVisibility(View.VISIBLE);
			}
		} else if (item instanceof MagazineXebTask) {
			MagazineXebTask task = (MagazineXebTask) item;
			
			holder.magFlag.setVisibility(View.GONE);
			if (task.isLock()) {
				holder.magStatus.setImageResource(R.drawable.z_mag_status_lock);
			} else {
				// Waiting and stopped tasks share the paused icon.
				if (task.isDownloading()) {
					holder.magStatus.setImageResource(R.drawable.z_mag_status_downloading);
				} else if (task.isWaiting()) {
					holder.magStatus.setImageResource(R.drawable.z_mag_status_paused);
				} else if (task.isError()) {
					holder.magStatus.setImageResource(R.drawable.z_mag_status_error);
				} else if (task.isStop()) {
					holder.magStatus.setImageResource(R.drawable.z_mag_status_paused);
				}
			}
		} else {
			holder.magStatus.setImageDrawable(null);
		}
	}

	/**
	 * 渲染进度条
	 * 
	 * @param item
	 * @param progress
	 */
	protected void renderProgress(Cache item, CustomProgressBar progress) {
		if (item == null || progress == null) {
			return;
		}
		if (item instanceof MagazineXebTask) {
			final MagazineXebTask item_task = (MagazineXebTask) item;
			
			// Style 2 is used for a stopped task that has not failed, 3 for a failed one, and 1
			// for downloading or any other state.
			if (item_task.isStop() && !item_task.isError()) {
				progress.setCustomProgressStyle(2);
			} else if (item_task.isDownloading()) {
				progress.setCustomProgressStyle(1);
			} else if (item_task.isError()) {
				progress.setCustomProgressStyle(3);
			} else {
				progress.setCustomProgressStyle(1);
			}
			
			// 下载进度
			if (item_task.getFileSize() > 0L) {
				// Percent done is range times 100 over fileSize in long arithmetic, so 300 of 1200
				// bytes gives 25; a size that is not positive hides the bar.
				progress.setProgress((int) (item_task.getRange() * 100L / item_task.getFileSize()));
				progress.setVisibility(View.VISIBLE);
			} else if (item_task.getFileSize() == item_task.getRange()) {
				progress.setVisibility(View.GONE);
			} else {
				progress.setVisibility(View.GONE);
			}
		} else {
			// Only download-task rows show a progress bar.
			progress.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 渲染背景选中状态标识
	 */
	protected void renderCheckIcon(Cache[] items, ViewHolder holder) {
		
	}

}
