/*
 * Holds the endpoint strings, request paths, network-type codes and device identifiers that the
 * networking code shares. Entries starting with a slash hold only a path and need a host prefix
 * before they can be opened, while the others are complete URLs. NetConnection reads IMEI, IMSI
 * and the NETWORK_TYPE codes from here when it builds query strings.
 */
package com.galvovex.bjkx.bast.net;

public class ConnUtils {
	public static final String HOST_ADAPTERIF = "http://ossif.vendor.example/adapterif";
	public static final String HOST_REQ = "http://mobile.vendor.example/req";
	public static final String HOST_OSSNAIF = "http://ossif.vendor.example/ossnaif";
	public static final String HOST_ACCOUNTIF = "http://app.client.example/account/account";
	public static final String HOST_ORDERIF = "http://app.client.example/kxInter";
	public static final String HOST_UPDATE = "http://app.client.example/update";
	//在线阅读    
	public static final String HOST_ONLINE_NEWS = "http://app.client.example/kxInter";
	
	// 取消订阅    
	public final static String URL_UNSUB = "/orderif/unsub.do";
	
	// 开通彩铃    
	public final static String URL_OPEN_TONE = "http://203.0.113.10:881/ossnaif/naif/ot.do";
	
	// 解析解密接口    
	public final static String URL_RS = "http://203.0.113.10:881/ossnaif/naif/rs.do";
	
	// 行业数字刊的链接    
	
	public final static String MAGIZINE_LIST_IN= "http://172.19.51.11:8080/sc_summary/news.do";
	/**
	 * Each magazine endpoint comes in an IN and an OUT form that share the same path and differ
	 * only in host, one on a private network address and one on the public host, so a caller picks
	 * one of the pair.
	 */
	public final static String MAGIZINE_LIST_OUT= "http://app.client.example:8080/sc_summary/news.do";
	public final static String MAGIZINE_COLUMN_IN= "http://172.19.51.11:8080/sc_summary/channels.do";
	public final static String MAGIZINE_COLUMN_OUT= "http://app.client.example:8080/sc_summary/channels.do";
	
	/**
	 * These two statistics endpoints are complete URLs on the same host as HOST_ORDERIF, so they
	 * need no prefix.
	 */
	public static final String ACTIVE_USER_COUNT = "http://app.client.example/kxInter/userLogs.do";// 活跃用户数量    
	public static final String READ_NEWS_COUNT = "http://app.client.example/kxInter/newsLogs.do";// 新闻点击量    
	/**
	 * The topic and article entries here are relative paths that are joined to a host elsewhere.
	 */
	public static final String FOUCS_NEWS = "/getTopicInfoLists.do";// 大型活动的活动列表
	public static final String FOUCS_NEWS_COUNTS = "/getHotsTopicCounts.do";// 得到活动的条数
	public static final String FOUCS_ARCITLES="getTopicArticleLists.do";// 根据专题id得到文章内容列表    
	public static final String FOUCS_ARCITLES_COUNTS="/getTopicArticleCounts.do";//得到文章的条数    
	
	public static final String FOUCS_COMMENT="http://app.client.example/business/gdd.do";//根据文章id得到评论内容    
	public static final String FOUCS_COMMENT_COUNTS="/getArticleCommentCounts.do";//得到一条文章被评论的次数    
	public static final String FOUCS_COMMENT_PUBLIC="http://app.client.example/business/ccs.do";//发表评论
	
	/**
	 * 新闻收藏请求连接
	 * 新闻发表大拇指请求连接
	 * 收藏集合或者点赞集合
	 */
	
	public final static String COLLECT_NEWS = "http://app.client.example/kxInter/collect.do";

	/**
	 * 从服务器获取属于自己的点赞的评论连接
	 */
	public final static String LOAD_MYVOICE = "http://app.client.example/sc_iap_interface/myccs.do";
	/**
	 * 得到自己的收藏连接
	 */
	public final static String COLLECTION_GET_MY = "http://app.client.example/kxInter/myCollect.do";
	/**
	 * 判断该新闻是否被收藏连接
	 */
	public final static String COLLECTION_YES_OR_NO = "http://app.client.example/kxInter/myCollectYON.do";
	
