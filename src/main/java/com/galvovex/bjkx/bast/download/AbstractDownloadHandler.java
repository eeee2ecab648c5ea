/*
 * start() marks the task as connecting, tells the listener and runs the subclass's run() on a new
 * thread. The notify helpers let run() set the task status and pass each change on to the
 * listener.
 */
package com.galvovex.bjkx.bast.download;

import com.galvovex.bjkx.bast.download.task.DownloadTask;
import com.galvovex.bjkx.bast.download.task.ITaskStatus;

public abstract class AbstractDownloadHandler implements IDownloadHandler, Runnable 
{
	
	protected static final int buffer_size = 1024 * 100;

	protected DownloadTask task;
	protected String url;
	protected IDownloadListener listener;
	protected String userAgent;
	
	/**
	 * The url is read from the task only here; setDownloadTask swaps the task but keeps this url.
	 */
	public AbstractDownloadHandler(DownloadTask task, IDownloadListener listener) 
	{

		this.task = task;
		this.url = task.getUrl();
		this.listener = listener;
		
	}
	
	public DownloadTask getTask() {
		return task;
	}
	
	public void setDownloadTask(DownloadTask task) {
		this.task = task;
	}
	
	public void setDownloadListener(IDownloadListener listener){
		this.listener = listener;
	}

	public void start() 
	{

		task.setStatus(ITaskStatus.STATUS_CONNECTING);
		if(listener != null) listener.onDownloadStarted(this);
		Thread downloadThread = new Thread(this);
		downloadThread.start();

	}

	/**
	 * Complete goes to onDownloadCompleted, connecting to onDownloadStarted, and any other status
	 * to onDownloadStatusChanged; with a null task nothing happens.
	 */
	protected void notifyChanged(int status) 
	{
		if(task != null)
		{
			task.setStatus(status);
			if(listener != null) 
			{
				if(status == ITaskStatus.STATUS_COMPLETE) listener.onDownloadCompleted(this);
				else if(status == ITaskStatus.STATUS_CONNECTING) listener.onDownloadStarted(this);
				else listener.onDownloadStatusChanged(this, status);
			}
		}
	}

	protected void notifyProcess(int process) 
	{
		if(listener != null) listener.onDownloadProcess(this, process);
	}

	protected void notifyBreakPoint() 
	{
		if(listener != null) listener.onDownloadBreakPoint(this);
	}

	/*
	 * 下载错误
	 */
	protected void notifyError(int status)
	{
		// Each error sets the failure status and adds one to the failure count; the code reaches
		// only the listener.
		if(task != null)
		{
			task.setStatus(ITaskStatus.STATUS_FAILURE);
			task.setFailureTimes(task.getFailureTimes()+1);
			if(listener != null) listener.onDownloadError(this, status);
		}
	}

	public void stop() 
	{
		// Only the status changes here; a loop that tests for the downloading status ends on its
		// next check.
		task.setStatus(ITaskStatus.STATUS_STOP);
		if(listener != null) listener.onDownloadTerminated(this);
		
	}

	public void setUserAgent(String userAgent) 
	{
		this.userAgent = userAgent;
	}

}
