/*
 * Callback interface reporting a request's start and its finished AsyncResult.
 */
package com.galvovex.bjkx.bast.fragment;

public interface RequestListener<T> {

	/*** 回调接口方法 */
	public void onFinish(AsyncResult<T> result);
	
	/*** 回调接口方法 */
	public void onStart();
}
