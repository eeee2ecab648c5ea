/*
 * Music-file feedback callback. DownloadMusicFileTaskManager.addTask calls addMusicFileTask with
 * each prepared task. The interface also covers list hand-off, restarting errored queued tasks and
 * reporting query results.
 */
package com.galvovex.bjkx.bast.service;

import com.galvovex.bjkx.bast.download.task.DownloadTask;

import java.util.List;

/**
 * <B>ClassName</B> IMusicFileFeedback
 * <BR />
 * @Description 音频服务反馈接口
 */
public interface IMusicFileFeedback {
	void  addMusicFileTaskList(List<DownloadTask> list);
	void addMusicFileTask(DownloadTask downloadTask);
	void reStartErrorMusicFileTaskInQueue();
	void notifyMusicFileQueryResult(int i,boolean isLocalQuery,int isdownloadingPoint);
}
