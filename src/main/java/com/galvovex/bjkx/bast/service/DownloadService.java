/*
 * Runs two download queues, one for magazine tasks and one for music-file tasks, and also forwards
 * music playback commands, reporting every change to remote callbacks as a status code plus one
 * int. Tasks enter through addTaskList and addMusicFileTask, or are reloaded from persistence by
 * the retrieve methods. startTask and startMusicFileTask create a handler that reports back
 * through the onDownload* callbacks. Those callbacks copy progress columns into the queued task,
 * broadcast a message code, release the handler and usually start the next task. mIsStarted and
 * mDownloadHandler together keep the magazine queue to one active handler, while the music queue
 * is gated only by whether mMusicFileDownloadHandler is null. onCreate must run first, because it
 * builds the timer, persistences, managers and broadcast receiver that the other methods use.
 */
package com.galvovex.bjkx.bast.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import com.galvovex.bjkx.bast.db.CachePersistence;
import com.galvovex.bjkx.bast.db.DatabaseHelper.MagazineTaskColumns;
import com.galvovex.bjkx.bast.db.DatabaseHelper.MusicFileTaskColumns;
import com.galvovex.bjkx.bast.db.Expression;
import com.galvovex.bjkx.bast.db.MagazineTaskPersistence;
import com.galvovex.bjkx.bast.db.MusicFileTaskPersistence;
import com.galvovex.bjkx.bast.download.AbstractDownloadHandler;
import com.galvovex.bjkx.bast.download.DownloadMusicFileHandler;
import com.galvovex.bjkx.bast.download.DownloadXebPaperHandler;
import com.galvovex.bjkx.bast.download.IDownloadListener;
import com.galvovex.bjkx.bast.download.task.DownloadTask;
import com.galvovex.bjkx.bast.download.task.ITaskStatus;
import com.galvovex.bjkx.bast.download.task.MagazineXebTask;
import com.galvovex.bjkx.bast.download.task.MusicFileTask;
import com.galvovex.bjkx.bast.entity.Cache;
import com.galvovex.bjkx.bast.entity.MusicFile;
import com.galvovex.bjkx.bast.log.Log;
import com.galvovex.bjkx.bast.mag.MagStatReportManager;
import com.galvovex.bjkx.bast.mag.MagazineShelfManager;
import com.galvovex.bjkx.bast.mag.MusicFileShelfManager;
import com.galvovex.bjkx.bast.mag.PaperShelfUtil;
import com.galvovex.bjkx.bast.utils.Common;
import com.galvovex.bjkx.file.FileUtil;

import java.util.Iterator;
import java.util.List;

/**
 * Acts as Android service, binder target, download listener for both handler types and playback
 * listener at once, so handlers and the music manager call straight back into this instance.
 */
