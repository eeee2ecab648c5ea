/*
 * Persists MagazineXebTask download records in the SQLite table magazine_task, using the db handle
 * and openDatabase inherited from DatabaseHelper. getContentValues flattens a whole task into
 * values keyed by MagazineTaskColumns names for insert and full update. putValues copies one named
 * column, so the three-argument update can write only chosen fields. query rebuilds tasks from
 * cursor rows using the same column names. merge is an upsert: existCache counts rows with the
 * task's id, then merge routes to update or insert and folds either result into 1 or 0.
 */
package com.galvovex.bjkx.bast.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvovex.bjkx.bast.download.task.MagazineXebTask;
import com.galvovex.bjkx.bast.entity.Cache;

import java.util.ArrayList;
import java.util.List;

public class MagazineTaskPersistence extends DatabaseHelper implements CachePersistence {

	public MagazineTaskPersistence(Context context) {
		super(context);
	}
	
	public MagazineTaskPersistence(Context context, SQLiteDatabase.CursorFactory factory) {
		super(context, factory);
	}

	/**
	 * Casts the Cache to MagazineXebTask, so any other Cache subtype throws ClassCastException.
	 * lock is stored as 1 for true and 0 for false because SQLite has no boolean column type, and
	 * query turns it back with a greater-than-zero test.
	 */
	private ContentValues getContentValues(Cache cache) {
		ContentValues values = new ContentValues();
		MagazineXebTask task = (MagazineXebTask) cache;
		values.put(DatabaseHelper.MagazineTaskColumns.id.toString(), task.getId());
		values.put(DatabaseHelper.MagazineTaskColumns.url.toString(), task.getUrl());
		values.put(DatabaseHelper.MagazineTaskColumns.magazineName.toString(), task.getMagazineName());
		values.put(DatabaseHelper.MagazineTaskColumns.productName.toString(), task.getProductName());
		values.put(DatabaseHelper.MagazineTaskColumns.productId.toString(), task.getProductId());
		values.put(DatabaseHelper.MagazineTaskColumns.filePath.toString(), task.getFilePath());
		values.put(DatabaseHelper.MagazineTaskColumns.productDate.toString(), task.getProductDate());
		values.put(DatabaseHelper.MagazineTaskColumns.description.toString(), task.getDescription());
		values.put(DatabaseHelper.MagazineTaskColumns.createTaskTime.toString(), task.getCreateTaskTime());
		values.put(DatabaseHelper.MagazineTaskColumns.startDownloadTime.toString(), task.getStartDownloadTime());
		values.put(DatabaseHelper.MagazineTaskColumns.finishDownloadTime.toString(), task.getFinishDownloadTime());
		values.put(DatabaseHelper.MagazineTaskColumns.failureTimes.toString(), task.getFailureTimes());
		values.put(DatabaseHelper.MagazineTaskColumns.fileSize.toString(), task.getFileSize());
		values.put(DatabaseHelper.MagazineTaskColumns.pubTime.toString(), task.getPubTime());
		values.put(DatabaseHelper.MagazineTaskColumns.price.toString(), task.getPrice());
		values.put(DatabaseHelper.MagazineTaskColumns.lock.toString(), task.isLock() ? 1 : 0);
		values.put(DatabaseHelper.MagazineTaskColumns.speed.toString(), task.getSpeed());
		values.put(DatabaseHelper.MagazineTaskColumns.range.toString(), task.getRange());
		values.put(DatabaseHelper.MagazineTaskColumns.status.toString(), task.getStatus());
		values.put(DatabaseHelper.MagazineTaskColumns.pt.toString(), task.getPt());
		values.put(DatabaseHelper.MagazineTaskColumns.repeat.toString(), task.getRepeat());
		values.put(DatabaseHelper.MagazineTaskColumns.point.toString(), task.getPoint());
		values.put(DatabaseHelper.MagazineTaskColumns.vType.toString(), task.getvType());
		values.put(DatabaseHelper.MagazineTaskColumns.skinId.toString(), task.getSkinId());
		return values;
	}
	