	//账户相关
	public static final String URI_ACCOUNT_APPWALL = "http://fs.vendor.example/fs/tp/bodaoapp.xml"; // app墙 
	/**
	 * The URI_ entries are mostly paths. URI_ACCOUNT_FEEDBACK is a complete URL.
	 * URI_ACCOUNT_VERIFYCODE and URI_ACCOUNT_SEND_MESSAGE share the same path.
	 */
	public static final String URI_UID = "/gid.do"; // uid
	public static final String URI_ONLINE_UPDATE_FLAG = "/judge.do"; // app是否更新 
	public static final String URI_CLIENT_TRANS = "/adapter/client_trans.do"; // 客户端传输
	public static final String URI_HOME_PAGE  = "/naif/na.do"; // 首页
	public static final String URI_PRODUCT_CONTEXT  = "/naif/cl.do"; // 产品详情
	public static final String URI_ONLINE_CHANNEL = "/channels.do"; // 在线阅读频道列表  
	public static final String URI_ONLINE_NEWS_LIST = "/news.do"; // 在线阅读新闻列表
	public static final String URI_ONLINE_NEWS_NOTIFY = "/push.do"; // 在线阅读新闻通知
	public static final String URI_DOWNLOAD_ENQUIRY = "/mncp/npdis/dl_inq.do";//询查产品全部信息
	public static final String URI_IMG = "/naif/img.do"; // 批量下取图片接口
	public static final String URI_ACCOUNT_VERIFYCODE = "/gvc.do"; // 获取验证码
	public static final String URI_ACCOUNT_REGISTER = "/reg.do"; // 注册
	public static final String URI_ACCOUNT_LOGIN = "/login.do"; // 登陆
	public static final String URI_ACCOUNT_RESET_PASSWORD = "/pf.do"; // 忘记密码 
	/**
	 * This path already carries a query, so NetConnection.buildHttpParamsKexie appends
	 * "&temple_type=kxdt" instead of starting a new query with "?".
	 */
	public static final String URI_ORDER_RECOMMEND = "/naif/recommend.do?show_id=986";
	public static final String URI_ORDERIF_SUB = "/orderif/sub.do";//订阅    
	public static final String URI_ACCOUNT_SEND_MESSAGE = "/gvc.do";
	public static final String URI_ACCOUNT_FEEDBACK = "http://app.client.example/business/cfb.do";// 发送意见反馈
	/**
	 * The value ends in "clientVer=", so the caller must append the client version directly. For
	 * example, appending "1.2" gives "/mncp/sds/ver_inp.do?clientVer=1.2".
	 */
	public static final String URI_SOFTWARE_UPGRADE = "/mncp/sds/ver_inp.do?clientVer=";
	public static final String URI_RECOMMEND_MAG_NOTIFY = "/naif/recommend.do";// 订阅推送
	
	/**
	 * These are mutable static fields and start empty. NetConnection.buildHttpParams adds imei and
	 * imsi to the query only once something has assigned them a non-empty value.
	 */
	public static String IMEI = "";
	public static String IMSI = "";
	
	//支持的网络类型
	public static final String NETWORK_TYPE_UNKNOW = "01";// 未知
	/**
	 * NetConnection.buildHttpParams sends one of these as NetWorkID. It chooses WAP when a mobile
	 * network uses the CMWAP default APN, WIFI when wifi is available, and NET otherwise.
	 */
	public static final String NETWORK_TYPE_WAP = "02";// 移动梦网
	public static final String NETWORK_TYPE_NET = "03";// 全球通
	public static final String NETWORK_TYPE_WIFI = "04";// wifi
	
	//代理服务地址
	public static final String HOST_DSS = "http://mobile.vendor.example//dss";
	/**
	 * These reporting endpoints are paths that pair with HOST_DSS above.
	 */
	public static final String URI_MBLOG_REP = "/mncp/dss/mblog_rep.do";// 广点通新沄信息接口调用次数
	public static final String URI_MDL_REP = "/mncp/dss/mdl_rep.do";// 广点通新沄下载接口调用次数
	public static final String URI_STAT_REP = "/mncp/dss/stat_rep.do";// 提供客户端处理的结果的接口
	
	/**摘要下载色相关接口**/
	public static final String URI_ABSTRACT_PRODUCT = "/naif/p.do";//摘要下载 -获取产品信息
}
