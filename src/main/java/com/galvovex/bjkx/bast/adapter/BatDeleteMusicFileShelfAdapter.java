/*
 * Shows download tasks and music files in a list where the user picks songs to batch-delete, with
 * a case-insensitive song-name filter. The first addFilter call saves the full list in
 * mMusicFileBak. Later filters always search that saved list, and an empty filter or clearFilter
 * puts it back. getView draws each row: text and status for every entry, a progress bar only for
 * tasks, and a check box only for MusicFile entries. updateMusicFileBatDeleteList trims the list
 * and redraws it, and it also runs after every play-state change.
 */
package com.galvovex.bjkx.bast.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.download.task.MusicFileTask;
import com.galvovex.bjkx.bast.entity.Cache;
import com.galvovex.bjkx.bast.entity.MusicFile;
import com.galvovex.bjkx.bast.log.Log;
import com.galvovex.bjkx.bast.utils.Common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BatDeleteMusicFileShelfAdapter extends
		BaseMusicFileShelfAdapter {

	public BatDeleteMusicFileShelfAdapter(Context context, List<Cache> magList) {
		super(context, magList, false, false);
	}
	/**
	 * 增加过滤条件
	 * 
	 * @param filter
	 *            搜索关键词
	 */
	public void addFilter(String filter) {
		// The backup is taken only once, so filters never stack. Filtering by "lo" and then by
		// "love" both search the full saved list.
		if (mMusicFileBak == null)
			mMusicFileBak = mMusicFileList;
		// A null or empty filter shows the full saved list again.
		if (filter == null || filter.equals("")) {
			mMusicFileList = mMusicFileBak;
		} else {
			// Matches go into a new list, so the backup is never changed. Both sides are
			// lower-cased, so "Love Song" matches the filter "LOVE".
			mMusicFileList = new ArrayList<Cache>();
			//过滤歌名
			for (Cache cache : mMusicFileBak) {
				if(cache instanceof MusicFileTask){
					MusicFileTask musicTask = (MusicFileTask)cache;
					if (musicTask.getSong_name().toLowerCase()
							.contains(filter.toLowerCase()))
						mMusicFileList.add(musicTask);
				}else if(cache instanceof MusicFile){
					MusicFile musicfile = (MusicFile)cache;
					if(musicfile.getSong_name().toLowerCase().contains(filter.toLowerCase()))
						mMusicFileList.add(musicfile);
				}else{
					// Entries of any other type are logged and left out of the filtered result.
					Log.w("Unexpect object");
				}
			}
		}
	}

	/**
	 * 清除过滤条件
	 */
	public void clearFilter() {
		// Does nothing if no filter was ever applied. The backup stays set, so a later addFilter
		// still searches it.
		if (mMusicFileBak != null)
			mMusicFileList = mMusicFileBak;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// An empty list or a position past the end gives no view at all.
		if (mMusicFileList == null || mMusicFileList.isEmpty()
				|| mMusicFileList.size() <= position)
			return null;
		// The row is inflated once and its views are kept in a ViewHolder tag, so a recycled row
		// skips the findViewById calls.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.z_mag_musicfile_list_view, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.musicFileDownloadInfo = (TextView) convertView.findViewById(R.id.musicfile_info);
			viewHolder.musicPlay=(Button) convertView.findViewById(R.id.musicfile_play);
			viewHolder.musicPlayIcon=(ImageView) convertView.findViewById(R.id.musicfile_tag);
			viewHolder.song_name=(TextView)convertView.findViewById(R.id.musicfile_song_name);
			viewHolder.singer=(TextView)convertView.findViewById(R.id.musicfile_singer);
			viewHolder.type=(TextView)convertView.findViewById(R.id.musicfile_type);
			viewHolder.progress = (ProgressBar) convertView.findViewById(R.id.musicfile_progress);
			viewHolder.musicCheckIcon = (ImageView) convertView.findViewById(R.id.music_check_img);			
			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();

		Cache cache = mMusicFileList.get(position);

		renderText(cache, viewHolder);
		renderStatus(cache, viewHolder);
		// Non-task rows hide the bar, because a recycled row may have shown it for a task.
		if (cache instanceof MusicFileTask) {
			renderProgress(cache, viewHolder.progress);
		} else {
			viewHolder.progress.setVisibility(View.GONE);
		}
		// The check box is shown for music files, with one of two drawables chosen by the item's
		// checked flag.
		if(cache instanceof MusicFile){
			MusicFile music = (MusicFile) cache;
			viewHolder.musicCheckIcon.setVisibility(View.VISIBLE);
			if(music.isCheck()){
				viewHolder.musicCheckIcon.setImageResource(R.drawable.z_check_box_f);
			}else{
				viewHolder.musicCheckIcon.setImageResource(R.drawable.z_check_box);
			}
		}
		return convertView;
	}
	
	/**
	 * 更新批量删除列表（删除歌曲）
	 */
	public synchronized void updateMusicFileBatDeleteList() {
		// Without external storage the list is left as it is.
		if (!Common.isExternalStorageAvailable()) {
			return;
		}
		if (mMusicFileList == null || mMusicFileList.size()==0) {
			return;
		}
		// Keeps only MusicFile entries that can be played. From a task, a playable file and an
		// unplayable file, only the playable file stays.
		for (Iterator<Cache> iterator = mMusicFileList.iterator(); iterator.hasNext();) {
			Cache cache = iterator.next();
			if (!(cache instanceof MusicFile)) {
				iterator.remove();
				mMusicFileList.remove(cache);
			} else {
				MusicFile music = (MusicFile) cache;
				// 可播放的表示已下载，进行删除操作，不可播放的，表示未下载，不进行删除操作
				if (!music.isCanPlaying()) {
					iterator.remove();
					mMusicFileList.remove(cache);
				}
			}
		}
		// Redraws the list after trimming.
		refresh();
	}
	
	@Override
	public synchronized void updatePlayMusicState(String uuid,int state){
		super.updatePlayMusicState(uuid,state);
		updateMusicFileBatDeleteList();
	}
}
