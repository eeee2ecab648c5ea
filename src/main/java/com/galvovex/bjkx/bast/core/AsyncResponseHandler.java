package com.galvovex.bjkx.bast.core;

import android.content.Context;

import com.galvovex.bjkx.bast.net.NetConnection;
import com.galvovex.bjkx.bast.xmlparser.PageTypeXmlParser;

import java.io.InputStream;

/**
 * One request, run by AsyncClient on a worker thread: sends it through NetConnection, reads the
 * reply as its result type asks and hands the result, or the error, to sendResult.
 */
public abstract class AsyncResponseHandler implements Runnable {
	protected Context context;
	protected AsyncNetContact.RESULT_TYPE resultType;
	protected String localflag;
	protected boolean isParseXmlPage;
	protected String url;
	protected String body;
	protected AsyncNetContact.HTTP_METHOD method;

	/**
	 * Package-private: filled in by AsyncNetContact before the handler is run.
	 */
	void setRequest(Context context, AsyncNetContact.RESULT_TYPE resultType, String localflag,
			boolean isParseXmlPage, String url, String body, AsyncNetContact.HTTP_METHOD method) {
		this.context = context;
		this.resultType = resultType;
		this.localflag = localflag;
		this.isParseXmlPage = isParseXmlPage;
		this.url = url;
		this.body = body;
		this.method = method;
	}

	@Override
	public void run() {
		Object obj = null;
		InputStream is = null;
		try {
			NetConnection conn = new NetConnection(context);
			if (method == AsyncNetContact.HTTP_METHOD.POST) {
				is = conn.requestPostInputStream(url, body == null ? "" : body);
			} else {
				is = conn.requestGetInputStream(url);
			}
			// For any other result type, or when parsing is off, obj stays null and the request
			// still reports success.
			if (resultType == AsyncNetContact.RESULT_TYPE.XMLPAGE && isParseXmlPage) {
				obj = new PageTypeXmlParser().parse(is);
			}
		} catch (Exception e) {
			// Every exception ends the request here, parse errors included, so sendResult runs
			// exactly once. On this path it runs before the finally closes the stream; on success
			// it runs after.
			sendResult(null, e);
			return;
		} finally {
			// A failure to close is ignored, so a request whose reply was already read still
			// counts as done.
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
			}
		}
		sendResult(obj, null);
	}

	/**
	 * Called on the worker thread with the reply's object, or with the error that ended the
	 * request.
	 */
	protected abstract void sendResult(Object obj, Exception e);
}
