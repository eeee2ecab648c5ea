package com.galvovex.bjkx.bast.core;

import android.content.Context;

import java.util.concurrent.Future;

/**
 * 网络请求接口的入口类.
 * 
 */
public class FounderAsyncClient extends AsyncClient {

	/**
	 * One shared client serves every static call, so cancel reaches requests started from any
	 * caller with the same Context.
	 */
	private static AsyncClient client = new AsyncClient();

	/**
	 * 发起一个网络请求.
	 * 
	 * @param responsehandler
	 *            网络请求返回后的接口回调句柄.
	 * @return 异步任务对象的handle.
	 */
	public static Future<?> execute(AsyncResponseHandler responsehandler) {
		// Requests without a context cannot later be cancelled by context.
		return client.sendRequest(responsehandler, null);
	}

	/**
	 * 带有context的网络请求.
	 * 
	 * @param mContext
	 *            调用方的上下文对象
	 * @param responsehandler
	 *            网络请求返回后的接口回调句柄
	 * @return 异步任务请求的handle
	 */
	public static Future<?> execute(Context mContext,
			AsyncResponseHandler responsehandler) {
		return client.sendRequest(responsehandler, mContext);
	}

	/**
	 * 取消context下所有的网络请求.
	 * 
	 * @param context
	 *            需要被取消请求的上下文对象
	 * @param mayInterruptIfRunning
	 *            是否在请求到达一半的时候中断请求.
	 * 
	 */
	public static void cancel(Context context, boolean mayInterruptIfRunning) {
		client.cancelRequests(context, mayInterruptIfRunning);

	}

}
