package com.galvovex.bjkx.bast.mag;

import android.content.Context;

import com.galvovex.bjkx.bast.db.DatabaseHelper;
import com.galvovex.bjkx.bast.db.Expression;
import com.galvovex.bjkx.bast.db.RecommendPersistence;
import com.galvovex.bjkx.bast.entity.Cache;
import com.galvovex.bjkx.bast.entity.Magazine;
import com.galvovex.bjkx.bast.log.Log;

import java.util.List;

/**
 * The recommended magazines stored in t_recommend. Each call opens its own persistence object on
 * the shared database handle; RecommendPersistence does not override close, which would close that
 * shared handle, so it is left open.
 */
public class RecommendManager {

	private Context mContext;

	public RecommendManager(Context context) {
		this.mContext = context;
	}

	private RecommendPersistence open() {
		RecommendPersistence rp = new RecommendPersistence(mContext);
		rp.open();
		return rp;
	}

	/**
	 * The selection is inserted verbatim as the WHERE condition. Rows come in the order they were
	 * stored; startIndex and maxCount follow the "LIMIT offset,count" form.
	 */
	public List<Cache> queryRecommendItems(String selection, int startIndex, int maxCount) {
		StringBuilder sql = new StringBuilder();
		// selection must be a condition and not empty, or "WHERE" is left bare. With "type=1",
		// startIndex 20 and maxCount 10, this gives "... WHERE type=1 ORDER BY <id column> LIMIT
		// 20,10;", which returns rows 21 to 30.
		sql.append("SELECT * FROM ").append(DatabaseHelper.TABLE_RECOMMEND).append(" WHERE ").append(selection)
		.append(" ORDER BY ").append(DatabaseHelper.RecommendColumns.id)
		.append(" LIMIT ").append(startIndex).append(",").append(maxCount).append(";");
		Log.d("expression = " + sql.toString());
		return open().query(sql.toString());
	}

	public void addRecommendItem(Magazine mag) {
		open().insert(mag);
	}

	public void deleteRecommendItems(String selection) {
		Expression expression = new Expression();
		expression.sql(selection);
		open().delete(expression);
	}
}
