// Stand-in for the Tencent QQ SDK's session: the QQ sign-in service is not rebuilt, so the session
// is never valid.
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {

	private final QQToken mToken = new QQToken();

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth();
	}

	public boolean isSessionValid() {
		return false;
	}

	public void logout(Context context) {
	}

	public QQToken getQQToken() {
		return mToken;
	}
}
