/*
 * Keeps the music-file download queue in memory as a LinkedList and mirrors changes into a
 * CachePersistence table. retrieve loads saved rows without writing them back. add, remove(Object)
 * and set each write through to storage, while the other inherited LinkedList methods change only
 * the list. nextTask chooses the waiting task to run next, and getTask finds a task by id.
 */
package com.galvovex.bjkx.bast.service;

import com.galvovex.bjkx.bast.db.CachePersistence;
import com.galvovex.bjkx.bast.db.DatabaseHelper;
import com.galvovex.bjkx.bast.db.Expression;
import com.galvovex.bjkx.bast.download.task.DownloadTask;
import com.galvovex.bjkx.bast.download.task.ITaskStatus;
import com.galvovex.bjkx.bast.download.task.MusicFileTask;
import com.galvovex.bjkx.bast.entity.Cache;
import com.galvovex.bjkx.bast.log.Log;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * 下载任务队列
 */
public class DownloadMusicFileTaskQueue extends LinkedList<DownloadTask> {
	
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -8120405742234010010L;
	private CachePersistence persistence;
	
	public DownloadMusicFileTaskQueue(CachePersistence persistence){
		this.persistence = persistence;
	}
	
	/**
	 * 初始化任务队列
	 */
	public void retrieve(List<Cache> caches)
	{
		Iterator<Cache> iterator = caches.iterator();
		
		while(iterator.hasNext())
		{
			// Every Cache in the list must be a MusicFileTask, or the cast throws
			// ClassCastException.
			DownloadTask task = (MusicFileTask)iterator.next();
			
			// Duplicates are detected through indexOf, which compares with equals. A task saved as
			// downloading is reset to waiting. Because addFirst is used, the last cache ends up at
			// the head, and nothing is written back to storage.
			if(task!=null&&indexOf(task)<=-1){
				
				// 下载中的任务恢复为等待状态
				if(task.isDownloading()){
					task.setStatus(ITaskStatus.STATUS_WAITING);
				}
				this.addFirst(task);
				
			}else{
				
				Log.w("Duplicated task while retrieve queue.");
				
			}
		}
	}
	
	@Override
	public boolean add(DownloadTask object) {
		if(object==null)
		{
			Log.w("");
			return false;
		}
		else
		{
			// New tasks go to the head, not the tail, and each call inserts a storage row.
			super.addFirst(object);
			addTaskPersistence(object);
			
			return true;
		}
	}

	@Override
	public boolean remove(Object object) {
		// The storage row is deleted by id even when the list did not hold the object.
		boolean flag = super.remove(object);
		
		if (!(object instanceof DownloadTask)){
			Log.w("The object be removed is not DownloadTask instance");
			
		}else {
			DownloadTask task = (DownloadTask) object;
			removeTaskPersistence(task);
			
		}
		
		return flag;
	}
	
	@Override
	public DownloadTask set(int location, DownloadTask object){
		DownloadTask task = super.set(location, object);
		setTaskPersistence(object);
		
		return task;
	}
	
	
	/**
	 * 提取下一个要下载的任务
	 * @return 要下载的任务
	 */
	public DownloadTask nextTask()
	{
		if(isEmpty()){
			Log.i("download task queue is empty");
			return null;
		}
		
		ListIterator<DownloadTask> iterator = listIterator();
		DownloadTask task = null;
		while(iterator.hasNext())
		{
			DownloadTask nextTask = iterator.next();
			
			// Picks the waiting task with the smallest create time. Because the comparison is
			// strict, equal times go to the task nearer the head: for waiting tasks at times 30,
			// 10 and 10, the first 10 is chosen. If no task is waiting, the result is null.
			if(nextTask.isWaiting() && (task==null || task.getCreateTaskTime() > nextTask.getCreateTaskTime()))
			{
				task = nextTask;
				
			}else{
				Log.i("task status is "+nextTask.getStatus());
				
			}
		}
		
		return task;
	}

	
	public DownloadTask getTask(String id)
	{
		if(id==null || id.equals(""))
			return null;
		
		ListIterator<DownloadTask> iterator = listIterator();
		
		while(iterator.hasNext())
		{
			 DownloadTask task = iterator.next();
			
			// Returns the first match from the head, so every queued task must have a non-null id.
			if(task.getId().equals(id))
				return task;
		}
		
		return null;
	}
	
	
	private void addTaskPersistence(DownloadTask downloadTask)
	{
		// Storage is opened and closed around each write, and writes from this queue are
		// serialized on the shared persistence object.
		synchronized (persistence) {
			persistence.open();
			persistence.insert(downloadTask);
			
			if(persistence!=null)
				persistence.close();
		}
	}

	private void removeTaskPersistence(DownloadTask task) 
	{
		synchronized (persistence) {
			persistence.open();
			Expression expression = new Expression();
			expression.eq(DatabaseHelper.MusicFileTaskColumns.id.toString(), task.getId());
			persistence.delete(expression);
			if(persistence!=null)
				persistence.close();
		}
	}
	
	
	private void setTaskPersistence(DownloadTask downloadTask)
	{
		synchronized (persistence) {
			persistence.open();
			persistence.update(downloadTask.getId(), downloadTask);
			if(persistence!=null)
				persistence.close();
		}
	}
}
