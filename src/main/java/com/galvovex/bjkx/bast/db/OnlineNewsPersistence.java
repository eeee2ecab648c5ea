/*
 * Maps OnlineNewsInfo objects to and from rows of the "online_news" SQLite table through the
 * CachePersistence operations. Writes build a ContentValues with one entry per column from the
 * entity's getters, and reads walk a Cursor row by row into new OnlineNewsInfo objects. The column
 * set therefore has to be kept the same in insert, update and both query methods. Each database
 * call runs inside a synchronized block on the inherited dbLock and uses the inherited db handle,
 * and open() hands off to the parent's openDatabase(). The boolean read flag is stored as the
 * integer 1 or 0.
 */
package com.galvovex.bjkx.bast.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvovex.bjkx.bast.entity.Cache;
import com.galvovex.bjkx.bast.log.Log;
import com.galvovex.bjkx.cache.OnlineNewsInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章数据库操作
 *
 */
public class OnlineNewsPersistence extends DatabaseHelper implements
        CachePersistence {

    /**
     * Passes the cursor factory to the parent helper; the other constructor leaves the choice to
     * the parent.
     */
    public OnlineNewsPersistence(Context context, SQLiteDatabase.CursorFactory factory) {
        super(context, factory);
    }

    public OnlineNewsPersistence(Context context) {
        super(context);
    }

    /**
     * Every insert, update, delete and query in this class targets this table name.
     */
    @Override
    public String getTableName() {
        return "online_news";
    }

    @Override
    public void open() {
        openDatabase();
    }

    /**
     * The body is empty, so calling it leaves the inherited db handle as it was.
     */
    @Override
    public synchronized void close() {
    }

    /**
     * The Cache is cast to OnlineNewsInfo, so passing any other Cache type throws
     * ClassCastException before anything is written. Returns the new row ID from
     * SQLiteDatabase.insert, or -1 if the insert fails.
     */
    @Override
    public long insert(Cache cache) {
        // Holding dbLock keeps this insert from interleaving with other operations on the same
        // lock.
        synchronized (dbLock) {
            ContentValues values = new ContentValues();
            OnlineNewsInfo info = (OnlineNewsInfo) cache;
            values.put(DatabaseHelper.OnlineNewsColumns.id.toString(),
                    info.getId());
            values.put(DatabaseHelper.OnlineNewsColumns.createTaskTime
                            .toString(), info.getCeateTaskTime());
            values.put(DatabaseHelper.OnlineNewsColumns.productId.toString(),
                    info.getProductId());
            values.put(DatabaseHelper.OnlineNewsColumns.category.toString(),
                    info.getCategory());
            values.put(DatabaseHelper.OnlineNewsColumns.title.toString(),
                    info.getTitle());
            values.put(DatabaseHelper.OnlineNewsColumns.subTitle.toString(),
                    info.getSubTitle());
            values.put(DatabaseHelper.OnlineNewsColumns.pubTime.toString(),
                    info.getPubTime());
            values.put(DatabaseHelper.OnlineNewsColumns.img.toString(),
                    info.getImg());
            values.put(DatabaseHelper.OnlineNewsColumns.url.toString(),
                    info.getUrl());
            values.put(DatabaseHelper.OnlineNewsColumns.topImg.toString(),
                    info.getTopImg());
            values.put(DatabaseHelper.OnlineNewsColumns.productName.toString(),//对应的来源名称
                    info.getProductName());
            values.put(DatabaseHelper.OnlineNewsColumns.skinId.toString(),//皮肤Id
                    info.getSkinId());
            values.put(DatabaseHelper.OnlineNewsColumns.cacheImgPath.toString(),//缓存图片路径
                    info.getCacheImgPaht());
            values.put(DatabaseHelper.OnlineNewsColumns.cacheHtmlPath.toString(),//缓存html路径
                    info.getCacheHtmlPath());
            values.put(DatabaseHelper.OnlineNewsColumns.cacheTopImgPath.toString(),//缓存topImg路径
                    info.getCacheTopImgpath());
            values.put(DatabaseHelper.OnlineNewsColumns.attr.toString(),//属性
                    info.getAttr());
            // The boolean becomes 1 or 0 because SQLite has no boolean column type; both query
            // methods turn it back with "> 0".
            values.put(DatabaseHelper.OnlineNewsColumns.isRead.toString(),//是否已读
                    info.isRead() ? 1 : 0);
            values.put(DatabaseHelper.OnlineNewsColumns.isTop.toString(),//是否置顶
                    info.getIsTop());
            // The null nullColumnHack is enough here because values always holds every column and
            // is never empty.
            return db.insert(getTableName(), null, values);
        }
    }

    /**
     * The SQL from toSql() is passed with no bind arguments, so it must carry its own literal
     * values. where must not be null, since toSql() is called on it directly. Returns the number
     * of rows removed.
     */
    @Override
    public int delete(Expression where) {
        synchronized (dbLock) {
            return db.delete(getTableName(), where.toSql(), null);
        }
    }

    /**
     * Rows are matched on the url column, not on id. Every column is overwritten, url included, so
     * if the entity's url differs from key, the row ends up stored under the new url. All rows
     * sharing that url get the same values, and the return value is the number of rows changed, 0
     * when no url matches.
     */
    @Override
    public int update(String key, Cache cache) {
        synchronized (dbLock) {
            // The "?" is bound to key. String.valueOf on a null String yields the text "null", so
            // a null key matches only a url stored literally as "null".
            String whereClauses = OnlineNewsColumns.url + "=?";
            ContentValues values = new ContentValues();
            OnlineNewsInfo info = (OnlineNewsInfo) cache;
            values.put(DatabaseHelper.OnlineNewsColumns.id.toString(),
                    info.getId());
            values.put(DatabaseHelper.OnlineNewsColumns.createTaskTime
                            .toString(), info.getCeateTaskTime());
            values.put(DatabaseHelper.OnlineNewsColumns.productId.toString(),
                    info.getProductId());
            values.put(DatabaseHelper.OnlineNewsColumns.category.toString(),
                    info.getCategory());
            values.put(DatabaseHelper.OnlineNewsColumns.title.toString(),
                    info.getTitle());
            values.put(DatabaseHelper.OnlineNewsColumns.subTitle.toString(),
                    info.getSubTitle());
            values.put(DatabaseHelper.OnlineNewsColumns.pubTime.toString(),
                    info.getPubTime());
            values.put(DatabaseHelper.OnlineNewsColumns.img.toString(),
                    info.getImg());
            values.put(DatabaseHelper.OnlineNewsColumns.url.toString(),
                    info.getUrl());
            values.put(DatabaseHelper.OnlineNewsColumns.topImg.toString(),
                    info.getTopImg());
            values.put(DatabaseHelper.OnlineNewsColumns.productName.toString(),//对应的来源名称
                    info.getProductName());
            values.put(DatabaseHelper.OnlineNewsColumns.skinId.toString(),//皮肤Id
                    info.getSkinId());
            values.put(DatabaseHelper.OnlineNewsColumns.cacheImgPath.toString(),//缓存图片路径
                    info.getCacheImgPaht());
            values.put(DatabaseHelper.OnlineNewsColumns.cacheHtmlPath.toString(),//缓存html路径
                    info.getCacheHtmlPath());
            values.put(DatabaseHelper.OnlineNewsColumns.cacheTopImgPath.toString(),//缓存topImg路径
                    info.getCacheTopImgpath());
            values.put(DatabaseHelper.OnlineNewsColumns.attr.toString(),//属性
                    info.getAttr());
            values.put(DatabaseHelper.OnlineNewsColumns.isRead.toString(),//是否已读
                    info.isRead() ? 1 : 0);
            values.put(DatabaseHelper.OnlineNewsColumns.isTop.toString(),//是否置顶
                    info.getIsTop());
            return db.update(getTableName(), values, whereClauses,
                    new String[] { String.valueOf(key) });
        }
    }

    /**
     * Returns 0 without touching the database, so update_columns has no effect.
     */
    @Override
    public int update(String key, Cache cache, String[] update_columns) {
        return 0;
    }

    /**
     * A null Expression leaves the WHERE clause null, which selects every row. Rows come back in
     * cursor order, and the result is an empty list, not null, when nothing matches.
     */
    @Override
    public List<Cache> query(Expression whereClauses) {
        synchronized (dbLock) {
            String where = null;
            if (whereClauses != null) {
                where = whereClauses.toSql();
            }

            // The null column array selects all columns, which the per-column lookups below depend
            // on.
            Cursor c = db.query(false, getTableName(), null, where, null, null,
                    null, null, null);
            List<Cache> list = new ArrayList<Cache>();
            // moveToFirst() returns false on an empty cursor, so the do-while body is skipped
            // entirely.
            if (c.moveToFirst()) {
                do {
                    OnlineNewsInfo ni = new OnlineNewsInfo();
                    // Each column index is looked up by name on every row. If a name is absent
                    // from the result, getColumnIndex gives -1 and the read fails.
                    ni.setId(c.getString(c
                            .getColumnIndex(OnlineNewsColumns.id.toString())));
                    ni.setCeateTaskTime(c
                            .getLong(c
                                    .getColumnIndex(OnlineNewsColumns.createTaskTime
                                            .toString())));
                    ni.setTitle(c.getString(c
                            .getColumnIndex(OnlineNewsColumns.title.toString())));
                    ni.setProductId(c.getString(c
                            .getColumnIndex(OnlineNewsColumns.productId
                                    .toString())));
                    ni.setCategory(c.getString(c
                            .getColumnIndex(OnlineNewsColumns.category
                                    .toString())));
                    ni.setSubTitle(c.getString(c
                            .getColumnIndex(OnlineNewsColumns.subTitle
                                    .toString())));
                    ni.setPubTime(c.getString(c
                            .getColumnIndex(OnlineNewsColumns.pubTime
                                    .toString())));
                    ni.setImg(c.getString(c
                            .getColumnIndex(OnlineNewsColumns.img.toString())));
                    ni.setUrl(c.getString(c
                            .getColumnIndex(OnlineNewsColumns.url.toString())));
					ni.setTopImg(c.getString(c
							.getColumnIndex(OnlineNewsColumns.topImg.toString())));
                    ni.setProductName(c.getString(c.getColumnIndex(OnlineNewsColumns.productName.toString())));
                    // skinId, attr and isTop are read as ints, to match the ints written by insert
                    // and update.
                    ni.setSkinId(c.getInt(c.getColumnIndex(OnlineNewsColumns.skinId.toString())));
                    ni.setCacheImgPaht(c.getString(c.getColumnIndex(OnlineNewsColumns.cacheImgPath.toString())));
                    ni.setCacheHtmlPath(c.getString(c.getColumnIndex(OnlineNewsColumns.cacheHtmlPath.toString())));
                    ni.setCacheTopImgpath(c.getString(c.getColumnIndex(OnlineNewsColumns.cacheTopImgPath.toString())));
                    ni.setAttr(c.getInt(c.getColumnIndex(OnlineNewsColumns.attr.toString())));
                    // Any positive stored value reads as true, so 1 gives true and 0 gives false.
                    ni.setRead(c.getInt(c.getColumnIndex(OnlineNewsColumns.isRead.toString())) > 0 ? true : false);
                    ni.setIsTop(c.getInt(c.getColumnIndex(OnlineNewsColumns.isTop.toString())));
                    list.add(ni);
                } while (c.moveToNext());
            }
            // The cursor is closed before the list is returned, and the list holds only the copied
            // values.
            c.close();
            return list;
        }
    }

    /**
     * Runs caller-supplied SQL with no bind arguments and maps rows the same way as
     * query(Expression). The result set must contain every OnlineNewsColumns column by its table
     * name. For example, "SELECT * FROM online_news" works, but selecting only title makes the
     * first lookup return -1. This method is not part of CachePersistence, so callers need this
     * concrete type to reach it.
     */
    public List<Cache> query(String sql) {
        synchronized (dbLock) {
            List<Cache> list = new ArrayList<Cache>();
            Cursor c = db.rawQuery(sql, null);
            if (c.moveToFirst()) {
                do {
                    OnlineNewsInfo ni = new OnlineNewsInfo();
                    // This mapping repeats the one in query(Expression) column for column, so a
                    // column change has to be made in both.
                    ni.setId(c.getString(c.getColumnIndex(OnlineNewsColumns.id.toString())));
                    ni.setCeateTaskTime(c
                            .getLong(c.getColumnIndex(OnlineNewsColumns.createTaskTime
                                    .toString())));
                    ni.setTitle(c.getString(c.getColumnIndex(OnlineNewsColumns.title
                            .toString())));
                    ni.setProductId(c.getString(c
                            .getColumnIndex(OnlineNewsColumns.productId.toString())));
                    ni.setCategory(c.getString(c
                            .getColumnIndex(OnlineNewsColumns.category.toString())));
                    ni.setSubTitle(c.getString(c
                            .getColumnIndex(OnlineNewsColumns.subTitle.toString())));
                    ni.setPubTime(c.getString(c
                            .getColumnIndex(OnlineNewsColumns.pubTime.toString())));
                    ni.setImg(c.getString(c.getColumnIndex(OnlineNewsColumns.img
                            .toString())));
                    ni.setUrl(c.getString(c.getColumnIndex(OnlineNewsColumns.url
                            .toString())));
                    ni.setTopImg(c.getString(c.getColumnIndex(OnlineNewsColumns.topImg
                            .toString())));
                    ni.setProductName(c.getString(c.getColumnIndex(OnlineNewsColumns.productName.toString())));
                    ni.setSkinId(c.getInt(c.getColumnIndex(OnlineNewsColumns.skinId.toString())));
                    ni.setCacheImgPaht(c.getString(c.getColumnIndex(OnlineNewsColumns.cacheImgPath.toString())));
                    ni.setCacheHtmlPath(c.getString(c.getColumnIndex(OnlineNewsColumns.cacheHtmlPath.toString())));
                    ni.setCacheTopImgpath(c.getString(c.getColumnIndex(OnlineNewsColumns.cacheTopImgPath.toString())));
                    ni.setAttr(c.getInt(c.getColumnIndex(OnlineNewsColumns.attr.toString()))); 
                    ni.setRead(c.getInt(c.getColumnIndex(OnlineNewsColumns.isRead.toString())) > 0 ? true : false);
                    ni.setIsTop(c.getInt(c.getColumnIndex(OnlineNewsColumns.isTop.toString())));
                    list.add(ni);
                } while (c.moveToNext());
            }
            c.close();
            // Logs how many rows were mapped, which is 0 for an empty result.
            Log.d("list size = " + list.size());
            return list;
        }
    }

    /**
     * Returns 0 without reading or writing the table.
     */
    @Override
    public int merge(Cache cache) {
        return 0;
    }
}
