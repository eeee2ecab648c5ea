// Stand-in for ShareSDK's onekeyshare: the share service is not rebuilt. It shows a short toast
// naming what would be shared (the title and link, or the text where no title is given); nothing
// is sent.
package com.galvovex.bjkx.bast.cn.sharesdk.onekeyshare;

import android.content.Context;
import android.widget.Toast;

public class OnekeyShare {

	private String title;
	private String text;
	private String url;

	public void disableSSOWhenAuthorize() {
	}

	public void setTheme(OnekeyShareTheme theme) {
	}

	public void setNotification(int icon, String title) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImagePath(String imagePath) {
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSilent(boolean silent) {
	}

	public void show(Context context) {
		Toast.makeText(context, "分享（未发送）：" + (title != null ? title + " " + url : text), Toast.LENGTH_SHORT).show();
	}
}
