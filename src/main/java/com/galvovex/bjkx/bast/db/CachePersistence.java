/*
 * Declares the operations each table-specific store implements, so callers can open, insert,
 * update, delete and query Cache records without knowing the table behind them.
 */
package com.galvovex.bjkx.bast.db;

import com.galvovex.bjkx.bast.entity.Cache;

import java.util.List;

public interface CachePersistence {
    public String getTableName();

    public void open();

    public void close();

    public long insert(Cache data);

    public int update(String old, Cache cache);

    public int update(String old, Cache cache, String[] keyset);

    public int merge(Cache data);

    public int delete(Expression expression);

    public List<Cache> query(Expression expression);
}
