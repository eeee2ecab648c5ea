/*
 * Saves and reads Bookmark records in the bookmarks table through the static connection shared by
 * every DatabaseHelper subclass. open() must run first to set that connection. insert() turns a
 * Bookmark into a row and lets SQLite assign its id. delete() and query() take an Expression whose
 * SQL text becomes the WHERE clause, and query() rebuilds a Bookmark from each matching row.
 */
package com.galvovex.bjkx.bast.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvovex.bjkx.bast.entity.Bookmark;
import com.galvovex.bjkx.bast.entity.Cache;

import java.util.ArrayList;
import java.util.List;

public class BookmarkPersistence extends DatabaseHelper implements CachePersistence {
	public BookmarkPersistence(Context context, SQLiteDatabase.CursorFactory cursor) {
        super(context, cursor);
    }
	public BookmarkPersistence(Context conext) {
		super(conext);
	}

	public String getTableName() {
        return TABLE_BOOKMARKS;
    }

    /**
     * Must run before the other methods, which use the static db with no null check.
     */
    public void open() {
        openDatabase();
    }

    public synchronized void close() {
    	// the shared database connection stays open
    }

    /**
     * Casts to Bookmark, so another Cache type throws ClassCastException. The id column is left
     * out so AUTOINCREMENT assigns it. The return value is that new id, or -1 on failure.
     * getCreateTime() is stored in the createTaskTime column, and query() reads it back through
     * setCreateTime().
     */
    public long insert(Cache cache) {
    	ContentValues values = new ContentValues();
        Bookmark bookmark = (Bookmark)cache;
        values.put(BookmarkColumns.magId.toString(), bookmark.getMagId());
        values.put(BookmarkColumns.position.toString(), bookmark.getPosition());
        values.put(BookmarkColumns.percent.toString(), bookmark.getPercent());
        values.put(BookmarkColumns.description.toString(), bookmark.getDescription());
        values.put(BookmarkColumns.createTaskTime.toString(), bookmark.getCreateTime());
    	long id = db.insert(getTableName(), null, values);
        return id;
    }
    
    /**
     * The SQL text is used as-is, with no bound arguments. A null expression throws
     * NullPointerException at toSql(). Returns the number of rows removed.
     */
    public int delete(Expression expression) {
    	String whereClause = expression.toSql();
    	int col = db.delete(getTableName(),whereClause,null);
        return col;
    }
    public int update(String old, Cache cache, String[] keyset) {
        return 0;
    }

    public int update(String old, Cache cache) {
        return 0;
    }

    /**
     * A null expression gives no WHERE clause, so every bookmark is returned. percent is read with
     * getFloat to match its REAL column, and createTaskTime with getLong to hold millisecond-sized
     * values.
     */
    public List<Cache> query(Expression expression) {
    	boolean distinct = false;
    	String selection = null;
    	String[] selectionArgs = null;
    	String groupBy = null;
    	String having = null;
    	String orderBy = null;
    	String limit = null;
    	if (expression != null) {
    		selection = expression.toSql();
    	}
		Cursor cursor = db.query(distinct, getTableName(), null, selection, selectionArgs,
		             groupBy, having, orderBy, limit);
		
    	List<Cache> result = new ArrayList<Cache>();
    	if (cursor.moveToFirst()) {
            do {
            	Bookmark bookmark = new Bookmark();
            	bookmark.setBmId(cursor.getInt(cursor.getColumnIndex(BookmarkColumns.id.toString())));
            	bookmark.setMagId(cursor.getString(cursor.getColumnIndex(BookmarkColumns.magId.toString())));
            	bookmark.setPosition(cursor.getInt(cursor.getColumnIndex(BookmarkColumns.position.toString())));
            	bookmark.setPercent(cursor.getFloat(cursor.getColumnIndex(BookmarkColumns.percent.toString())));
            	bookmark.setDescription(cursor.getString(cursor.getColumnIndex(BookmarkColumns.description.toString())));
            	bookmark.setCreateTime(cursor.getLong(cursor.getColumnIndex(BookmarkColumns.createTaskTime.toString())));
                result.add(bookmark);
            } while (cursor.moveToNext());
        }
    	// The cursor is closed here because only the list is returned. The list is empty when
    	// nothing matches.
    	cursor.close();
    	return result;
    }


	@Override
	public int merge(Cache data) {
		return 0;
	}

}
