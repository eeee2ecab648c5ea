package com.galvovex.bjkx.bast.mag;

import android.content.Context;

import com.galvovex.bjkx.bast.db.Expression;
import com.galvovex.bjkx.bast.db.OnlineNewsPersistence;
import com.galvovex.bjkx.cache.OnlineNewsInfo;

/**
 * The news lists' rows in the online_news table. Each operation opens its own persistence object
 * and closes it before returning, like BookmarkManager.
 */
public class OnlineNewsManager {

	private Context context;

	public OnlineNewsManager(Context context) {
		this.context = context;
	}

	/**
	 * True when the row was inserted; a row whose url is already stored is left as it is.
	 */
	public boolean addOnlineNewsItem(OnlineNewsInfo info) {
		OnlineNewsPersistence np = new OnlineNewsPersistence(context);
		np.open();
		long num = np.insert(info);
		np.close();
		// Any result above zero counts as inserted; zero or a negative value gives false.
		return num > 0;
	}

	/**
	 * @param where
	 *            the rows to delete, as a ready SQL condition such as category='科协动态'
	 * @return the number of rows deleted
	 */
	public int deleteOnlineNewsItems(String where) {
		OnlineNewsPersistence np = new OnlineNewsPersistence(context);
		np.open();
		Expression expression = new Expression();
		expression.sql(where);
		int num = np.delete(expression);
		np.close();
		return num;
	}
}
