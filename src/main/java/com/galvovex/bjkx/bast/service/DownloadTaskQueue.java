/*
 * Holds the magazine download queue as a LinkedList whose add, remove(Object) and set also write
 * to a CachePersistence table keyed by the magazine task id column. retrieve rebuilds the list
 * from saved Cache rows without writing them back. nextTask and getTask only search the list.
 * Inherited methods that are not overridden change memory only.
 */
package com.galvovex.bjkx.bast.service;

import com.galvovex.bjkx.bast.db.CachePersistence;
import com.galvovex.bjkx.bast.db.DatabaseHelper;
import com.galvovex.bjkx.bast.db.Expression;
import com.galvovex.bjkx.bast.download.task.DownloadTask;
import com.galvovex.bjkx.bast.download.task.ITaskStatus;
import com.galvovex.bjkx.bast.download.task.MagazineXebTask;
import com.galvovex.bjkx.bast.entity.Cache;
import com.galvovex.bjkx.bast.log.Log;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * <B>ClassName</B> DownloadTaskQueue
 * <BR />
 * @Description 下载任务队列
 */
public class DownloadTaskQueue extends LinkedList<DownloadTask> {
	
	private static final long serialVersionUID = 3765963986535366420L;
	private CachePersistence persistence;
	
	public DownloadTaskQueue(CachePersistence persistence){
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
			// Each Cache must be a MagazineXebTask. Tasks saved mid-download come back as waiting,
			// and addFirst leaves the last cache at the head.
			DownloadTask task = (MagazineXebTask)iterator.next();
			
			// indexOf compares with equals, so a task equal to one already queued is skipped with
			// a warning.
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
			// Inserts at the head and writes a row on each call, while null is refused with false.
			super.addFirst(object);
			addTaskPersistence(object);
			
			return true;
		}
	}

	@Override
	public boolean remove(Object object) {
		// Returns the list-removal result, but runs the delete by id for any DownloadTask, whether
		// queued or not.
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
		// Returns the replaced element and updates the stored row keyed by the new task's id.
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
			
			// The waiting task with the earliest create time wins, and ties go to the one nearer
			// the head. For example, waiting times 25, 12 and 40 give 12, and null is returned if
			// none is waiting.
			if(nextTask.isWaiting() && (task==null || task.getCreateTaskTime() > nextTask.getCreateTaskTime()))
				task = nextTask;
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
			
			// A linear scan from the head, so each task's id must be non-null.
			if(task.getId().equals(id))
				return task;
		}
		
		return null;
	}
	
	
	private void addTaskPersistence(DownloadTask downloadTask)
	{
		// Each write opens storage, runs one statement and closes it while holding the persistence
		// object's monitor.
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
			expression.eq(DatabaseHelper.MagazineTaskColumns.id.toString(), task.getId());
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
			if(persistence!=null)persistence.close();
		}
	}
}
