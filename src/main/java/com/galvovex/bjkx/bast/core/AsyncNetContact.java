package com.galvovex.bjkx.bast.core;

import android.content.Context;

/**
 * Sends a request in the background through FounderAsyncClient; its handler gets the result.
 */
public class AsyncNetContact {

	/** What the reply is turned into. */
	public enum RESULT_TYPE {
		/** An XmlPage read by PageTypeXmlParser. */
		XMLPAGE
	}

	public enum HTTP_METHOD {
		GET, POST
	}

	/**
	 * @param localflag
	 *            handed back in the result, to tell a screen's requests apart
	 * @param isParseXmlPage
	 *            whether the reply is parsed into an XmlPage
	 * @param params
	 *            added to the url's query string; may be null
	 * @param body
	 *            the POST body; may be null
	 */
	public void asyncRequest(Context context, RESULT_TYPE resultType, String localflag,
			boolean isParseXmlPage, String url, RequestParams params, String body,
			HTTP_METHOD method, AsyncResponseHandler handler) {
		StringBuilder sb = new StringBuilder(url);
		String query = params == null ? "" : params.toString();
		// With url "list.do" and params a=1 this gives "list.do?a=1"; with "list.do?p=2" it gives
		// "list.do?p=2&a=1".
		if (query.length() > 0) {
			sb.append(url.indexOf('?') == -1 ? '?' : '&').append(query);
		}
		// params always go into the url, POST included; the body is passed on separately.
		handler.setRequest(context, resultType, localflag, isParseXmlPage, sb.toString(), body, method);
		FounderAsyncClient.execute(context, handler);
	}
}
