/*
 * Holds parameter name strings for HTTP requests and the numeric values for the type parameter,
 * all as public static fields.
 */
package com.galvovex.bjkx.bast.core;

public class HttpUrlParamtersConstants {
    public static String KEY_TYPE = "type";
    public static String KEY_USER_ID = "user_id";
    public static String KEY_PAGENUM = "pageNum";
    public static String KEY_PAGESIZE = "pageSize";
    /**
     * Values for the type parameter, as the constant names give them: 0 new, 1 hot, 2 essence, 3
     * random.
     */
    public static int VALUE_DOGGEREL_TYPE_NEW = 0;
    public static int VALUE_DOGGEREL_TYPE_HOT = 1;
    public static int VALUE_DOGGEREL_TYPE_ESSENCE = 2;
    public static int VALUE_DOGGEREL_TYPE_RANDOM = 3;
    
    public static String KEY_POETYID = "poetry_id";
    
    public static String KEY_NAME = "name";
    public static String KEY_CONTENT = "content";
    
    public static String KEY_WID = "wid";
    
    public static String KEY_RACE_ID = "race_id";
    public static String KEY_CATEGORY_ID = "category_id";
    public static String KEY_TYPE_ID = "type_id";
    
    public static String KEY_WORK_NAME = "work_name";
    public static String KEY_WORK_CONTENT = "work_content";
    
    public static String KEY_COMMENT = "comment";
    
    public static String KEY_DOGGEREL_ID = "doggerel_id";
    public static String KEY_MBE = "mbe";
    /**
     * Same string as KEY_POETYID, so both constants give the same parameter name.
     */
    public static String KEY_PEOTRY_ID = "poetry_id";

    public static String KEY_CID = "cid";
    
}