	/**
	 * Puts the single value whose key equals column_name, taken from the same getter
	 * getContentValues uses for that column. A name that matches none of the branches leaves
	 * values unchanged. For example, column_name status adds only status = task.getStatus().
	 */
	private void putValues(ContentValues values, String column_name, MagazineXebTask task) {
		if(column_name.equals(DatabaseHelper.MagazineTaskColumns.id.toString())) {
			values.put(DatabaseHelper.MagazineTaskColumns.id.toString(), task.getId());
		} else if(column_name.equals(DatabaseHelper.MagazineTaskColumns.url.toString())) {
			values.put(DatabaseHelper.MagazineTaskColumns.url.toString(), task.getUrl());
		} else if(column_name.equals(DatabaseHelper.MagazineTaskColumns.magazineName.toString())) {
			values.put(DatabaseHelper.MagazineTaskColumns.magazineName.toString(), task.getMagazineName());
		} else if(column_name.equals(DatabaseHelper.MagazineTaskColumns.productName.toString())) {
			values.put(DatabaseHelper.MagazineTaskColumns.productName.toString(), task.getProductName());
		} else if(column_name.equals(DatabaseHelper.MagazineTaskColumns.productId.toString())) {
			values.put(DatabaseHelper.MagazineTaskColumns.productId.toString(), task.getProductId());
		} else if(column_name.equals(DatabaseHelper.MagazineTaskColumns.filePath.toString())) {
			values.put(DatabaseHelper.MagazineTaskColumns.filePath.toString(), task.getFilePath());
		} else if(column_name.equals(DatabaseHelper.MagazineTaskColumns.productDate.toString())) {
			values.put(DatabaseHelper.MagazineTaskColumns.productDate.toString(), task.getProductDate());
		} else if(column_name.equals(DatabaseHelper.MagazineTaskColumns.description.toString())) {
			values.put(DatabaseHelper.MagazineTaskColumns.description.toString(), task.getDescription());
		} else if(column_name.equals(DatabaseHelper.MagazineTaskColumns.createTaskTime.toString())) {
			values.put(DatabaseHelper.MagazineTaskColumns.createTaskTime.toString(), task.getCreateTaskTime());
		} else if(column_name.equals(DatabaseHelper.MagazineTaskColumns.startDownloadTime.toString())) {
			values.put(DatabaseHelper.MagazineTaskColumns.startDownloadTime.toString(), task.getStartDownloadTime());
		} else if(column_name.equals(DatabaseHelper.MagazineTaskColumns.finishDownloadTime.toString())) {
			values.put(DatabaseHelper.MagazineTaskColumns.finishDownloadTime.toString(), task.getFinishDownloadTime());
		} else if(column_name.equals(DatabaseHelper.MagazineTaskColumns.failureTimes.toString())) {
			values.put(DatabaseHelper.MagazineTaskColumns.failureTimes.toString(), task.getFailureTimes());
		} else if(column_name.equals(DatabaseHelper.MagazineTaskColumns.fileSize.toString())) {
			values.put(DatabaseHelper.MagazineTaskColumns.fileSize.toString(), task.getFileSize());
		} else if(column_name.equals(DatabaseHelper.MagazineTaskColumns.pubTime.toString())) {
			values.put(DatabaseHelper.MagazineTaskColumns.pubTime.toString(), task.getPubTime());
		} else if(column_name.equals(DatabaseHelper.MagazineTaskColumns.price.toString())) {
			values.put(DatabaseHelper.MagazineTaskColumns.price.toString(), task.getPrice());
		} else if(column_name.equals(DatabaseHelper.MagazineTaskColumns.lock.toString())) {
			values.put(DatabaseHelper.MagazineTaskColumns.lock.toString(), task.isLock() ? 1 : 0);
		} else if(column_name.equals(DatabaseHelper.MagazineTaskColumns.range.toString())) {
			values.put(DatabaseHelper.MagazineTaskColumns.range.toString(), task.getRange());
		} else if(column_name.equals(DatabaseHelper.MagazineTaskColumns.speed.toString())) {
			values.put(DatabaseHelper.MagazineTaskColumns.speed.toString(), task.getSpeed());
		} else if(column_name.equals(DatabaseHelper.MagazineTaskColumns.status.toString())) {
			values.put(DatabaseHelper.MagazineTaskColumns.status.toString(), task.getStatus());
		} else if(column_name.equals(DatabaseHelper.MagazineTaskColumns.pt.toString())) {
			values.put(DatabaseHelper.MagazineTaskColumns.pt.toString(), task.getPt());
		} else if(column_name.equals(DatabaseHelper.MagazineTaskColumns.repeat.toString())) {
			values.put(DatabaseHelper.MagazineTaskColumns.repeat.toString(), task.getRepeat());
		} else if(column_name.equals(DatabaseHelper.MagazineTaskColumns.point.toString())) {
			values.put(DatabaseHelper.MagazineTaskColumns.point.toString(), task.getPoint());
		} else if(column_name.equals(DatabaseHelper.MagazineTaskColumns.vType.toString())) {
			values.put(DatabaseHelper.MagazineTaskColumns.vType.toString(), task.getvType());
		} else if(column_name.equals(DatabaseHelper.MagazineTaskColumns.skinId.toString())) {
			values.put(DatabaseHelper.MagazineTaskColumns.skinId.toString(), task.getSkinId());
		}
	}
	
