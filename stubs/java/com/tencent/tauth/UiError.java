// Stand-in for the Tencent QQ SDK's error report (the QQ sign-in service is not rebuilt).
package com.tencent.tauth;

public class UiError {

	public final String errorDetail;

	public UiError(String errorDetail) {
		this.errorDetail = errorDetail;
	}
}
