/*
 * Defines the SQLite schema for the app's single database file and manages one connection shared
 * by every subclass. Each table has a name constant and an enum whose constant names serve as
 * column names, both in the build...CreateSQL methods and in subclasses when they read and write
 * rows. SQLiteOpenHelper calls onCreate on the first open to run every CREATE TABLE, and calls
 * onUpgrade when DATABASE_VERSION rises. openDatabase() sets the static db once under a lock, so
 * all instances share that connection until closeDatabase() clears it.
 */
package com.galvovex.bjkx.bast.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galvovex.bjkx.bast.log.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases. onUpgrade only
     * changes a version-1 database, so a higher version with no new branch there leaves existing
     * tables as they are.
     */
    public final static int DATABASE_VERSION = 2;
    public final static String DATABASE_NAME = "mag.db";
    public final static String TABLE_LOCAL_MAGAZINE = "magazine";
    public final static String TABLE_MAGAZINE_TASK = "magazine_task";
    public final static String TABLE_ONLINE_NEWS = "online_news";
    public final static String TABLE_LOCAL_MUSICFILE = "musicfile"; //music file
    public final static String TABLE_MUSICFILE_TASK = "musicfile_task"; //music file task
    public final static String TABLE_LOCAL_DELETE_MAGAZINE = "local_delete_magazine";
    public final static String TABLE_BOOKMARKS = "bookmarks";
    public final static String TABLE_ACCOUNT = "account";
    public final static String TABLE_RECOMMEND = "t_recommend";

    /**
     * Static, so every instance and subclass, whatever its table, shares one connection. It stays
     * null until openDatabase() first runs and goes back to null after closeDatabase().
     */
    protected static SQLiteDatabase db = null;

    /**
     * The constant names are the column names, because toString() and string concatenation both
     * yield the name. Renaming a constant renames the column only in newly created databases;
     * existing files keep the old name.
     */
    public enum MagazineColumns {
        id, // -PK
        url,
        magazineName,
        productName, // 产品名称
        productId, // 产品ID
        filePath,
        productDate,
        description,
        createTaskTime,
        startDownloadTime,
        finishDownloadTime,
        failureTimes,
        fileSize,  //文件大小
        pubTime,   //更新时间
        price,     //是否收费
        lock,  //是否需要密码才可以看
        lastReadTime,
        coverPath,
        pt,    //产品类型
        vType,  //产品版本
        repeat, //重复下载次数
        point,  //书屋等级
        skinId,
        lastReadPosition //最后阅读页码
    }

    /**
     * Adds speed, range and status to the magazine columns, and lacks coverPath, lastReadTime and
     * lastReadPosition.
     */
    public enum MagazineTaskColumns {
        id, // -PK
        url,
        magazineName,
        productName,
        productId,
        filePath,
        productDate,
        description,
        createTaskTime,
        startDownloadTime,
        finishDownloadTime,
        failureTimes,
        fileSize,  //文件大小
        pubTime,   //更新时间
        price,
        lock,  //是否需要密码才可以看
        speed,
        range,
        status,
        pt,    //产品类型
        vType,  //产品版本
        repeat, //重复下载次数
        point,
        skinId
    }

    public enum BookmarkColumns {
        id, //-PK
        magId,
        position,
        percent,
        description,
        createTaskTime
    }

    /**
     * The key is a TEXT id supplied by the caller, next to the product name and its pubTime.
     */
    public enum DeletedMagazineColumns {
        id, //-PK
        productName, //产品名称
        pubTime      //产品版本时间
    }

    /**
     * id is not the key here. The online_news table is keyed on url, and id is a plain TEXT
     * column.
     */
    public enum OnlineNewsColumns {
        id,
        createTaskTime,
        productId,
        category,
        title,
        subTitle,
        pubTime,
        img,
        cacheImgPath,
        url,
        cacheHtmlPath,
        topImg,
        cacheTopImgPath,
        productName,
        isTop,
        skinId,
        isRead,
        attr
    }

    public enum MusicFileTaskColumns {
        id, // -PK
        url,
        createTaskTime,
        startDownloadTime,
        finishDownloadTime,
        failureTimes,
        speed,
        status,
        filePath,
        range,
        fileSize,

        songid,
        song_name,
        singer,
        song_preview_url,
        song_page_url,
        copyright,
        contentid,
        type,

        limittime
    }
    /**
     * The music file table also has a finishDownloadTime column, named from MagazineColumns, that
     * this enum does not list.
     */
    public enum MusicFileColumns {
        id,
        filePath,
        fileSize,

        songid,
        song_name,
        singer,
        song_preview_url,
        song_page_url,
        copyright,
        contentid,
        durl,
        img,
        type,
        limittime
    }
    public enum RecommendColumns {
        id,
        pid,
        title,
        url,
        coverurl,
        info,
        subscribe,
        type
    }

    /**
     * The enum order differs from the CREATE TABLE order, where userHeadImageUrl comes last.
     * AccountPersistence looks columns up by name through getColumnIndex, so the order does not
     * matter to it.
     */
    public enum AccountColumns {
        id,
        user_id,
        uc_id,
        user_mobile,      // 手机号码
        user_name,
        tone_open,
        member_level,
        user_province,
        user_password,
        userHeadImageLocal,  // 本地存的头像地址
        userHeadImageUrl,    // 网络上的头像地址
        
        logintype, //qq登陆还是手机号
        qqnumber
        
    }

    /**
     * Both constructors name the same file and version, so every instance opens the same mag.db.
     */
    public DatabaseHelper(Context context, SQLiteDatabase.CursorFactory cursor) {
        super(context, DATABASE_NAME, cursor, DATABASE_VERSION);
    }

    public DatabaseHelper(Context conext) {
        super(conext, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Static like db, so the check-and-open in openDatabase is serialized across all instances,
     * not just within one.
     */
    protected static Object dbLock = new Object();

    protected void openDatabase() {
        // The first open creates the tables; two threads opening a new database at once would
        // both create them, and one would fail.
        synchronized (dbLock) {
            if (db == null) {
                // getWritableDatabase first runs onCreate for a new file, or onUpgrade for an
                // older version, before returning the connection.
                db = getWritableDatabase();
            }
        }
    }

    /**
     * Setting db back to null makes the next openDatabase() open a new connection instead of
     * reusing the closed one. The subclasses' close() methods do not call this.
     */
    protected void closeDatabase() {
        if (db != null && db.isOpen()) {
            db.close();
            db = null;
            Log.i("SQLite database closed");
        }
    }

    /**
     * Opens the shared connection on first use, then returns it. Every subclass uses this same
     * object, so closing it affects them all.
     */
    public SQLiteDatabase getDatabase() {
        openDatabase();
        return db;
    }

    /**
     * Fragments the build methods join with single spaces. For example, id + " " + TEXT + " " +
     * PRIMARY KEY gives "id TEXT PRIMARY KEY".
     */
    private static final String table_head = " ( ";
    private static final String primary_key = "PRIMARY KEY";
    private static final String auto_inc = "AUTOINCREMENT";
    private static final String table_tail = " );";
    private static final String colType_text = "TEXT";
    private static final String colType_int = "INTEGER";
    private static final String default_value = "DEFAULT";

    /**
     * id is TEXT PRIMARY KEY, so callers supply the key, and a repeated id makes the insert fail.
     * Columns declared DEFAULT 0 read 0 when an insert leaves them out.
     */
    public String buildLocalMagazineTableCreateSQL() {
        String sql = "CREATE TABLE " + TABLE_LOCAL_MAGAZINE + table_head + MagazineColumns.id + " " + colType_text + " " + primary_key + ", "
                + MagazineColumns.url + " " + colType_text + ", "
                + MagazineColumns.magazineName + " " + colType_text + ", "
                + MagazineColumns.productName + " " + colType_text + ", "
                + MagazineColumns.productId + " " + colType_text + ", "
                + MagazineColumns.filePath + " " + colType_text + ", "
                + MagazineColumns.productDate + " " + colType_text + ", "
                + MagazineColumns.description + " " + colType_text + ", "
                + MagazineColumns.createTaskTime + " " + colType_int + ", "
                + MagazineColumns.startDownloadTime + " " + colType_int + ", "
                + MagazineColumns.finishDownloadTime + " " + colType_int + ", "
                + MagazineColumns.failureTimes + " " + colType_int + ", "
                + MagazineColumns.fileSize + " " + colType_int + ", "
                + MagazineColumns.pubTime + " " + colType_int + ", "
                + MagazineColumns.price + " " + colType_int + ", "
                + MagazineColumns.lock + " " + colType_int + " " + default_value + " 0, "
                + MagazineColumns.pt + " " + colType_int + " " + default_value + " 0, "
                + MagazineColumns.repeat + " " + colType_int + " " + default_value + " 0, "
                + MagazineColumns.point + " " + colType_int + " " + default_value + " 0, "
                + MagazineColumns.vType + " " + colType_text + ", "
                + MagazineColumns.skinId + " " + colType_text + ", "
                + MagazineColumns.coverPath + " " + colType_text + ", "
                + MagazineColumns.lastReadTime + " " + colType_int + " " + default_value + " 0, "
                + MagazineColumns.lastReadPosition + " " + colType_int + " " + default_value + " 0"
                + ");";
        return sql;
    }

    /**
     * Keyed the same way as the magazine table. Here fileSize, pubTime and price also default to
     * 0, along with the download fields speed, status and range.
     */
    public String buildMagazineTaskTableCreateSQL() {
        String sql = "CREATE TABLE " + TABLE_MAGAZINE_TASK + table_head + MagazineTaskColumns.id + " " + colType_text + " " + primary_key + ", "
                + MagazineTaskColumns.url + " " + colType_text + ", "
                + MagazineTaskColumns.magazineName + " " + colType_text + ", "
                + MagazineTaskColumns.productName + " " + colType_text + ", "
                + MagazineTaskColumns.productId + " " + colType_text + ", "
                + MagazineTaskColumns.filePath + " " + colType_text + ", "
                + MagazineTaskColumns.productDate + " " + colType_text + ", "
                + MagazineTaskColumns.description + " " + colType_text + ", "
                + MagazineTaskColumns.createTaskTime + " " + colType_int + ", "
                + MagazineTaskColumns.startDownloadTime + " " + colType_int + ", "
                + MagazineTaskColumns.finishDownloadTime + " " + colType_int + ", "
                + MagazineTaskColumns.failureTimes + " " + colType_int + ", "
                + MagazineTaskColumns.fileSize + " " + colType_int + " " + default_value + " 0, "
                + MagazineTaskColumns.pubTime + " " + colType_int + " " + default_value + " 0, "
                + MagazineTaskColumns.price + " " + colType_int + " " + default_value + " 0, "
                + MagazineTaskColumns.lock + " " + colType_int + " " + default_value + " 0, "
                + MagazineTaskColumns.pt + " " + colType_int + " " + default_value + " 0, "
                + MagazineTaskColumns.repeat + " " + colType_int + " " + default_value + " 0, "
                + MagazineTaskColumns.point + " " + colType_int + " " + default_value + " 0, "
                + MagazineTaskColumns.vType + " " + colType_text + ", "
                + MagazineTaskColumns.skinId + " " + colType_text + ", "
                + MagazineTaskColumns.speed + " " + colType_int + " " + default_value + " 0, "
                + MagazineTaskColumns.status + " " + colType_int + " " + default_value + " 0, "
                + MagazineTaskColumns.range + " " + colType_int + " " + default_value + " 0"
                + ");";
        return sql;
    }

    /**
     * Ends with table_tail " );" where several others end with ");"; both forms are valid SQL.
     */
    public String buildDeletedMagazineTableCreateSQL() {
        String sql = "CREATE TABLE " + TABLE_LOCAL_DELETE_MAGAZINE + table_head + DeletedMagazineColumns.id + " " + colType_text + " " + primary_key + ", "
                + DeletedMagazineColumns.productName + " " + colType_text + ", "
                + DeletedMagazineColumns.pubTime + " " + colType_int
                + table_tail;
        return sql;
    }

    /**
     * One of three tables with an INTEGER AUTOINCREMENT key, along with account and t_recommend,
     * so BookmarkPersistence can insert without an id. percent is REAL, so a fraction such as 0.5
     * is kept.
     */
    public String buildBookmarkTableCreateSQL() {
        String sql = "CREATE TABLE " + TABLE_BOOKMARKS + table_head + BookmarkColumns.id + " " + colType_int + " " + primary_key + " " + auto_inc + ", "
                + BookmarkColumns.magId + " " + colType_text + ", "
                + BookmarkColumns.position + " " + colType_int + ", "
                + BookmarkColumns.percent + " REAL, "
                + BookmarkColumns.description + " " + colType_text + ", "
                + BookmarkColumns.createTaskTime + " " + colType_int
                + ");";
        return sql;
    }

    /**
     * A TEXT id key supplied by callers. Unlike the magazine task table, no column here has a
     * DEFAULT, so omitted values are stored as NULL.
     */
    public String buildMusicFileTaskTableCreateSQL() {
        String sql = "CREATE TABLE " + TABLE_MUSICFILE_TASK + table_head  +  MusicFileTaskColumns.id + " " + colType_text + " " + primary_key + ", "
                + MusicFileTaskColumns.url + " " + colType_text + ", "
                + MusicFileTaskColumns.createTaskTime + " " + colType_int + ", "
                + MusicFileTaskColumns.startDownloadTime + " " + colType_int + ", "
                + MusicFileTaskColumns.finishDownloadTime + " " + colType_int + ", "
                + MusicFileTaskColumns.failureTimes + " " + colType_int + ", "
                + MusicFileTaskColumns.speed + " " + colType_int + ", "
                + MusicFileTaskColumns.status + " " + colType_int + ", "
                + MusicFileTaskColumns.filePath + " " + colType_text + ", "
                + MusicFileTaskColumns.range + " " + colType_int + ", "
                + MusicFileTaskColumns.fileSize + " " + colType_int + ", "

                + MusicFileTaskColumns.songid+ " " + colType_text + ", "
                + MusicFileTaskColumns.song_name+ " " + colType_text + ", "
                + MusicFileTaskColumns.singer+ " " + colType_text + ", "
                + MusicFileTaskColumns.song_preview_url+ " " + colType_text + ", "
                + MusicFileTaskColumns.song_page_url+ " " + colType_text + ", "
                + MusicFileTaskColumns.copyright+ " " + colType_text + ", "
                + MusicFileTaskColumns.contentid+ " " + colType_text + ", "
                + MusicFileTaskColumns.type+ " " + colType_int + ", "

                + MusicFileTaskColumns.limittime+ " " + colType_int
                + ");";
        return sql;
    }

    /**
     * The added finishDownloadTime column is TEXT with DEFAULT CURRENT_TIMESTAMP. When an insert
     * omits it, SQLite fills it with a UTC string in the form YYYY-MM-DD HH:MM:SS, not an INTEGER
     * like the time columns in other tables.
     */
    public String buildMusicFileTableCreateSQL() {
        String sql = "CREATE TABLE " + TABLE_LOCAL_MUSICFILE + table_head + MusicFileColumns.id + " " + colType_text + " " + primary_key + ", "
                + MusicFileColumns.filePath + " " + colType_text + ", "
                + MusicFileColumns.fileSize + " " + colType_int + ", "

                + MusicFileColumns.songid+ " " + colType_text + ", "
                + MusicFileColumns.song_name+ " " + colType_text + ", "
                + MusicFileColumns.singer+ " " + colType_text + ", "
                + MusicFileColumns.song_preview_url+ " " + colType_text + ", "
                + MusicFileColumns.song_page_url+ " " + colType_text + ", "
                + MusicFileColumns.copyright+ " " + colType_text + ", "
                + MusicFileColumns.contentid+ " " + colType_text + ", "

                + MusicFileColumns.durl+ " " + colType_text + ", "
                + MusicFileColumns.img+ " " + colType_text + ", "
                + MusicFileColumns.type+ " " + colType_int + ", "

                + MusicFileColumns.limittime+ " " + colType_int + ", "
                // A song's row is added when its download finishes, so the time of the insert is
                // the time MusicFileShelfManager sorts the shelf by.
                + MagazineColumns.finishDownloadTime + " " + colType_text + " " + default_value + " CURRENT_TIMESTAMP"
                + table_tail;
        return sql;
    }

    /**
     * url is the primary key, so inserting a second row with the same url fails with a constraint
     * error. pubTime is TEXT here, though INTEGER in the magazine tables. New databases get attr
     * from this statement, and version-1 databases get it from onUpgrade.
     */
    public String buildOnlineNewsTableCreateSQL() {
        String sql = "CREATE TABLE " + TABLE_ONLINE_NEWS + table_head + OnlineNewsColumns.url + " " + colType_text + " " + primary_key + ", "
                + OnlineNewsColumns.createTaskTime + " " + colType_int + ", "
                + OnlineNewsColumns.productId + " " + colType_text + ", "
                + OnlineNewsColumns.category  + " " + colType_text + ", "
                + OnlineNewsColumns.title + " " + colType_text + ", "
                + OnlineNewsColumns.subTitle + " " + colType_text + ", "
                + OnlineNewsColumns.pubTime + " " + colType_text + ", "
                + OnlineNewsColumns.img + " " + colType_text + ", "
                + OnlineNewsColumns.id + " " + colType_text + ", "
                + OnlineNewsColumns.topImg + " " + colType_text + ", "
                + OnlineNewsColumns.productName + " " + colType_text + ", "
                + OnlineNewsColumns.cacheImgPath + " " + colType_text + ", "
                + OnlineNewsColumns.cacheHtmlPath + " " + colType_text + ", "
                + OnlineNewsColumns.cacheTopImgPath + " " + colType_text + ", "
                + OnlineNewsColumns.skinId + " " + colType_int + ", "
                + OnlineNewsColumns.isTop + " " + colType_int + ", "
                + OnlineNewsColumns.attr + " " + colType_int + ", "
                + OnlineNewsColumns.isRead + " " + colType_int + " " + default_value + " 0"
                + ");";
        return sql;
    }

    /**
     * id is an INTEGER AUTOINCREMENT key, so AccountPersistence can insert without supplying it,
     * and ids are never reused after rows are deleted.
     */
    public String buildAccountTableCreateSQL() {
        String sql = "CREATE TABLE " + TABLE_ACCOUNT + table_head
                + AccountColumns.id + " " + colType_int + " " + primary_key + " " + auto_inc + ", "
                + AccountColumns.user_id + " " + colType_text + ", "
                + AccountColumns.uc_id + " " + colType_text + ", "
                + AccountColumns.user_mobile + " " + colType_text + ", "
                + AccountColumns.user_name + " " + colType_text + ", "
                + AccountColumns.tone_open + " " + colType_text + ", "
                + AccountColumns.member_level + " " + colType_text + ", "
                + AccountColumns.user_province + " " + colType_text + ", "
                + AccountColumns.user_password + " " + colType_text + ", "
                + AccountColumns.userHeadImageLocal + " " + colType_text + ", "
                + AccountColumns.logintype + " " + colType_text + ", "
                + AccountColumns.qqnumber + " " + colType_text + ", "
                + AccountColumns.userHeadImageUrl + " " + colType_text
                + table_tail;
        return sql;
    }
    
    /**
     * subscribe is INTEGER while type is TEXT. onUpgrade runs this same statement for version-1
     * databases, so the table has the same shape whichever path created it.
     */
    public String buildRecommendTableCreateSQL() {
    	String sql = "CREATE TABLE " + TABLE_RECOMMEND + table_head
    			+ RecommendColumns.id + " " + colType_int + " " + primary_key + " " + auto_inc + ", "
    			+ RecommendColumns.pid + " " + colType_text + ", "
    			+ RecommendColumns.title + " " + colType_text + ", "
    			+ RecommendColumns.url + " " + colType_text + ", "
    			+ RecommendColumns.coverurl + " " + colType_text + ", "
    			+ RecommendColumns.info + " " + colType_text + ", "
    			+ RecommendColumns.type + " " + colType_text + ", "
    			+ RecommendColumns.subscribe + " " + colType_int
    			+ table_tail;
    	return sql;
    }

    /**
     * SQLiteOpenHelper calls this only for a database with no version yet, inside its own
     * transaction, so one failing statement rolls back every table. The parameter db hides the
     * static field, so these statements run on the connection being created, before the static db
     * is set.
     */
    public void onCreate(SQLiteDatabase db) {
        Log.i("----- onCreate database -----");
        //create mag table
        db.execSQL(buildLocalMagazineTableCreateSQL());

        db.execSQL(buildMagazineTaskTableCreateSQL());

        db.execSQL(buildDeletedMagazineTableCreateSQL());

        //create bookmark table
        db.execSQL(buildBookmarkTableCreateSQL());

        db.execSQL(buildOnlineNewsTableCreateSQL());

        db.execSQL(buildMusicFileTableCreateSQL());
        
        db.execSQL(buildMusicFileTaskTableCreateSQL());
        
        db.execSQL(buildAccountTableCreateSQL());
        
        db.execSQL(buildRecommendTableCreateSQL());
    }

    /**
     * Only a version-1 database is changed. It gains the attr column, with existing news rows
     * reading 0, and the t_recommend table, which gives the same schema onCreate builds for
     * version 2. For any other oldVersion nothing runs here, and SQLiteOpenHelper still records
     * newVersion afterwards.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        int version = 1;
        if (oldVersion == version && oldVersion < newVersion) {
            db.execSQL("ALTER TABLE " + TABLE_ONLINE_NEWS + " ADD COLUMN " + OnlineNewsColumns.attr.toString() + " " + colType_int + " " + default_value + " 0;");
            db.execSQL(buildRecommendTableCreateSQL());
            Log.i("success upgrade database from version " + oldVersion + " to " + newVersion);
        }

    }
}
