/*
 * Defines the six download status codes, 1 to 6, and the setter and getter a task uses to carry
 * one.
 */
package com.galvovex.bjkx.bast.download.task;

public interface ITaskStatus
{
	public static final int STATUS_WAITING      = 1;
	public static final int STATUS_CONNECTING   = 2;
	public static final int STATUS_DOWNLOADING  = 3;
	public static final int STATUS_STOP 		= 4;
	public static final int STATUS_FAILURE  	= 5;
	public static final int STATUS_COMPLETE     = 6;
	public void setStatus(int s);
	public int getStatus();
}
