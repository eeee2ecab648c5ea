/*
 * Holds the state shared by every download task: source url, a numeric status drawn from
 * ITaskStatus, create/start/finish timestamps, a failure count and a speed figure. Subclasses add
 * file and content fields and also parcel these base fields themselves. The status predicates
 * group the six status codes into stopped, error, waiting, downloading and completed views.
 */
package com.galvovex.bjkx.bast.download.task;

import android.os.Parcelable;

import com.galvovex.bjkx.bast.entity.Cache;

public abstract class DownloadTask extends Cache implements ITaskStatus,Parcelable
{
	private static final long serialVersionUID = 5475306321753537976L;
	
	protected String url;
	
	protected long createTaskTime;
	protected long startDownloadTime;
	protected long finishDownloadTime;
	protected int failureTimes;
	protected int status;
	protected int speed;
	
	/**
	 * A new task starts stopped, with an empty id and every counter and timestamp at zero; url
	 * stays null until it is set.
	 */
	public DownloadTask() {
		super();
		this.id = "";
		this.status = STATUS_STOP;
		this.createTaskTime = 0L;
		this.failureTimes = 0;
		this.finishDownloadTime = 0;
		this.startDownloadTime = 0;
		this.speed = 0;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
	public long getCreateTaskTime() {
		return createTaskTime;
	}
	public void setCreateTaskTime(long createTaskTime) {
		this.createTaskTime = createTaskTime;
	}
	public long getStartDownloadTime() {
		return startDownloadTime;
	}
	public void setStartDownloadTime(long startDownloadTime) {
		this.startDownloadTime = startDownloadTime;
	}
	public long getFinishDownloadTime() {
		return finishDownloadTime;
	}
	public void setFinishDownloadTime(long finishDownloadTime) {
		this.finishDownloadTime = finishDownloadTime;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getStatus() {
		return status;
	}
	
	public int getFailureTimes() {
		return failureTimes;
	}
	public void setFailureTimes(int failureTimes) {
		this.failureTimes = failureTimes;
	}
	/**
	 * A failed task also counts as stopped, so isStop and isError are both true for
	 * STATUS_FAILURE.
	 */
	public boolean isStop(){
		return status == STATUS_STOP || status == STATUS_FAILURE;
	}
	public boolean isError(){
		return status == STATUS_FAILURE;
	}
	public boolean isWaiting(){
		return status == STATUS_WAITING;
	}
	/**
	 * Connecting is reported as downloading, so callers see one active state for codes 2 and 3.
	 */
	public boolean isDownloading(){
		return status == STATUS_DOWNLOADING || status == STATUS_CONNECTING;
	}
	public boolean isCompleted(){
		return status == STATUS_COMPLETE;
	}
	public int getSpeed() {
		return speed;
	}
	public void setSpeed(int speed) {
		this.speed = speed;
	}
	
	/**
	 * Equality rests only on id: two DownloadTask objects match, even if they are different
	 * subclasses, when the other task's getId() is the same reference as this id or equals it.
	 */
	@Override
	public boolean equals(Object o) {
		if(o!=null && o instanceof DownloadTask)
		{
			DownloadTask task = (DownloadTask)o;
			
			return ( task.getId()==this.id || task.getId().equals(this.id) );
		}
		
		return false;
	}
	
	
}
