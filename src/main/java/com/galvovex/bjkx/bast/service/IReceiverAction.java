/*
 * Broadcast action names, each built by appending a suffix to BASE_PREFIX, so changing the prefix
 * renames every action. Implementers also provide the two queue-retrieve hooks.
 */
package com.galvovex.bjkx.bast.service;

/**
 * 广播接收器使用的ACTION集合
 * 
 */
public interface IReceiverAction {
	/** ACTION前缀 */
	public static final String BASE_PREFIX = "com.wefound.epaper.magazine";
	/** 开始下载任务 */
	public static final String ACTION_DOWNLOAD_TASK_START = BASE_PREFIX + ".action.download.start";
	public static final String ACTION_DOWNLOAD_TASK_TRANSFER = BASE_PREFIX + ".action.download.transfer";
	public static final String INTENT_ACTION_CLIENT_UPGRADE = BASE_PREFIX + ".action.client.upgrade";
	public static final String ACTION_START_SERVICE = BASE_PREFIX + ".action.start.Service";
	/**停止音频播放action*/
    public static final String ACTION_MUSIC_STOP = BASE_PREFIX+".action.music.stop";
    public static final String ACTION_MUSICTASK_STOP = BASE_PREFIX+".action.musictask.stop";
    
	/**
	 * One retrieve hook exists per queue type: the general download queue and the music-file
	 * queue.
	 */
	void retrieveTaskQueue();
	
	void retrieveMusicFileTaskQueue();
}
