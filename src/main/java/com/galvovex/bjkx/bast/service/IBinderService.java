package com.galvovex.bjkx.bast.service;

import com.galvovex.bjkx.bast.download.task.DownloadTask;

import java.util.List;

/**
 * <B>ClassName</B> IBinderService
 * <BR />
 * @Description 服务接口
 */
public interface IBinderService {
	/** 下载Service的Binder接口Action名称*/
	public final static String ACTION_BINDER_SERVICE = "com.wefound.epaper.magazine.service.IBinderService";
	/** 远程Service的Action名称*/
	public final static String ACTION_REMOTE_SERVICE = "com.wefound.epaper.magazine.service.IRemoteService";
	
	/** MESSAGE_UPDATE_DOWNLOAD_TASK 更新下载任务状态  */
	public final static int MESSAGE_UPDATE_DOWNLOAD_TASK = 0X0001;
	/** MESSAGE_UPDATE_LOCAL_PAPER 更新本地报纸列表  */
	public final static int MESSAGE_UPDATE_LOCAL_PAPER = 0X0002;
	/** MESSAGE_UPDATE_TASK_AND_PAPER 更新下载任务和本地报纸列表  */
	public final static int MESSAGE_UPDATE_TASK_AND_PAPER = 0X0003;
	/** MESSAGE_DOWNLOAD_ERROR 下载异常 */
	public final static int MESSAGE_DOWNLOAD_ERROR = 0X0004;
	/** MESSAGE_QUERY_ERROR 查询异常*/
	public final static int MESSAGE_QUERY_ERROR = 0X0005;
	/** MESSAGE_QUERY_ADD_TASK_SUCCESS 添加任务成功*/
	public final static int MESSAGE_QUERY_ADD_TASK_SUCCESS = 0X0006;
	/** MESSAGE_QUERY_NO_TASK 未查询到任务*/
	public final static int MESSAGE_QUERY_NO_TASK = 0X0007;
	/** MESSAGE_ADD_TASD_ERROR 添加任务异常*/
	public final static int MESSAGE_ADD_TASD_ERROR = 0X0008;
	
	/**
	 * 开启下载队列
	 */
	public void startTaskQueue();
	/**
	 * 关闭下载队列
	 */
	public void stopTaskQueue();
	
	/**
	 * 获取下载队列
	 */
	public DownloadTaskQueue getDownloadQueue();
	
	/**
	 * 开始下载一个任务
	 * @param downloadTask 下载任务
	 */
	public void startTask(DownloadTask downloadTask);
	/**
	 * 停止下载任务
	 * @param task 下载任务
	 */
	public void stopTask(DownloadTask task);
	
	/**
	 * 删除一个任务
	 * @param downloadTask 下载任务
	 */
	public void delTask(DownloadTask downloadTask);
	
	/**
	 * 删除任务集合
	 * @param list 下载任务列表
	 */
	public void delTaskList(List<DownloadTask> list);
	
	/**
	 * 锁定任务
	 * @param task 要锁定的任务
	 */
	public void lockTask(DownloadTask task);
	
	
	/**
	 * 解锁任务
	 * @param task 要解锁的任务
	 */
	public void unlockTask(DownloadTask task);
	
	/**
	 * 刷新服务的查询活动状态
	 * @param isQuerying 是否正在查询
	 */
	public void refreshQueryTask(boolean isQuerying);
	
	/**
	 * 锁定任务列表
	 * @param list 要锁定的任务列表
	 */
	public void lockTaskList(List<DownloadTask> list);
	

}
