/*
 * Stores MusicFile records in the SQLite table musicfile, using the db handle and openDatabase
 * method inherited from DatabaseHelper. Writes go through getContentValues, which flattens a
 * MusicFile into fourteen named columns. Both query methods rebuild MusicFile objects from cursor
 * rows by looking up those same column names, so a column added on one side has to be added on the
 * other. open delegates to openDatabase, and the data methods use db without checking it. Filters
 * arrive as Expression objects and are turned into SQL text with toSql.
 */
package com.galvovex.bjkx.bast.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvovex.bjkx.bast.entity.Cache;
import com.galvovex.bjkx.bast.entity.MusicFile;
import com.galvovex.bjkx.bast.log.Log;

import java.util.ArrayList;
import java.util.List;

public class LocalMusicFilePersistence extends DatabaseHelper implements CachePersistence {

	public LocalMusicFilePersistence(Context context) {
		super(context);
	}
	
	public LocalMusicFilePersistence(Context context, SQLiteDatabase.CursorFactory factory) {
		super(context, factory);
	}

	/**
	 * Casts the Cache to MusicFile, so passing any other Cache subtype throws ClassCastException.
	 * Keys are the MusicFileColumns names, and the limit value is stored under the limittime
	 * column.
	 */
	private ContentValues getContentValues(Cache cache) {
		ContentValues values = new ContentValues();
		MusicFile task = (MusicFile) cache;
		values.put(DatabaseHelper.MusicFileColumns.id.toString(), task.getId());
		values.put(DatabaseHelper.MusicFileColumns.filePath.toString(), task.getFilePath());
		values.put(DatabaseHelper.MusicFileColumns.fileSize.toString(), task.getFileSize());
		values.put(DatabaseHelper.MusicFileColumns.songid.toString(), task.getSongid());
		values.put(DatabaseHelper.MusicFileColumns.song_name.toString(), task.getSong_name());
		values.put(DatabaseHelper.MusicFileColumns.singer.toString(), task.getSinger());
		values.put(DatabaseHelper.MusicFileColumns.song_preview_url.toString(), task.getSong_preview_url());
		values.put(DatabaseHelper.MusicFileColumns.song_page_url.toString(), task.getSong_page_url());
		values.put(DatabaseHelper.MusicFileColumns.copyright.toString(), task.getCopyright());
		values.put(DatabaseHelper.MusicFileColumns.contentid.toString(), task.getContentid());
		values.put(DatabaseHelper.MusicFileColumns.durl.toString(), task.getDurl());
		values.put(DatabaseHelper.MusicFileColumns.img.toString(), task.getImg());
		values.put(DatabaseHelper.MusicFileColumns.type.toString(), task.getType());
		values.put(DatabaseHelper.MusicFileColumns.limittime.toString(), task.getLimit());
		return values;
	}
	
