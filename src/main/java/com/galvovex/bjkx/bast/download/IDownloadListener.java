package com.galvovex.bjkx.bast.download;

/**
 * 下载监听器接口
 * 
 */
public interface IDownloadListener {

    /**
     * 下载开始
     * 
     * @param handler 下载处理器
     */
    public void onDownloadStarted(AbstractDownloadHandler handler);

    /**
     * 下载正在进行
     * 
     * @param handler 下载处理器
     * @param percent 下载占用百分比
     */
    public void onDownloadProcess(AbstractDownloadHandler handler, int percent);

    /**
     * 下载完成
     * 
     * @param handler 下载处理器
     */
    public void onDownloadCompleted(AbstractDownloadHandler handler);

    /**
     * 下载终止：下载被终止
     * 
     * @param handler 下载处理器
     */
    public void onDownloadTerminated(AbstractDownloadHandler handler);

    /**
     * 下载错误
     * 
     * @param handler 下载处理器
     * @param errorMsgId 错误类型
     */
    public void onDownloadError(AbstractDownloadHandler handler, int errorMsgId);

    /**
     * 下载断点
     * 
     * @param handler 下载处理器
     */
    public void onDownloadBreakPoint(AbstractDownloadHandler handler);
    
    /**
     * 下载状态改变
     * 
     * @param handler 下载处理器
     * @param status 下载状态
     */
    public void onDownloadStatusChanged(AbstractDownloadHandler handler, int status);
}
