/*
 * Prepares music-file download tasks and hands them to a feedback receiver. addTask rejects a task
 * whose id already has a row in the local music-file table. Otherwise buildDownloadTask fills in a
 * missing save path from the URL and marks the task waiting, and the task is passed to
 * IMusicFileFeedback.addMusicFileTask. The save path is based on the directory LocalFileManager
 * returns for "key_musicfile".
 */
package com.galvovex.bjkx.bast.service;

import android.content.Context;
import android.text.TextUtils;

import com.galvovex.bjkx.bast.ConfigManager;
import com.galvovex.bjkx.bast.db.DatabaseHelper;
import com.galvovex.bjkx.bast.db.Expression;
import com.galvovex.bjkx.bast.db.LocalMusicFilePersistence;
import com.galvovex.bjkx.bast.download.task.DownloadTask;
import com.galvovex.bjkx.bast.download.task.ITaskStatus;
import com.galvovex.bjkx.bast.download.task.MusicFileTask;
import com.galvovex.bjkx.bast.entity.Cache;
import com.galvovex.bjkx.file.LocalFileManager;

import java.io.File;
import java.util.List;

/**
 * 下载MusicFile任务管理器
 */
public class DownloadMusicFileTaskManager {
	/**文件后缀*/
	public static final String PAPER_SUFFIX_TMP = "mp3t";
	/**上下文*/
	Context mContext;
	/**本地文件管理器*/
	private LocalFileManager mLocalFileManager;
	/**配置管理*/
	private ConfigManager mConfigManager;

	/**
	 * 构造函数
	 * @param context 上下文
	 */
	public DownloadMusicFileTaskManager(Context context) {
		this.mContext = context;
		this.mLocalFileManager = new LocalFileManager(context);
		this.mConfigManager = new ConfigManager(context);
	}

	/**
	 * 构建下载任务
	 * @param musicFileTask 音频任务
	 * @return 下载任务
	 */
	public DownloadTask buildDownloadTask(MusicFileTask musicFileTask) {
		// A null task, or one without an id, yields null. Otherwise the same object is returned,
		// changed in place rather than copied.
		if(musicFileTask==null){
			return null;
		}
		
		if(musicFileTask.getId()==null){
			return null;
		}
		
		// A save path that is already set is kept as it is.
		if(TextUtils.isEmpty(musicFileTask.getFilePath())){
			musicFileTask.setFilePath(buildDownloadSaveFilePath(musicFileTask.getUrl()));
		}
		
		// 置为等待下载状态
		musicFileTask.setStatus(ITaskStatus.STATUS_WAITING);

		return musicFileTask;
	}

	
	/**
	 * 根据url中文件的名字构建下载文件的保存路径
	 * @param url 资源路径
	 * @return 下载文件的保存路径
	 */
	private String buildDownloadSaveFilePath(String url){

		StringBuilder stringBuilder = new StringBuilder();
		String path = mLocalFileManager.getPath("key_musicfile");
		stringBuilder.append(path).append(File.separatorChar);
		
		// 文件保存路径：音频目录/url中的文件名.mp3t
		try {
			// Takes the name between the last '/' and the last '.', so a URL ending in /song.mp3
			// gives song.mp3t. If that substring throws, for example when no '.' follows the last
			// '/', the URL's hashCode (possibly negative) becomes the file name.
			stringBuilder.append(url.substring(url.lastIndexOf('/')+1,url.lastIndexOf('.')));
		} catch (Exception e) {
			e.printStackTrace();
			stringBuilder.append("").append(url.hashCode());
		}
		stringBuilder.append('.').append(PAPER_SUFFIX_TMP);
		return stringBuilder.toString();
	}
	
	
	/**
	 * 添加任务
	 * @param musicFileTask
	 * @return true为添加成功
	 */
	public boolean addTask(IMusicFileFeedback feedback, MusicFileTask musicFileTask) {
		boolean result = false;
		
		// Returns false without calling feedback when the task is null or its id already has a
		// database row.
		if (musicFileTask != null && !isExistMusicFileInDb(musicFileTask)) {
			DownloadTask downloadTask = buildDownloadTask(musicFileTask);
			feedback.addMusicFileTask(downloadTask);
			result = true;
		}
			
		return result;
	}
	

	/**
	 * 判定数据库中是否存在该任务
	 * @param musicFileTask 音频任务
	 * @return true 存在 false不存在
	 */
	public boolean isExistMusicFileInDb(MusicFileTask musicFileTask) {
		boolean isExistMusicFile = false;

		// A new persistence object is opened for each check and closed before returning.
		LocalMusicFilePersistence lmp = new LocalMusicFilePersistence(mContext);
		Expression expression = new Expression();
		expression.eq(DatabaseHelper.MusicFileTaskColumns.id.toString(),
				musicFileTask.getId());
		List<Cache> ls = lmp.query(expression);

		// 查入本地数据库中的结果
		if (ls == null || ls.isEmpty()) {
			isExistMusicFile = false;
		} else {
			isExistMusicFile = true;
		}

		if (ls == null || ls.isEmpty()) {
			isExistMusicFile = false;
		} else {
			isExistMusicFile = true;
		}
		lmp.close();
		return isExistMusicFile;
	}


}
