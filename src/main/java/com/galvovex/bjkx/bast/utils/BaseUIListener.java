package com.galvovex.bjkx.bast.utils;

import android.app.Activity;
import android.content.Context;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Listener of a QQ open-API request made under scope: it closes Util's progress dialog and shows
 * the reply, the error or the cancel.
 */
public class BaseUIListener implements IUiListener {
	private Context mContext;
	private String mScope;

	public BaseUIListener(Context context, String scope) {
		mContext = context;
		mScope = scope;
	}

	@Override
	public void onComplete(Object response) {
		// All three outcomes close the progress dialog first.
		Util.dismissDialog();
		Util.showResultDialog(mContext, String.valueOf(response), mScope);
	}

	@Override
	public void onError(UiError e) {
		Util.dismissDialog();
		// onError and onCancel cast the context to Activity, so the listener must be built with an
		// Activity.
		Util.toastMessage((Activity) mContext, "onError: " + e.errorDetail);
	}

	@Override
	public void onCancel() {
		Util.dismissDialog();
		Util.toastMessage((Activity) mContext, "onCancel: " + mScope);
	}
}
