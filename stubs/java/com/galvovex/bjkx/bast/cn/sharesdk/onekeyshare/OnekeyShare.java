// Stand-in for ShareSDK's onekeyshare: the share service is not rebuilt. It keeps what it is given
// and shows a short toast naming what would be shared; nothing is sent.
package com.galvovex.bjkx.bast.cn.sharesdk.onekeyshare;

import android.content.Context;
import android.widget.Toast;

public class OnekeyShare {

	private OnekeyShareTheme theme;
	private int notificationIcon;
	private String notificationTitle;
	private String title;
	private String titleUrl;
	private String text;
	private String imagePath;
	private String url;
	private boolean silent;
	private boolean disableSSO;

	public void disableSSOWhenAuthorize() {
		disableSSO = true;
	}

	public void setTheme(OnekeyShareTheme theme) {
		this.theme = theme;
	}

	public void setNotification(int icon, String title) {
		notificationIcon = icon;
		notificationTitle = title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void show(Context context) {
		Toast.makeText(context, "分享（未发送）：" + title + " " + url, Toast.LENGTH_SHORT).show();
	}
}
