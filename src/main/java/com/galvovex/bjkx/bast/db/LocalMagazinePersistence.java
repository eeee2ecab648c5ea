/*
 * Reads and writes magazines in the magazine table, one row per Magazine with its full set of
 * download, reading and product fields. getContentValues is the single mapping from a Magazine to
 * column values, shared by insert and update. Both query methods repeat the reverse mapping column
 * by column, so a new column has to be added in all three places. Expression objects supply the
 * WHERE text for delete and query, and the db handle comes from DatabaseHelper through open.
 */
package com.galvovex.bjkx.bast.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvovex.bjkx.bast.entity.Cache;
import com.galvovex.bjkx.bast.entity.Magazine;
import com.galvovex.bjkx.bast.log.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地期刊的持久化操作
 */
public class LocalMagazinePersistence extends DatabaseHelper  implements CachePersistence{
	
	public LocalMagazinePersistence(Context conext) {
		super(conext);
	}
	
	public LocalMagazinePersistence(Context context, SQLiteDatabase.CursorFactory factory){
		super(context, factory);
	}
	
	/**
	 * 将期刊实体转化成ContentValues
	 * @param cache
	 * @return
	 */
	private ContentValues getContentValues(Cache cache){
		ContentValues values = new ContentValues();
		Magazine m =(Magazine) cache;
		
		values.put(MagazineColumns.id.toString(), m.getId());
		values.put(MagazineColumns.url.toString(), m.getUrl());
		values.put(MagazineColumns.magazineName.toString(), m.getMagazineName());
		values.put(MagazineColumns.productName.toString(), m.getProductName());
		values.put(MagazineColumns.productId.toString(), m.getProductId());
		values.put(MagazineColumns.filePath.toString(), m.getFilePath());
		values.put(MagazineColumns.productDate.toString(), m.getProductDate());
		values.put(MagazineColumns.description.toString(), m.getDescription());
		values.put(MagazineColumns.createTaskTime.toString(), m.getCreateTaskTime());
		values.put(MagazineColumns.startDownloadTime.toString(), m.getStartDownloadTime());
		values.put(MagazineColumns.finishDownloadTime.toString(), m.getFinishDownloadTime());
		values.put(MagazineColumns.failureTimes.toString(), m.getFailureTimes());
		values.put(MagazineColumns.fileSize.toString(), m.getFileSize());
		values.put(MagazineColumns.pubTime.toString(), m.getPubTime());
		values.put(MagazineColumns.price.toString(), m.getPrice());
		// lock is stored as 1 or 0, and both query methods turn any stored value above 0 back into
		// true.
		values.put(MagazineColumns.lock.toString(), m.isLock()?1:0);
		values.put(MagazineColumns.lastReadTime.toString(), m.getLastReadTime());
		values.put(MagazineColumns.coverPath.toString(), m.getCoverPath());
		
		values.put(MagazineColumns.pt.toString(), m.getPt());
		values.put(MagazineColumns.repeat.toString(), m.getRepeat());
		values.put(MagazineColumns.point.toString(), m.getPoint());
		values.put(MagazineColumns.vType.toString(), m.getvType());
		values.put(MagazineColumns.skinId.toString(), m.getSkinId());
		values.put(MagazineColumns.lastReadPosition.toString(), m.getLastReadPosition());
		
		return values;
	}
	
	
	@Override
	public String getTableName() {
		
		// Every insert, delete, update and query in this class targets this table name.
		return "magazine";
	}

	@Override
	public void open() {
		// Delegates to the inherited openDatabase. insert, delete, update and both query methods
		// use the inherited db field directly and do not open it themselves.
		super.openDatabase();
	}

	@Override
	public long insert(Cache cache) {
		// Returns SQLite's new row ID, or -1 when the insert fails.
		ContentValues values = getContentValues(cache);
		long id = db.insert(this.getTableName(), null, values);
		return id;
	}

	@Override
	public int delete(Expression itemConstraint) {
		// A null itemConstraint throws NullPointerException here. The result is the number of rows
		// removed.
		String where = itemConstraint.toSql();
		int rs = db.delete(this.getTableName(), where, null);
		return rs;
	}