	@Override
	public String getTableName() {
		return "magazine_task";
	}

	@Override
	public void open() {
		openDatabase();
	}

	/**
	 * Empty override, so nothing is released when this object is closed.
	 */
	@Override
	public synchronized void close() {}
	
	@Override
	public long insert(Cache obj) {
		ContentValues values = getContentValues(obj);
		// Holds the new row ID, or -1 on failure; merge relies on that sign to report success.
		long rows = db.insert(getTableName(), null, values);
		return rows;
	}

	@Override
	public int delete(Expression expression) {
		// The Expression's SQL forms the WHERE clause with no bound arguments, and the count of
		// deleted rows is returned.
		String where = expression.toSql();
		int rows = db.delete(getTableName(), where, null);
		return rows;
	}

	@Override
	public int update(String id, Cache obj) {
		// Rewrites every column of the row whose id equals the given id, binding it as the ?
		// argument. The return is the number of rows changed, 0 if none match.
		String where = "id=?";
		ContentValues values = getContentValues(obj);
		int rows = db.update(getTableName(), values, where, new String[] { String.valueOf(id) });
		return rows;
	}
	
	@Override
	public int update(String id, Cache obj, String[] update_columns) {
		String where = "id=?";
		ContentValues values = new ContentValues();
		MagazineXebTask task = (MagazineXebTask) obj;
		// A null array means no column list was given, so control falls through to the full update
		// at the end.
		if(update_columns != null) {
			// Each requested name is compared against every MagazineTaskColumns constant. A name
			// that matches no constant is skipped, and a repeated name just puts the same key
			// again. With {status, range} only those two columns are written, and the rest of the
			// row keeps its stored values.
			for(int i=0;i<update_columns.length;i++) {
				for(MagazineTaskColumns column : MagazineTaskColumns.values()) {
					if(column.toString().equals(update_columns[i])) {
						putValues(values, column.toString(), task);
					}
				}
			}
			// If the array is empty or no requested name matched, values stays empty, and
			// SQLiteDatabase.update rejects empty values with IllegalArgumentException.
			return db.update(getTableName(), values, where, new String[] { String.valueOf(id) });
		}
		return update(id, obj);
	}
	
