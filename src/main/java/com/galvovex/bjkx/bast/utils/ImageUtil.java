package com.galvovex.bjkx.bast.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.webkit.URLUtil;

import com.galvovex.bjkx.bast.log.Log;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads the pictures of a magazine: from a file:// URL, a plain path or the network, and the
 * picture that an XEB page names by its first img block.
 */
public class ImageUtil {
	/**
	 * The lazy [^>]*? keeps the match inside one img tag; group 1 is the double-quoted block_id
	 * value.
	 */
	private static final Pattern IMG_BLOCK = Pattern.compile("<img[^>]*?block_id=\"([^\"]+)\"");

	/**
	 * The decoded picture, or null when it can't be read.
	 */
	public static Bitmap GetBitmapFromUrl(Context context, String url) {
		if (url == null) {
			return null;
		}
		try {
			// Only http and https go to the network, and the stream is closed even when decoding
			// throws.
			if (URLUtil.isNetworkUrl(url)) {
				InputStream is = new URL(url).openStream();
				try {
					return BitmapFactory.decodeStream(is);
				} finally {
					is.close();
				}
			}
			String path = URLUtil.isFileUrl(url) ? url.substring("file://".length()) : url;
			// decodeFile returns null for a missing or unreadable file.
			return BitmapFactory.decodeFile(path);
		} catch (Exception e) {
			Log.w("load bitmap " + url + " failed", e);
			return null;
		}
	}

	/**
	 * baseUrl followed by the block id of the page's first img, or null when the page has none.
	 * The page is read in charset, GBK (the XEB text encoding) when that is null.
	 */
	public static String FetchBitmpUrl(Context context, byte[] pageData, String charset, String baseUrl) {
		try {
			Matcher m = IMG_BLOCK.matcher(new String(pageData, charset == null ? "GBK" : charset));
			// E.g. <img src="x" block_id="12"> with baseUrl "pics/" gives "pics/12"; only the
			// first match counts.
			return m.find() ? baseUrl + m.group(1) : null;
		} catch (UnsupportedEncodingException e) {
			Log.w("unknown charset " + charset, e);
			return null;
		}
	}

	public static Bitmap FetchBitmp(Context context, byte[] pageData, String charset, String baseUrl) {
		// A page without an img gives a null URL, which GetBitmapFromUrl turns into a null
		// picture.
		return GetBitmapFromUrl(context, FetchBitmpUrl(context, pageData, charset, baseUrl));
	}
}