	/**
	 * Overwrites every column of the row whose id equals the given id with the values from cache,
	 * using the same getContentValues mapping as insert.
	 */
	@Override
	public int update(String id, Cache cache) {
		// 转义单引号，防止拼接出错误的SQL
		String where = "id='"+String.valueOf(id).replace("'", "''")+"'";
		//将器刊实体转化成ContentValues
		ContentValues values = getContentValues(cache);
		
		// Example: id "o'k" gives the clause id='o''k'. A null id becomes the text "null" through
		// String.valueOf, so only a row whose id is that text would match. The result is the
		// number of rows changed, which is 0 when none match.
		int rs = db.update(this.getTableName(), values, where, null);
		
		return rs;
	}


	@Override
	public int update(String id, Cache cache, String[] update_columns) {
		return 0;
	}
	
	@Override
	public synchronized void close() {
	}

	
	@Override
	public List<Cache> query(Expression itemConstraint) {
		boolean distinct =false;
		String table =   this.getTableName();
		String[] columns = null;
		String selection = null;
		String[] selectionArgs = null;
		String groupBy = null;
		String having = null;
		String orderBy = null;
		String limit = null;
		// Without a constraint the selection stays null, and the whole table is returned in no
		// defined order, since orderBy is null.
		if(itemConstraint != null){
			selection = itemConstraint.toSql();
		}
		
		Cursor cursor = db.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
		
		//从db中转换成对应的List
		List<Cache> list = new ArrayList<Cache>();
		// moveToFirst is false on an empty result, so the loop is skipped and an empty list is
		// returned rather than null.
		if(cursor.moveToFirst()){
			do{
				Magazine m = new Magazine();
				m.setId(cursor.getString(cursor.getColumnIndex(MagazineColumns.id.toString())));
				m.setUrl(cursor.getString(cursor.getColumnIndex(MagazineColumns.url.toString())));
				m.setMagazineName(cursor.getString(cursor.getColumnIndex(MagazineColumns.magazineName.toString())));
				m.setProductName(cursor.getString(cursor.getColumnIndex(MagazineColumns.productName.toString())));
				m.setProductId(cursor.getString(cursor.getColumnIndex(MagazineColumns.productId.toString())));
				m.setFilePath(cursor.getString(cursor.getColumnIndex(MagazineColumns.filePath.toString())));
				m.setProductDate(cursor.getString(cursor.getColumnIndex(MagazineColumns.productDate.toString())));
				m.setDescription(cursor.getString(cursor.getColumnIndex(MagazineColumns.description.toString())));
				m.setCreateTaskTime(cursor.getLong(cursor.getColumnIndex(MagazineColumns.createTaskTime.toString())));
				m.setStartDownloadTime(cursor.getLong(cursor.getColumnIndex(MagazineColumns.startDownloadTime.toString())));
				m.setFinishDownloadTime(cursor.getLong(cursor.getColumnIndex(MagazineColumns.finishDownloadTime.toString())));
				m.setFailureTimes(cursor.getInt(cursor.getColumnIndex(MagazineColumns.failureTimes.toString())));
				m.setFileSize(cursor.getLong(cursor.getColumnIndex(MagazineColumns.fileSize.toString())));
				m.setPubTime(cursor.getLong(cursor.getColumnIndex(MagazineColumns.pubTime.toString())));
				m.setPrice(cursor.getInt(cursor.getColumnIndex(MagazineColumns.price.toString())));
				m.setLock(cursor.getInt(cursor.getColumnIndex(MagazineColumns.lock.toString()))>0);
				m.setLastReadTime(cursor.getLong(cursor.getColumnIndex(MagazineColumns.lastReadTime.toString())));
				m.setCoverPath(cursor.getString(cursor.getColumnIndex(MagazineColumns.coverPath.toString())));
				
				// These six fields are read in a different order from getContentValues. This is
				// harmless, because each one is looked up by column name, not by position.
				m.setPoint(cursor.getInt(cursor.getColumnIndex(MagazineColumns.point.toString())));
				m.setPt(cursor.getInt(cursor.getColumnIndex(MagazineColumns.pt.toString())));
				m.setRepeat(cursor.getInt(cursor.getColumnIndex(MagazineColumns.repeat.toString())));
				m.setvType(cursor.getString(cursor.getColumnIndex(MagazineColumns.vType.toString())));
				m.setSkinId(cursor.getString(cursor.getColumnIndex(MagazineColumns.skinId.toString())));
				m.setLastReadPosition(cursor.getInt(cursor.getColumnIndex(MagazineColumns.lastReadPosition.toString())));
				
				list.add(m);
			}while(cursor.moveToNext());
		}
		// The cursor is closed once every row has been copied into the list.
		cursor.close();
		
		return list;
	}

