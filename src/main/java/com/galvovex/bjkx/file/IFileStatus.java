package com.galvovex.bjkx.file;

/**
 * Read, lock and last read time state of a stored file, so callers can decide what may be removed.
 */
public interface IFileStatus {
	/**
	 * 是否阅读过此文件<br>
	 * 
	 * @return 文件是否阅读过
	 */
	public boolean isRead();

	/**
	 * 获取锁定文件状态<br>
	 * 
	 * @return 返回锁状态
	 */
	public boolean isLock();

	/**
	 * 设置锁定文件状态状态<br>
	 * 
	 * @param lock
	 *            锁状态
	 */
	public void setLock(boolean lock);

	/**
	 * 获取最后一次读取文件的时间<br>
	 * 
	 * @return 文件最后访问时间
	 */
	public long getLastReadTime();

	/**
	 * 设置最后一次读取文件的时间<br>
	 * 
	 * @param millis
	 *            读取时间
	 */
	public void setLastReadTime(long millis);
}
