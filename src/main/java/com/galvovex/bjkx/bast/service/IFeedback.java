/*
 * Callback for handing a list of download tasks over, restarting errored tasks already in the
 * queue, and reporting a query result.
 */
package com.galvovex.bjkx.bast.service;

import com.galvovex.bjkx.bast.download.task.DownloadTask;

import java.util.List;

/**
 * <B>ClassName</B> IFeedback
 * <BR />
 * @Description 服务反馈接口
 */
public interface IFeedback {
	void  addTaskList(List<DownloadTask> list);
	void reStartErrorTaskInQueue();
	void notifyQueryResult(int i,boolean isLocalQuery,int isdownloadingPoint);
}
