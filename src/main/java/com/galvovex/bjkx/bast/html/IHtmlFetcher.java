package com.galvovex.bjkx.bast.html;

import java.util.List;

/**
 * HTML-XEB 代理程序
 * 
 */
public interface IHtmlFetcher {

    /**
     * 初始化
     * 
     * @param data 待解析的内容，比如说可以为缓存文件中的HTML数据
     * @param enc  字符串编码
     */
    public void init(byte[] data, String enc);

    /**
     * 获取待解析文件的所有内容
     * 
     * @return List<XebNaviNode> 获取待解析的内容
     */
    public List<XebNaviNode> fetch();

    /**
     * 根据栏目名称获取内容
     * 
     * @param category 栏目名称
     * @return 该栏目下的待解析内容
     */
    public List<XebNaviNode> fetchByCategroy(String category);

    /**
     * 获取栏目导航
     * 
     * @return 栏目导航
     */
    public List<String> getCategoryList();

}
