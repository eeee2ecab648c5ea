/*
 * Stores one user's profile in the account table of the shared SQLite database, turning UserInfo
 * objects into rows and rows back into UserInfo objects. open() must run first, because it sets
 * the static db connection inherited from DatabaseHelper, and every other method here uses that
 * connection with no null check. insert() empties the table before adding its row, so after an
 * insert the table holds at most that new row. query() rebuilds a fresh UserInfo for each matching
 * row and closes its cursor before returning the list.
 */
package com.galvovex.bjkx.bast.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvovex.bjkx.bast.entity.Cache;
import com.galvovex.bjkx.bast.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class AccountPersistence extends DatabaseHelper implements CachePersistence {
	public AccountPersistence(Context context, SQLiteDatabase.CursorFactory cursor) {
        super(context, cursor);
    }
	public AccountPersistence(Context conext) {
		super(conext);
	}

	public String getTableName() {
        return TABLE_ACCOUNT;
    }

    /**
     * Call this before insert, delete, update or query, which all use the static db directly.
     * Repeated calls reuse the connection that is already open.
     */
    public void open() {
        openDatabase();
    }

    public synchronized void close() {
    	// the shared database connection stays open
    }
    
    /**
     * Casts to UserInfo, so passing any other Cache type throws ClassCastException. Every profile
     * field except id is mapped to its column. Leaving id out lets insert have SQLite assign it
     * through AUTOINCREMENT, and it keeps update from changing the row's key.
     */
    private ContentValues getContentValues(Cache cache) {
    	ContentValues values = new ContentValues();
        UserInfo info = (UserInfo)cache;
        values.put(AccountColumns.user_id.toString(), info.getUser_id());
        values.put(AccountColumns.uc_id.toString(), info.getUc_id());
        values.put(AccountColumns.user_mobile.toString(), info.getUser_mobile());
        values.put(AccountColumns.user_name.toString(), info.getUser_name());
        values.put(AccountColumns.tone_open.toString(), info.getTone_open());
        values.put(AccountColumns.member_level.toString(), info.getMember_level());
        values.put(AccountColumns.user_province.toString(), info.getUser_province());
        values.put(AccountColumns.user_password.toString(), info.getUser_password());
        values.put(AccountColumns.userHeadImageLocal.toString(), info.getUserHeadImageLocal());
        values.put(AccountColumns.userHeadImageUrl.toString(), info.getUserHeadImageUrl());
        
        values.put(AccountColumns.logintype.toString(), info.getLogintype());
        values.put(AccountColumns.qqnumber.toString(), info.getQqnumber());
        
        
        return values;
    }

    /**
     * Returns the row id from SQLiteDatabase.insert, or -1 if the insert fails. The delete has
     * already run by then, so a failed insert leaves the table empty.
     */
    public long insert(Cache cache) {
    	
    	/// 只保存一个帐号
    	db.execSQL("delete from " + TABLE_ACCOUNT);
    	
    	
    	ContentValues values = getContentValues(cache);
    	long id = db.insert(getTableName(), null, values);
    	
        return id;
    }
    
    
    /**
     * A null expression throws NullPointerException at the toSql() call. Returns the number of
     * rows removed.
     */
    public int delete(Expression expression) {
    	// the whole table is cleared regardless of the expression
    	expression.toSql();
    	int col = db.delete(getTableName(),null,null);
        return col;
    }
    /**
     * Passing a null whereClause makes SQLiteDatabase.delete remove every row and return how many
     * it removed.
     */
    public int delete() {
    	
    	int col = db.delete(getTableName(),null,null);
        return col;
    }
    
    
    public int update(String old, Cache cache, String[] keyset) {
        return 0;
    }

    /**
     * old is matched against the id column, not user_id. insert deletes the old rows, but
     * AUTOINCREMENT never reuses an id, so the stored row's id grows with each insert; the third
     * insert's row has id 3. old should therefore come from the id that query() returned. Returns
     * the number of rows changed, which is 0 when no row has that id.
     */
    public int update(String old, Cache cache) {
    	int result = 0;     		
    	String where = AccountColumns.id + "=?";    	
    	ContentValues values = getContentValues(cache);
    	
    	result = db.update(getTableName(), values, where, new String[]{String.valueOf(old)});
    	
        return result;
    }

    /**
     * A null expression selects every row. Otherwise the text from expression.toSql() becomes the
     * WHERE clause as-is, with no bound arguments.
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
            	UserInfo user = new UserInfo();
            	// The INTEGER id is read as an int and stored as its decimal string, which is the
            	// form update(old, cache) matches against.
            	user.setId(String.valueOf(cursor.getInt(cursor.getColumnIndex(AccountColumns.id.toString()))));
            	user.setUser_id(cursor.getString(cursor.getColumnIndex(AccountColumns.user_id.toString())));
            	user.setUc_id(cursor.getString(cursor.getColumnIndex(AccountColumns.uc_id.toString())));
            	user.setUser_mobile(cursor.getString(cursor.getColumnIndex(AccountColumns.user_mobile.toString())));
            	user.setUser_name(cursor.getString(cursor.getColumnIndex(AccountColumns.user_name.toString())));
            	
            	user.setTone_open(cursor.getString(cursor.getColumnIndex(AccountColumns.tone_open.toString())));
            	user.setMember_level(cursor.getString(cursor.getColumnIndex(AccountColumns.member_level.toString())));
            	user.setUser_province(cursor.getString(cursor.getColumnIndex(AccountColumns.user_province.toString())));
            	user.setUser_password(cursor.getString(cursor.getColumnIndex(AccountColumns.user_password.toString())));
                user.setUserHeadImageLocal(cursor.getString(cursor.getColumnIndex(AccountColumns.userHeadImageLocal.toString())));
                user.setUserHeadImageUrl(cursor.getString(cursor.getColumnIndex(AccountColumns.userHeadImageUrl.toString())));
                user.setLogintype(cursor.getString(cursor.getColumnIndex(AccountColumns.logintype.toString())));
                user.setQqnumber(cursor.getString(cursor.getColumnIndex(AccountColumns.qqnumber.toString())));
            	
                result.add(user);
            } while (cursor.moveToNext());
        }
    	// The cursor is closed here because only the list leaves this method. The list is empty
    	// when no row matches.
    	cursor.close();
    	return result;
    }


	@Override
	public int merge(Cache data) {
		return 0;
	}

}
