/*
 * Downloads one magazine file over HTTP with resume support, appending bytes to the file at the
 * task's path and reporting progress through the inherited notify methods. run returns early if
 * the file already matches the recorded size. Otherwise it aligns the resume offset with the
 * file's real length, sends a ranged GET from that offset, and stores the total size parsed from
 * Content-Range on the task. Bytes are streamed into the file while the task stays in the
 * downloading status, and the offset and speed are pushed to the task on each whole-percent
 * change. The end of the stream leads to completion or a break point, and failures become error
 * codes.
 */
package com.galvovex.bjkx.bast.download;

import android.content.Context;
import android.text.TextUtils;

import com.galvovex.bjkx.bast.ConfigManager;
import com.galvovex.bjkx.bast.download.task.ITaskStatus;
import com.galvovex.bjkx.bast.download.task.MagazineXebTask;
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

/**
 * 杂志下载处理器
 *
 */
public class DownloadXebPaperHandler extends AbstractDownloadHandler {
    
    /** 下载起始位置 */
    private long range;
    
    /** 下载是否完成 */
    private boolean isComplete;
    
    /** 上下文 */
    private Context mContext;
    
    /** 文件保存路径 */
    private String filePath;
    
    /**网络连接类*/
    private NetConnection mNetConnection;
    
    /**单次请求的最大字节数200M*/
    private final long SIZE_MAX = 204800000;

    /**
     * 构造函数
     *
     * @param context       上下文
     * @param task          下载任务
     * @param listener      下载监听器
     */
    public DownloadXebPaperHandler(Context context, MagazineXebTask task,
                                   IDownloadListener listener) {
        super(task, listener);
        
        this.mContext = context;
        // Offset and path are copied from the task once here; run later corrects the offset from
        // the file on disk.
        this.range = task.getRange();
        this.filePath = task.getFilePath();
        this.mNetConnection = new NetConnection(mContext);
        
    }
    
    /**
     * A null task gives false.
     */
    private boolean isXebFileExists(MagazineXebTask task) {
        boolean result = false;
        if(task != null){
            File file = new File(task.getFilePath());
            if(file.exists()){
                result = true;
            }
        }
        return result;
    }
    
    /**
     * Counts as finished only when a size above zero was recorded earlier and the file has exactly
     * that many bytes, so a file with no known size is never treated as finished here.
     */
    private boolean isDownloadCompletedTask(MagazineXebTask task){
        boolean result = false;
        if(task != null){
            File file = new File(task.getFilePath());
            if((task.getFileSize() > 0) && (file.length() == task.getFileSize())){
                result = true;
            }
        }
        return result;
    }
    
    /**
     * The file length wins over the stored offset: a stored range of 3000 with a 2500-byte file
     * becomes 2500 on both the handler and the task, so the next Range header resumes at byte
     * 2500, right after the last byte really written. Nothing changes when the file is absent.
     */
    private void validateDownloadRange(MagazineXebTask task){
        if(task != null){
            File file = new File(task.getFilePath());
            if(file.exists()){
                long _size = file.length();
                if (_size != range) {
                    range = _size;
                    task.setRange(range);
                }
            }
        }
    }

