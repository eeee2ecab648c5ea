/*
 * Downloads a music file over HTTP, at most SIZE_MAX bytes per run, appending to the local file so
 * that a later run resumes at the file's length. run() first checks whether the file already has
 * its full size, syncs the resume offset to the file length and sends a Range request. It takes
 * the total size from Content-Range or from the task, then copies the body to disk while storing
 * range and speed on the task and reporting progress. The copy goes on only while the task status
 * stays downloading; a response that ends short of the total reports a break point instead of
 * completion.
 */
package com.galvovex.bjkx.bast.download;

import android.content.Context;
import android.text.TextUtils;

import com.galvovex.bjkx.bast.ConfigManager;
import com.galvovex.bjkx.bast.download.task.ITaskStatus;
import com.galvovex.bjkx.bast.download.task.MusicFileTask;
import com.galvovex.bjkx.bast.log.Log;
import com.galvovex.bjkx.bast.net.ConnectionException;
import com.galvovex.bjkx.bast.net.NetConnection;
import com.galvovex.bjkx.bast.utils.Common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class DownloadMusicFileHandler extends AbstractDownloadHandler
{
	/**
	 * Largest byte count asked for in one request: 204800.
	 */
	private final long SIZE_MAX = 1024 * 200;
	
	private Context mContext;
	/**
	 * Offset the next request starts from; each write advances it.
	 */
	private long range;
	private String filePath;
	/**
	 * Set only when the body ends with range at or past totalSize.
	 */
	private boolean isComplete;
	
	private NetConnection mNetConnection;
	private long fileSize;

	public DownloadMusicFileHandler(Context context, MusicFileTask task, IDownloadListener listener) {
		super(task, listener);
		
		this.mContext = context;
		this.range = task.getRange();
		this.filePath = task.getFilePath();
		this.mNetConnection = new NetConnection(context);
		this.fileSize =  task.getFileSize();

	}
	
	/** 
	 * 用于判断音频文件是否存在
	 */
	private boolean isMusicFileExists(MusicFileTask music) {
		boolean ret = false;
		if (music != null) {
			File file = new File(music.getFilePath());
			if (file.exists()) {
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * 用于判断下载的任务是否已经下载完成
	 * */
	private boolean isDownloadCompletedTask(MusicFileTask music){
		boolean ret = false;
		if(music != null) {
			File file = new File(music.getFilePath());
			// A size of 0 means unknown, so such a task never counts as finished here; a fileSize
			// of 1000000 with a 1000000-byte file does.
			if(music.getFileSize() > 0 && file.length() == music.getFileSize()) {
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * 验证任务已经下载长度是否一致，如果与文件的实际大小不一致则，使用文件的实际大小为准
	 * */
	private void validateDownloadRange(MusicFileTask music) {
		if(music != null) {
			File file = new File(music.getFilePath());
			if(file.exists()) {
				long _size = file.length();
				// The file on disk wins: a stored offset of 300000 over a 204800-byte file becomes
				// 204800, so appending leaves no gap or overlap.
				if(_size != this.range) {
					this.range = _size;
					music.setRange(this.range);
				}
			}
		}
	}

	@Override
	public void release() {
		// A null task makes the copy loop's condition false and silences later notifications.
		task = null;
		listener = null;
		
	}

	@Override
	public void run() {
		Log.e(">>>>"+task);
		if(isDownloadCompletedTask((MusicFileTask) task)) { //先判断文件是否已经下载过，如果有则直接退出
			this.notifyChanged(ITaskStatus.STATUS_COMPLETE);
			Log.d("Check download task is complete, notify complete.");
		} else {
			HttpURLConnection conn = null;
			InputStream in = null;
			OutputStream fos = null;
			
			try {
				
				if(!Common.isExternalStorageAvailable()) {
					Log.w("------the sdcard is unavailable------");
					throw new ConnectionException(1015);
				}
				
				this.validateDownloadRange((MusicFileTask) task);
				
				Log.e(">>>>> the download is start connecting -> range="+range);
				
				//文件不存在而断点大于0时，重置断点重新下载
				if(!isMusicFileExists((MusicFileTask) task)) {
					Log.w("xeb file not exist");
					if(this.range > 0){
						this.range = 0;	
						Log.e("reset range and redownload");
					}
				}
				
				notifyChanged(ITaskStatus.STATUS_CONNECTING);
				
				int len = 0;
				StringBuilder rangeSb = new StringBuilder();
				// A range of 204800 gives bytes=204800-409599, asking for at most the next 204800
				// bytes.
				rangeSb.append("bytes=").append(range).append("-").append(range + SIZE_MAX - 1);

				conn = mNetConnection.requestURLConnection(url);
				conn.setRequestMethod("GET");
				conn.setRequestProperty("Range", rangeSb.toString());
				conn.setConnectTimeout(10 * 1000);
				conn.setReadTimeout(10 * 1000);
				conn.connect();

				int code = conn.getResponseCode();
				Log.i(" The response code of the http request is -> "+code);
				// Informational, success and redirect codes all go on; 206 keeps the requested
				// offset.
				if(code / 100 == 1 || code / 100 == 2 || code / 100 == 3){
					if(code == HttpURLConnection.HTTP_OK && range > 0) {
						// The whole body is returned from byte 0, so the file is rewritten.
						range = 0;
					}
					// The copy loop runs only while the status is downloading, so this has to be
					// set first.
					notifyChanged(ITaskStatus.STATUS_DOWNLOADING);
				} else if(code / 100 == 4) {
					//404,403，通知错误
					this.notifyError(1001);
					return;
				} else if(code / 100 == 5){
					//服务器错误，通知错误
					this.notifyError(1002);
					return;
				}

				long contentLength = conn.getContentLength();
				Log.i(" the response content length is -> "+contentLength);
				
				long totalSize  = 0;
				//分块下载使用Content-Range
				String contentRange = conn.getHeaderField("Content-Range");
				Log.d(("Content-Range = " + contentRange));
				if(!TextUtils.isEmpty(contentRange)) {
					// A value such as bytes 204800-409599/1000000 carries the whole file size
					// after the slash; it is stored on the task for the later completeness check.
					String[] _param = contentRange.split("/");
					String len_st = _param[1];
					if(!TextUtils.isEmpty(len_st)){
						totalSize = Integer.parseInt(len_st);
						if(task != null) {
							((MusicFileTask) task).setFileSize(totalSize);
						}
						fileSize =  totalSize; 
					}
				} else {
					// Without Content-Range, the size recorded on the task is used.
					if(totalSize == 0) {
						totalSize = fileSize;
					}
				}
				
				// Without a known size, neither percentages nor completion can be worked out, so
				// the run ends as a break point.
				if(totalSize <= 0) {
					this.notifyBreakPoint();
					Log.w("unexpected total size <= 0");
					return;
				}

				File file = new File(filePath);
				// createNewFile leaves an existing file as it is, so the check below covers both
				// cases.
				file.createNewFile();
				if(!file.exists()){
					Log.e(">>>>>check agian, the downloadfile is not exists");
					throw new IOException("create new file failure");
				}
				Log.d(">>>>>check agian, the download file is exists");

				in = conn.getInputStream();  
				// Append mode keeps bytes from earlier runs; the offset was synced to the file
				// length above. An offset of 0 rewrites the file from the start.
				fos = new FileOutputStream(file, range > 0);

				byte[] buffer = new byte[buffer_size];
				int size = 0;
				int percent = 0;
				int lastPercent = 0;
				long nowtime = System.currentTimeMillis();
				long startTime = nowtime;
				while((task != null) && (task.getStatus() == ITaskStatus.STATUS_DOWNLOADING))
				{				
					// In auto-download mode, losing wifi stops the task (status 4) but keeps the
					// bytes already written.
					if((new ConfigManager(mContext).isAutoDownloadMag()) && !Common.isWifiAvailable(mContext)){
						//自动下载仅在wifi环境下进行，非wifi环境下停止本次下载，保留已下载的文件
						stop();
						return;
					}
					
					// read returns -1 when this chunk's body ends, which falls through to the
					// completion check below.
					size = in.read(buffer);
					Log.e(">>>>>>>>>  " + size + "   " + range + "/" + totalSize);
					if(size > 0)
					{
						fos.write(buffer, 0, size);
						fos.flush();
						range += size;
						len += size;

						// A range of 409600 out of a totalSize of 1000000 gives 40.
						percent = (int) (range * 100 / totalSize);
						// The first percentage only seeds lastPercent, so it is not reported.
						if(lastPercent == 0)
						{
							lastPercent = percent;
						}
						if(lastPercent != percent)
						{
							lastPercent = percent;

							long costTime = System.currentTimeMillis() - startTime;
							int speed = 0;
							if(costTime > 0) {
								// Bytes per second over this run: 102400 bytes in 500 ms gives
								// 204800.
								speed = (int) (1000 * len / costTime);
							}

							if(task != null) {
								((MusicFileTask) task).setRange(range);
								((MusicFileTask) task).setSpeed(speed);
							}
							
							// 5%~95%之间的进度最多每600毫秒通知一次
							if(System.currentTimeMillis() - nowtime <= 600 && percent >= 5 && percent <= 95) {
								// A skipped percentage is not reported later, because lastPercent
								// already holds it.
								continue;
							}
									
							nowtime = System.currentTimeMillis();
							this.notifyProcess(percent);
						}
						continue;
					}

					Log.e(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
					// A chunk that ends short of the total, such as 204800 of 1000000, is not
					// completion.
					if(range < totalSize) {
						isComplete = false;
					}else{
						isComplete = true;
					}
					break;
				}

				Log.d("download size this time size = " + len);
				// If stop() or release() changed the status or cleared the task, neither
				// completion nor a break point is reported.
				if(task != null && task.getStatus() == ITaskStatus.STATUS_DOWNLOADING) {
						if(isComplete){
							Log.e(">>>>> the download task is finish -> totalSize=" + totalSize + " range=" + range);
							notifyChanged(ITaskStatus.STATUS_COMPLETE);
						} else {
							Log.d(">>>>> the download task is stop for break point -> totalSize=" + totalSize + " range=" + range);
							// Saving the offset on the task lets the next run resume from it.
							if(task != null) {
								((MusicFileTask) task).setRange(range);
							}
							
							this.notifyBreakPoint();
						}
				}
			} catch(ConnectionException ce) {
				// A ConnectionException carries its own code, such as 1015 for missing external
				// storage; any other exception reports 1021.
				this.notifyError(ce.getMsgType());
				ce.printStackTrace();
				Log.w("" + ce);
			} catch(Exception e) {
				this.notifyError(1021);
				e.printStackTrace();
				Log.w("" + e);
			} finally {
				// Runs on every exit path, including the early returns for error codes, an unknown
				// size and lost wifi.
				if(conn != null) {
					conn.disconnect();
					Log.e("-----connection disconnect-----");
				}

				if(in != null) {
					try {
						in.close();
					}catch(Exception ee) {
						ee.printStackTrace();
					}
				}
				
				if(fos != null) {
					try {
						fos.close();
					}catch(Exception ee) {
						ee.printStackTrace();
					}
				}
			}
		}
	}

}
