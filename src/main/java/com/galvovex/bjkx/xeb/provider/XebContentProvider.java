package com.galvovex.bjkx.xeb.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * 杂志内容的提供者。阅读器中页面与图片的地址为"file://"加上缓存文件的路径（filesDir/&lt;杂志id&gt;/&lt;块id&gt;），
 * BASE_URI_LEN 即该前缀的长度。
 */
public class XebContentProvider extends ContentProvider {

	public static final int BASE_URI_LEN = "file://".length();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
