/*
 * Stores download tasks as rows of the musicfile_task table and reads them back. getContentValues
 * and putValues turn a task's fields into column values for insert and update, and query rebuilds
 * tasks from cursor rows. All reads and writes go through the db handle inherited from
 * DatabaseHelper, so open() has to run before any data call. merge picks insert or update by first
 * counting rows that share the task's id.
 */
package com.galvovex.bjkx.bast.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvovex.bjkx.bast.download.task.MusicFileTask;
import com.galvovex.bjkx.bast.entity.Cache;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the CachePersistence contract for one concrete Cache type; every method that takes a
 * Cache casts it to MusicFileTask.
 */
public class MusicFileTaskPersistence extends DatabaseHelper implements
		CachePersistence {

	/**
	 * Passes the context straight to DatabaseHelper; no database work happens here.
	 */
	public MusicFileTaskPersistence(Context conext) {
		super(conext);
	}

	/**
	 * Same as the one-argument form, with a cursor factory also handed to the superclass.
	 */
	public MusicFileTaskPersistence(Context context, SQLiteDatabase.CursorFactory factory) {
		super(context, factory);
	}

	/**
	 * 将需要解析到数据库中的参数添加到一个ContentValues对象中
	 */
	private ContentValues getContentValues(Cache cache) {
		ContentValues initialValues = new ContentValues();
		// A Cache that is not a MusicFileTask fails here with ClassCastException, before anything
		// is written.
		MusicFileTask task = (MusicFileTask) cache;
		initialValues.put(MusicFileTaskColumns.id.toString(), task.getId());
		initialValues.put(MusicFileTaskColumns.url.toString(), task.getUrl());
		initialValues.put(MusicFileTaskColumns.createTaskTime.toString(),
				task.getCreateTaskTime());
		initialValues.put(MusicFileTaskColumns.startDownloadTime.toString(),
				task.getStartDownloadTime());
		initialValues.put(MusicFileTaskColumns.finishDownloadTime.toString(),
				task.getFinishDownloadTime());
		initialValues.put(MusicFileTaskColumns.failureTimes.toString(),
				task.getFailureTimes());
		initialValues.put(MusicFileTaskColumns.speed.toString(), task.getSpeed());
		initialValues.put(MusicFileTaskColumns.status.toString(),
				task.getStatus());
		initialValues.put(MusicFileTaskColumns.filePath.toString(),
				task.getFilePath());
		initialValues.put(MusicFileTaskColumns.range.toString(), task.getRange());
		initialValues.put(MusicFileTaskColumns.fileSize.toString(),
				task.getFileSize());
		initialValues.put(MusicFileTaskColumns.songid.toString(),task.getSongid());
		initialValues.put(MusicFileTaskColumns.song_name.toString(),task.getSong_name());
		initialValues.put(MusicFileTaskColumns.singer.toString(),task.getSinger());
		initialValues.put(MusicFileTaskColumns.song_preview_url.toString(),task.getSong_preview_url());
		initialValues.put(MusicFileTaskColumns.song_page_url.toString(),task.getSong_page_url());
		initialValues.put(MusicFileTaskColumns.copyright.toString(),task.getCopyright());
		initialValues.put(MusicFileTaskColumns.contentid.toString(),task.getContentid());
		initialValues.put(MusicFileTaskColumns.type.toString(),task.getType());
		// The limittime column is filled from getLimit, and query reads it back through setLimit.
		initialValues.put(MusicFileTaskColumns.limittime.toString(),task.getLimit());
		return initialValues;
	}

	/**
	 * Copies one named column from the task into values. A name that matches no branch adds
	 * nothing, so the caller's set of columns can shrink without error.
	 */
	private void putValues(ContentValues values, String colum, MusicFileTask task) {
		if (colum.equals(MusicFileTaskColumns.id.toString())) {
			values.put(MusicFileTaskColumns.id.toString(), task.getId());
		} else if (colum.equals(MusicFileTaskColumns.url.toString())) {
			values.put(MusicFileTaskColumns.url.toString(), task.getUrl());
		} else if (colum.equals(MusicFileTaskColumns.createTaskTime.toString())) {
			values.put(MusicFileTaskColumns.createTaskTime.toString(),
					task.getCreateTaskTime());
		} else if (colum.equals(MusicFileTaskColumns.startDownloadTime
				.toString())) {
			values.put(MusicFileTaskColumns.startDownloadTime.toString(),
					task.getStartDownloadTime());
		} else if (colum.equals(MusicFileTaskColumns.finishDownloadTime
				.toString())) {
			values.put(MusicFileTaskColumns.finishDownloadTime.toString(),
					task.getFinishDownloadTime());
		} else if (colum.equals(MusicFileTaskColumns.failureTimes.toString())) {
			values.put(MusicFileTaskColumns.failureTimes.toString(),
					task.getFailureTimes());
		} else if (colum.equals(MusicFileTaskColumns.speed.toString())) {
			values.put(MusicFileTaskColumns.speed.toString(), task.getSpeed());
		} else if (colum.equals(MusicFileTaskColumns.status.toString())) {
			values.put(MusicFileTaskColumns.status.toString(), task.getStatus());
		} else if (colum.equals(MusicFileTaskColumns.filePath.toString())) {
			values.put(MusicFileTaskColumns.filePath.toString(),
					task.getFilePath());
		} else if (colum.equals(MusicFileTaskColumns.range.toString())) {
			values.put(MusicFileTaskColumns.range.toString(), task.getRange());
		} else if (colum.equals(MusicFileTaskColumns.fileSize.toString())) {
			values.put(MusicFileTaskColumns.fileSize.toString(),
					task.getFileSize());
		}
		else if (colum.equals(MusicFileTaskColumns.songid.toString())) {
			values.put(MusicFileTaskColumns.songid.toString(),
					task.getSongid());
		}
		else if (colum.equals(MusicFileTaskColumns.song_name.toString())) {
			values.put(MusicFileTaskColumns.song_name.toString(),
					task.getSong_name());
		}
		else if (colum.equals(MusicFileTaskColumns.singer.toString())) {
			values.put(MusicFileTaskColumns.singer.toString(),
					task.getSinger());
		}
		else if (colum.equals(MusicFileTaskColumns.song_preview_url.toString())) {
			values.put(MusicFileTaskColumns.song_preview_url.toString(),
					task.getSong_preview_url());
		}
		else if (colum.equals(MusicFileTaskColumns.song_page_url.toString())) {
			values.put(MusicFileTaskColumns.song_page_url.toString(),
					task.getSong_page_url());
		}
		else if (colum.equals(MusicFileTaskColumns.copyright.toString())) {
			values.put(MusicFileTaskColumns.copyright.toString(),
					task.getCopyright());
		}
		else if (colum.equals(MusicFileTaskColumns.contentid.toString())) {
			values.put(MusicFileTaskColumns.contentid.toString(),
					task.getContentid());
		}
		else if (colum.equals(MusicFileTaskColumns.type.toString())) {
			values.put(MusicFileTaskColumns.type.toString(),
					task.getType());
		}
		else if (colum.equals(MusicFileTaskColumns.limittime.toString())) {
			values.put(MusicFileTaskColumns.limittime.toString(),
					task.getLimit());
		}

	}

	@Override
	public String getTableName() {
		// Every statement in this class, including the raw COUNT query in existCache, builds its
		// SQL with this name.
		return "musicfile_task";
	}

	@Override
	public void open() {
		// Delegates to the superclass; the db field used below is inherited.
		openDatabase();
	}

	@Override
	public long insert(Cache cache) {
		ContentValues initialValues = getContentValues(cache);
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, and merge
		// relies on that value.
		return db.insert(getTableName(), null, initialValues);
	}

	@Override
	public int delete(Expression expression) {
		// The expression's SQL goes in as the where clause with no bound arguments, so any values
		// must already be inside the string.
		String where = expression.toSql();
		return db.delete(getTableName(), where, null);
	}

	@Override
	public int update(String id, Cache cache) {
		// The id is bound as a parameter rather than joined into the SQL, and the write sends all
		// mapped columns, overwriting every stored field of that row.
		String where = "id=?";
		ContentValues values = getContentValues(cache);
		return db.update(getTableName(), values, where, new String[] { String.valueOf(id) });
	}

	@Override
	public int update(String id, Cache cache, String[] update_columns) {
		String where = "id=?";
		ContentValues values = new ContentValues();
		MusicFileTask task = (MusicFileTask) cache;
		if (update_columns != null) {
			// 检查需要修改的字段是否正确
			for (int i = 0; i < update_columns.length; i++) {
				// Each requested name is compared with every enum constant; names with no match
				// are skipped, and a name given twice just puts the same key again.
				for (MusicFileTaskColumns column : MusicFileTaskColumns.values()) {
					if (column.toString().equals(update_columns[i])) {
						putValues(values, column.toString(), task);
					}
				}
			}
			// If no requested name matched, values is empty, and Android's SQLiteDatabase.update
			// rejects empty values with IllegalArgumentException.
			return db.update(getTableName(), values, where, new String[] { String.valueOf(id) });
		} else {
			// A null column list means a full update with every mapped field.
			return update(id, cache);
		}

	}

	@Override
	public List<Cache> query(Expression expression) {
		boolean distinct = false;
		String table = getTableName();
		String[] columns = null;
		String selection = null;
		// A null expression leaves selection null, which makes the query unfiltered.
		if (expression != null) {
			selection = expression.toSql();
		}
		String[] selectionArgs = null;
		String groupBy = null;
		String having = null;
		String orderBy = null;
		String limit = null;
		// All other query options are null, so every column comes back in the database's own row
		// order, with no grouping or limit.
		Cursor cursor = db.query(distinct, table, columns, selection,
				selectionArgs, groupBy, having, orderBy, limit);
		List<Cache> list = new ArrayList<Cache>();
		// moveToFirst is false for an empty result, which leaves the list empty but still
		// non-null.
		if (cursor.moveToFirst()) {
			do {
				// A fresh task is built for each row, and each field is read by column name, so
				// column order in the table does not matter.
				MusicFileTask task = new MusicFileTask();
				task.setId(cursor.getString(cursor
						.getColumnIndex(MusicFileTaskColumns.id.toString())));
				task.setUrl(cursor.getString(cursor
						.getColumnIndex(MusicFileTaskColumns.url.toString())));
				task.setCreateTaskTime(cursor.getLong(cursor
						.getColumnIndex(MusicFileTaskColumns.createTaskTime
								.toString())));
				task.setStartDownloadTime(cursor
						.getLong(cursor
								.getColumnIndex(MusicFileTaskColumns.startDownloadTime
										.toString())));
				task.setFinishDownloadTime(cursor
						.getLong(cursor
								.getColumnIndex(MusicFileTaskColumns.finishDownloadTime
										.toString())));
				task.setFailureTimes(cursor.getInt(cursor
						.getColumnIndex(MusicFileTaskColumns.failureTimes
								.toString())));
				task.setSpeed(cursor.getInt(cursor
						.getColumnIndex(MusicFileTaskColumns.speed.toString())));
				task.setStatus(cursor.getInt(cursor
						.getColumnIndex(MusicFileTaskColumns.status.toString())));
				task.setFilePath(cursor.getString(cursor
						.getColumnIndex(MusicFileTaskColumns.filePath
								.toString())));
				task.setRange(cursor.getLong(cursor
						.getColumnIndex(MusicFileTaskColumns.range.toString())));
				task.setFileSize(cursor
						.getLong(cursor
								.getColumnIndex(MusicFileTaskColumns.fileSize
										.toString())));
				task.setSongid(cursor.getString(cursor.getColumnIndex(MusicFileTaskColumns.songid.toString())));
				task.setSong_name(cursor.getString(cursor.getColumnIndex(MusicFileTaskColumns.song_name.toString())));
				task.setSinger(cursor.getString(cursor.getColumnIndex(MusicFileTaskColumns.singer.toString())));
				task.setSong_preview_url(cursor.getString(cursor.getColumnIndex(MusicFileTaskColumns.song_preview_url.toString())));
				task.setSong_page_url(cursor.getString(cursor.getColumnIndex(MusicFileTaskColumns.song_page_url.toString())));
				task.setCopyright(cursor.getString(cursor.getColumnIndex(MusicFileTaskColumns.copyright.toString())));
				task.setContentid(cursor.getString(cursor.getColumnIndex(MusicFileTaskColumns.contentid.toString())));
				task.setType(cursor.getInt(cursor.getColumnIndex(MusicFileTaskColumns.type.toString())));
				task.setLimit(cursor.getInt(cursor.getColumnIndex(MusicFileTaskColumns.limittime.toString())));
				list.add(task);
			} while (cursor.moveToNext());
		}
		// The cursor is closed only after the last row has been copied, because the tasks hold
		// plain values and not the cursor.
		cursor.close();
		return list;
	}

	@Override
	public synchronized void close() {
	}

	@Override
	public int merge(Cache cache) {
		int flag;
		// The existence check and the write are two separate statements with no transaction around
		// them.
		if (existCache(cache)) {
			flag = update(cache.getId(), cache);
		} else {
			// The long row id is narrowed to int only to test its sign.
			flag = (int) insert(cache);
		}
		return (flag > 0 ? 1 : 0);
	}

	/**
	 * 判断缓存是否已经存在
	 */
	private boolean existCache(Cache cache) {
		if (db == null) {
			throw new RuntimeException();
		}
		// COUNT(*) is given this alias so the result can be read by name below, in the form SELECT
		// COUNT(*) nums FROM musicfile_task WHERE id=?.
		String columnName = "nums";
		StringBuffer sBuff = new StringBuffer();
		sBuff.append("SELECT COUNT(*) ");
		sBuff.append(columnName);
		sBuff.append(" FROM ");
		sBuff.append(getTableName());
		sBuff.append(" WHERE ");
		// The id column name comes from the string form of MagazineTaskColumns.id.
		sBuff.append(MagazineTaskColumns.id);
		sBuff.append("=?");
		Cursor cursor = db.rawQuery(sBuff.toString(),
				new String[] { String.valueOf(cache.getId()) });
		if (cursor.moveToFirst()) {
			int nums = cursor.getInt(cursor.getColumnIndex(columnName));
			// A count of 1 or more returns true, and 0 returns false; the cursor is closed on both
			// paths.
			if (nums > 0) {
				cursor.close();
				return true;
			}
		}
		cursor.close();
		return false;
	}

}
