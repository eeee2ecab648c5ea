package com.galvovex.bjkx.bast.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.adapter.BaseMusicFileShelfAdapter;
import com.galvovex.bjkx.bast.adapter.BatDeleteMusicFileShelfAdapter;
import com.galvovex.bjkx.bast.adapter.MusicFileShelfAdapter;
import com.galvovex.bjkx.bast.adapter.subItem.OnItemSubViewClickListener;
import com.galvovex.bjkx.bast.entity.Cache;
import com.galvovex.bjkx.bast.entity.MusicFile;

import java.util.List;

/**
 * The song shelf: the downloaded songs and the running song downloads, each song with its play
 * button and, for a ring, the ringtone offer; in batch delete mode a tap checks a song.
 */
public class MusicFileShelfActivity extends AbstractMusicFileActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, OnItemSubViewClickListener {

	private Button mBtnBatDelete;
	private Button mBtnDelete;
	private boolean mBatDelete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.z_musicfile_shelf);
		((TextView) findViewById(R.id.title_header_mid)).setText(R.string.z_shelf_songs);
		Button btnBack = (Button) findViewById(R.id.btn_header_left);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		mBtnBatDelete = (Button) findViewById(R.id.btn_header_right);
		mBtnBatDelete.setVisibility(View.VISIBLE);
		mBtnBatDelete.setOnClickListener(this);
		mBtnDelete = (Button) findViewById(R.id.musicfile_shelf_btn_delete);
		mBtnDelete.setOnClickListener(this);
		mMusicFileListView = (ListView) findViewById(R.id.musicfile_shelf_list);
		mMusicFileListView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		// the songs as they are now, with those downloaded while the shelf was in the background
		setBatDelete(mBatDelete);
		// The rebuilt adapter keeps the batch delete mode the screen was left in.
		super.onResume();
	}

	private void setBatDelete(boolean batDelete) {
		mBatDelete = batDelete;
		mBtnBatDelete.setText(batDelete ? R.string.common_cancel : R.string.z_shelf_bat_delete);
		mBtnDelete.setVisibility(batDelete ? View.VISIBLE : View.GONE);
		// the musicfile table keeps no user, so the current user's songs are all its rows
		List<Cache> songs = mMusicFileShelfManager.queryMusicFileItems("1=1", 0, Integer.MAX_VALUE);
		BaseMusicFileShelfAdapter adapter = batDelete ? new BatDeleteMusicFileShelfAdapter(this, songs)
				: new MusicFileShelfAdapter(this, songs);
		// Both adapters report the row's play and ring buttons to this activity.
		adapter.setOnItemSubViewClickListener(this);
		if (mDownloadService != null) {
			adapter.updateTaskList(mDownloadService.getMusicFileQueue(), isSearchMode);
		}
		mMusicFileListView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnBatDelete) {
			setBatDelete(!mBatDelete);
		} else if (v == mBtnDelete) {
			BaseMusicFileShelfAdapter adapter = (BaseMusicFileShelfAdapter) mMusicFileListView.getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				// Only the checked songs are deleted. The check is set in onItemClick.
				MusicFile music = (MusicFile) adapter.getItem(i);
				if (music.isCheck()) {
					mMusicFileShelfManager.deleteMusicFile(music);
				}
			}
			setBatDelete(false);
		} else {
			// Any other click is the header's back button.
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Cache cache = ((BaseMusicFileShelfAdapter) mMusicFileListView.getAdapter()).getItem(position);
		// Outside batch delete mode a row tap does nothing. Playing goes through the row's own
		// buttons.
		if (mBatDelete && cache instanceof MusicFile) {
			((MusicFile) cache).setCheck(!((MusicFile) cache).isCheck());
			((BaseMusicFileShelfAdapter) mMusicFileListView.getAdapter()).refresh();
		}
	}

	@Override
	public void onItemSubViewClick(View view, int position, View convertView, ViewGroup parent, Object tag) {
		MusicFile music = (MusicFile) ((BaseMusicFileShelfAdapter) mMusicFileListView.getAdapter()).getItem(position);
		// A "ring" tag is the ringtone offer. Any other sub view is the play button, which pauses
		// in states 1002 and 1006 and plays otherwise.
		if ("ring".equals(tag)) {
			showSetRingDialog(this, music.getContentid());
		} else if (music.getPlayStatue() == 1002 || music.getPlayStatue() == 1006) {
			pauseMusic(music);
		} else {
			playMusic(music);
		}
	}
}
