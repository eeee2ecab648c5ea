/*
 * Shared constants: intent extra keys, handler message and activity request codes, short type
 * codes, and storage paths. Some fields are non-final statics, so any caller may change them for
 * the whole process. The path strings are built once when the class loads, from the external
 * storage directory and File.separator.
 */
package com.galvovex.bjkx;

import android.os.Environment;

import java.io.File;
import java.util.HashMap;

public class Constant {

	// ---请求参数
	public static String INTENT_TYPE = "type";
    public static final String INTENT_LAUNCHTYPE = "launchtype";
    /**
     * Value passed under INTENT_LAUNCHTYPE.
     */
    public static final int LAUNCHTYPE_DAILY_PROTRY = 1;    // 诗词日历启动首页
    
	public static final String INTENT_KEY_UPDATE_TITLE = "updatetitle";
	/**
	 * Holds the same string as INTENT_KEY_UPDATE_TITLE, so both names read and write one intent
	 * extra.
	 */
	public static final String INTENT_KEY_UPDATE_INFO = INTENT_KEY_UPDATE_TITLE;
	public static final String INTENT_KEY_UPDATE_URL = "updateurl";
	public static final String INTENT_KEY_UPDATE_TYPE = "updatetype";


	/**
	 * The upgrade type values 0, 1 and 2 are private, so only code in this class can use them.
	 */
	private static final int INTENT_VALUE_UPGRADE_TYPE_NORMAL = 0;
	private static final int INTENT_VALUE_UPGRADE_TYPE_FORCE = 1;
	private static final int INTENT_VALUE_UPGRADE_TYPE_NOT_SHOW_DIALOG = 2;

	public static String INTENT_SUBTITLE = "sub_title_webview";
	public static String INTENT_POETRY_ID = "poetyId";

    public static final String PRODUCT_ID = "wid" ;   // 产品id
    public static final String USERID = "userId" ;   // 用户id
    
	// --手机号码
	public static String INTENT_PHONE = "phone";

	// --剩余的空间是否足够
	public static final int HANDER_TYPE_SDCARD_DONOT_EXIST = 1;
	public static final int HANDER_TYPE_SDCARD_NO_ROOM = 2;
	// -- 联网失败
	public static final int HANDER_TYPE_GET_NETWORK_DATA_FAIL = 3;

	/**
	 * Download message codes 4 to 6 follow the storage and network codes 1 to 3, so all six differ
	 * within one handler.
	 */
	public static final int HANDER_TYPE_REFRESH_DOWNLOAD = 4;
	public static final int HANDER_TYPE_FINSH_DOWNLOAD = 5;
	public static final int HANDER_TYPE_CANCLE_DOWNLOAD = 6;



	public static final String RACEZZ_HREF = "race_href";  //赛事链接
	
	public static final String FONT = "fonts/FZBIAOYSJW.TTF";   // 默认方正字体存储路径


	// 请求参数
	// ///////////////////////////////////////////////////////////////////
	public static final String imagePath = Environment
			.getExternalStorageDirectory() + File.separator + "poemChina"
			+ File.separator + "image" + File.separator;

	/**
	 * Unlike imagePath, this folder sits directly under external storage, not under poemChina.
	 */
	public static final String imageWebViewPath = Environment
			.getExternalStorageDirectory() + File.separator+"peomwebviewshareiamge"+File.separator;
	/**
	 * Not final, but updateFilePath is built from it once at class load, so assigning a new value
	 * later leaves updateFilePath unchanged.
	 */
	public static String updatePath = Environment
			.getExternalStorageDirectory() + File.separator + "poemChina"
			+ File.separator + "update" + File.separator;

	public static String updateFilePath = updatePath + File.separator
			+ "updatesoftware.apk";
	public static String updateFileName = "new_pagekage";
	/**
	 * One static map shared by all callers for the life of the process.
	 */
	public static HashMap<String, String> cacheDisImageFilePath = new HashMap<String, String>();


    // ------------------消息type
	public static final String TYPE_ID = "typeId";
	public static final String TYPE_URL = "url";
	public static final String TYPE_TOTAL_SIZE = "totalSize";
	public static final String TYPE_DOWNLOAD_SIZE = "downloadSize";
	public static final String TYPE_DOWNLOAD_PRE = "downloadPre";
    public static final String TYPE_RACE_ID = "race_id";


	/**
	 * Short codes for sharing targets and content kinds; each differs from the others, so any one
	 * can serve as a lookup key.
	 */
	public static final String TYPE_MATCH = "ss";
	public static final String TYPE_LEAREN_PEOTRY = "zxk";
	public static final String TYPE_PEOTRY_PIC = "jdt";
	public static final String TYPE_FRIEND = "py";
	public static final String TYPE_TENCENT = "tx";
	public static final String TYPE_SMS = "dx";
	public static final String TYPE_WEIXIN = "wx";
	public static final String TYPE_XINA = "xl";


	//--赛事作品  还是商品
	public static final String TYPE_MATCH_PRODUCT = "1";
	public static final String TYPE_PEOM = "2";
	
	
	//--判断赛事作品看的是　赛事还是我的赛事
	public static final String TYPE_IS_MYEVENT = "is_myevent";
	
	
	//--其他 
	
	//--显示的一页大小
	public static int pageSize = 20 ;
	
	// --赛事覆盖图的url
	public static String INTENT_ID = "id";
	// --赛事大小参数名称
	public static String INTENT_SIZE = "size";
	
	// --赛事提交诗名请求码
	public static final int SUBMITPOEM_TO_MYEVENT = 100;
	
	
	/**
	 * Request codes 1001 to 1004 sit above SUBMITPOEM_TO_MYEVENT at 100, so results can be told
	 * apart by code.
	 */
	public static final int ONACTIVITYRESULT_FROM_DOGGERELDETAIL_TO_DOGGERELCOMMENT = 1001;
	public static final int ONACTIVITYRESULT_FROM_MYDOGGEREL_TO_COMMITDOGGEREL = 1002;
	public static final int ONACTIVITYRESULT_FROM_MYDOGGEREL_TO_DOGGERELDETAIL = 1003;
	public static final int ONACTIVITYRESULT_FROM_MAIN_TO_SETTING = 1004;



	
	// --类本次提供的emptyview的类型，具体的错误类型分開来
	public static int EMPTYVIEW_TYPE_ERROR = -1000;
	/**
	 * Derived from the error value, giving -1001 against -1000; it is computed once at class load,
	 * so changing EMPTYVIEW_TYPE_ERROR later does not move it.
	 */
	public static int EMPTYVIEW_TYPE_EMPTY = EMPTYVIEW_TYPE_ERROR - 1;


    //-- @ 搜索关键字输入框中添加@保存多个关键词信息
    public static final String KEY_WORD_SEP = "@";//存在xml文件中的搜索关键字的保存样式 "@词语@词语"
    public static final String KEY_WORD_INFO = "key_word_info";//搜索关键字存在xml中的名称

}
