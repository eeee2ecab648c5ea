package com.galvovex.bjkx.bast.core;

import android.os.Handler;
import android.os.Looper;

import com.galvovex.bjkx.bast.fragment.AsyncResult;
import com.galvovex.bjkx.bast.fragment.RequestListener;

/**
 * Turns the reply (T) into the listener's result (E) with parseSucObj on the worker thread and
 * calls the listener's onFinish on the UI thread. A failed request, or a reply parseSucObj can't
 * read, reaches the listener as a result with isSuccess false and the error.
 */
public abstract class BaseAsyncResponseHandler<T, E> extends AsyncResponseHandler {
	/**
	 * Bound to the main Looper, so a handler can be created on any thread and still deliver its
	 * result on the UI thread.
	 */
	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
	private RequestListener<E> listener;

	public BaseAsyncResponseHandler(RequestListener<E> listener) {
		this.listener = listener;
	}

	public abstract AsyncResult<E> parseSucObj(AsyncResult<T> obj);

	@SuppressWarnings("unchecked")
	@Override
	protected void sendResult(Object obj, Exception e) {
		AsyncResult<E> res = null;
		if (e == null) {
			// The cast is unchecked. A reply that isn't a T fails only inside parseSucObj, as a
			// ClassCastException caught below.
			AsyncResult<T> result = new AsyncResult<T>(true, localflag, (T) obj);
			try {
				// If parseSucObj returns null, the listener's onFinish receives null.
				res = parseSucObj(result);
			} catch (RuntimeException ex) {
				e = ex;
			}
		}
		if (e != null) {
			res = new AsyncResult<E>(false, localflag, null);
			res.setE(e);
		}
		final AsyncResult<E> finalRes = res;
		sMainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onFinish(finalRes);
			}
		});
	}
}
