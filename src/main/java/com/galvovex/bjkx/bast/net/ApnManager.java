package com.galvovex.bjkx.bast.net;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reads the phone's preferred APN. A device that refuses the query, or has none, counts as not
 * being on CMWAP.
 */
public class ApnManager {
	private static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
	private Context mContext;

	public ApnManager(Context context) {
		mContext = context;
	}

	public boolean isCmwapDefaultApn() {
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(PREFERRED_APN_URI, new String[] { "apn" }, null, null, null);
			// The match ignores case, so "CMWAP" also counts. A null apn value gives false.
			return cursor != null && cursor.moveToFirst() && "cmwap".equalsIgnoreCase(cursor.getString(0));
		} catch (RuntimeException e) {
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
