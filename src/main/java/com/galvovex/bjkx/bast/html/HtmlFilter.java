package com.galvovex.bjkx.bast.html;

import java.util.List;

/**
 * Rewrites XHTML for display on a device and reports the resource ids it refers to. init must come
 * before filter and getResources.
 */
public interface HtmlFilter {
    /**
     * 初始化
     * 
     * @param html     XHTML
     * @param imageUrl 图像的真正访问地址
     * @param screenW  屏幕分辨率
     * @param screenH  屏幕分辨率
     */
    public void init(String html, String imageUrl, int screenW, int screenH);

    /**
     * 过滤XHTML
     * 
     * @return 过滤后的XHTML
     */
    public String filter();

    /**
     * 获取XHTML中使用的资源列表
     * 
     * @return 资源列表
     */
    public List<Integer> getResources();

}
