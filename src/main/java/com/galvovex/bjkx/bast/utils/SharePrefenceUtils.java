/*
 * Stores the app's one-time flags, permission switches, update-check state and search keywords in
 * Android SharedPreferences, with a static getter and setter for each key. Most settings live in
 * the private file named by PREFS_NAME. The downloaded update package's path and MD5 go to a
 * separate file named by UPDATEFILE, so keys in the two files never collide. Every call opens the
 * preferences through the application object captured when the class loads. Every setter writes
 * with commit(), which blocks the calling thread until the write completes.
 */
package com.galvovex.bjkx.bast.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvovex.bjkx.bast.App;

public class SharePrefenceUtils {
    private static final String PREFS_NAME = "pertry";
    /**
     * Read once when the class is initialized, so App.getInstence() must already return the
     * application before any method here is first used; if it is null then, every later call
     * throws a NullPointerException.
     */
    private static App mApp = App.getInstence();

    private static final String KEY_FIRST_ENTER_PRESPLAS = "firstPreSplash";
    //引导页面
    private static final String KEY_GUIDE_MAIN_ACTIVITY = "guide.main.activity";
    //是否是有版本更新
    private static final String KEY_VERSION_NEW = "newversion";
    //是否是第一次进入专题
    private static final String KEY_FRIST_IN_THEME = "frist_in_theme";
    /**
     * Name of the second preferences file, not a key; only the update package path and MD5 are
     * stored there.
     */
    private static final String UPDATEFILE = "updateapk";
    private static final String KEY_FRIST_APK_PAGE_FILEPATH = "update_filepath";
    private static final String KEY_UPDATEFILE_MD5 = "update_md5";
    private static final String KEY_ACCESS_MOBILE_NET = "mobilenet";     //默认允许手机使用流量
    /**
     * A default value rather than a key: isNewVersionAvailable returns false until
     * setCheckedNewVersion has stored something.
     */
    private static final boolean KEY_DEFAULT_VERSION_NEW = false;       //最新版本 false
    private static final String KEY_ACCESS_CONTACTS = "contacts";   //允许获得通讯录
    private static final String KEY_ACCESS_SMS = "sms";             //允许读取短信
    private static final String KEY_SHOW_MOBILE_NET_WARNING = "showMobilenetWarning"; //允许显示流量提示
    private static final String KEY_SEARCH_HOT_WORDS = "searchhotwords";

    /**
     * Defaults to true, so the guide counts as needed until setMainActivityNeedGuide(false) is
     * stored.
     */
    public static boolean isMainActivityNeedUserGuide() {
        SharedPreferences settings = mApp.getSharedPreferences(PREFS_NAME,
                App.MODE_PRIVATE);
        return settings.getBoolean(KEY_GUIDE_MAIN_ACTIVITY, true);
    }

    public static void setMainActivityNeedGuide(boolean isNeedGuide) {
        SharedPreferences settings = mApp.getSharedPreferences(PREFS_NAME,
                App.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(KEY_GUIDE_MAIN_ACTIVITY, isNeedGuide);
        // commit() writes synchronously; its boolean result is dropped here, as in the other void
        // setters.
        editor.commit();
    }

    /**
     * 设置检测更新
     *
     * @param hasNewVersion
     */
    public static void setCheckedNewVersion(boolean hasNewVersion) {
        SharedPreferences sq = mApp.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        sq.edit().putBoolean(KEY_VERSION_NEW, hasNewVersion).commit();
    }

    public static boolean isNewVersionAvailable() {
        return mApp.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_VERSION_NEW, KEY_DEFAULT_VERSION_NEW);
    }

