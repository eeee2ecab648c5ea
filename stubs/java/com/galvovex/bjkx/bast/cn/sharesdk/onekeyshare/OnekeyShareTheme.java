// Stand-in for ShareSDK onekeyshare's theme choice (the share service is not rebuilt).
package com.galvovex.bjkx.bast.cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
	SKYBLUE
}
