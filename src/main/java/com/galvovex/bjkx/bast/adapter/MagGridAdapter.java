/*
 * Binds magazine grid cells showing a cover, a title and count split from the product name, a
 * download progress bar, a read flag and a status icon. Two lists are kept: items, the cells to
 * display, and mMagTaskList, which merges shelf magazines with download tasks and is matched to
 * cells by id. updateMagazineList and updateTaskList rebuild that second list and call
 * notifyDataSetChanged; getView then reads it through findTask, asks MagazineShelfManager for read
 * state and scans the DownloadService queue for the status icon. Both update methods are
 * synchronized on the adapter, so they do not interleave.
 */
package com.galvovex.bjkx.bast.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.ConfigManager;
import com.galvovex.bjkx.bast.core.OnMagBtnClickListener;
import com.galvovex.bjkx.bast.core.OnShelfItemClickListener;
import com.galvovex.bjkx.bast.download.task.DownloadTask;
import com.galvovex.bjkx.bast.download.task.MagazineXebTask;
import com.galvovex.bjkx.bast.entity.Cache;
import com.galvovex.bjkx.bast.entity.Magazine;
import com.galvovex.bjkx.bast.log.Log;
import com.galvovex.bjkx.bast.mag.MagazineShelfManager;
import com.galvovex.bjkx.bast.service.DownloadService;
import com.galvovex.bjkx.bast.service.DownloadTaskQueue;
import com.galvovex.bjkx.bast.utils.Common;
import com.galvovex.bjkx.widget.CustomProgressBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MagGridAdapter extends android.widget.BaseAdapter {
	private LayoutInflater mInflater;
	private List<Cache> items;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	private Context mContext;
	private ConfigManager mConfigManager;
	private OnMagBtnClickListener mOnMagBtnClickListener;
	private OnShelfItemClickListener mOnShelfItemClickListener;
	/**
	 * Holds Magazine entries from the shelf and DownloadTask entries; null until either update
	 * method runs.
	 */
	private List<Cache> mMagTaskList;
	private DownloadService mDownloadService;

	private MagazineShelfManager mMagShelfManager = null;

	public MagGridAdapter(Context context, DownloadService downSercie) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mConfigManager = new ConfigManager(mContext);
		mMagShelfManager = new MagazineShelfManager(mContext);
		mDownloadService = downSercie;
	}

	public void init(List<Cache> list, ImageLoader imageLoader,
			DisplayImageOptions options) {
		items = list;
		mImageLoader = imageLoader;
		mOptions = options;
	}

	/**
	 * Empties the previously held list before swapping in the new one.
	 */
	public void setList(List<Cache> list) {
		if (items != null) {
			items.clear();
		}

		items = list;
	}

	public void addList(List<Cache> list) {
		if (list != null) {
			if (items == null) {
				items = new ArrayList<Cache>();
			}

			items.addAll(list);
		}
	}

	public OnMagBtnClickListener getOnMagBtnClickListener() {
		return mOnMagBtnClickListener;
	}

	public void setOnMagBtnClickListener(OnMagBtnClickListener l) {
		this.mOnMagBtnClickListener = l;
	}

	public OnShelfItemClickListener getOnShelfItemClickListener() {
		return mOnShelfItemClickListener;
	}

	public void setOnShelfItemClickListener(OnShelfItemClickListener l) {
		this.mOnShelfItemClickListener = l;
	}

	/**
	 * Clears the display list, which is the caller's list from init or setList, the task list and
	 * the shelf.
	 */
	public void recycleAll() {
		if (items != null) {
			items.clear();
		}

		if (mMagTaskList != null) {
			mMagTaskList.clear();
		}

		if (mMagShelfManager != null) {
			mMagShelfManager.cleanShelf();
		}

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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (items == null || items.isEmpty() || items.size() <= position) {
			return null;
		}

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.z_mag_xeb_grid_view,
					parent, false);

			holder = new ViewHolder();
			holder.magCover = (ImageView) convertView
					.findViewById(R.id.mag_xeb_cover);
			holder.magStatus = (ImageView) convertView
					.findViewById(R.id.mag_xeb_status_img);
			holder.magText = (TextView) convertView
					.findViewById(R.id.mag_xeb_text);
			holder.magFlag = (ImageView) convertView
					.findViewById(R.id.mag_xeb_read_flag);
			holder.magCount = (TextView) convertView
					.findViewById(R.id.mag_xeb_count);
			holder.magTextBg = convertView
					.findViewById(R.id.mag_xeb_text_layout);
			holder.magBg = convertView.findViewById(R.id.mag_xeb_layout);
			holder.progress = (CustomProgressBar) convertView
					.findViewById(R.id.mag_xeb_progress);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Hidden on every bind; only a MagazineXebTask match in renderStatusIcon makes it visible
		// again, so a recycled cell does not keep an old icon.
		holder.magStatus.setVisibility(View.GONE);

		// A new listener is attached on each bind, so a recycled cover reports its current
		// position.
		if (mOnShelfItemClickListener != null) {
			holder.magCover.setOnClickListener(new MagItemOnClickListener(
					position));
		}

		Magazine mag = (Magazine) items.get(position);
		String id  = mag.getId();
		// 720 pixels at density 2.0 gives 720 × 0.043 / 2.0 = 15.48 sp.
		float textSize = (float) (mConfigManager.getWidthPixels()
				* 0.043 / mConfigManager
					.getDensity());

		String name = mag.getProductName();
		String prefix = "";
		String endfix = "";
		// 专查最后一个|字符
		int pos = name.lastIndexOf("|");
		// Only the last '|' splits: "A|B|12" shows "A|B" as text and "12" as count, while a name
		// with no '|' or with '|' only at index 0 leaves both fields empty.
		if (pos > 0) {
			// 获取最后|的下标，并以该下标分别截取字符串
			int posNotZero = name.lastIndexOf("|");
			prefix = name.substring(0, posNotZero); // 取得|左边的值
			endfix = name.substring(posNotZero + 1); // 取得|右边的值
			name = prefix + "\n" + endfix;
		}

		holder.magText.setText(prefix);
		holder.magCount.setText(endfix);
		holder.magText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		holder.magCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		mImageLoader.displayImage(mag.getCoverPath(), holder.magCover,
				mOptions);

		// 设置自定义进度条宽度和高度
		int w = holder.magTextBg.getWidth();
		int h = holder.magTextBg.getHeight();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
		holder.progress.setLayoutParams(params);

		// Progress shows only for a MagazineXebTask in mMagTaskList with this magazine's id; any
		// other match, or none, hides the bar.
		Cache item = findTask(mag);
		if (item != null && item instanceof MagazineXebTask) {
			renderProgress(item, holder.progress);
		} else {
			holder.progress.setVisibility(View.GONE);
		}

		// A magazine found on the shelf gets the downloading background and a read flag shown only
		// while unread; otherwise the cover label background is used and the flag hidden.
		Magazine tmpMag = mMagShelfManager.queryMagazineById(mag.getId());
		if (tmpMag != null) {
			holder.magTextBg
					.setBackgroundResource(R.drawable.z_progress_downloading);
			holder.magBg.setBackgroundResource(R.drawable.transparent);

			// render read flag
			if (tmpMag.isRead()) {
				holder.magFlag.setVisibility(View.GONE);
			} else {
				holder.magFlag.setVisibility(View.VISIBLE);
			}
		} else {
			holder.magFlag.setVisibility(View.GONE);
			holder.magTextBg.setBackgroundResource(R.drawable.transparent);
			holder.magBg.setBackgroundResource(R.drawable.cover_label);
		}
		
		if (mDownloadService != null) {
			Cache feedback = null;
			Log.w("Unexpected IFeedback object null.");
			DownloadTaskQueue queue = mDownloadService
					.getDownloadQueue();
			if (null == queue) {
				Log.w("Unexpected download queue null.");
			}

			// The loop does not stop at the first match, so if several queued tasks share the id
			// the last one decides the icon; with no match feedback stays null and
			// renderStatusIcon returns at once.
			Iterator<DownloadTask> iterator = queue.iterator();
			while (iterator.hasNext()) {
				DownloadTask task = iterator.next();
				if (task.getId().equals(
						id)) {
					feedback = task;
				}
			}
			
			renderStatusIcon(feedback, holder);
		}

		return convertView;
	}

	protected void renderProgress(Cache task, CustomProgressBar pbar) {
		if (task == null || pbar == null) {
			return;
		}

		MagazineXebTask xeb = (MagazineXebTask) task;
		// Style 2 for stopped without error, 3 for error, and 1 for downloading or any other
		// state.
		if (xeb.isStop() && !xeb.isError()) {
			pbar.setCustomProgressStyle(2);
		} else if (xeb.isDownloading()) {
			pbar.setCustomProgressStyle(1);
		} else if (xeb.isError()) {
			pbar.setCustomProgressStyle(3);
		} else {
			pbar.setCustomProgressStyle(1);
		}

		// A non-zero range equal to the file size hides the bar. Otherwise a range of 512000 out
		// of 2048000 gives 512000 × 100 / 2048000 = 25, computed in long so it cannot overflow int
		// before the cast; a file size of 0 shows 1 so the bar stays visible, and a negative size
		// hides it.
		long range = xeb.getRange();
		if (range != 0 && xeb.getFileSize() == range) {
			pbar.setVisibility(View.GONE);
		} else {
			if (xeb.getFileSize() >= 0) {
				if (xeb.getFileSize() > 0) {
					pbar.setProgress((int) (range * 100 / xeb.getFileSize()));
				} else {
					pbar.setProgress(1);
				}

				pbar.setVisibility(View.VISIBLE);
			} else {
				pbar.setVisibility(View.GONE);
			}
		}
	}

	protected void renderStatusIcon(Cache feedback, ViewHolder holder) {
		if (feedback == null || holder == null) {
			return;
		}

		if (feedback instanceof Magazine) {
			Magazine mag = (Magazine) feedback;
			// A Magazine match sets the lock icon or none, and shows the read flag while unread.
			if (mag.isLock()) {
				holder.magStatus
						.setImageResource(R.drawable.z_mag_status_lock);
			} else {
				holder.magStatus.setImageDrawable(null);
			}

			if (mag.isRead()) {
				holder.magFlag.setVisibility(View.GONE);
			} else {
				holder.magFlag.setVisibility(View.VISIBLE);
			}
		} else if (feedback instanceof MagazineXebTask) {
			MagazineXebTask task = (MagazineXebTask) feedback;
			Log.d("=====================task==============");
			Log.d("task name = " + task.getProductName());
			Log.d("isDownloading = " + task.isDownloading());
			Log.d("isError = " + task.isError());
			Log.d("isLock = " + task.isLock());
			Log.d("isRead = " + task.isRead());
			Log.d("isStop = " + task.isStop());
			Log.d("isWaiting = " + task.isWaiting());
			Log.d("isCompleted = " + task.isCompleted());
			
			holder.magStatus.setVisibility(View.VISIBLE);

			// The order sets priority: locked, then downloading, then waiting, error and stopped;
			// waiting and stopped share the paused icon. The read flag is hidden whenever a task
			// matches.
			if (task.isLock()) {
				holder.magStatus
						.setImageResource(R.drawable.z_mag_status_lock);
			} else if (task.isDownloading()) {
				holder.magStatus
						.setImageResource(R.drawable.z_mag_status_downloading);
			} else if (task.isWaiting()) {
				holder.magStatus.setImageResource(R.drawable.z_mag_status_paused);
			} else if (task.isError()) {
				holder.magStatus.setImageResource(R.drawable.z_mag_status_error);
			} else if (task.isStop()) {
				holder.magStatus.setImageResource(R.drawable.z_mag_status_paused);
			}

			holder.magFlag.setVisibility(View.GONE);
		} else {
			holder.magFlag.setVisibility(View.GONE);
			holder.magStatus.setImageDrawable(null);
		}
	}

	/**
	 * Returns null without touching the list when external storage is unavailable. Otherwise every
	 * Magazine entry is dropped and the freshly loaded shelf list appended, so download tasks stay
	 * and shelf entries are replaced rather than duplicated.
	 */
	public synchronized List<Cache> updateMagazineList() {
		if (!Common.isExternalStorageAvailable()) {
			return null;
		}

		List<Magazine> plist = mMagShelfManager.loadMagazineList();
		if (mMagTaskList != null && !mMagTaskList.isEmpty()) {
			Iterator<Cache> iterator = mMagTaskList.iterator();
			while (iterator.hasNext()) {
				Cache task = iterator.next();
				if (task instanceof Magazine) {
					iterator.remove();
					mMagTaskList.remove(task);
				}
			}
		}

		if (mMagTaskList == null) {
			mMagTaskList = new ArrayList<Cache>();
		}

		mMagTaskList.addAll(plist);
		notifyDataSetChanged();
		return mMagTaskList;
	}

	/**
	 * Downloading or stopped tasks are added once by id, completed ones removed, and waiting or
	 * failed ones left as they are; with a null list or no storage nothing changes and no
	 * notification is sent.
	 */
	public synchronized void updateTaskList(List<DownloadTask> tasks) {
		if (tasks == null || !Common.isExternalStorageAvailable()) {
			Log.w("Unexcepted task list");
			return;
		}

		if (mMagTaskList == null) {
			mMagTaskList = new ArrayList<Cache>();
		}

		for (DownloadTask task : tasks) {
			if (task.isDownloading() || task.isStop()) {
				addTask(task);
			} else if (task.isCompleted()) {
				removeTask(task);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Adds the entry only when findTask finds no entry with its id, so a task reported again is
	 * not added twice.
	 */
	private void addTask(Cache cache) {
		Cache item = findTask(cache);
		if (item == null) {
			mMagTaskList.add(cache);
		}
	}

	private void removeTask(Cache id) {
		// Removal uses the list's equals-based remove, not the id comparison in findTask.
		mMagTaskList.remove(id);
	}

	/**
	 * Linear search returning the first entry whose id equals the argument's; the argument's id
	 * must be non-null, and the result is null while mMagTaskList does not exist.
	 */
	private Cache findTask(Cache id) {
		if (mMagTaskList != null) {
			Iterator<Cache> iterator = mMagTaskList.iterator();
			while (iterator.hasNext()) {
				Cache task = iterator.next();
				if (id.getId().equals(task.getId())) {
					return task;
				}
			}
		}

		return null;
	}

	/**
	 * Forwards a click to mOnMagBtnClickListener with the position captured at construction,
	 * logging a warning when none is set.
	 */
	class MagBtnClickListener implements View.OnClickListener {
		int position;

		public MagBtnClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (mOnMagBtnClickListener != null) {
				mOnMagBtnClickListener.OnClick(v, position);
			} else {
				Log.w("Mag grid btn on click listener is null.");
			}
		}

	}

	/**
	 * Forwards a cover click, with the position captured at bind time, to the shelf item listener.
	 */
	class MagItemOnClickListener implements View.OnClickListener {
		int position;

		public MagItemOnClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (mOnShelfItemClickListener != null) {
				mOnShelfItemClickListener.onItemClick(v, position);
			} else {
				Log.w("Mag grid item on click listener is null.");
			}
		}

	}

	public class ViewHolder {
		ImageView magCover;
		ImageView magStatus;
		TextView magText;
		ImageView magFlag;
		TextView magCount;
		View magTextBg;
		View magBg;
		CustomProgressBar progress;
	}

}
