/*
 * Contract a music-file service offers to bound clients. It controls the music download queue and
 * its tasks, exposes that queue and the MusicServiceManager, and plays, pauses and stops MusicFile
 * playback. The constants name the service intent actions and the message codes for download and
 * playback events. Download codes run from 0X0065 to 0X006C.
 */
package com.galvovex.bjkx.bast.service;

import com.galvovex.bjkx.bast.download.task.DownloadTask;
import com.galvovex.bjkx.bast.entity.MusicFile;

import java.util.List;

/**
 * <B>ClassName</B> IBinderMusicFileService
 * <BR />
 * @Description 音频下载及播放服务接口
 */
public interface IBinderMusicFileService {
	/**音频下载Service的Binder接口Action名称*/
	public final static String ACTION_BINDER_MUSICFILESERVICE = "com.galvovex.bjkx.service.IBinderService";
	/**远程音频Service的Action名称*/
	public final static String ACTION_REMOTE_MUSICFILESERVICE = "com.galvovex.bjkx.service.IRemoteService";
	/**MESSAGE_MUSICFILE_UPDATE_DOWNLOAD_TASK*/
	public final static int MESSAGE_MUSICFILE_UPDATE_DOWNLOAD_TASK = 0X0065;
	/**MESSAGE_MUSICFILE_UPDATE_LOCAL_PAPER*/
	public final static int MESSAGE_MUSICFILE_UPDATE_LOCAL_PAPER = 0X0066;
	/**MESSAGE_MUSICFILE_UPDATE_TASK_AND_PAPER*/
	public final static int MESSAGE_MUSICFILE_UPDATE_TASK_AND_PAPER = 0X0067;
	/**MESSAGE_MUSICFILE_DOWNLOAD_ERROR*/
	public final static int MESSAGE_MUSICFILE_DOWNLOAD_ERROR = 0X0068;
	/**MESSAGE_MUSICFILE_QUERY_ERROR*/
	public final static int MESSAGE_MUSICFILE_QUERY_ERROR = 0X0069;
	/**MESSAGE_MUSICFILE_QUERY_ADD_TASK_SUCCESS*/
	public final static int MESSAGE_MUSICFILE_QUERY_ADD_TASK_SUCCESS = 0X006A;
	/**MESSAGE_MUSICFILE_QUERY_NO_TASK 未查询到任务*/
	public final static int MESSAGE_MUSICFILE_QUERY_NO_TASK = 0X006B;
	/**MESSAGE_MUSICFILE_ADD_TASD_ERROR 添加任务异常*/
	public final static int MESSAGE_MUSICFILE_ADD_TASD_ERROR = 0X006C;
	
	/**
	 * Playback codes run from 0X03E9 to 0X03F0 and do not overlap the download codes. RESUME is
	 * 0X03EE and COMPLETE is 0X03EF, so the values do not follow the order in which they are
	 * declared.
	 */
	public final static int MESSAGE_PLAYMUSIC_LOADING = 0X03E9;
	/**播放音乐*/
	public final static int MESSAGE_PLAYMUSIC_PLAYING =0X03EA;
	/**暂停音乐*/
	public final static int MESSAGE_PLAYMUSIC_PAUSE =0X03EB;
    public final static int MESSAGE_PLAYMUSIC_STOP =0X03EC;
    /**播放音乐出现异常*/
    public final static int MESSAGE_PLAYMUSIC_ERROR= 0X03ED;
    /**播放音乐完成*/
    public final static int MESSAGE_PLAYMUSIC_COMPLETE= 0X03EF;
    /**恢复播放音乐*/
    public final static int MESSAGE_PLAYMUSIC_RESUME= 0X03EE;
    /**播放音乐计数*/
    public final static int MESSAGE_PLAYMUSIC_COUNT= 0X03F0;
	
		
	/**
	 * 开启下载队列
	 */
	public void  startMusicFileTaskQueue();
	/**
	 * 关闭下载队列
	 */
	public void stopMusicFileTaskQueue();
	
	/**
	 * 获取下载队列
	 */
	public DownloadMusicFileTaskQueue getMusicFileQueue();
	
	/**
	 * 开始下载一个音频任务
	 * @param downloadTask 下载任务
	 */
	public void startMusicFileTask(DownloadTask downloadTask);
	/**
	 * 停止下载任务
	 * @param task 下载任务
	 */
	public void stopMusicFileTask(DownloadTask task);
	
	/**
	 * 删除一个音频文件任务
	 * @param downloadTask 下载任务
	 */
	public void delMusicFileTask(DownloadTask downloadTask);
	
	/**
	 * 删除音频文件任务集合
	 * @param list 下载任务列表
	 */
	public void delMusicFileTaskList(List<DownloadTask> list);
	
	/**
	 * 获取MusicServiceManager
	 * @return MusicServiceManager
	 */
	public com.galvovex.bjkx.bast.service.MusicServiceManager getMusicManager();
	
	/**
	 * 播放音乐
	 */
	public void playMusic(MusicFile musicFile);
	
	/**
	 * 播放音乐
	 * @param musicFile
	 * @param playType 播放方式
	 */
	public void playMusic(MusicFile musicFile ,int  playType);
	
	/**
	 * stopMusic takes no MusicFile argument, while pauseMusic is given the file it applies to.
	 */
	public void stopMusic();
	
	public void pauseMusic(MusicFile musicFile);
	
	/**
	 * 刷新音频服务的查询活动状态
	 * @param isQuerying 是否正在查询
	 */
	public void refreshQueryMusicFileTask(boolean isQuerying);
}
