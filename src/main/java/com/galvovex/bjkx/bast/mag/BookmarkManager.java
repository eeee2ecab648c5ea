/*
 * Stores, removes and looks up reading bookmarks through BookmarkPersistence. Each database call
 * creates its own persistence object, opens it, runs one insert, delete or query built from an
 * Expression, and closes it before returning. A bookmark is tied to a magazine id plus a block
 * position, and queries hand back their rows cast to Bookmark. Null arguments to the add, delete
 * and list helpers are logged and turned into a false or null result instead of being thrown.
 */
package com.galvovex.bjkx.bast.mag;

import android.content.Context;

import com.galvovex.bjkx.bast.db.BookmarkPersistence;
import com.galvovex.bjkx.bast.db.DatabaseHelper;
import com.galvovex.bjkx.bast.db.Expression;
import com.galvovex.bjkx.bast.entity.Bookmark;
import com.galvovex.bjkx.bast.entity.Cache;
import com.galvovex.bjkx.bast.entity.Magazine;
import com.galvovex.bjkx.bast.log.Log;

import java.util.ArrayList;
import java.util.List;

public class BookmarkManager {

	private Context context;

	public BookmarkManager(Context context) {
		this.context = context;
	}

	/**
	 * True when at least one stored row matches both the magazine id and the block id; a null or
	 * empty query result gives false. mag must not be null, since its id is read directly.
	 */
	public boolean isExistBookmark(Magazine mag, int blockId) {
		BookmarkPersistence bp = new BookmarkPersistence(context);
		bp.open();
		Expression expression = new Expression();
		expression.eq(DatabaseHelper.BookmarkColumns.magId.toString(), mag.getId());
		expression.eq(DatabaseHelper.BookmarkColumns.position.toString(), blockId);
		List<Cache> list = bp.query(expression);
		bp.close();
		return (list != null && list.size() > 0);
	}

	/**
	 * Builds a fresh bookmark at percent 0, stamped with the current time in epoch milliseconds,
	 * and returns whether the insert reported a value above zero.
	 */
	public boolean addBookmark(Magazine mag, int blockId, String text) {
		Bookmark bookmark = new Bookmark();
		bookmark.setMagId(mag.getId());
		bookmark.setPosition(blockId);
		bookmark.setPercent(0);
		bookmark.setDescription(text);
		bookmark.setCreateTime(System.currentTimeMillis());
		return addBookmark(bookmark);
	}

	private boolean addBookmark(Bookmark bookmark) {
		boolean isSuccess = false;
		if (bookmark == null) {
			Log.w("Unexception bookmark null object when add bookmark");
		} else {
			BookmarkPersistence bp = new BookmarkPersistence(context);
			bp.open();
			long num = bp.insert(bookmark);
			bp.close();

			if (num > 0) {
				isSuccess = true;
			}

		}
		return isSuccess;
	}

	/**
	 * Matches on the bookmark's own id only, so its magazine id and position play no part; true
	 * when at least one row was removed.
	 */
	public boolean deleteBookmark(Bookmark bookmark) {
		boolean isSuccess = false;
		if (bookmark == null) {
			Log.w("Unexception bookmark null object when delete bookmark");
		} else {
			BookmarkPersistence bp = new BookmarkPersistence(context);
			bp.open();
			Expression expression = new Expression();
			expression.eq(DatabaseHelper.BookmarkColumns.id.toString(), bookmark.getBmId());
			int num = bp.delete(expression);
			bp.close();
			if (num > 0) {
				isSuccess = true;
			}

		}
		return isSuccess;
	}

	public ArrayList<Bookmark> getBookmarks() {
		// No conditions are added to this Expression, so the query is not narrowed to any one
		// magazine.
		Expression expression = new Expression();
		ArrayList<Bookmark> list = getBookmarks(expression);
		return list;
	}

	public ArrayList<Bookmark> getBookmarks(Magazine mag) {
		ArrayList<Bookmark> list = null;
		if (mag == null) {
			Log.w("Unexception Magazine null object when get bookmark list");
		} else {
			Expression expression = new Expression();
			expression.eq(DatabaseHelper.BookmarkColumns.magId.toString(), mag.getId());
			list = getBookmarks(expression);

		}
		return list;
	}

	/**
	 * Gives null when the expression is null or the query returns null, and an empty list when the
	 * query returns no rows; each row is cast to Bookmark.
	 */
	private ArrayList<Bookmark> getBookmarks(Expression expression) {
		ArrayList<Bookmark> result = null;
		if (expression == null) {
			Log.w("Unexcepted null query expression");
		} else {
			BookmarkPersistence bp = new BookmarkPersistence(context);
			bp.open();
			List<Cache> resultSet = bp.query(expression);
			bp.close();
			if (resultSet != null) {
				result = new ArrayList<Bookmark>();
				for (Cache element : resultSet) {
					Bookmark bookmark = (Bookmark) element;
					result.add(bookmark);
				}
			}

		}
		return result;
	}
}
