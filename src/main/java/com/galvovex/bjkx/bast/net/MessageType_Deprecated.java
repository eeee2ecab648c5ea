package com.galvovex.bjkx.bast.net;

/**
 * 消息类型（已废弃）
 * 
 */
@Deprecated
public enum MessageType_Deprecated {
	
	/********************** 异常发生时应该禁止处理 ***********************************/
	/** RuntimeException，可以忽略的异常 */
	exception_ignore,
	
	/********************** 异常发生时应该提示用户 ***********************************/
	/**URL解析异常*/
	url_malformed,
	/**网络不可用 */
	network_unavailable,
	/** 网络连接失败 */
	network_connected_fail,
	/** 网络连接：无法解析主机 */
	network_unknown_host,		
	/** 网络连接超时 */
	network_time_out,
	/** HTTP网络客户端异常 */
	http_client_exception,
	/** HTTP网络服务端异常 */
	http_server_exception,
	/** HTTP网络重定向 */
	http_redirection_exception,
	/** HTTP网络连接失败，IO异常*/
	http_conn_io_exception,	
	/** 文件存在 */
	file_exist,
	/** 数据写入错误*/
	file_data_exception,
	/** 文件不存在 */
	file_not_exist,
	/** 文件I/O异常*/
	file_io_exception,
	/** xeb文件无效 */
	xeb_file_unavailable,		
	/** 文件没有找到 */
	file_not_found,	
	/** 在服务器端无相应的任务*/
	query_no_task,
	/** 在服务器端含有对应的任务*/
	query_has_task,
	/** 没有返回任何数据*/
	no_response_data,
	/** SDCard内存不足，警告*/
	sdcard_low_memory_warn,
	/** SDCard不可用*/
	sdcard_unavailable,
	
	/********************** xml解析异常 ***********************************/
	/** 解析XML错误 */
	parse_xml_exception,
	
	/** 提交的数据为空*/
	post_data_null,
	/** 请求数据失败提示：非网络问题导致的请求失败*/
	load_fail,
	/** 查询失败*/
	query_fail,
	/**
	 * An ordinal follows declaration order, so inserting or reordering constants shifts every
	 * later ordinal. NetConnection passes plain integers to ConnectionException, not these
	 * constants.
	 */
	update_fail,
	/** 下载杂志失败*/
	download_magazine_fail,
	

}
