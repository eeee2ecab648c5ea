package com.galvovex.bjkx.bast.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.download.task.MusicFileTask;
import com.galvovex.bjkx.bast.entity.MusicFile;
import com.galvovex.bjkx.bast.net.NetConnection;
import com.galvovex.bjkx.bast.utils.Common;
import com.galvovex.bjkx.bast.utils.ToastUtil;
import com.galvovex.bjkx.bast.utils.Utils;
import com.galvovex.bjkx.bast.xmlparser.PageTypeXmlParser;
import com.galvovex.bjkx.bast.xmlparser.ResponseTypeXmlParser;
import com.galvovex.bjkx.bast.xmlparser.data.XmlBlock;
import com.galvovex.bjkx.bast.xmlparser.data.XmlContent;
import com.galvovex.bjkx.bast.xmlparser.data.XmlObject;
import com.galvovex.bjkx.bast.xmlparser.data.XmlPage;
import com.galvovex.bjkx.bast.xmlparser.data.XmlResponse;
import com.galvovex.bjkx.bast.xmlparser.data.XmlSong;

/**
 * 歌曲详情: plays and pauses the song of extra key_read_mag (a MusicFile), offers its ring (type 1)
 * and whole song (type 2) from its song page for ordering and download, and opens the ring-back tone.
 */
public class MusicDetailActivity extends AbstractPlayMusicActivity {
	private static final int REQUEST_CODE_TONE = 1;

