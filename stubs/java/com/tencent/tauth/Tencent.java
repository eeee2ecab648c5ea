// Stand-in for the Tencent QQ SDK's entry point: the QQ sign-in service is not rebuilt, so every
// login reports an error to its listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

public class Tencent {

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		listener.onError(new UiError("QQ登录服务不可用"));
	}
}