public class DownloadService extends Service implements IBinderService, IDownloadListener, IReceiverAction, IFeedback,
        IBinderMusicFileService, IMusicFileFeedback, IPlayMusicListener {

    /**
     * When mode is MODE_AUTO, the completion and error paths start the next queued magazine task,
     * but only while no handler is running.
     */
    protected static final int MODE_AUTO = 1;
    protected static final int MODE_MANUAL = 2;
    /**
     * Retry limit for failed tasks: a task whose failureTimes is 4 is restarted after an error,
     * while one at 5 is left and the queue moves on.
     */
    protected final int RETRY_TIMES = 5;

    /**
     * True from the moment startTask creates a magazine handler until releaseDownloadHandler or
     * stopTask clears it. While it is true, startTask only marks other tasks as WAITING instead of
     * starting them.
     */
    private boolean mIsStarted = false;
    /**
     * Only compared against MODE_AUTO in this class to decide whether finishing or giving up on a
     * task starts the next one.
     */
    private int mode = MODE_AUTO;
    /**
     * Set in onCreate to the magazine task store. It backs the magazine queue and also serves as
     * the lock around open, query and close in retrieveTaskQueue.
     */
    private CachePersistence persistence;
    /**
     * Created in onCreate. The broadcast receiver and refreshQueryTask use it to run task queries,
     * and results come back through notifyQueryResult.
     */
    private QueryTimer timer;

    private Context mContext;
    private Binder mBinder;

    /**
     * Null until retrieveTaskQueue or addTaskList creates it. Most magazine methods check it for
     * null or empty first, but startNextTask, startTaskQueue and stopTaskQueue read it directly.
     */
    private DownloadTaskQueue queue;
    /**
     * The single active magazine download handler, or null after releaseDownloadHandler. Its
     * getTask is compared with a requested task to detect "already downloading".
     */
    private AbstractDownloadHandler mDownloadHandler;

    private MagazineShelfManager mMagShelfManager;
    private MagStatReportManager mMagStatReportManager;
    private MusicFileShelfManager mMusicFileShelfManager;

    // 定义远程回调列表
    private final RemoteCallbackList<IRemoteServiceCallback> mCallbacks = new RemoteCallbackList<IRemoteServiceCallback>();

    /**
     * Handles the three actions registered in onCreate: start a timed task query, stop music
     * playback, or stop the music download queue. Any other action is ignored.
     */
    private BroadcastReceiver mTimerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            Log.e("+++++++Time receiver action = " + action);

            if (TextUtils.isEmpty(action)) {
                Log.w("Receiver action is null.");
            } else if (action.equals("com.wefound.epaper.magazine.action.download.start")) {
                // Stays false when the intent carries no extras, so the query then runs without
                // reporting its result to callbacks.
                boolean notifyCallback = false;
                Bundle data = intent.getExtras();
                if (data != null) {
                    notifyCallback = data.getBoolean("notifyCallback");
                }

                // The receiver is registered only after the timer is built in onCreate, so this
                // branch only logs if the timer was later lost.
                if (null == timer) {
                    Log.w("Unexpected QueryTimer object is null");
                } else {
                    timer.startQueryDownloadTask(notifyCallback);
                }

            }
            else if(action.equals("com.wefound.epaper.magazine.action.music.stop"))						//关闭音乐播放Service
            {
            	stopMusic();
            }
            else if(action.equals("com.wefound.epaper.magazine.action.musictask.stop"))
            {
            	stopMusicFileTaskQueue();
            }

        }

    };

    /**
     * AIDL stub handed to remote clients. Its only job is to add callbacks to mCallbacks or remove
     * them, and null callbacks are ignored in both directions.
     */
    private final IRemoteService.Stub mBinderRemoteService = new IRemoteService.Stub() {
        @Override
        public void registerCallback(IRemoteServiceCallback cb) {

            if (cb != null) {
                mCallbacks.register(cb);
            }

        }

        @Override
        public void unregisterCallback(IRemoteServiceCallback cb) {

            if (cb != null) {
                mCallbacks.unregister(cb);
            }
        }

    };

    /**
     * Builds all shared state in a fixed order: context, local binder, query timer, both task
     * stores, shelf and report managers, and the music playback manager. The receiver is
     * registered last, so its actions cannot arrive before the timer exists.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        Log.i("----- " + "DownloadService onCreate" + " -----");

        mContext = getApplicationContext();

        mBinder = new DownloadBinder();

        timer = new QueryTimer(mContext, this);
        // Schedules the first task query right away, before the task stores below are assigned.
        timer.schedule(1000, false, false);		//初始化查询Timer

        persistence = new MagazineTaskPersistence(mContext);
        musicfilepersistence = new MusicFileTaskPersistence(mContext);

        mMagShelfManager = new MagazineShelfManager(mContext);
        mMagStatReportManager = new MagStatReportManager(mContext);

       	mMusicFileShelfManager = new MusicFileShelfManager(mContext);

        // Passes this service as the playback listener, so playback events come back through the
        // onPlayMusic* methods.
        mMusicServiceManager = new MusicServiceManager(mContext, this);		//Music播放的管理

        // The same three action strings are the ones tested in mTimerReceiver. Adding an action
        // here without a branch there makes it a no-op.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.wefound.epaper.magazine.action.download.start");
        filter.addAction("com.wefound.epaper.magazine.action.music.stop");
        filter.addAction("com.wefound.epaper.magazine.action.musictask.stop");
        registerReceiver(mTimerReceiver, filter);

    }

    /**
     * Chooses the binder by intent action. There are two action names for the remote callback stub
     * and two for the local DownloadBinder. Any other action, including a null one, returns null,
     * so that client gets no binder.
     */
    @Override
    public IBinder onBind(Intent intent) {

        Log.i("----- " + "DownloadService onBind" + " -----");

        Binder binder = null;

        if ("com.wefound.epaper.magazine.service.IRemoteService".equals(intent.getAction())) {
            Log.i("----- " + "DownloadService onBind - Binder" + " RemoteService -----");
            binder = mBinderRemoteService;
        } else if ("com.wefound.epaper.magazine.service.IBinderService".equals(intent.getAction())) {
            Log.i("----- " + "DownloadService onBind - Binder" + " Service -----");
            binder = mBinder;
        } else if("com.galvovex.bjkx.service.IRemoteService".equals(intent.getAction())){
        	 Log.i("----- " + "DownloadService onBind - MusicFileBinder" + " RemoteService -----");
             binder = mBinderRemoteService;
        } else if ("com.galvovex.bjkx.service.IBinderService".equals(intent.getAction())){
        	 Log.i("----- " + "DownloadService onBind - MusicFileBinder" + " Service -----");
             binder = mBinder;
        } else {
            binder = null;
            Log.w("no bind service found");
        }

        return binder;
    }

    @Override
    public void onRebind(Intent intent) {

        Log.i("----- " + "DownloadService onRebind" + " -----");

        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i("----- " + "DownloadService onUnbind" + " -----");

        return super.onUnbind(intent);
    }

    /**
     * Takes no action on the start intent. START_STICKY asks the system to recreate the service
     * after it is killed, so the queues can be reloaded from persistence later.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.i("DownloadService received startId=" + startId + ", flags = " + flags + ", intent = " + intent);

        return START_STICKY;
    }

    /**
     * Stops playback and clears all download notifications before kill() unregisters every remote
     * callback.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        stopMusic();
        NotificationManagerImpl.getInstance(this).clearAllNotification();

        // 解除全部注册
        if (mCallbacks != null) {
            mCallbacks.kill();
        }
    }

    /**
     * Notify status to the registered remote callbacks
     *
     * */
    public void notifyDataChanged(int status, int data) {

        if (mCallbacks != null) {
            synchronized (obj) {
                final int N = mCallbacks.beginBroadcast();
                for (int i = 0; i < N; i++) {
                    try {
                        mCallbacks.getBroadcastItem(i).notifyStatusChanged(status, data);
                    } catch (RemoteException re) {
                        re.printStackTrace();
                    }
                }
                mCallbacks.finishBroadcast();
            }
        } else {
            Log.e("unexcepted no callback found");
        }
    }

    /**
     * nextTask may return null when nothing is ready; startTask then just logs and returns. The
     * queue must already exist when this runs.
     */
    private void startNextTask() {
        Log.i("start next task");

        DownloadTask task = queue.nextTask();
        startTask(task);
    }

    /**
     * Finds the queued task with the same id as dstTask. With null columns the whole entry is
     * replaced. Otherwise the listed fields are copied into the object that was queued, and then
     * that slot is set to dstTask as well. A task that is not in the queue, or a type mismatch in
     * the column path, leaves the queue unchanged.
     */
    private void updateTask(DownloadTask dstTask, String[] columns) {

        if (null == dstTask) {
            Log.w("the task that will be update is null");
            return;
        }

        if (null == queue || queue.isEmpty()) {
            Log.w("the download queue is empty while update the task");
            return;
        }

        // existTask matches by id, so dstTask may be a different object from the queued one as
        // long as the ids agree.
        if (existTask(dstTask)) {
            // exist the task
            for (int i = 0, size = queue.size(); i < size; ++i) {
                DownloadTask task = queue.get(i);
                if (null == task || null == task.getId()) {
                    continue;
                }

                if (task.getId().equals(dstTask.getId())) {
                    // update the task
                    if (null == columns) {
                        // update the total task
                        queue.set(i, dstTask);
                    } else {
                        // update the some task field
                        if (!(task instanceof MagazineXebTask)) {
                            Log.w("Unexcepted Download Task type");
                            return;
                        }

                        if (!(dstTask instanceof MagazineXebTask)) {
                            Log.w("Unexcepted Download Task type");
                            return;
                        }

                        MagazineXebTask xebTask = (MagazineXebTask) dstTask;
                        MagazineXebTask xebQueueTask = (MagazineXebTask) task;

                        copyDownloadXebPaperTaskFields(columns, xebTask, xebQueueTask);
                    }

                    // This replacement runs in both branches, so afterwards the queue always holds
                    // the caller's object for that id.
                    queue.set(i, dstTask);

                    break;
                }
            }
        } else {
            // not exist the task in download queue
            Log.w("the task that will be update is not exist in download queue");
            return;
        }

    }

    /**
     * Bulk version of updateTask. For each incoming task it scans the whole queue without
     * breaking, so every queued entry with a matching id is updated. With columns, it only copies
     * fields into the queued objects and does not replace them. A type mismatch returns
     * immediately, so later tasks in the list are skipped.
     */
    private void updateTasks(List<DownloadTask> tasks, String[] columns) {
        if (null == tasks) {
            Log.w("The task list that will be update is null");
            return;
        }

        if (null == queue || queue.isEmpty()) {
            Log.w("The download queue is empty while update the task list");
            return;
        }

        Iterator<DownloadTask> iterator = tasks.iterator();
        while (iterator.hasNext()) {
            DownloadTask task = iterator.next();

            for (int i = 0, size = queue.size(); i < size; ++i) {
                DownloadTask queueTask = queue.get(i);

                // Assumes every queued task has a non-null id, unlike updateTask, which skips
                // entries with null ids.
                if (queueTask.getId().equals(task.getId())) {
                    if (!(task instanceof MagazineXebTask)) {
                        Log.w("Unexcepted Download Task type");
                        return;
                    }

                    if (!(queueTask instanceof MagazineXebTask)) {
                        Log.w("Unexcepted Download Task type");
                        return;
                    }

                    if (null == columns) {
                        // update the total task
                        queue.set(i, task);

                        Log.i("update the total task to queue success");
                    } else {

                        MagazineXebTask xebTask = (MagazineXebTask) task;
                        MagazineXebTask xebQueueTask = (MagazineXebTask) queueTask;

                        copyDownloadXebPaperTaskFields(columns, xebTask, xebQueueTask);

                        Log.i("update the download task specified fields to queue success , the task is ("
                                + queueTask.getId() + ")");
                    }
                }
            }

        }

    }

    /**
     * Copies only the fields named in columns, from srcTask into dstTask. For example, {lock}
     * copies just the lock flag, and names that match no column are ignored. columns must not be
     * null, because its length is read directly.
     */
    private void copyDownloadXebPaperTaskFields(String[] columns, MagazineXebTask srcTask, MagazineXebTask dstTask) {

        if (null == srcTask || null == dstTask) {
            Log.w("The src or dest task is null while update the download xeb paper task field");
            return;
        }

        for (int i = 0, size = columns.length; i < size; ++i) {
            String col = columns[i];

            if (col.equals(MagazineTaskColumns.id.toString())) {
                dstTask.setId(srcTask.getId());
            } else if (col.equals(MagazineTaskColumns.url.toString())) {
                dstTask.setUrl(srcTask.getUrl());
            } else if (col.equals(MagazineTaskColumns.magazineName.toString())) {
                dstTask.setMagazineName(srcTask.getMagazineName());
            } else if (col.equals(MagazineTaskColumns.productName.toString())) {
                dstTask.setProductName(srcTask.getProductName());
            } else if (col.equals(MagazineTaskColumns.productId.toString())) {
                dstTask.setProductId(srcTask.getProductId());
            } else if (col.equals(MagazineTaskColumns.filePath.toString())) {
                dstTask.setFilePath(srcTask.getFilePath());
            } else if (col.equals(MagazineTaskColumns.productDate.toString())) {
                dstTask.setProductDate(srcTask.getProductDate());
            } else if (col.equals(MagazineTaskColumns.description.toString())) {
                dstTask.setDescription(srcTask.getDescription());
            } else if (col.equals(MagazineTaskColumns.createTaskTime.toString())) {
                dstTask.setCreateTaskTime(srcTask.getCreateTaskTime());
            } else if (col.equals(MagazineTaskColumns.startDownloadTime.toString())) {
                dstTask.setStartDownloadTime(srcTask.getStartDownloadTime());
            } else if (col.equals(MagazineTaskColumns.finishDownloadTime.toString())) {
                dstTask.setFinishDownloadTime(srcTask.getFinishDownloadTime());
            } else if (col.equals(MagazineTaskColumns.failureTimes.toString())) {
                dstTask.setFailureTimes(srcTask.getFailureTimes());
            } else if (col.equals(MagazineTaskColumns.fileSize.toString())) {
                dstTask.setFileSize(srcTask.getFileSize());
            } else if (col.equals(MagazineTaskColumns.pubTime.toString())) {
                dstTask.setPubTime(srcTask.getPubTime());
            } else if (col.equals(MagazineTaskColumns.price.toString())) {
                dstTask.setPrice(srcTask.getPrice());
            } else if (col.equals(MagazineTaskColumns.lock.toString())) {
                dstTask.setLock(srcTask.isLock());
            } else if (col.equals(MagazineTaskColumns.range.toString())) {
                dstTask.setRange(srcTask.getRange());
            } else if (col.equals(MagazineTaskColumns.speed.toString())) {
                dstTask.setSpeed(srcTask.getSpeed());
            } else if (col.equals(MagazineTaskColumns.status.toString())) {
                dstTask.setStatus(srcTask.getStatus());
            }
        }

    }

    /**
     * release download handler object
     * set the mIsStarted is false
     * */
    private void releaseDownloadHandler() {
        mIsStarted = false;

        if (null != mDownloadHandler) {
            mDownloadHandler.release();
            mDownloadHandler = null;
        }
    }

    /**
     * Called when a connection breaks mid-download. It saves the progress columns into the queued
     * copy and releases the handler. It then resumes the same task if the network is up and the
     * task is still DOWNLOADING; otherwise it stops the task. Magazine and music tasks follow the
     * same steps on their own queue and handler.
     */
    @Override
    public void onDownloadBreakPoint(AbstractDownloadHandler handler) {
        DownloadTask task = handler.getTask();

        if (null == task) {
            Log.w("The download handler task is null");
            return;
        }
        if(task instanceof MagazineXebTask)
        {
	        String[] columns = new String[]
	        { MagazineTaskColumns.range.toString(), MagazineTaskColumns.status.toString(),
	                MagazineTaskColumns.startDownloadTime.toString(), MagazineTaskColumns.fileSize.toString(),
	                MagazineTaskColumns.failureTimes.toString() };
	        updateTask(task, columns);
	
	        Log.i("task connection break");
	
	        // Releasing first matters: with mIsStarted false, startTask below creates a new
	        // handler for this task rather than just marking it WAITING.
	        releaseDownloadHandler();
	
	        if (Common.checkNetWorkState(mContext) && ITaskStatus.STATUS_DOWNLOADING == task.getStatus()) {
	            startTask(task);
	        } else {
	            Log.w("netword is not available, not try.");
	
	           // With no handler running, stopTask goes straight to marking the task STOP and
	           // saving that status.
	           stopTask(task);
	        }
        }
        else if(task instanceof MusicFileTask){
        	  String[] columns = new String[]
        	            { MusicFileTaskColumns.range.toString(), MusicFileTaskColumns.status.toString(),
        	                    MusicFileTaskColumns.startDownloadTime.toString(), MusicFileTaskColumns.fileSize.toString(),
        	                    MusicFileTaskColumns.failureTimes.toString() };
           updateMusicFileTask(task, columns);
           Log.i("musicfiletask connection break");
           // After this the music handler is null, so startMusicFileTask creates a new handler for
           // the same task.
           releaseMusicFileDownloadHandler();

            if (Common.checkNetWorkState(mContext) && ITaskStatus.STATUS_DOWNLOADING == task.getStatus()) {
                startMusicFileTask(task);
            } else {
                Log.w("netword is not available, not try.");

               stopMusicFileTask(task);
            }
        }
    }

    /**
     * Passes the finished task to the type-specific completion path. A task of any other type is
     * only logged.
     */
    @Override
    public void onDownloadCompleted(AbstractDownloadHandler handler) {
        DownloadTask task = handler.getTask();

        if (null == task) {
            Log.w("The download handler task is null");
            return;
        }

        Log.i("The task download completed task id (" + task.getId() + ")");

        if(task instanceof MagazineXebTask)
        {
        	onDownloadCompletedForMagazineXebTask(task);
        }
        else if(task instanceof MusicFileTask)
        {
        	onDownloadCompletedForMusicTask(task);
        }
    }

    /**
     * Releases the handler first, so mIsStarted is false and the next task can start. A task whose
     * paper is already on the shelf is dropped from the queue and its file deleted. A failed shelf
     * add deletes the file, zeroes the size and range, marks the task FAILURE and reports failure
     * (1), but leaves it in the queue. A successful add removes the task, updates the notification
     * and reports success (0).
     */
    private void onDownloadCompletedForMagazineXebTask(DownloadTask task)
    {
        releaseDownloadHandler();

        if (null == mMagShelfManager) {
            Log.e("unexcepted paper shelf manager null");
            return;
        }

        // 查询仓库中是否已存在杂志
        if (PaperShelfUtil.isDuplicatedTask((MagazineXebTask) task, this)) {
            // The duplicate task is removed and its file deleted only when the queue has entries,
            // but the next task is started either way.
            if (null != queue && !queue.isEmpty()) {
                queue.remove(task);
                FileUtil.deleteFile(((MagazineXebTask) task).getFilePath());
                notifyDataChanged(MESSAGE_UPDATE_TASK_AND_PAPER, -1);
            }

            if (mode == MODE_AUTO && !mIsStarted) {
                startNextTask();
            }

            Log.w("check the duplicated download the paper");
            return;
        }

        if (null == mMagStatReportManager) {
            mMagStatReportManager = new MagStatReportManager(mContext);
        }

        boolean addSuccess = mMagShelfManager.addMagazine((MagazineXebTask) task);

        // 添加失败，删除已下载的杂志，并上报失败

        if (!addSuccess) {
            // The downloaded file is deleted because the shelf did not accept it. Zeroing fileSize
            // and range makes any later retry start from the beginning.
            String xebtPath = ((MagazineXebTask) task).getFilePath();
            FileUtil.deleteFile(xebtPath);

            ((MagazineXebTask) task).setFileSize(0);
            ((MagazineXebTask) task).setRange(0);
            ((MagazineXebTask) task).setStatus(ITaskStatus.STATUS_FAILURE);

            // 提示前台错误
            notifyDataChanged(MESSAGE_ADD_TASD_ERROR, -1);

            mMagStatReportManager.addReportTask((MagazineXebTask) task, 1);

            // Unlike the other paths, this one starts the next task without checking mode or
            // mIsStarted.
            startNextTask();

        } else {
            MagazineXebTask dTask = (MagazineXebTask) task;
            boolean isSoundEnable = true;

            if (null != queue && !queue.isEmpty()) {
                queue.remove(task);
                notifyDataChanged(MESSAGE_UPDATE_TASK_AND_PAPER, -1);

                // sound only when the queue became empty
                if (isSoundEnable && queue.size() == 0) {
                    isSoundEnable = true;
                } else {
                    isSoundEnable = false;
                }
            }

            NotificationManagerImpl.getInstance(this).updateXebDownload(dTask, isSoundEnable);

            if (null == mMagStatReportManager) {
                mMagStatReportManager = new MagStatReportManager(this);
            }

            mMagStatReportManager.addReportTask((MagazineXebTask) task, 0);

            if (mode == MODE_AUTO && !mIsStarted) {
                startNextTask();
            }
        }
    }

    /**
     * Same steps as the magazine path, but for the music queue. The duplicate check uses the music
     * database, not the shelf. The failure path sends MESSAGE_MUSICFILE_ADD_TASD_ERROR. Every
     * branch ends with startNextMusicFileTask, with no mode check and no notification sound logic.
     */
    private void onDownloadCompletedForMusicTask(DownloadTask task){
    	 releaseMusicFileDownloadHandler();

         if (null == mMusicFileShelfManager) {
             Log.e("unexcepted music shelf manager null");
             return;
         }

         // 查询仓库中是否已存在音乐
         if (new DownloadMusicFileTaskManager(this).isExistMusicFileInDb((MusicFileTask) task)) {
             if (null != musicfilequeue && !musicfilequeue.isEmpty()) {
                 musicfilequeue.remove(task);
                 FileUtil.deleteFile(((MusicFileTask) task).getFilePath());
                 notifyDataChanged(MESSAGE_MUSICFILE_UPDATE_TASK_AND_PAPER, -1);
             }

             startNextMusicFileTask();
             Log.w("check the duplicated download the paper");
             return;
         }

         boolean addSuccess = mMusicFileShelfManager.addMusicFile((MusicFileTask) task);

         // 添加失败，删除已下载的音乐，并上报失败

         if (!addSuccess) {
             String mp3tPath = ((MusicFileTask) task).getFilePath();
             FileUtil.deleteFile(mp3tPath);

             ((MusicFileTask) task).setFileSize(0);
             ((MusicFileTask) task).setRange(0);
             ((MusicFileTask) task).setStatus(ITaskStatus.STATUS_FAILURE);

             // 提示前台错误提示
             notifyDataChanged(MESSAGE_MUSICFILE_ADD_TASD_ERROR, -1);

             // The report manager is created lazily here because this path can run before any
             // magazine path has created it.
             if (null == mMagStatReportManager) {
                 mMagStatReportManager = new MagStatReportManager(this);
             }

             mMagStatReportManager.addReportTask((MusicFileTask) task, 1);

             startNextMusicFileTask();

         } else {
             if (null != musicfilequeue && !musicfilequeue.isEmpty()) {
                 musicfilequeue.remove(task);
                 notifyDataChanged(MESSAGE_MUSICFILE_UPDATE_TASK_AND_PAPER, -1);
             }

             if (null == mMagStatReportManager) {
                 mMagStatReportManager = new MagStatReportManager(this);
             }

             mMagStatReportManager.addReportTask((MusicFileTask) task, 0);

             startNextMusicFileTask();
         }
    }
    /**
     * Passes the failed task and its error code to the type-specific error path. A task of any
     * other type is ignored.
     */
    @Override
    public void onDownloadError(AbstractDownloadHandler handler, int error) {
        DownloadTask task = handler.getTask();

        if (null == task) {
            Log.w("The download handler task is null");
            return;
        }

        if(task instanceof MagazineXebTask)
        {
        	onDownloadErrorForMagazineTask(task, error);
        }
        else if(task instanceof MusicFileTask)
        {
        	onDownloadErrorForMusicFileTask(task, error);
        }
    }

    /**
     * Always clears the current notification and reports a failure (1) first. Code 1008 removes
     * the task and its file for good. Any other code saves the progress columns, releases the
     * handler and restarts the same task while failureTimes is below RETRY_TIMES and the network
     * is up; past the limit it moves on to the next task.
     */
    private void onDownloadErrorForMagazineTask(DownloadTask task,int error)
    {
        String[] columns;
        NotificationManagerImpl.getInstance(this).clearCurNotification();

        if (null == mMagStatReportManager) {
            mMagStatReportManager = new MagStatReportManager(mContext);
        }

        mMagStatReportManager.addReportTask((MagazineXebTask) task, 1);

        switch (error) {
        case 1008:
            delTask(task);

            notifyDataChanged(MESSAGE_DOWNLOAD_ERROR, error);

            // Release comes before startNextTask, because startNextTask only runs while mIsStarted
            // is false.
            releaseDownloadHandler();

            if (mode == MODE_AUTO && !mIsStarted) {
                startNextTask();
            }

            break;

        default:
            Log.i("The task download failure task id (" + task.getId() + ")");

            columns = new String[]
            { MagazineTaskColumns.range.toString(), MagazineTaskColumns.status.toString(),
                    MagazineTaskColumns.startDownloadTime.toString(), MagazineTaskColumns.fileSize.toString(),
                    MagazineTaskColumns.failureTimes.toString() };
            updateTask(task, columns);

            notifyDataChanged(MESSAGE_UPDATE_DOWNLOAD_TASK, -1);

            // Releasing before the retry makes startTask create a new handler for this task. If
            // the handler were still held, the task would only be marked WAITING.
            releaseDownloadHandler();

            notifyDataChanged(MESSAGE_DOWNLOAD_ERROR, error);

            if (task.getFailureTimes() < RETRY_TIMES) {
                // With no network and retries left, nothing is started here, so the queue stays
                // idle until another call restarts it.
                if (Common.checkNetWorkState(mContext)) {
                    startTask(task);
                } else {
                    Log.w("netword is not available, not try.");
                }
            } else {
                Log.i("The task retry times is super than the limit number");

                if (mode == MODE_AUTO && !mIsStarted) {
                    startNextTask();
                }
            }
        }
    }

    /**
     * Mirrors the magazine error path for music tasks, but does not clear any notification. Code
     * 1008 deletes the task; other codes retry below RETRY_TIMES when online, and otherwise start
     * the next music task.
     */
    private void onDownloadErrorForMusicFileTask(DownloadTask task,int error){
        if (null == mMagStatReportManager) {
            mMagStatReportManager = new MagStatReportManager(mContext);
        }
        mMagStatReportManager.addReportTask((MusicFileTask) task, 1);
        String[] columns;
        switch (error) {
        case 1008:
            delMusicFileTask(task);

            notifyDataChanged(MESSAGE_MUSICFILE_DOWNLOAD_ERROR, error);

            releaseMusicFileDownloadHandler();

            startNextMusicFileTask();

            break;

        default:
            Log.i("The musicfiletask download failure music file task id (" + task.getId() + ")");

            columns = new String[]
            { MusicFileTaskColumns.range.toString(), MusicFileTaskColumns.status.toString(),
                    MusicFileTaskColumns.startDownloadTime.toString(), MusicFileTaskColumns.fileSize.toString(),
                    MusicFileTaskColumns.failureTimes.toString() };
            updateMusicFileTask(task, columns);

            notifyDataChanged(MESSAGE_MUSICFILE_UPDATE_DOWNLOAD_TASK, -1);

            releaseMusicFileDownloadHandler();

            notifyDataChanged(MESSAGE_MUSICFILE_DOWNLOAD_ERROR, error);

            if (task.getFailureTimes() < RETRY_TIMES) {
                if (Common.checkNetWorkState(mContext)) {
                    startMusicFileTask(task);
                } else {
                    Log.w("netword is not available, not try.");
                }
            } else {
                Log.i("The musicfiletask retry times is super than the limit number");

                startNextMusicFileTask();
            }
        }
    }


    /**
     * The process argument is only logged. Callbacks see progress through the saved range and
     * fileSize columns, followed by a refresh message. Only magazine tasks also update the
     * notification bar, and always without sound.
     */
    @Override
    public void onDownloadProcess(AbstractDownloadHandler handler, int process) {
        DownloadTask task = handler.getTask();

        if (null == task) {
            Log.w("the download handler task is null");
            return;
        }

        Log.i("update The task download process , the task id (" + task.getId() + "), the process is " + process);

        String[] columns = null;
       if(task instanceof MagazineXebTask)
       {
	        columns = new String[]
	        { MagazineTaskColumns.range.toString(), MagazineTaskColumns.status.toString(),
	                MagazineTaskColumns.startDownloadTime.toString(), MagazineTaskColumns.fileSize.toString(),
	                MagazineTaskColumns.failureTimes.toString() };
	        updateTask(task, columns);
	
	        notifyDataChanged(MESSAGE_UPDATE_DOWNLOAD_TASK, -1);
	        NotificationManagerImpl.getInstance(this).updateXebDownload((MagazineXebTask) task, false);
       }
       else if(task instanceof MusicFileTask){

       	columns = new String[]{ 
       			               MusicFileTaskColumns.range.toString(), MusicFileTaskColumns.status.toString(), 
       			               MusicFileTaskColumns.startDownloadTime.toString(), MusicFileTaskColumns.fileSize.toString(), 
       			               MusicFileTaskColumns.failureTimes.toString() };
       	updateMusicFileTask(task, columns);
       	
       	notifyDataChanged(MESSAGE_MUSICFILE_UPDATE_DOWNLOAD_TASK, -1);
       }
    }

    /**
     * Tells callbacks a task began. For a magazine task the notification plays a sound only when
     * its range is 0; a task started with saved progress updates silently.
     */
    @Override
    public void onDownloadStarted(AbstractDownloadHandler handler) {
        DownloadTask task = handler.getTask();

        if (null == task) {
            Log.w("The download handler task is null");
            return;
        }

        Log.i("start The task download, the task id (" + task.getId() + ")");
        if(task instanceof MagazineXebTask)
        {
	        notifyDataChanged(MESSAGE_UPDATE_DOWNLOAD_TASK, -1);
	
	        MagazineXebTask dTask = (MagazineXebTask) task;
	        boolean isSoundEnable = dTask.getRange() == 0 ? true : false;
	        // update notification bar
	        NotificationManagerImpl.getInstance(this).updateXebDownload(dTask, isSoundEnable);
        }
        else if(task instanceof MusicFileTask)
        {
        	notifyDataChanged(MESSAGE_MUSICFILE_UPDATE_DOWNLOAD_TASK, -1);
        }
    }

    /**
     * Saves the task's progress columns, releases the matching handler and sends a refresh. It
     * does not start another task, so a stopped download leaves its queue idle.
     */
    @Override
    public void onDownloadTerminated(AbstractDownloadHandler handler) {
        DownloadTask task = handler.getTask();

        if (null == task) {
            Log.w("the download handler task is null");
            return;
        }

        Log.i("the task download terminated, the task id (" + task.getId() + ")");

        if(task instanceof MagazineXebTask)
        {
	        String[] columns = new String[]
	        { MagazineTaskColumns.range.toString(), MagazineTaskColumns.status.toString(),
	                MagazineTaskColumns.startDownloadTime.toString(), MagazineTaskColumns.fileSize.toString(),
	                MagazineTaskColumns.failureTimes.toString() };
	        updateTask(task, columns);
	
	        releaseDownloadHandler();
	
	        notifyDataChanged(MESSAGE_UPDATE_DOWNLOAD_TASK, -1);
	
	        if (mode == MODE_AUTO) {
	        }
	
	        NotificationManagerImpl.getInstance(this).clearCurNotification();
        }
        else if(task instanceof MusicFileTask)
        {
	        String[] columns = new String[]
	        { MusicFileTaskColumns.range.toString(), MusicFileTaskColumns.status.toString(),
	                MusicFileTaskColumns.startDownloadTime.toString(), MusicFileTaskColumns.fileSize.toString(),
	                MusicFileTaskColumns.failureTimes.toString() };
	        updateMusicFileTask(task, columns);
	
	        releaseMusicFileDownloadHandler();
	
	
	        notifyDataChanged(MESSAGE_MUSICFILE_UPDATE_DOWNLOAD_TASK, -1);
        }
    }

    @Override
    public void onDownloadStatusChanged(AbstractDownloadHandler handler, int status) {

    }

    /**
     * Loads the magazine queue from persistence only when no non-empty queue is in memory; an
     * existing empty queue object is replaced. The open, query and close calls are grouped under
     * the persistence lock so they stay together against other threads locking the same store.
     */
    @Override
    public void retrieveTaskQueue() {
        if (null != queue && !queue.isEmpty()) {
            Log.w("The download queue isn't empty, It will return.");
            return;
        }

        queue = new DownloadTaskQueue(persistence);

        List<Cache> lists;
        synchronized (persistence) {
            persistence.open();
            Expression where = new Expression();
            // An empty Expression is passed, so the query result becomes the whole queue content.
            lists = persistence.query(where);
            persistence.close();
        }

        if (null != lists && !lists.isEmpty()) {
            queue.retrieve(lists);
            Log.i("Finish retrieve the download task queue, total tasks is " + queue.size());
        }

    }

    /**
     * Reschedules the query timer immediately. notifyCallback decides whether notifyQueryResult
     * broadcasts the outcome.
     */
    @Override
    public void refreshQueryTask(boolean notifyCallback) {
        if (null == timer) {
            Log.e("Unexcepted null timer when refresh query task");
            return;
        }
        Log.i("Manual refresh query task");
        timer.schedule(notifyCallback, true);
    }

    /**
     * Always returns a non-null queue, reloading it from persistence first if it is empty,
     * although the result may still hold no tasks.
     */
    @Override
    public DownloadTaskQueue getDownloadQueue() {
        retrieveTaskQueue();
        return queue;
    }

    /**
     * Does nothing while a handler is running. When nextTask finds nothing but the queue has
     * entries, the first task is retried only if it is in an error state, after being set to
     * DOWNLOADING. An empty queue leads to startTask(null), which just logs.
     */
    @Override
    public void startTaskQueue() {
        if (!mIsStarted) {
            DownloadTask task = queue.nextTask();
            if (null == task && queue.size() > 0) {
                task = queue.getFirst();

                if (task.isError()) {
                    task.setStatus(ITaskStatus.STATUS_DOWNLOADING);
                    Log.i("Redownload a task at error staus, and set it's status to DOWNLOADING.");
                } else {
                    return;
                }
            }

            startTask(task);
        }

    }

    /**
     * Reloads the queue if needed, finds the first task that reports downloading and stops it. If
     * none is downloading, stopTask receives null and returns.
     */
    @Override
    public void stopTaskQueue() {
        // stop the downloading task
        retrieveTaskQueue();

        DownloadTask curTask = null;
        for (int i = 0, size = queue.size(); i < size; ++i) {
            DownloadTask task = queue.get(i);
            if (task.isDownloading()) {
                curTask = task;
                break;
            }
        }

        stopTask(curTask);
    }

    /**
     * The task must already be in the queue. If a handler is running for another task, this one is
     * marked WAITING and that status is saved. If nothing is running, a new handler is created and
     * started at once, so the task must be a MagazineXebTask or the cast throws.
     */
    @Override
    public void startTask(DownloadTask task) {
        if (null == task) {
            Log.w("the null task when start the task");
            return;
        }

        if (null == queue || !queue.contains(task)) {
            Log.w("The download task list do not contains this task");
            return;
        }

        // Example: task B is requested while A downloads. B becomes WAITING and will be picked up
        // later by startNextTask.
        if (mIsStarted) {

            if (null == mDownloadHandler) {
                Log.e("Unexcepted null download handle while start the task");
                return;
            }

            DownloadTask dt = mDownloadHandler.getTask();
            if (dt != null && dt.equals(task)) {
                Log.w("the task is downloading already!");
                return;
            }

            task.setStatus(ITaskStatus.STATUS_WAITING);
            String[] columns = new String[]
            { MagazineTaskColumns.status.toString() };
            updateTask(task, columns);
            notifyDataChanged(MESSAGE_UPDATE_DOWNLOAD_TASK, -1);
        } else {
            mIsStarted = true;
            mDownloadHandler = new DownloadXebPaperHandler(mContext, (MagazineXebTask) task, this);

            mDownloadHandler.start();
        }

    }

    /**
     * If the task is the one being downloaded, mIsStarted is cleared and the handler is stopped;
     * the handler object itself stays in mDownloadHandler. Any other queued task is marked STOP,
     * and that single status column is saved.
     */
    @Override
    public void stopTask(DownloadTask task) {

        if (null == task) {
            return;
        }

        if (null == queue || !queue.contains(task)) {
            Log.w("the download task list don't contains this task");
            return;
        }

        if (mIsStarted) {
            if (null == mDownloadHandler) {
                Log.e("unexcepted null download handler while stop the task");
                return;
            }

            DownloadTask dt = mDownloadHandler.getTask();

            if (null != dt && dt.equals(task)) {
                mIsStarted = false;
                mDownloadHandler.stop();
                return;
            }
        }

        task.setStatus(ITaskStatus.STATUS_STOP);

        String[] columns = new String[]
        { MagazineTaskColumns.status.toString() };
        updateTask(task, columns);
        notifyDataChanged(MESSAGE_UPDATE_DOWNLOAD_TASK, -1);
    }

    /**
     * The cached file is deleted, and callbacks notified, only when the queue reports that it
     * actually removed the task. The cast requires a MagazineXebTask.
     */
    @Override
    public void delTask(DownloadTask task) {
        if (null == task) {
            Log.w("The task that will be deleted is null");
            return;
        }

        if (null == queue || queue.isEmpty()) {
            Log.w("The queue is empty while delete task from it");
            return;
        }

        Log.i("Delete the task from the queue, task id (" + task.getId() + ")");

        boolean success = queue.remove(task);

        // remove cache file if delete from download list
        if (success) {
            String file = ((MagazineXebTask) task).getFilePath();
            FileUtil.deleteFile(file);
            notifyDataChanged(MESSAGE_UPDATE_DOWNLOAD_TASK, -1);
        }
    }

    @Override
    public void delTaskList(List<DownloadTask> tasks) {

    }

    /**
     * Sets the lock flag to true on the given task, then copies it into the queued entry with the
     * same id.
     */
    @Override
    public void lockTask(DownloadTask task) {
        updateTaskLockStatus(task, true, true);
    }

    @Override
    public void unlockTask(DownloadTask task) {
        updateTaskLockStatus(task, false, true);
    }

    /**
     * Copies only the lock column from each given task into the matching queued entries, so
     * callers must set lock on the task objects before calling.
     */
    @Override
    public void lockTaskList(List<DownloadTask> tasks) {
        if (null == tasks || tasks.isEmpty()) {
            Log.w("The task list that will change lock status is empty");
            return;
        }

        if (null == queue || queue.isEmpty()) {
            Log.w("The download queue that will lock item in it is empty");
            return;
        }

        String[] columns = new String[]
        { MagazineTaskColumns.lock.toString() };
        updateTasks(tasks, columns);
        notifyDataChanged(MESSAGE_UPDATE_DOWNLOAD_TASK, -1);
    }

    /**
     * With notifyCallback false nothing is sent. Otherwise a positive count wins over any error:
     * count 3 with errCode 2 reports success with 3. A count of 0 with errCode 2 reports the
     * error, and 0 with 0 reports no task.
     */
    @Override
    public void notifyQueryResult(int count, boolean notifyCallback, int errCode) {
        Log.d("query notify = " + notifyCallback + ", count = " + count + ", error = " + errCode);
        if (notifyCallback) {
            if (count > 0) {
                notifyDataChanged(MESSAGE_QUERY_ADD_TASK_SUCCESS, count);
            } else if (errCode > 0) {
                notifyDataChanged(MESSAGE_QUERY_ERROR, errCode);
            } else {
                notifyDataChanged(MESSAGE_QUERY_NO_TASK, -1);
            }
        }
    }

    /**
     * Creates the queue on first use, then skips tasks whose id is already queued, and null tasks,
     * which existTask counts as existing. A refresh is broadcast even when every task was a
     * duplicate, and the next task is started if nothing is running.
     */
    @Override
    public void addTaskList(List<DownloadTask> tasks) {
        if (null == tasks || tasks.isEmpty()) {
            Log.w("The task list whick will be added to download queue is empty.");
            return;
        }

        if (null == queue) {
            queue = new DownloadTaskQueue(persistence);
        }

        for (DownloadTask task : tasks) {
            if (existTask(task)) {
                Log.w("The task will be added in queue is duplicate, the task id " + task.getId());
            } else {
                queue.add(task);
                Log.i("add task to download queue success, the task id " + task.getId());
            }
        }

        notifyDataChanged(MESSAGE_UPDATE_DOWNLOAD_TASK, 1013);

        Log.i("The download queue is start is " + mIsStarted);
        if (mode == MODE_AUTO && !mIsStarted) {
            startNextTask();
        }
    }

    /**
     * Does nothing without network. Otherwise it reloads an empty queue from persistence, then
     * lets startTaskQueue pick the next task or retry an errored first task.
     */
    @Override
    public void reStartErrorTaskInQueue() {
        if (!Common.checkNetWorkState(mContext)) {
            Log.w("network is not available");
            return;
        }

        if (null == queue || queue.isEmpty()) {
            retrieveTaskQueue();
        }

        startTaskQueue();
    }

    /**
     * Matching is by id, skipping queued entries that are null or have a null id. A task with a
     * null id never matches, so it counts as new.
     */
    private boolean existTask(DownloadTask task) {
        boolean bRet = false;

        // a null task counts as existing, so it is never added
        if (null == task) {
            return true;
        }

        if (null == queue) {
            Log.w("The download queue is null");
            return bRet;
        }

        if (queue.isEmpty()) {
            return bRet;
        }

        for (Iterator<DownloadTask> lists = queue.iterator(); lists.hasNext();) {
            DownloadTask tempTask = lists.next();

            if (null == tempTask || null == tempTask.getId()) {
                continue;
            }

            if (tempTask.getId().equals(task.getId())) {
                bRet = true;

                break;
            }
        }

        return bRet;
    }

    /**
     * Requires a queued MagazineXebTask. It sets the flag on the given object, then updateTask
     * copies that lock column into the queued entry with the same id and saves it there.
     */
    private void updateTaskLockStatus(DownloadTask task, boolean isLock, boolean isUpdateDb) {
        if (null == task) {
            Log.w("The task that will change lock status is null");
            return;
        }

        if (null == queue || !queue.contains(task)) {
            Log.w("The download task list don't contains the task while change the task lock status");
            return;
        }

        if (!(task instanceof MagazineXebTask)) {
            Log.w("Unexcepted task type that will change the lock status");
            return;
        }

        MagazineXebTask dTask = (MagazineXebTask) task;

        dTask.setLock(isLock);

        String[] columns = new String[]
        { MagazineTaskColumns.lock.toString() };
        updateTask(dTask, columns);
        notifyDataChanged(MESSAGE_UPDATE_DOWNLOAD_TASK, -1);
    }

	/**
	 * Binder for in-process clients, which call getService to use this instance directly.
	 */
	public class DownloadBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    /**
     * Lock used only by notifyDataChanged, so that one callback broadcast finishes before the next
     * begins.
     */
    Object obj = new Object();
	/**
	 * Music task store, created in onCreate. It also serves as the lock in
	 * retrieveMusicFileTaskQueue.
	 */
	private CachePersistence musicfilepersistence;
	/**
	 * Null until retrieveMusicFileTaskQueue or an add method creates it. startNextMusicFileTask,
	 * startMusicFileTaskQueue and stopMusicFileTaskQueue read it without a null check.
	 */
	private DownloadMusicFileTaskQueue musicfilequeue;
	MusicServiceManager mMusicServiceManager;
	/**
	 * The single active music download handler. Whether it is null is the only thing deciding if
	 * startMusicFileTask creates a new download.
	 */
	private AbstractDownloadHandler mMusicFileDownloadHandler;

    /**
     * Same priority as notifyQueryResult, using the music message codes: a positive count first,
     * then a positive error code, otherwise no task.
     */
    @Override
    public void notifyMusicFileQueryResult(int count, boolean notifyCallback, int errCode) {
        Log.d("musicfilequery notify = " + notifyCallback + ", count = " + count + ", error = " + errCode);
        if (notifyCallback) {
            if (count > 0) {
                notifyDataChanged(MESSAGE_MUSICFILE_QUERY_ADD_TASK_SUCCESS, count);
            } else if (errCode > 0) {
                notifyDataChanged(MESSAGE_MUSICFILE_QUERY_ERROR, errCode);
            } else {
                notifyDataChanged(MESSAGE_MUSICFILE_QUERY_NO_TASK, -1);
            }
        }
    }

    /**
     * Creates the music queue if needed and queues the task unless its id is already present or
     * the task is null. It tries to start the next task without sending a refresh broadcast.
     */
    @Override
	public void addMusicFileTask(DownloadTask task)
	{
		if(null == musicfilequeue)
		{
			musicfilequeue = new DownloadMusicFileTaskQueue(musicfilepersistence);
		}
		if(!existMusicFileTask(task))
		{
			musicfilequeue.add(task);
	        startNextMusicFileTask();
		}
	}

	/**
	 * Adds every task whose id is new, broadcasts one refresh, then calls startNextMusicFileTask.
	 * If a download is already running, that call only marks the next task WAITING.
	 */
	@Override
    public void addMusicFileTaskList(List<DownloadTask> tasks) {
        if (null == tasks || tasks.isEmpty()) {
            Log.w("The task list whick will be added to download musicfile queue is empty.");
            return;
        }

        if (null == musicfilequeue) {
        	musicfilequeue = new DownloadMusicFileTaskQueue(musicfilepersistence);
        }

        for (DownloadTask task : tasks) {
            if (existMusicFileTask(task)) {
                Log.w("The music task will be added in queue is duplicate, the music task id " + task.getId());
            } else {
            	musicfilequeue.add(task);
                Log.i("add music task to download queue success, the task id " + task.getId());
            }
        }

        notifyDataChanged(MESSAGE_MUSICFILE_UPDATE_DOWNLOAD_TASK, 1013);

        startNextMusicFileTask();
    }

    /**
     * Requires network. It reloads an empty music queue from persistence, then lets
     * startMusicFileTaskQueue choose a task.
     */
    @Override
    public void reStartErrorMusicFileTaskInQueue() {
        if (!Common.checkNetWorkState(mContext)) {
        	Log.w("network is not available");
            return;
        }

        if (null == musicfilequeue || musicfilequeue.isEmpty()) {
            retrieveMusicFileTaskQueue();
        }

        startMusicFileTaskQueue();
    }

	/**
	 * Returns a non-null music queue, reloading it from persistence first when it is missing or
	 * empty.
	 */
	@Override
	public DownloadMusicFileTaskQueue getMusicFileQueue()
	{
		retrieveMusicFileTaskQueue();
		return musicfilequeue;
	}

	@Override
	public void refreshQueryMusicFileTask(boolean notifyCallback)
	{
		
	}

	/**
	 * There is no started flag here; startMusicFileTask itself decides whether to create a
	 * handler. An errored first task is set to DOWNLOADING and retried only when nextTask finds
	 * nothing.
	 */
	@Override
    public void startMusicFileTaskQueue() {
            DownloadTask task = musicfilequeue.nextTask();
            if (null == task && musicfilequeue.size() > 0) {
                task = musicfilequeue.getFirst();

                if (task.isError()) {
                    task.setStatus(ITaskStatus.STATUS_DOWNLOADING);
                    Log.i("Redownload a music task at error staus, and set it's status to DOWNLOADING.");
                } else {
                    return;
                }
            }
            startMusicFileTask(task);
    }

	/**
	 * Stops the first music task that reports downloading. If none is found, null is passed on and
	 * ignored.
	 */
	@Override
    public void stopMusicFileTaskQueue() {
        // stop the downloading task
        retrieveMusicFileTaskQueue();

        DownloadTask curTask = null;
        for (int i = 0, size = musicfilequeue.size(); i < size; ++i) {
            DownloadTask task = musicfilequeue.get(i);
            if (task.isDownloading()) {
                curTask = task;
                break;
            }
        }

        stopMusicFileTask(curTask);
    }

	/**
	 * Example with no handler: a new handler is created and started for the task, and its getTask
	 * then matches, so the method returns as "already downloading". With a handler busy on another
	 * task, this task is marked WAITING instead and that status is saved.
	 */
	@Override
    public void startMusicFileTask(DownloadTask task) {
        if (null == task) {
        	Log.w("the null music task when start the task");
            return;
        }

        if (null == musicfilequeue || !musicfilequeue.contains(task)) {
        	Log.w("The download music task list do not contains this task");
            return;
        }

            if (null == mMusicFileDownloadHandler) {
            	mMusicFileDownloadHandler = new DownloadMusicFileHandler(mContext, (MusicFileTask) task, this);

            	mMusicFileDownloadHandler.start();
            }

            if (null == mMusicFileDownloadHandler) {
                Log.e("Unexcepted null download music file handle while start the task");
                return;
            }

            DownloadTask dt = mMusicFileDownloadHandler.getTask();
            if (dt != null && dt.equals(task)) {
            	Log.w("the music task is downloading already!");
                return;
            }

            task.setStatus(ITaskStatus.STATUS_WAITING);
            String[] columns = new String[]
            { MusicFileTaskColumns.status.toString() };
            updateMusicFileTask(task, columns);
            notifyDataChanged(MESSAGE_MUSICFILE_UPDATE_DOWNLOAD_TASK, -1);

    }

	/**
	 * Without any music handler it returns without changing the task's status. If the task is the
	 * one downloading, only the handler is stopped. Any other queued task is marked STOP and
	 * saved.
	 */
	@Override
    public void stopMusicFileTask(DownloadTask task) {

        if (null == task) {
            return;
        }

        if (null == musicfilequeue || !musicfilequeue.contains(task)) {
        	Log.w("the download music file task list don't contains this task");
            return;
        }

        if (null == mMusicFileDownloadHandler) {
            Log.e("unexcepted null music file download handler while stop the task");
            return;
        }

        DownloadTask dt = mMusicFileDownloadHandler.getTask();

        if (null != dt && dt.equals(task)) {
            mMusicFileDownloadHandler.stop();
            return;
        }

        task.setStatus(ITaskStatus.STATUS_STOP);
        String[] columns = new String[]
        { MusicFileTaskColumns.status.toString() };
        updateMusicFileTask(task, columns);
        notifyDataChanged(MESSAGE_MUSICFILE_UPDATE_DOWNLOAD_TASK, -1);
    }

	/**
	 * Removes the task from the music queue and, only if that succeeded, deletes its file and
	 * broadcasts a refresh. The task must be a MusicFileTask.
	 */
	@Override
    public void delMusicFileTask(DownloadTask task) {
        if (null == task) {
        	Log.w("The music file task that will be deleted is null");
            return;
        }

        if (null == musicfilequeue || musicfilequeue.isEmpty()) {
            Log.w("The musicfilequeue is empty while delete task from it");
            return;
        }

        Log.i("Delete the musicfiletask from the queue, task id (" + task.getId() + ")");

        boolean success = musicfilequeue.remove(task);

        // remove cache file if delete from download list
        if (success) {
            String file = ((MusicFileTask) task).getFilePath();
            FileUtil.deleteFile(file);
            notifyDataChanged(MESSAGE_MUSICFILE_UPDATE_DOWNLOAD_TASK, -1);
        }
    }

	@Override
	public void delMusicFileTaskList(List<DownloadTask> tasks) {
		
	}

	/**
	 * Same rule as retrieveTaskQueue for the music store: a non-empty in-memory queue is kept, and
	 * anything else is rebuilt from a full query under the store's lock.
	 */
	@Override
	public void retrieveMusicFileTaskQueue()
	{
		if (null != musicfilequeue && !musicfilequeue.isEmpty()) {
        	Log.w("The download music queue isn't empty, It will return.");
            return;
        }

		musicfilequeue = new DownloadMusicFileTaskQueue(musicfilepersistence);

        List<Cache> lists;
        synchronized (musicfilepersistence) {
        	musicfilepersistence.open();
            Expression where = new Expression();
            lists = musicfilepersistence.query(where);
            musicfilepersistence.close();
        }

        if (null != lists && !lists.isEmpty()) {
        	musicfilequeue.retrieve(lists);
            Log.i("Finish retrieve the download music file task queue, total tasks is " + musicfilequeue.size());
        }
	}

	/**
	 * nextTask can return null, and startMusicFileTask then only logs it.
	 */
	private void startNextMusicFileTask() {
        Log.i("start next musicfiletask");
        DownloadTask task = musicfilequeue.nextTask();
        startMusicFileTask(task);
    }

	/**
	 * Same id-based check as existTask: queued entries with a null id are skipped, and a null task
	 * is reported as existing so it is never added.
	 */
	private boolean existMusicFileTask(DownloadTask task) {
        boolean bRet = false;

        // a null task counts as existing, so it is never added
        if (null == task) {
            return true;
        }

        if (null == musicfilequeue) {
        	Log.w("The download music file queue is null");
            return bRet;
        }

        if (musicfilequeue.isEmpty()) {
            return bRet;
        }

        for (Iterator<DownloadTask> lists = musicfilequeue.iterator(); lists.hasNext();) {
            DownloadTask tempTask = lists.next();

            if (null == tempTask || null == tempTask.getId()) {
                continue;
            }

            if (tempTask.getId().equals(task.getId())) {
                bRet = true;

                break;
            }
        }

        return bRet;
    }

	/**
	 * Copies the named music columns from srcTask into dstTask, for example {status} copies only
	 * the status. The limittime column maps to setLimit, and unknown names are ignored. columns
	 * must not be null.
	 */
	private void copyDownloadMusicFileTaskFields(String[] columns,MusicFileTask srcTask,MusicFileTask dstTask)
	{
		if (null == srcTask || null == dstTask) {
            Log.w("The src or dest musicfiletask is null while update the download xeb paper task field");
            return;
        }

        for (int i = 0, size = columns.length; i < size; ++i) {
            String col = columns[i];

            if (col.equals(MusicFileTaskColumns.id.toString())) {
                dstTask.setId(srcTask.getId());
            } else if (col.equals(MusicFileTaskColumns.url.toString())) {
                dstTask.setUrl(srcTask.getUrl());
            } else if (col.equals(MusicFileTaskColumns.createTaskTime.toString())) {
                dstTask.setCreateTaskTime(srcTask.getCreateTaskTime());
            } else if (col.equals(MusicFileTaskColumns.startDownloadTime.toString())) {
                dstTask.setStartDownloadTime(srcTask.getStartDownloadTime());
            } else if (col.equals(MusicFileTaskColumns.finishDownloadTime.toString())) {
                dstTask.setFinishDownloadTime(srcTask.getFinishDownloadTime());
            } else if (col.equals(MusicFileTaskColumns.failureTimes.toString())) {
                dstTask.setFailureTimes(srcTask.getFailureTimes());
            } else if (col.equals(MusicFileTaskColumns.speed.toString())) {
                dstTask.setSpeed(srcTask.getSpeed());
            } else if (col.equals(MusicFileTaskColumns.status.toString())) {
                dstTask.setStatus(srcTask.getStatus());
            } else if (col.equals(MusicFileTaskColumns.filePath.toString())) {
                dstTask.setFilePath(srcTask.getFilePath());
            } else if (col.equals(MusicFileTaskColumns.range.toString())) {
                dstTask.setRange(srcTask.getRange());
            } else if (col.equals(MusicFileTaskColumns.fileSize.toString())) {
                dstTask.setFileSize(srcTask.getFileSize());
            } else if(col.equals(MusicFileTaskColumns.songid.toString())) {
            	dstTask.setSongid(srcTask.getSongid());
            } else if(col.equals(MusicFileTaskColumns.song_name.toString())) {
            	dstTask.setSong_name(srcTask.getSong_name());
            } else if(col.equals(MusicFileTaskColumns.singer.toString())) {
            	dstTask.setSinger(srcTask.getSinger());
            } else if(col.equals(MusicFileTaskColumns.song_preview_url.toString())){
            	dstTask.setSong_preview_url(srcTask.getSong_preview_url());
            } else if(col.equals(MusicFileTaskColumns.song_page_url.toString())){
            	dstTask.setSong_page_url(srcTask.getSong_page_url());
            } else if(col.equals(MusicFileTaskColumns.copyright.toString())){
            	dstTask.setCopyright(srcTask.getCopyright());
            }else if(col.equals(MusicFileTaskColumns.contentid.toString())){
            	dstTask.setContentid(srcTask.getContentid());
            }else if(col.equals(MusicFileTaskColumns.type.toString())){
            	dstTask.setType(srcTask.getType());
            }else if(col.equals(MusicFileTaskColumns.limittime.toString())){
            	dstTask.setLimit(srcTask.getLimit());
            }
        }
	}

    /**
     * release music file download handler object
     * */
    private void releaseMusicFileDownloadHandler() {

        if (null != mMusicFileDownloadHandler) {
            mMusicFileDownloadHandler.release();
            mMusicFileDownloadHandler = null;
        }
    }

    /**
     * Music version of updateTask: it matches by id, copies the listed fields into the queued
     * object or replaces it when columns is null, and then always puts dstTask into that slot.
     */
    private void updateMusicFileTask(DownloadTask dstTask, String[] columns) {

        if (null == dstTask) {
            Log.w("the musicfile task that will be update is null");
            return;
        }

        if (null == musicfilequeue || musicfilequeue.isEmpty()) {
            Log.w("the download musicfile queue is empty while update the task");
            return;
        }

        if (existMusicFileTask(dstTask)) {
            // exist the task
            for (int i = 0, size = musicfilequeue.size(); i < size; ++i) {
                DownloadTask task = musicfilequeue.get(i);
                if (null == task || null == task.getId()) {
                    continue;
                }

                if (task.getId().equals(dstTask.getId())) {
                    // update the task
                    if (null == columns) {
                        // update the total task
                    	musicfilequeue.set(i, dstTask);
                    } else {
                        // update the some task field
                        if (!(task instanceof MusicFileTask)) {
                            Log.w("Unexcepted Download MusicFileTask type");
                            return;
                        }

                        if (!(dstTask instanceof MusicFileTask)) {
                            Log.w("Unexcepted Download MusicFileTask type");
                            return;
                        }

                        MusicFileTask musicfileTask = (MusicFileTask) dstTask;
                        MusicFileTask musicfilequeueTask = (MusicFileTask) task;

                        copyDownloadMusicFileTaskFields(columns, musicfileTask, musicfilequeueTask);
                    }

                    musicfilequeue.set(i, dstTask);

                    break;
                }
            }
        } else {
            // not exist the task in download queue
            Log.w("the muisc task that will be update is not exist in download queue");
            return;
        }

    }

    /**
     * Music version of updateTasks. It updates every queued entry with a matching id, copying
     * fields into the queued objects rather than replacing them. It stops the whole loop at the
     * first type mismatch.
     */
    private void updateMusicFileTasks(List<DownloadTask> tasks, String[] columns) {
        if (null == tasks) {
            Log.w("The musicfiletask list that will be update is null");
            return;
        }

        if (null == musicfilequeue || musicfilequeue.isEmpty()) {
            Log.w("The download musicfilequeue is empty while update the task list");
            return;
        }

        Iterator<DownloadTask> iterator = tasks.iterator();
        while (iterator.hasNext()) {
            DownloadTask task = iterator.next();

            for (int i = 0, size = musicfilequeue.size(); i < size; ++i) {
                DownloadTask queueTask = musicfilequeue.get(i);

                if (queueTask.getId().equals(task.getId())) {
                    if (!(task instanceof MusicFileTask)) {
                        Log.w("Unexcepted Download MusicFileTask type");
                        return;
                    }

                    if (!(queueTask instanceof MusicFileTask)) {
                        Log.w("Unexcepted Download MusicFileTask type");
                        return;
                    }

                    if (null == columns) {
                        // update the total task
                    	musicfilequeue.set(i, task);

                        Log.i("update the total musicfiletask to queue success");
                    } else {

                        MusicFileTask musicfileTask = (MusicFileTask) task;
                        MusicFileTask musicfilequeueTask = (MusicFileTask) queueTask;

                        copyDownloadMusicFileTaskFields(columns, musicfileTask, musicfilequeueTask);

                        Log.i("update the download musicfiletask specified fields to queue success , the task is ("
                                + queueTask.getId() + ")");
                    }
                }
            }

        }

    }

	/**
	 * All playback entry points create the music manager on first use, so they work even if
	 * onCreate's instance was never set.
	 */
	@Override
	public void playMusic(MusicFile musicfile)
	{
		if(null == mMusicServiceManager)
		{
			mMusicServiceManager = new MusicServiceManager(this, this);
		}
		mMusicServiceManager.playMusic(musicfile);
	}

	@Override
	public void playMusic(MusicFile musicfile, int playtime)
	{
		if(null == mMusicServiceManager)
		{
			mMusicServiceManager = new MusicServiceManager(this, this);
		}
		mMusicServiceManager.playMusic(musicfile,playtime);
	}

	@Override
	public void pauseMusic(MusicFile musicfile)
	{
		if(null ==  mMusicServiceManager)
		{
			mMusicServiceManager = new MusicServiceManager(this, this);
		}
		mMusicServiceManager.pauseMusic(musicfile);
	}

	/**
	 * Implements stop by calling the manager's pauseMusic with null, not a separate stop call.
	 * onDestroy and the stop broadcast both route here.
	 */
	@Override
	public void stopMusic()
	{
		if(null ==  mMusicServiceManager)
		{
			mMusicServiceManager = new MusicServiceManager(this, this);
		}
		mMusicServiceManager.pauseMusic(null);
	}

	/**
	 * Like the other playback events, it records a status on the manager, broadcasts the same code
	 * with data -1, and refreshes the notification. The notification uses the manager's current
	 * music, not the argument.
	 */
	@Override
	public void onPlayMusicLoad(MusicFile musicfile)
	{
		getMusicManager().setCurPlayStatus(MESSAGE_PLAYMUSIC_LOADING);
		notifyDataChanged(MESSAGE_PLAYMUSIC_LOADING, -1);
		NotificationManagerMusicFileImpl.getInstance(this).updateNotification(getMusicManager().getCurMusic(), false);
	}

	@Override
	public void onPlayMusicStart(MusicFile musicfile)
	{
		getMusicManager().setCurPlayStatus(MESSAGE_PLAYMUSIC_PLAYING);
		notifyDataChanged(MESSAGE_PLAYMUSIC_PLAYING, -1);
		NotificationManagerMusicFileImpl.getInstance(this).updateNotification(getMusicManager().getCurMusic(), false);
	}

	@Override
	public void onPlayMusicStop()
	{
		getMusicManager().setCurPlayStatus(MESSAGE_PLAYMUSIC_STOP);
		notifyDataChanged(MESSAGE_PLAYMUSIC_STOP, -1);
		NotificationManagerMusicFileImpl.getInstance(this).updateNotification(getMusicManager().getCurMusic(), false);
	}

	@Override
	public void onPlayMusicPause(MusicFile musicfile)
	{
		getMusicManager().setCurPlayStatus(MESSAGE_PLAYMUSIC_PAUSE);
		notifyDataChanged(MESSAGE_PLAYMUSIC_PAUSE, -1);
		NotificationManagerMusicFileImpl.getInstance(this).updateNotification(getMusicManager().getCurMusic(), false);
	}

	@Override
	public void onPlayMusicComplete(MusicFile musicfile)
	{
		getMusicManager().setCurPlayStatus(MESSAGE_PLAYMUSIC_COMPLETE);	
		notifyDataChanged(MESSAGE_PLAYMUSIC_COMPLETE, -1);
		NotificationManagerMusicFileImpl.getInstance(this).updateNotification(getMusicManager().getCurMusic(), false);
	}


	/**
	 * The status is recorded only for a nonzero error code, but the error is broadcast in every
	 * case, with the code as data.
	 */
	@Override
	public void onPlayMusicError(MusicFile curMusic, int errCode)
	{
		if(errCode != 0)
		{
			
			getMusicManager().setCurPlayStatus(MESSAGE_PLAYMUSIC_ERROR);
		}
		notifyDataChanged(MESSAGE_PLAYMUSIC_ERROR, errCode);
        NotificationManagerMusicFileImpl.getInstance(this).updateNotification(getMusicManager().getCurMusic(), false);
	}


	@Override
	public void onPlayMusicResume(MusicFile musicfile)
	{
		getMusicManager().setCurPlayStatus(MESSAGE_PLAYMUSIC_RESUME);
		notifyDataChanged(MESSAGE_PLAYMUSIC_RESUME, -1);
		NotificationManagerMusicFileImpl.getInstance(this).updateNotification(getMusicManager().getCurMusic(), false);
	}

	/**
	 * Only forwards the elapsed play time as the message data. Status and notification are left
	 * unchanged.
	 */
	@Override
	public void onPlayMusicCountListener(MusicFile musicfile,int playtime)
	{
		notifyDataChanged(MESSAGE_PLAYMUSIC_COUNT, playtime);
	}

	/**
	 * Creates the manager lazily with this service as the listener. The onPlayMusic* handlers
	 * depend on this to never get null.
	 */
	@Override
	public MusicServiceManager getMusicManager()
	{
		if(null == mMusicServiceManager)
		{
			mMusicServiceManager = new MusicServiceManager(this, this);
		}
		return mMusicServiceManager;
	}
}
