// Stand-in for the Tencent QQ SDK's result listener (the QQ sign-in service is not rebuilt).
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
