package com.galvovex.bjkx.xeb.provider;

/**
 * 杂志内容的地址。阅读器中页面与图片的地址为"file://"加上缓存文件的路径（filesDir/&lt;杂志id&gt;/&lt;块id&gt;），
 * BASE_URI_LEN 即该前缀的长度。
 */
public class XebContentProvider {

	public static final int BASE_URI_LEN = "file://".length();
}
