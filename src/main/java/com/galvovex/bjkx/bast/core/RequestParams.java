package com.galvovex.bjkx.bast.core;

import com.galvovex.bjkx.bast.utils.Util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters in the order they were put; toString gives them url-encoded as
 * k=v&k2=v2, for a query string or a form body.
 */
public class RequestParams {
	private LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		// Putting a key again replaces its value but keeps the key's first position.
		params.put(key, value);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
		}
		return sb.toString();
	}

	private static String encode(String s) {
		// A null key or value is written as empty: put("a", null) gives "a=".
		return s == null ? "" : Util.all2utf(s);
	}
}
