package com.galvovex.bjkx.bast.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs request handlers on a thread pool and keeps each Context's requests, so they can be
 * cancelled together.
 */
public class AsyncClient {
	private ExecutorService threadPool = Executors.newCachedThreadPool();
	/**
	 * Weak keys: a Context's entry goes away once nothing else holds that Context. The map itself
	 * is not thread-safe, so every access locks it.
	 */
	private Map<Context, List<Future<?>>> requestMap = new WeakHashMap<Context, List<Future<?>>>();

	public Future<?> sendRequest(AsyncResponseHandler responseHandler, Context context) {
		Future<?> request = threadPool.submit(responseHandler);
		// A request sent without a context still runs, but it is not tracked and cancelRequests
		// cannot reach it.
		if (context != null) {
			synchronized (requestMap) {
				List<Future<?>> requestList = requestMap.get(context);
				if (requestList == null) {
					requestList = new ArrayList<Future<?>>();
					requestMap.put(context, requestList);
				}
				requestList.add(request);
			}
		}
		return request;
	}

	public void cancelRequests(Context context, boolean mayInterruptIfRunning) {
		List<Future<?>> requestList;
		synchronized (requestMap) {
			// The list is taken out under the lock and cancelled outside it. Later requests for
			// the same context start a new list.
			requestList = requestMap.remove(context);
		}
		if (requestList != null) {
			for (Future<?> request : requestList) {
				request.cancel(mayInterruptIfRunning);
			}
		}
	}
}