    /**
     * 是否是第一次进入专题搜索
     *
     * @return
     */
    public static boolean isFristInThemeSearch() {
        return mApp.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_FRIST_IN_THEME, true);
    }

    /**
     * 设置第一次专题搜索是否弹框
     *
     * @param isFrist
     */
    public static void setFristInThemeSearch(boolean isFrist) {
        mApp.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(KEY_FRIST_IN_THEME, isFrist).commit();
    }

    /**
     * 设置最新的安装包路径（相对地址）
     *
     * @param path path
     * @return 提交成功返回ture,否则返回false
     */
    public static boolean setUpdateFile(String path) {
        // Returns commit()'s result, which is true only if the new path was written, so callers
        // can detect a failed save.
        return mApp.getSharedPreferences(UPDATEFILE, Context.MODE_PRIVATE)
                .edit().putString(KEY_FRIST_APK_PAGE_FILEPATH, path).commit();
    }

    /**
     * 获得已经下载的最新安装包
     */
    public static String getUpdateFilePath() {
        // Returns null when no path has ever been saved, so callers must check for null before
        // using it as a file path.
        return mApp.getSharedPreferences(UPDATEFILE, Context.MODE_PRIVATE).getString(KEY_FRIST_APK_PAGE_FILEPATH, null);
    }

    public static boolean setUpdatePageMd5(String md5) {
        return mApp.getSharedPreferences(UPDATEFILE, Context.MODE_PRIVATE)
                .edit().putString(KEY_UPDATEFILE_MD5, md5).commit();
    }

    /**
     * Reads the same UPDATEFILE file as the path and is null until setUpdatePageMd5 has stored a
     * value.
     */
    public static String getUpdatePageMd5() {
        return mApp.getSharedPreferences(UPDATEFILE, Context.MODE_PRIVATE).getString(KEY_UPDATEFILE_MD5, null);

    }

    /**
     * 默认为允许手机访问流量
     *
     * @return
     */
    public static boolean isAccessMobileNet() {
        // An unset flag counts as allowed; the contacts, SMS and warning flags below also default
        // to true.
        return mApp.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_ACCESS_MOBILE_NET, true);
    }

    public static void setAccessMobileNet(boolean isAccessMobileNet) {
        mApp.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(KEY_ACCESS_MOBILE_NET, isAccessMobileNet).commit();
    }

    /**
     * 许可获得通讯录，默认为true
     *
     * @return
     */
    public static boolean isAccessContacts() {
        return mApp.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_ACCESS_CONTACTS, true);
    }

    public static void setAccessContacts(boolean isAccess) {
        mApp.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(KEY_ACCESS_CONTACTS, isAccess).commit();
    }

    /**
     * 读取短信，默认为允许
     *
     * @return
     */
    public static boolean isAccessSms() {
        return mApp.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_ACCESS_SMS, true);
    }

    public static void setAccessSms(boolean isAccess) {
        mApp.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(KEY_ACCESS_SMS, isAccess).commit();
    }

    /**
     * 是否是第一次登录启动页
     */

    public static boolean isFirstLaunchPreSplash() {
        return mApp.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_FIRST_ENTER_PRESPLAS, true);
    }

    public static void setFirstLaunchPreSpalsh(boolean isFirstLaunch) {
        mApp.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(KEY_FIRST_ENTER_PRESPLAS, isFirstLaunch).commit();
    }

    /**
     * 是否显示手机流量提示
     */
    public static boolean isShowMobileNetWarning() {
        return mApp.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_SHOW_MOBILE_NET_WARNING, true);
    }

    /**
     * The parameter is named isFirstLaunch, but it sets the mobile-network warning flag that
     * isShowMobileNetWarning reads.
     */
    public static void setShowMobileNetWarning(boolean isFirstLaunch) {
        mApp.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(KEY_SHOW_MOBILE_NET_WARNING, isFirstLaunch).commit();
    }

    /**
     * 获得默认的搜索关键字
     *
     * @return
     */
    public static String getDefaultSearchHotWords() {
        // Returns the stored string unchanged; when nothing is stored, the default starts with '@'
        // and separates each word with '@'.
        return mApp.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(KEY_SEARCH_HOT_WORDS, "@辛弃疾@唐朝@白居易@李白@宋朝@水调歌头@杜甫@哀江头@如梦令@雨霖铃");
    }

    /**
     * 设置默认搜索关键字
     *
     * @param words
     */
    public static void setDefaultSearchHotWords(String words) {
        // Replaces the whole keyword string with the given one; nothing is merged with the default
        // or the earlier value.
        mApp.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString(KEY_SEARCH_HOT_WORDS, words).commit();
    }

}