	@Override
	public String getTableName() {
		return "musicfile";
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
	public int merge(Cache cache) {
		return 0;
	}
	
	@Override
	public long insert(Cache obj) {
		ContentValues values = getContentValues(obj);
		// SQLiteDatabase.insert returns the new row ID, or -1 when the insert fails, so despite
		// its name this variable holds an ID, not a count.
		long rows = db.insert(getTableName(), null, values);
		return rows;
	}

	@Override
	public int delete(Expression expression) {
		String where = expression.toSql();
		// The Expression's SQL is used as the whole WHERE clause with no bound arguments, and the
		// result is the number of rows removed.
		int rows = db.delete(getTableName(), where, null);
		return rows;
	}

	@Override
	public int update(String id, Cache obj) {
		// The id is bound as the single ? argument rather than concatenated. Every column, id
		// included, is rewritten from obj, and the return value is the count of matching rows, 0
		// when no row has that id.
		String where = "id=?";
		ContentValues values = getContentValues(obj);
		int rows = db.update(getTableName(), values, where, new String[] { String.valueOf(id) });
		return rows;
	}

	@Override
	public int update(String id, Cache obj, String[] update_columns) {
		return 0;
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
		// A null expression leaves selection null, which makes the query return every row of the
		// table.
		if(expression != null) {
			selection = expression.toSql();
		}
		Cursor cursor = db.query(distinct, getTableName(), columns, selection, selectionArgs, groupBy, having, orderBy, limit);
		List<Cache> list = new ArrayList<Cache>();
		// moveToFirst is false on an empty result, so an empty list is returned rather than null.
		// Each row becomes one new MusicFile, read back under the same column names
		// getContentValues writes: fileSize as long, type and limittime as int, the rest as
		// strings.
		if(cursor.moveToFirst()) {
			do {
				MusicFile task = new MusicFile();
				task.setId(cursor.getString(cursor.getColumnIndex(DatabaseHelper.MusicFileColumns.id.toString())));
				task.setFilePath(cursor.getString(cursor.getColumnIndex(DatabaseHelper.MusicFileColumns.filePath.toString())));
				task.setFileSize(cursor.getLong(cursor.getColumnIndex(DatabaseHelper.MusicFileColumns.fileSize.toString())));
				task.setSongid(cursor.getString(cursor.getColumnIndex(DatabaseHelper.MusicFileColumns.songid.toString())));
				task.setSong_name(cursor.getString(cursor.getColumnIndex(DatabaseHelper.MusicFileColumns.song_name.toString())));
				task.setSinger(cursor.getString(cursor.getColumnIndex(DatabaseHelper.MusicFileColumns.singer.toString())));
				task.setSong_preview_url(cursor.getString(cursor.getColumnIndex(DatabaseHelper.MusicFileColumns.song_preview_url.toString())));
				task.setSong_page_url(cursor.getString(cursor.getColumnIndex(DatabaseHelper.MusicFileColumns.song_page_url.toString())));
				task.setCopyright(cursor.getString(cursor.getColumnIndex(DatabaseHelper.MusicFileColumns.copyright.toString())));
				task.setContentid(cursor.getString(cursor.getColumnIndex(DatabaseHelper.MusicFileColumns.contentid.toString())));
				task.setDurl(cursor.getString(cursor.getColumnIndex(DatabaseHelper.MusicFileColumns.durl.toString())));
				task.setImg(cursor.getString(cursor.getColumnIndex(DatabaseHelper.MusicFileColumns.img.toString())));
				task.setType(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.MusicFileColumns.type.toString())));
				task.setLimit(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.MusicFileColumns.limittime.toString())));
				list.add(task);
			} while(cursor.moveToNext());
		}
		// The cursor can be closed here because every row has already been copied into a
		// MusicFile.
		cursor.close();
		return list;
	}
	
	/**
	 * Runs caller-supplied SQL as is, with no arguments, and maps rows exactly like
	 * query(Expression). The result set therefore has to contain every MusicFileColumns column by
	 * name, since each setter finds its column with getColumnIndex.
	 */
	public List<Cache> query(String sql) {
		List<Cache> list = new ArrayList<Cache>();
		Cursor cursor = db.rawQuery(sql, null); 
		if(cursor.moveToFirst()) {
			do {
				MusicFile task = new MusicFile();
				task.setId(cursor.getString(cursor.getColumnIndex(DatabaseHelper.MusicFileColumns.id.toString())));
				task.setFilePath(cursor.getString(cursor.getColumnIndex(DatabaseHelper.MusicFileColumns.filePath.toString())));
				task.setFileSize(cursor.getLong(cursor.getColumnIndex(DatabaseHelper.MusicFileColumns.fileSize.toString())));
				task.setSongid(cursor.getString(cursor.getColumnIndex(DatabaseHelper.MusicFileColumns.songid.toString())));
				task.setSong_name(cursor.getString(cursor.getColumnIndex(DatabaseHelper.MusicFileColumns.song_name.toString())));
				task.setSinger(cursor.getString(cursor.getColumnIndex(DatabaseHelper.MusicFileColumns.singer.toString())));
				task.setSong_preview_url(cursor.getString(cursor.getColumnIndex(DatabaseHelper.MusicFileColumns.song_preview_url.toString())));
				task.setSong_page_url(cursor.getString(cursor.getColumnIndex(DatabaseHelper.MusicFileColumns.song_page_url.toString())));
				task.setCopyright(cursor.getString(cursor.getColumnIndex(DatabaseHelper.MusicFileColumns.copyright.toString())));
				task.setContentid(cursor.getString(cursor.getColumnIndex(DatabaseHelper.MusicFileColumns.contentid.toString())));
				task.setDurl(cursor.getString(cursor.getColumnIndex(DatabaseHelper.MusicFileColumns.durl.toString())));
				task.setImg(cursor.getString(cursor.getColumnIndex(DatabaseHelper.MusicFileColumns.img.toString())));
				task.setType(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.MusicFileColumns.type.toString())));
				task.setLimit(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.MusicFileColumns.limittime.toString())));
				list.add(task);
			} while(cursor.moveToNext());
		}
		cursor.close();
		// Logs the number of rows mapped; for three matching rows it prints list size = 3.
		Log.d("list size = "+list.size());
		return list;
	}
	
}
