/*
 * Backs a list of audio entries, each either a download task or a finished file, with a name
 * filter and per-row play and ring controls. addFilter rebuilds the visible list from a saved copy
 * of the full list, and clearFilter restores that copy. getView fills rows through inherited
 * render helpers and shows a progress bar only for tasks. For finished files, it forwards taps on
 * the two controls to the inherited sub-view click listener along with an action tag.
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
import com.galvovex.bjkx.bast.adapter.subItem.ItemSubViewOnClick;
import com.galvovex.bjkx.bast.download.task.MusicFileTask;
import com.galvovex.bjkx.bast.entity.Cache;
import com.galvovex.bjkx.bast.entity.MusicFile;
import com.galvovex.bjkx.bast.log.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 音频文件列表MusicFileList列表的Adapter
 * 
 */
public class MusicFileShelfAdapter extends BaseMusicFileShelfAdapter {

    public MusicFileShelfAdapter(Context context, List<Cache> mList) {
        super(context, mList);
    }

    /**
     * The first call saves the current list as the full copy. Later calls filter that same copy,
     * so successive filters do not narrow one another. A null or empty string restores the full
     * list. Matching is a case-insensitive substring test on the song name: "love" keeps "Lovely
     * Day" but drops "Sunrise". Entries of any other type are logged and left out.
     */
    public void addFilter(String filterChars) {
        if (mMusicFileBak == null) {
            mMusicFileBak = mMusicFileList;
        }
        if (filterChars == null || filterChars.equals("")) {
            mMusicFileList = mMusicFileBak;
            return;
        }
        // A fresh list is built each time, so filtering never changes the saved copy.
        mMusicFileList = new ArrayList<Cache>();
        for(Cache music:mMusicFileBak)
        {
        	 if (music instanceof MusicFileTask) 
             {
        		 MusicFileTask musicTask=(MusicFileTask)music;
        		 if (musicTask.getSong_name().toLowerCase().contains(filterChars.toLowerCase())) {
        			 mMusicFileList.add(musicTask);
        	        }
             }
             else if (music instanceof MusicFile) 
             {
            	 MusicFile musicfile=(MusicFile) music;
            	 if (musicfile.getSong_name().toLowerCase().contains(filterChars.toLowerCase())) {
            		 mMusicFileList.add(musicfile);
        	     }
             } 
             else
             {
            	 Log.w("Unexpect object");
             }
        }
    }

    /**
     * Does nothing before any filter has been applied, since no copy has been saved yet.
     */
    public void clearFilter() {
        if (null != mMusicFileBak) {
            mMusicFileList = mMusicFileBak;
        }
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View row;
        ViewHolder holder;
        // A position outside the visible list yields a null row.
        if (null != mMusicFileList && (!mMusicFileList.isEmpty()) && (mMusicFileList.size() > position)) {

            row = convertView;
            if (null == row) {
                row = LayoutInflater.from(mContext).inflate(R.layout.z_mag_musicfile_list_view, parent, false);
                holder = new ViewHolder();
                holder.musicFileDownloadInfo = (TextView) row.findViewById(R.id.musicfile_info);
                holder.musicPlay = (Button) row.findViewById(R.id.musicfile_play);
                holder.musicPlayIcon=(ImageView)row.findViewById(R.id.musicfile_tag);
                holder.song_name = (TextView) row.findViewById(R.id.musicfile_song_name);
                holder.singer = (TextView) row.findViewById(R.id.musicfile_singer);
                holder.type = (TextView) row.findViewById(R.id.musicfile_type);
                holder.progress = (ProgressBar) row.findViewById(R.id.musicfile_progress);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }

            final Cache cacheObject = mMusicFileList.get(position);

            renderText(cacheObject, holder);
            renderStatus(cacheObject, holder);

            // Only tasks show progress. A recycled row that last held a task has its bar hidden
            // again here.
            if (cacheObject instanceof MusicFileTask) {
                renderProgress(cacheObject, holder.progress);
            } else {
                holder.progress.setVisibility(View.GONE);
            }
            // Listeners are attached on every bind with the current position, so a reused row
            // reports its new position. Taps are ignored while no listener is set. The play button
            // sends "play" and the tag icon sends "ring".
            if (cacheObject instanceof MusicFile) {
                holder.musicPlay.setOnClickListener(new ItemSubViewOnClick(row, position, parent) {
                    @Override
                    public void onClick(View v) {
                        if (null == mOnItemSubViewClickListener) {
                            return;
                        }
                        mOnItemSubViewClickListener.onItemSubViewClick(v, this.position, this.convertView, this.parent, "play");
                    }
                });
                holder.musicPlayIcon.setOnClickListener(new ItemSubViewOnClick(row, position, parent) {
                    @Override
                    public void onClick(View v) {
                        if (null == mOnItemSubViewClickListener) {
                            return;
                        }
                        mOnItemSubViewClickListener.onItemSubViewClick(v, this.position, this.convertView, this.parent, "ring");
                    }
                });
            }

        } else {
            row = null;
        }
        return row;

    }
}
