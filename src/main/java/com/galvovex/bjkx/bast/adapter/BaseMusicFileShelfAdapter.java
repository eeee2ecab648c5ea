/*
 * Shelf list adapter that keeps two kinds of Cache rows in one list: music files loaded from
 * storage through MusicFileShelfManager, and music download tasks. updateMusicFileList replaces
 * only the MusicFile rows and updateTaskList replaces only the MusicFileTask rows, so each refresh
 * leaves the other kind in place. Both are synchronized and refresh the view after changing the
 * list. updatePlayMusicState writes play statuses onto the file rows, and the protected render
 * methods fill a ViewHolder according to the row's type. Neither update method changes the list
 * when external storage is unavailable.
 */
package com.galvovex.bjkx.bast.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.adapter.subItem.OnItemSubViewClickListener;
import com.galvovex.bjkx.bast.download.task.DownloadTask;
import com.galvovex.bjkx.bast.download.task.IMusicTaskType;
import com.galvovex.bjkx.bast.download.task.MusicFileTask;
import com.galvovex.bjkx.bast.entity.Cache;
import com.galvovex.bjkx.bast.entity.MusicFile;
import com.galvovex.bjkx.bast.log.Log;
import com.galvovex.bjkx.bast.mag.MusicFileShelfManager;
import com.galvovex.bjkx.bast.utils.Common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BaseMusicFileShelfAdapter extends BaseAdapter {

	protected Context mContext;
	
	protected MusicFileShelfManager mMusicFileShelfManager;

	protected List<Cache> mMusicFileBak;

	/**
	 * The shared row list. It is the list passed to the constructor, which the update methods then
	 * change in place, or a new list when that one is null.
	 */
	protected List<Cache> mMusicFileList;

	/**
	 * When false, updateTaskList skips tasks that are currently downloading.
	 */
	private boolean isAddDownloadingTask = true;
	
	/**
	 * When false, updateTaskList adds no tasks at all, whatever their state.
	 */
	private boolean isAddDownloadTask = true;
	
	/**
	 * Holds the child views of one row that the render methods below write to.
	 */
	static class ViewHolder {
		public TextView song_name;

		public TextView singer;

		public TextView type;

		public TextView musicFileDownloadInfo;

		public Button musicPlay;

		public ImageView musicPlayIcon;

		public ImageView musicCheckIcon;

		public ProgressBar progress;
	}

	public BaseMusicFileShelfAdapter(Context context, List<Cache> musicfileList) {
		this.mContext = context;
		this.mMusicFileShelfManager = new MusicFileShelfManager(mContext);
		mMusicFileList = musicfileList;
		isAddDownloadingTask = true;

		// The first load runs here, before the other constructors set their flags; this causes no
		// problem because only updateTaskList reads the flags.
		updateMusicFileList();
	}

	public BaseMusicFileShelfAdapter(Context context, 
			List<Cache> musicfileList, boolean isAddDownloadingTask) {
		this(context, musicfileList);
		this.isAddDownloadingTask = isAddDownloadingTask;
	}

	public BaseMusicFileShelfAdapter(Context context, 
			List<Cache> musicfileList, boolean isAddDownloadingTask, boolean isAddDownloadTask) {
		this(context, musicfileList);
		this.isAddDownloadingTask = isAddDownloadingTask;
		this.isAddDownloadTask = isAddDownloadTask;
	}

	public synchronized void updateMusicFileList() {
		if (Common.isExternalStorageAvailable()) {
			List<MusicFile> plist = mMusicFileShelfManager.loadMusicFileList();
			// 移除 原 目录
			if (mMusicFileList != null && !mMusicFileList.isEmpty()) {
				Iterator<Cache> iterator = mMusicFileList.iterator();
				while (iterator.hasNext()) {
					Cache cache = iterator.next();
					if (cache instanceof MusicFile) {
						iterator.remove();
						mMusicFileList.remove(cache);
					}
				}
			}
			// 重构目录
			if (mMusicFileList == null) {
				mMusicFileList = new ArrayList<Cache>();
			}
			// The fresh files are appended after any task rows still in the list, so they sit at
			// the end in load order.
			mMusicFileList.addAll(plist);

			refresh();
		}
	}

	/**
	 * Removes every MusicFileTask row, then appends the given tasks that the two flags allow, but
	 * only when isAddTask is false; with isAddTask true the call just clears the task rows.
	 * Example: with isAddDownloadingTask false and tasks [downloading A, waiting B], only B is
	 * appended. A null task list or unavailable storage only logs a warning and leaves the list as
	 * it is.
	 */
	public synchronized void updateTaskList(List<DownloadTask> tasks, boolean isAddTask) {
		if (tasks != null && Common.isExternalStorageAvailable()) {
			// 移除 原 目录
			if (mMusicFileList != null && !mMusicFileList.isEmpty()) {
				Iterator<Cache> iterator = mMusicFileList.iterator();
				while (iterator.hasNext()) {
					Cache cache = iterator.next();
					if (cache instanceof MusicFileTask) {
						iterator.remove();
						mMusicFileList.remove(cache);
					}
				}
			}
			// 重构目录
			if (mMusicFileList == null) {
				mMusicFileList = new ArrayList<Cache>();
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
					mMusicFileList.add(task);
				}
			}
			// 刷新UI
			refresh();
		} else {
			Log.w("Unexcepted music file task list");
		}
	}

	public synchronized void updatePlayMusicState(String playFilePath, int status) {
		updatePlayMusicState(playFilePath, status, false);
	}

	/**
	 * With isAll true every MusicFile row gets the status. Otherwise the row whose path equals
	 * playFilePath gets it, and every other file row is set to 1004, which renderStatus draws
	 * through its default branch with the play icon. Example: the path of row 2 with status 1002
	 * gives row 2 the pause button and resets the others. An empty path without isAll changes
	 * nothing.
	 */
	public synchronized void updatePlayMusicState(String playFilePath, int status, boolean isAll) {
		if (mMusicFileList != null &&
				(isAll || !TextUtils.isEmpty(playFilePath))) {
			for (Cache cache : mMusicFileList) {
				if (cache instanceof MusicFile) {
					MusicFile music = ((MusicFile) cache);
					if (music != null &&
							(music.getFilePath().equals(playFilePath) || isAll)) {
						music.setPlayStatue(status);
					} else {
						// 更新其他背景音乐的播放状态
						music.setPlayStatue(1004);
					}
				}
			}

			refresh();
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
		return null == mMusicFileList ? 0 : mMusicFileList.size();
	}

	@Override
	public Cache getItem(int position) {
		return null == mMusicFileList || mMusicFileList.size() <= position ?
				null : mMusicFileList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 渲染text
	 * 
	 * @param item
	 * @param holder
	 */
	protected void renderText(Cache item, ViewHolder holder) {
		if (item == null || holder == null) {
			return;
		}
		if (item instanceof MusicFile) {
			MusicFile musicfile = ((MusicFile) item);
			holder.song_name.setText(musicfile.getSong_name());
			holder.singer.setText(musicfile.getSinger());
			// getType indexes MUSICFILETYPE directly, so a type outside that array's range throws.
			holder.type.setText(IMusicTaskType.MUSICFILETYPE[musicfile.getType()]);
		} else if (item instanceof MusicFileTask) {
			final MusicFileTask item_task = (MusicFileTask) item;
			holder.song_name.setText(item_task.getSong_name());
			holder.singer.setText(item_task.getSinger());
			holder.type.setText(IMusicTaskType.MUSICFILETYPE[item_task.getType()]);
		}
	}

	/**
	 * 渲染Status
	 * 
	 * @param item
	 * @param holder
	 */
	protected void renderStatus(Cache item, ViewHolder holder) {
		// File rows hide the progress bar. Status 1002 or 1006 shows the pause button, 1001 shows
		// a disabled start button with loading text, and any other status shows the start button
		// with its icon.
		if (item == null || holder == null) {
			return;
		}
		if (item instanceof MusicFile) {
			MusicFile musicfile = ((MusicFile) item);

			holder.musicFileDownloadInfo.setText("");
			holder.progress.setVisibility(View.GONE);
			// 暂停播放
			if (musicfile.getPlayStatue() == 1002
					|| musicfile.getPlayStatue() == 1006) {
				holder.musicPlay.setVisibility(View.VISIBLE);
				holder.musicPlay.setBackgroundResource(R.drawable.player_pause_tran);
				holder.musicPlayIcon.setVisibility(View.INVISIBLE);
				holder.musicPlay.setEnabled(true);
				holder.musicFileDownloadInfo.setText("");
				// 加载音乐，不可播放
			} else if (musicfile.getPlayStatue() == 1001) {
				holder.musicPlay.setVisibility(View.VISIBLE);
				holder.musicPlay.setBackgroundResource(R.drawable.player_start_tran);
				holder.musicPlayIcon.setVisibility(View.GONE);
				holder.musicPlay.setEnabled(false);
				holder.musicFileDownloadInfo.setText("正在加载音乐");
				// 其他的均为初始状态
			} else {
				holder.musicPlay.setVisibility(View.VISIBLE);
				holder.musicPlay.setBackgroundResource(R.drawable.player_start_tran);
				holder.musicPlayIcon.setVisibility(View.VISIBLE);
				holder.musicPlay.setEnabled(true);
				holder.musicFileDownloadInfo.setText("");
			}
		} else if (item instanceof MusicFileTask) {
			// Task rows always show the downloading button and the progress bar; the text follows
			// the first matching state in the order downloading, waiting, error, stopped.
			final MusicFileTask item_task = (MusicFileTask) item;

			// 歌曲播放按钮隐藏
			holder.musicPlayIcon.setVisibility(View.GONE);
			holder.musicPlay.setVisibility(View.VISIBLE);
			holder.musicPlay.setBackgroundResource(R.drawable.player_downloading_tran);
			// 进度条显示
			holder.progress.setVisibility(View.VISIBLE);

			if (item_task.isDownloading()) {
				holder.musicFileDownloadInfo.setText("正在下载...");
			} else if (item_task.isWaiting()) {
				holder.musicFileDownloadInfo.setText("正在等待下载");
			} else if (item_task.isError()) {
				holder.musicFileDownloadInfo.setText("下载中发生错误");
			} else if (item_task.isStop()) {
				holder.musicFileDownloadInfo.setText("下载中断");
			}
		}
	}

	/**
	 * 渲染进度条
	 * 
	 * @param item
	 * @param progress
	 */
	protected void renderProgress(Cache item, ProgressBar progress) {
		if (item == null || progress == null) {
			return;
		}
		if (item instanceof MusicFileTask) {
			final MusicFileTask item_task = (MusicFileTask) item;

			// A stopped task that has not failed gets the paused drawable. The error check comes
			// after the downloading check, and any other state falls back to the downloading
			// drawable.
			if (item_task.isStop() && !item_task.isError()) {
				progress.setProgressDrawable(mContext.getResources().getDrawable(
						R.drawable.custom_progress_paused1));
			} else if (item_task.isDownloading()) {
				progress.setProgressDrawable(mContext.getResources().getDrawable(
						R.drawable.custom_progress_downloading1));
			} else if (item_task.isError()) {
				progress.setProgressDrawable(mContext.getResources().getDrawable(
						R.drawable.custom_progress_failed1));
			} else {
				progress.setProgressDrawable(mContext.getResources().getDrawable(
						R.drawable.custom_progress_downloading1));
			}

			// 下载进度
			if (item_task.getFileSize() > 0L) {
				// Percent done is computed in long arithmetic with the multiply first, so it is
				// not truncated to zero: a range of 512000 out of a fileSize of 2048000 gives 25.
				progress.setProgress((int) (item_task.getRange() * 100L / item_task.getFileSize()));
				progress.setVisibility(View.VISIBLE);
			} else if (item_task.getFileSize() == item_task.getRange()) {
				progress.setVisibility(View.GONE);
			} else {
				progress.setVisibility(View.GONE);
			}
		} else {
			// Rows that are not download tasks never show a bar.
			progress.setVisibility(View.GONE);
		}
	}

	/**
	 * 渲染背景选中状态标识
	 */
	protected void renderCheckIcon(Cache[] items, ViewHolder holder) {
	}

	/**
	 * 对子项的子view进行操作的事件监听器
	 */
	public OnItemSubViewClickListener mOnItemSubViewClickListener;

	/**
	 * 设置对子项中的元素进行操作的事件监听器
	 */
	public void setOnItemSubViewClickListener(OnItemSubViewClickListener onItemSubViewClickListener) {
		this.mOnItemSubViewClickListener = onItemSubViewClickListener;
	}

	public OnItemSubViewClickListener getOnItemSubViewClickListener() {
		return mOnItemSubViewClickListener;
	}
}
