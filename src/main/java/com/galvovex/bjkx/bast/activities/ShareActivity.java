package com.galvovex.bjkx.bast.activities;

import android.app.Activity;
import android.os.Bundle;

import cn.sharesdk.framework.ShareSDK;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.cn.sharesdk.onekeyshare.OnekeyShare;
import com.galvovex.bjkx.bast.cn.sharesdk.onekeyshare.OnekeyShareTheme;

/**
 * 分享到微博：附加值"content"为分享文本，"img"为本地图片路径（可为空），交给一键分享后结束
 */
public class ShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setTheme(OnekeyShareTheme.SKYBLUE);
		oks.setNotification(R.drawable.final_logo, getString(R.string.app_name));
		oks.setText(getIntent().getStringExtra("content"));
		oks.setImagePath(getIntent().getStringExtra("img"));
		oks.setSilent(false);
		oks.show(this);
		// No layout is set, so the activity ends as soon as the share has been handed to
		// OnekeyShare.
		finish();
	}
}
