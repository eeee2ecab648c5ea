package com.galvovex.bjkx.bast.activities;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * 音视频播放：地址来自Intent的data（XebReaderActivity）或"url"附加值（新闻阅读页）
 */
public class Player extends Activity {
	private VideoView mVideoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri uri = getIntent().getData();
		// The data URI wins over the url extra. With neither, the screen closes at once.
		if (uri == null) {
			String url = getIntent().getStringExtra("url");
			if (url == null) {
				finish();
				return;
			}
			uri = Uri.parse(url);
		}
		mVideoView = new VideoView(this);
		setContentView(mVideoView);
		mVideoView.setMediaController(new MediaController(this));
		mVideoView.setVideoURI(uri);
		mVideoView.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Null when onCreate finished early.
		if (mVideoView != null) {
			mVideoView.pause();
		}
	}
}
