/*
 * Stores Magazine objects as rows of the "t_recommend" table through the CachePersistence
 * operations. It follows the same pattern as the news persistence: writes fill ContentValues from
 * getters, reads copy Cursor columns into new Magazine objects, and every database call holds the
 * inherited dbLock. The entity fields map to columns under different names: id to pid, productName
 * to title, coverPath to coverurl, description to info, subcribed to subscribe, and magazineName
 * to type.
 */
package com.galvovex.bjkx.bast.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvovex.bjkx.bast.entity.Cache;
import com.galvovex.bjkx.bast.entity.Magazine;

import java.util.ArrayList;
import java.util.List;

public class RecommendPersistence extends DatabaseHelper implements
		CachePersistence {

	public RecommendPersistence(Context context) {
		super(context);
	}

	public RecommendPersistence(Context context, SQLiteDatabase.CursorFactory factory) {
		super(context, factory);
	}

	@Override
	public String getTableName() {
		return "t_recommend";
	}

	@Override
	public void open() {
		openDatabase();
	}

	/**
	 * Casting to Magazine throws ClassCastException for any other Cache type. Returns the new row
	 * ID, or -1 if SQLiteDatabase.insert fails.
	 */
	@Override
	public long insert(Cache cache) {
		synchronized (dbLock) {
			ContentValues values = new ContentValues();
			Magazine rm = (Magazine) cache;
			values.put(DatabaseHelper.RecommendColumns.pid.toString(),
					rm.getId());
			values.put(DatabaseHelper.RecommendColumns.title.toString(),
					rm.getProductName());
			values.put(DatabaseHelper.RecommendColumns.url.toString(),
					rm.getUrl());
			values.put(DatabaseHelper.RecommendColumns.coverurl.toString(),
					rm.getCoverPath());
			values.put(DatabaseHelper.RecommendColumns.info.toString(),
					rm.getDescription());
			values.put(DatabaseHelper.RecommendColumns.subscribe.toString(),
					rm.getSubcribed());
			values.put(DatabaseHelper.RecommendColumns.type.toString(),
					rm.getMagazineName());
			return db.insert(getTableName(), null, values);
		}
	}

	/**
	 * where must be non-null, and its SQL goes in without bind arguments. Returns the number of
	 * rows deleted.
	 */
	@Override
	public int delete(Expression where) {
		synchronized (dbLock) {
			return db.delete(getTableName(), where.toSql(), null);
		}
	}

	/**
	 * Rows are matched on pid, and all seven columns are rewritten, pid included. A Magazine whose
	 * id differs from key therefore moves the matched row to that new pid. Returns the number of
	 * rows changed.
	 */
	@Override
	public int update(String key, Cache cache) {
		synchronized (dbLock) {
			// key is bound to the placeholder; a null key becomes the string "null" through
			// String.valueOf.
			String whereClauses = RecommendColumns.pid + "=?";
			ContentValues values = new ContentValues();
			Magazine rm = (Magazine) cache;
			values.put(RecommendColumns.pid.toString(), rm.getId());
			values.put(RecommendColumns.title.toString(), rm.getProductName());
			values.put(RecommendColumns.url.toString(), rm.getUrl());
			values.put(RecommendColumns.coverurl.toString(), rm.getCoverPath());
			values.put(RecommendColumns.info.toString(), rm.getDescription());
			values.put(RecommendColumns.subscribe.toString(), rm.getSubcribed());
			values.put(RecommendColumns.type.toString(), rm.getMagazineName());
			return db.update(getTableName(), values, whereClauses,
					new String[] { String.valueOf(key) });
		}
	}

	/**
	 * Returns 0 without touching the database, ignoring update_columns.
	 */
	@Override
	public int update(String key, Cache cache, String[] update_columns) {
		return 0;
	}

	/**
	 * A null Expression selects the whole table. The result is an empty list when no rows match.
	 */
	@Override
	public List<Cache> query(Expression whereClauses) {
		synchronized (dbLock) {
			String where = null;
			if (whereClauses != null) {
				where = whereClauses.toSql();
			}

			Cursor c = db.query(false, getTableName(), null, where, null, null,
					null, null, null);
			List<Cache> list = new ArrayList<Cache>();
			if (c.moveToFirst()) {
				do {
					Magazine ni = new Magazine();
					ni.setId(c.getString(c
							.getColumnIndex(RecommendColumns.pid.toString())));
					ni.setProductName(c.getString(c
							.getColumnIndex(RecommendColumns.title.toString())));
					ni.setUrl(c.getString(c
							.getColumnIndex(RecommendColumns.url.toString())));
					ni.setCoverPath(c.getString(c
							.getColumnIndex(RecommendColumns.coverurl
									.toString())));
					ni.setDescription(c.getString(c
							.getColumnIndex(RecommendColumns.info.toString())));
					// subscribe is read back as an int, matching what insert and update write from
					// getSubcribed().
					ni.setSubcribed(c.getInt(c
							.getColumnIndex(RecommendColumns.subscribe
									.toString())));
					ni.setMagazineName(c.getString(c
							.getColumnIndex(RecommendColumns.type.toString())));
					list.add(ni);
				} while (c.moveToNext());
			}
			c.close();
			return list;
		}
	}

	/**
	 * Runs the given SQL as-is with no bind arguments. The result must include all seven
	 * RecommendColumns columns, because each is found by name; a missing one makes getColumnIndex
	 * return -1.
	 */
	public List<Cache> query(String sql) {
		synchronized (dbLock) {
			List<Cache> list = new ArrayList<Cache>();
			Cursor c = db.rawQuery(sql, null);
			if (c.moveToFirst()) {
				do {
					Magazine ni = new Magazine();
					ni.setId(c.getString(c
							.getColumnIndex(RecommendColumns.pid.toString())));
					ni.setProductName(c.getString(c
							.getColumnIndex(RecommendColumns.title.toString())));
					ni.setUrl(c.getString(c
							.getColumnIndex(RecommendColumns.url.toString())));
					ni.setCoverPath(c.getString(c
							.getColumnIndex(RecommendColumns.coverurl
									.toString())));
					ni.setDescription(c.getString(c
							.getColumnIndex(RecommendColumns.info.toString())));
					ni.setSubcribed(c.getInt(c
							.getColumnIndex(RecommendColumns.subscribe
									.toString())));
					ni.setMagazineName(c.getString(c
							.getColumnIndex(RecommendColumns.type.toString())));
					list.add(ni);
				} while (c.moveToNext());
			}
			c.close();
			return list;
		}
	}

	/**
	 * Returns 0 and leaves the table unchanged.
	 */
	@Override
	public int merge(Cache cache) {
		return 0;
	}
}