	/**
	 * 根据sql语句查询
	 */
	public List<Cache> query(String sql){
		
		//从db中转换成对应的List
		List<Cache> list = new ArrayList<Cache>();
		
		// The statement runs exactly as given, with no bind arguments, so any values must already
		// be written into the text. Rows are mapped through the same column names as
		// query(Expression), so the statement's result is expected to include those columns.
		Cursor cursor = db.rawQuery(sql, null);
		
		if(cursor.moveToFirst()){
			do{
				Magazine m = new Magazine();
				m.setId(cursor.getString(cursor.getColumnIndex(MagazineColumns.id.toString())));
				m.setUrl(cursor.getString(cursor.getColumnIndex(MagazineColumns.url.toString())));
				m.setMagazineName(cursor.getString(cursor.getColumnIndex(MagazineColumns.magazineName.toString())));
				m.setProductName(cursor.getString(cursor.getColumnIndex(MagazineColumns.productName.toString())));
				m.setProductId(cursor.getString(cursor.getColumnIndex(MagazineColumns.productId.toString())));
				m.setFilePath(cursor.getString(cursor.getColumnIndex(MagazineColumns.filePath.toString())));
				m.setProductDate(cursor.getString(cursor.getColumnIndex(MagazineColumns.productDate.toString())));
				m.setDescription(cursor.getString(cursor.getColumnIndex(MagazineColumns.description.toString())));
				m.setCreateTaskTime(cursor.getLong(cursor.getColumnIndex(MagazineColumns.createTaskTime.toString())));
				m.setStartDownloadTime(cursor.getLong(cursor.getColumnIndex(MagazineColumns.startDownloadTime.toString())));
				m.setFinishDownloadTime(cursor.getLong(cursor.getColumnIndex(MagazineColumns.finishDownloadTime.toString())));
				m.setFailureTimes(cursor.getInt(cursor.getColumnIndex(MagazineColumns.failureTimes.toString())));
				m.setFileSize(cursor.getLong(cursor.getColumnIndex(MagazineColumns.fileSize.toString())));
				m.setPubTime(cursor.getLong(cursor.getColumnIndex(MagazineColumns.pubTime.toString())));
				m.setPrice(cursor.getInt(cursor.getColumnIndex(MagazineColumns.price.toString())));
				m.setLock(cursor.getInt(cursor.getColumnIndex(MagazineColumns.lock.toString()))>0);
				m.setLastReadTime(cursor.getLong(cursor.getColumnIndex(MagazineColumns.lastReadTime.toString())));
				m.setCoverPath(cursor.getString(cursor.getColumnIndex(MagazineColumns.coverPath.toString())));
				
				m.setPoint(cursor.getInt(cursor.getColumnIndex(MagazineColumns.point.toString())));
				m.setPt(cursor.getInt(cursor.getColumnIndex(MagazineColumns.pt.toString())));
				m.setRepeat(cursor.getInt(cursor.getColumnIndex(MagazineColumns.repeat.toString())));
				m.setvType(cursor.getString(cursor.getColumnIndex(MagazineColumns.vType.toString())));
				m.setSkinId(cursor.getString(cursor.getColumnIndex(MagazineColumns.skinId.toString())));
				m.setLastReadPosition(cursor.getInt(cursor.getColumnIndex(MagazineColumns.lastReadPosition.toString())));
				
				list.add(m);
			}while(cursor.moveToNext());
		}
		cursor.close();
		
		// Logs how many magazines the raw query produced before the list is returned.
		Log.d("list size = "+list.size());
		
		return list;
	}

	@Override
	public int merge(Cache cache) {
		return 0;
	}


}