	@Override
	public List<Cache> query(Expression expression) {
		boolean distinct = false;
		String[] columns = null;
		String selection = null;
		String[] selectionArgs = null;
		String groupBy = null;
		String having = null;
		String orderBy = null;
		String limit = null;
		// A null expression leaves selection null, so every task row is returned.
		if(expression != null) {
			selection = expression.toSql();
		}
		Cursor cursor = db.query(distinct, getTableName(), columns, selection, selectionArgs, groupBy, having, orderBy, limit);
		List<Cache> list = new ArrayList<Cache>();
		// Each row becomes one new MagazineXebTask, read with types matching the write side. The
		// time fields, fileSize and range are read as long; failureTimes, price, speed, status,
		// pt, repeat and point as int; vType and skinId as strings. An empty result yields an
		// empty list.
		if(cursor.moveToFirst()) {
			do {
				MagazineXebTask task = new MagazineXebTask();
				task.setId(cursor.getString(cursor.getColumnIndex(DatabaseHelper.MagazineTaskColumns.id.toString())));
				task.setUrl(cursor.getString(cursor.getColumnIndex(DatabaseHelper.MagazineTaskColumns.url.toString())));
				task.setMagazineName(cursor.getString(cursor.getColumnIndex(DatabaseHelper.MagazineTaskColumns.magazineName.toString())));
				task.setProductName(cursor.getString(cursor.getColumnIndex(DatabaseHelper.MagazineTaskColumns.productName.toString())));
				task.setProductId(cursor.getString(cursor.getColumnIndex(DatabaseHelper.MagazineTaskColumns.productId.toString())));
				task.setFilePath(cursor.getString(cursor.getColumnIndex(DatabaseHelper.MagazineTaskColumns.filePath.toString())));
				task.setProductDate(cursor.getString(cursor.getColumnIndex(DatabaseHelper.MagazineTaskColumns.productDate.toString())));
				task.setDescription(cursor.getString(cursor.getColumnIndex(DatabaseHelper.MagazineTaskColumns.description.toString())));
				task.setCreateTaskTime(cursor.getLong(cursor.getColumnIndex(DatabaseHelper.MagazineTaskColumns.createTaskTime.toString())));
				task.setStartDownloadTime(cursor.getLong(cursor.getColumnIndex(DatabaseHelper.MagazineTaskColumns.startDownloadTime.toString())));
				task.setFinishDownloadTime(cursor.getLong(cursor.getColumnIndex(DatabaseHelper.MagazineTaskColumns.finishDownloadTime.toString())));
				task.setFailureTimes(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.MagazineTaskColumns.failureTimes.toString())));
				task.setFileSize(cursor.getLong(cursor.getColumnIndex(DatabaseHelper.MagazineTaskColumns.fileSize.toString())));
				task.setPubTime(cursor.getLong(cursor.getColumnIndex(DatabaseHelper.MagazineTaskColumns.pubTime.toString())));
				task.setPrice(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.MagazineTaskColumns.price.toString())));
				// Any positive stored value counts as locked, and 0 or a negative value as
				// unlocked.
				task.setLock(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.MagazineTaskColumns.lock.toString())) > 0 ? true : false);
				task.setRange(cursor.getLong(cursor.getColumnIndex(DatabaseHelper.MagazineTaskColumns.range.toString())));
				task.setSpeed(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.MagazineTaskColumns.speed.toString())));
				task.setStatus(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.MagazineTaskColumns.status.toString())));
				task.setPt(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.MagazineTaskColumns.pt.toString())));
				task.setRepeat(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.MagazineTaskColumns.repeat.toString())));
				task.setPoint(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.MagazineTaskColumns.point.toString())));
				task.setvType(cursor.getString(cursor.getColumnIndex(DatabaseHelper.MagazineTaskColumns.vType.toString())));
				task.setSkinId(cursor.getString(cursor.getColumnIndex(DatabaseHelper.MagazineTaskColumns.skinId.toString())));
				list.add(task);
			} while(cursor.moveToNext());
		}
		// Closed only after every row has been copied into a task object.
		cursor.close();
		return list;
	}

	@Override
	public int merge(Cache cache) {
		int flag;
		// Chooses by existence rather than trying insert first: an existing id is rewritten in
		// place and a new one is inserted.
		if(existCache(cache)) {
			flag = update(cache.getId(), cache);
		} else {
			flag = (int)insert(cache);
		}
		// Both outcomes reduce to 1 or 0. For example, an update touching 1 row gives 1, an insert
		// returning row ID 7 gives 1, and a failed insert's -1 gives 0.
		return flag > 0 ? 1 : 0;
	}
	
	/**
	 * Reports whether magazine_task already holds a row with the cache's id by running SELECT
	 * COUNT(*) nums FROM magazine_task WHERE id=?, with the id bound as the argument.
	 */
	private boolean existCache(Cache cache) {
		// Fails at once with a bare RuntimeException when db has not been set, instead of a
		// NullPointerException from rawQuery.
		if(db == null) {
			throw new RuntimeException();
		}
		// The alias lets the count be fetched by name through getColumnIndex below.
		String columnName = "nums";
		StringBuffer sBuff = new StringBuffer();
		sBuff.append("SELECT COUNT(*) ");
		sBuff.append(columnName);
		sBuff.append(" FROM ");
		sBuff.append(getTableName());
		sBuff.append(" WHERE ");
		// Appending the enum constant uses its toString, the same text used as the column key
		// everywhere else in this class.
		sBuff.append(DatabaseHelper.MagazineTaskColumns.id);
		sBuff.append("=?");
		Cursor cursor = db.rawQuery(sBuff.toString(), new String[] { String.valueOf(cache.getId()) }); 
		// COUNT(*) yields one row even when nothing matches, so a missing id shows up as nums = 0
		// rather than as an empty cursor. A task whose id is stored once gives nums = 1 and
		// returns true.
		if(cursor.moveToFirst()) {
			int nums = cursor.getInt(cursor.getColumnIndex(columnName));
			if(nums > 0) {
				// Closed on this early-return path as well as before the final return false.
				cursor.close();
				return true;
			}
		}
		cursor.close();
		return false;
	}

}