    @Override
    public void release() {
        // A null task also ends the read loop in run, which checks for it on every pass.
        task = null;
        listener = null;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        InputStream is = null;
        OutputStream output = null ;

        // Skips all network work when the file already matches the size recorded from an earlier
        // Content-Range.
        if(isDownloadCompletedTask((MagazineXebTask) task)) {
            // 下载完成
            notifyChanged(ITaskStatus.STATUS_COMPLETE);
            Log.d("Check download task is complete, notify complete.");
            return;
        }
        
        try {

            String path = url;

            if (!Common.isExternalStorageAvailable()) {
                Log.w("------the sdcard is unavailable------");
                // Handled by the ConnectionException catch below, which passes this code to
                // notifyError.
                throw new ConnectionException(1015);
            }
            
            validateDownloadRange((MagazineXebTask) task);

            Log.i(">>>>> the download is start connecting -> range="
                    + range);
            
            // This only matters when no file exists and the stored range is positive. The range is
            // reset to 0 so a deleted file downloads again from its start into the new file.
            if (!isXebFileExists((MagazineXebTask) task)) {
                Log.w("xeb file not exist");
                if (range > 0) {
                    range = 0;
                    Log.e("reset range and redownload");
                }
            }
            
            // 正在连接
            notifyChanged(ITaskStatus.STATUS_CONNECTING);

            // Asks for at most SIZE_MAX bytes from the current offset; with range 1000 the header
            // is bytes=1000-204800999. A larger file therefore needs several runs, each ending in
            // a break point.
            String rangeConn = "bytes=" + range + "-" + (range + SIZE_MAX-1);
            
            conn = mNetConnection
                    .requestURLConnection(path);

            conn.setRequestMethod("GET");
            conn.setRequestProperty("Range", rangeConn);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            
            conn.connect();
            

            int responseCode = conn.getResponseCode();

            Log.i(" The response code of the http request is -> "
                    + responseCode);

            // A code outside 100 to 599, such as -1 for an unparseable response, matches no branch
            // and the download carries on without a status change.
            if (responseCode / 100 == 1 || responseCode / 100 == 2
                    || responseCode / 100 == 3) {
                // Informational, Successful, Redirection
                notifyChanged(ITaskStatus.STATUS_DOWNLOADING);
            } else if (responseCode / 100 == 4) {
                // Client Error
                notifyError(1001);
                return;
            } else if (responseCode / 100 == 5) {
                // Server Error
                notifyError(1002);
                return;
            }

            // getContentLength gives -1 when the length is unknown, which ends here with error
            // 1005.
            long total = conn.getContentLength();

            Log.i(" the response content length is -> " + total);

            if (total <= 0) {
                notifyError(1005);
                return;
            }

            long totalSize = 0;

            // For a header like bytes 1000-1999/5000 the part after the slash gives the full size
            // 5000, stored on the task so a later run can detect completion. A header without a
            // slash throws and ends in error 1021.
            String contextRange = conn.getHeaderField("Content-Range");
            
            Log.d("Content-Range = " + contextRange);

            if (!TextUtils.isEmpty(contextRange)) {
                String split = contextRange.split("/")[1];

                if (!TextUtils.isEmpty(split)) {
                    totalSize = Integer.parseInt(split);
                    if (task != null) {
                        ((MagazineXebTask) task).setFileSize(totalSize);
                    }
                }

            }

            // Without a total no percentage can be computed, so the run ends as a break point
            // rather than an error.
            if (totalSize <= 0) {
                notifyBreakPoint();
                Log.w("unexpected total size <= 0");
                return;
            }

            File file = new File(filePath);

            // createNewFile leaves an existing file untouched, and the stream below opens in
            // append mode, so new bytes land after those already on disk.
            file.createNewFile();

            if (!file.exists()) {
                Log.e(">>>>>check agian, the downloadfile is not exists");
                throw new IOException("create new file failure");
            } else {
                Log.d(">>>>>check agian, the download file is exists");

                // inputStream
                is = conn.getInputStream();

                // outputStream
                output = new FileOutputStream(file, true);

                int DEFAULT_BUFFER_SIZE = 1024 * 100;

                // buffer
                byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];

                int len = 0;
                int temp = 0;

                long begintime = System.currentTimeMillis();

                long reportTime = begintime;

                // 状态3：正在下载
                while ((task != null)&&(task.getStatus() == ITaskStatus.STATUS_DOWNLOADING)) {
                    // Settings and Wi-Fi are checked again before every read, so when the
                    // auto-download setting is on and Wi-Fi goes away, the download calls stop at
                    // the next buffer and returns without reporting a break point.
                    ConfigManager configManager = new ConfigManager(mContext);

                    // 判断是否要自动下载，并判断WIFI是否打开，如果打开，继续，否则终止下载
                    if (configManager.isAutoDownloadMag()
                            && !Common.isWifiAvailable(mContext)) {
                        stop();
                        return;
                    }

                    // write to local file
                    int read = is.read(buffer);

                    if (read > 0) {
                        output.write(buffer, 0, read);
                        output.flush();
                        this.range += read;
                        len += read;
                        // 进度条，显示百分比 断点继传 break；

                        int process = (int) (this.range * 100 / totalSize);

                        // temp holds the last percent seen. The task's range and speed are
                        // updated, and a report considered, only when the whole percent changes;
                        // otherwise continue goes straight to the next read. The first nonzero
                        // percent only seeds temp.
                        if (temp == 0) {
                            temp = process;
                        }

                        if (temp != process) {
                            temp = process;

                            int speed = 0;
                            long nowtime = (System.currentTimeMillis() - begintime);
                            // Bytes per second for this run only: 512000 bytes in 2000 ms gives
                            // 256000.
                            if (nowtime > 0)
                                speed = (int) (len * 1000L / nowtime);

                            if (task != null) {
                                ((MagazineXebTask) task).setRange(this.range);
                                ((MagazineXebTask) task).setSpeed(speed);
                            }

                        } else {
                            continue;
                        }

                        // 5%到95%之间的进度至少间隔600毫秒才刷新一次，两端的进度每次变化都刷新。
                        if (System.currentTimeMillis() - reportTime > 600
                                || process < 5 || process > 95) {
                            reportTime = System.currentTimeMillis();
                            notifyProcess(process);
                        }

                    } else {
                        // the transmision is complete
                        if (this.range < totalSize) {
                            isComplete = false;
                        } else {
                            isComplete = true;
                        }
                        break;
                    }

                }

                Log.d("download size this time size = " + len);

                // If the status left downloading during the loop, nothing is reported here and the
                // task keeps the offset from the last percent change.
                if ((task != null)&&(task.getStatus() == ITaskStatus.STATUS_DOWNLOADING)) {
                    if (isComplete) {
                        Log.d(">>>>> the download task is finish -> totalSize="
                                + totalSize + " range=" + this.range);
                        // A file read in one chunk never reported its range above.
                        ((MagazineXebTask) task).setRange(this.range);
                        notifyChanged(ITaskStatus.STATUS_COMPLETE);
                    } else {
                        // 下载被中止
                        Log.d(">>>>> the download task is stop for break point -> totalSize="
                                + totalSize + " range=" + range);
                        if (task != null) {
                            ((MagazineXebTask) task).setRange(this.range);
                        }
                        notifyBreakPoint();
                    }
                }

            }

        } catch (ConnectionException e) {
            notifyError(e.getMsgType());
            e.printStackTrace();
            Log.w(e + "");
            return;
        } catch (Exception e) {
            // Any other failure, including an IOException from the file or stream, is reported as
            // 1021.
            notifyError(1021);
            e.printStackTrace();
            Log.w(e + "");
            return;
        } finally {
            // Runs on every exit path, including the early returns after error codes.
            if (conn != null) {
                // 关闭连接
                conn.disconnect();
                Log.e("-----connection disconnect-----");
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
            }
        }
    }

}
