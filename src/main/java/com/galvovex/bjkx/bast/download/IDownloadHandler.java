package com.galvovex.bjkx.bast.download;

/**
 * 下载处理接口
 * 
 */
public interface IDownloadHandler {

    /**
     * 设置用户代理
     */
    public void setUserAgent(String useragent);

    /**
     * 启动下载
     */
    public void start();

    /**
     * 停止下载
     */
    public void stop();

    /**
     * 释放资源
     */
    public void release();

}