	private MusicFile musicfile;
	private XmlSong song;
	private ImageButton music_play;
	private TextView txt_song_loadinfo;
	private Button btn_ring, btn_song, btn_tone;
	/** contentid of the last download added, asked about as a ring when it completes */
	private String addedContentid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_detail);
		// The extra must be present. Every line below reads musicfile without a null check.
		musicfile = (MusicFile) getIntent().getSerializableExtra("key_read_mag");

		Button btn_header_left = (Button) findViewById(R.id.btn_header_left);
		btn_header_left.setVisibility(View.VISIBLE);
		btn_header_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.title_header_mid)).setText("歌曲详情");
		((TextView) findViewById(R.id.txt_song_name)).setText(musicfile.getSong_name());
		((TextView) findViewById(R.id.txt_song_singer)).setText(musicfile.getSinger());
		txt_song_loadinfo = (TextView) findViewById(R.id.txt_song_loadinfo);
		btn_ring = (Button) findViewById(R.id.btn_ring);
		btn_song = (Button) findViewById(R.id.btn_song);
		btn_tone = (Button) findViewById(R.id.btn_tone);
		music_play = (ImageButton) findViewById(R.id.music_play);
		// Without a stream address the song can't be played here, only ordered.
		music_play.setEnabled(!TextUtils.isEmpty(musicfile.getFilePath()));
		music_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isCanPlaying(musicfile.getFilePath())) {
					playMusic(musicfile, musicfile.getLimit());
				} else {
					pauseMusic(musicfile);
				}
			}
		});
		btn_tone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(MusicDetailActivity.this, OpenToneActivity.class), REQUEST_CODE_TONE);
			}
		});
		if (!TextUtils.isEmpty(musicfile.getSong_page_url())) {
			new LoadSongTask().execute(musicfile.getSong_page_url());
		}
	}

	@Override
	public void updatePlayMusicState(String filePath, int stauts, int second) {
		super.updatePlayMusicState(filePath, stauts, second);
		// Updates for other files are ignored. music_play is null until onCreate has set it.
		if (music_play == null || filePath == null || !filePath.equals(musicfile.getFilePath())) {
			return;
		}
		// 1002 and 1006 show the pause image. The button is disabled only while the status is
		// 1001, which shows the loading text.
		boolean playing = stauts == 1002 || stauts == 1006;
		music_play.setImageResource(playing ? R.drawable.player_pause_selector : R.drawable.player_start_selector);
		music_play.setEnabled(stauts != 1001);
		if (stauts == 1001) {
			txt_song_loadinfo.setText("正在加载歌曲...");
		} else if (playing && second >= 0) {
			// For example, second 30 shows 试听剩余30秒. A negative second clears the text.
			txt_song_loadinfo.setText("试听剩余" + second + "秒");
		} else {
			txt_song_loadinfo.setText("");
		}
	}

	@Override
	public void addMusicSucess() {
		// addedContentid holds the last order added. If two downloads are added, the dialog asks
		// about the later one.
		showSetRingDialog(this, addedContentid);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_TONE && resultCode == RESULT_OK) {
			btn_tone.setText("彩铃已开通");
			btn_tone.setEnabled(false);
		}
	}

	/** Shows an order button for one content of the song: its kind and price. */
	private void showContent(final XmlContent content) {
		// Any type other than 1 goes on the song button. A later content of the same type takes
		// that button over.
		Button button = content.getTypeid() == 1 ? btn_ring : btn_song;
		button.setText((content.getTypeid() == 1 ? "下载铃声 " : "下载歌曲 ") + content.getPrice() + "元");
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new OrderTask(content).execute(content.getOrder_url());
			}
		});
	}

	/** Reads the song page (one block holding one song) for the song's contents. */
	class LoadSongTask extends AsyncTask<String, Void, XmlPage> {
		@Override
		protected XmlPage doInBackground(String... params) {
			String url = Utils.addPhoneNumber(MusicDetailActivity.this, params[0]);
			try {
				return (XmlPage) new PageTypeXmlParser().parse(
						Common.printInputStream(new NetConnection(MusicDetailActivity.this).requestGetInputStream(url)));
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(XmlPage result) {
			// Results that arrive while the activity finishes are dropped. Anything other than
			// exactly one block holding exactly one song sets up no order button.
			if (isFinishing() || result == null || result.getElements() == null || result.getElements().size() != 1) {
				return;
			}
			XmlBlock block = (XmlBlock) result.getElements().get(0);
			if (block.getElements() == null || block.getElements().size() != 1) {
				return;
			}
			song = (XmlSong) block.getElements().get(0);
			if (song.getElements() != null) {
				for (XmlObject content : song.getElements()) {
					showContent((XmlContent) content);
				}
			}
		}
	}

	/** Orders a content; the answer of a paid order holds the file's address, which is downloaded. */
	class OrderTask extends AsyncTask<String, Void, XmlResponse> {
		private final XmlContent content;

		OrderTask(XmlContent content) {
			this.content = content;
		}

		@Override
		protected XmlResponse doInBackground(String... params) {
			try {
				return (XmlResponse) new ResponseTypeXmlParser().parse(
						Common.printInputStream(new NetConnection(MusicDetailActivity.this).requestGetInputStream(params[0])));
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(XmlResponse result) {
			if (isFinishing()) {
				return;
			}
			if (result == null) {
				ToastUtil.ToastShort(MusicDetailActivity.this, R.string.msg_default);
			} else if (result.getResponse_code() != 0 || TextUtils.isEmpty(result.getDownUrl())) {
				ToastUtil.ToastShort(MusicDetailActivity.this,
						result.getShow_info() != null ? result.getShow_info() : "订购失败！");
			} else {
				MusicFileTask task = new MusicFileTask();
				// The contentid is also the task id, so ordering the same content again gives a
				// task with the same id.
				task.setId(content.getContentid());
				task.setContentid(content.getContentid());
				task.setType(content.getTypeid());
				task.setCopyright(content.getCopyright());
				task.setUrl(result.getDownUrl());
				// song is set here, since an order only starts from a button that LoadSongTask set
				// up.
				task.setSongid(song.getSongid());
				task.setSong_name(musicfile.getSong_name());
				task.setSinger(musicfile.getSinger());
				task.setSong_page_url(musicfile.getSong_page_url());
				task.setSong_preview_url(musicfile.getSong_preview_url());
				task.setCreateTaskTime(System.currentTimeMillis());
				// Set before addTask, so the completion callback asks about this content.
				addedContentid = content.getContentid();
				ToastUtil.ToastShort(MusicDetailActivity.this, addTask(task) ? "已加入下载" : "下载失败，请稍后再试！");
			}
		}
	}
}
