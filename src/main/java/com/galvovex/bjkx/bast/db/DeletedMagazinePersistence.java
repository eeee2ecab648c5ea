/*
 * Stores records of deleted magazines in the local_delete_magazine table, keeping only each
 * magazine's id, pubTime and productName. Each operation uses the db handle inherited from
 * DatabaseHelper, which open obtains through openDatabase. insert turns a Magazine into a row,
 * query turns rows back into Magazine objects, and delete removes the rows that match an
 * Expression.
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

/**
 * 记录删除的期刊信息
 */
public class DeletedMagazinePersistence extends DatabaseHelper implements CachePersistence{
	
	
	public DeletedMagazinePersistence(Context context, SQLiteDatabase.CursorFactory factory){
		super(context, factory);
	}
	
	public DeletedMagazinePersistence(Context context){
		super(context);
	}
	
	@Override
	public String getTableName() {
		return "local_delete_magazine";
	}

	@Override
	public void open() {
		// Delegates to the inherited openDatabase. insert, delete and query all use the inherited
		// db field directly and do not open it themselves.
		super.openDatabase();
	}

	@Override
	public long insert(Cache cache) {
		ContentValues values = new ContentValues();
		Magazine dm =(Magazine) cache;
		values.put(DatabaseHelper.DeletedMagazineColumns.id.toString(), dm.getId());
		values.put(DatabaseHelper.DeletedMagazineColumns.pubTime.toString(), dm.getPubTime());
		values.put(DatabaseHelper.DeletedMagazineColumns.productName.toString(), dm.getProductName());
		long id = db.insert(this.getTableName(), null, values);
		return id;
	}

	@Override
	public int delete(Expression itemConstraint) {
		// itemConstraint is dereferenced directly, so a null argument throws NullPointerException.
		// The result is the number of rows removed.
		String where = itemConstraint.toSql();
		int rs = db.delete(this.getTableName(), where, null);
		return rs;
	}
	
	/**
	 * 不实现
	 */
	@Override
	public int update(String id, Cache cache) {
		return 0;
	}
	
	/**
	 * 不实现
	 */
	@Override
	public int update(String id, Cache cache, String[] update_columns) {
		return 0;
	}

	@Override
	public synchronized void close() {
	}

	@Override
	public List<Cache> query(Expression expression) {
		boolean distinct =false;
		String table =   this.getTableName();
		String[] columns = null;
		String selection = null;
		String[] selectionArgs = null;
		String groupBy = null;
		String having = null;
		String orderBy = null;
		String limit = null;
		// A null expression leaves selection null, so every row in the table is returned, in no
		// defined order since orderBy is null.
		if(expression != null){
			selection = expression.toSql();
		}
		Cursor cursor = db.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
		
		//从db中转换成对应的List
		List<Cache> list = new ArrayList<Cache>();
		// Only the three stored fields are set on each Magazine built here. When there are no
		// rows, moveToFirst is false and the list comes back empty, not null.
		if(cursor.moveToFirst()){
			do{
				Magazine dm = new Magazine();
				dm.setId(cursor.getString(cursor.getColumnIndex(DatabaseHelper.DeletedMagazineColumns.id.toString())));
				dm.setPubTime(cursor.getLong(cursor.getColumnIndex(DatabaseHelper.DeletedMagazineColumns.pubTime.toString())));
				dm.setProductName(cursor.getString(cursor.getColumnIndex(DatabaseHelper.DeletedMagazineColumns.productName.toString())));
				list.add(dm);
			}while(cursor.moveToNext());
		}
		// The cursor is closed once all rows have been copied into the list.
		cursor.close();
		
		return list;
	}
	
	
	@Override
	public int merge(Cache cache) {
		return 0;
	}

}
