/*
 * Binds an activity to DownloadService on each resume and unbinds it on pause, using two
 * connections: a local binder that exposes the service object, and a remote AIDL interface on
 * which mCallback is registered. Status notifications arriving on mCallback become Messages on
 * mHandler. For playback messages, mHandler reads the current path and status from the music
 * manager and passes them to updatePlayMusicState. For MESSAGE_MUSICFILE_UPDATE_TASK_AND_PAPER it
 * calls addMusicSucess; subclasses override these two hooks. Play, pause, task adding and state
 * queries go through the bound service and return false while mIsBound is false. showSetRingDialog
 * reads a music record from the local database and offers to set it as the ringtone.
 */
package com.galvovex.bjkx.bast.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.db.DatabaseHelper;
import com.galvovex.bjkx.bast.db.Expression;
import com.galvovex.bjkx.bast.db.LocalMusicFilePersistence;
import com.galvovex.bjkx.bast.download.task.MusicFileTask;
import com.galvovex.bjkx.bast.entity.Cache;
import com.galvovex.bjkx.bast.entity.MusicFile;
import com.galvovex.bjkx.bast.log.Log;
import com.galvovex.bjkx.bast.service.DownloadMusicFileTaskManager;
import com.galvovex.bjkx.bast.service.DownloadService;
import com.galvovex.bjkx.bast.service.IBinderMusicFileService;
import com.galvovex.bjkx.bast.service.IRemoteService;
import com.galvovex.bjkx.bast.service.IRemoteServiceCallback;
import com.galvovex.bjkx.bast.utils.ToastUtil;
import com.galvovex.bjkx.bast.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 处理下载相关逻辑代码的抽象基类. 凡是需要下载功能的类都需要继承与该类
 * 
 */
public abstract class AbstractPlayMusicActivity extends Activity {
	/** the DownloadService service */
	protected DownloadService mDownloadService;

	/**
	 * Binder object when remote service bounded
	 */
	private IRemoteService mRemoteService;
	/**
	 * flag indicates whether the DownloadService bound to the Activity
	 */
	private boolean mIsBound = false;
	/**
	 * whether music playback is stopped
	 **/
	private boolean mIsStopMusic = true;
	/**
	 * the listener to listen to service binding success or fail
	 */
	private final ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing the reference makes the handler and the play and pause methods skip the
			// service until it connects again; mIsBound is left unchanged.
			mDownloadService = null;
			Log.i("The connection with the DownloadService has been unexceptedly disconnected!");
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast relies on the service handing back its DownloadBinder for this binding,
			// which gives direct access to the service object.
			mDownloadService = ((DownloadService.DownloadBinder) service).getService();
			if (mDownloadService != null) {
				Log.e("play connected+++++++++++++msg type " + mDownloadService.getMusicManager().getCurPlayStatus());
				// Pushes the player's current file and status to the subclass at once. The -1
				// marks that no playback second is reported, matching the handler, which forwards
				// only counts of zero or more.
				updatePlayMusicState(mDownloadService.getMusicManager().getPlayerfilePath(),mDownloadService.getMusicManager().getCurPlayStatus(),-1);
			}
		}
	};
	
	private final ServiceConnection mRemoteConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// 获取远程IRemoteService借口的对象的实例.
			mRemoteService = IRemoteService.Stub.asInterface(service);
			Log.e(">>>>>>>>>>>>>>>" + mRemoteService);
			// 注册回调接口
			try {
				// Without this registration the remote service cannot reach mCallback, so no
				// status messages arrive; a RemoteException here is swallowed and the activity
				// simply gets no updates.
				mRemoteService.registerCallback(mCallback);
			} catch (RemoteException e) {
			}
			Log.i(">>>>> the remote connection with the DownloadService has been established");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// 注销回调接口
			unregisterRemoteCallback();
			Log.i(">>>>> the remote connection with the DownloadService has been unexceptedly disconnected!");
		}

	};
	/**
	 * Binder object which will return status from remote service
	 */
	private final IRemoteServiceCallback mCallback = new IRemoteServiceCallback.Stub() {
		// Called by the remote service, possibly off the main thread, so it only copies type into
		// what and data into arg1 and leaves the work to mHandler's thread.
		public void notifyStatusChanged(int type, int data) throws RemoteException {
			Message message = mHandler.obtainMessage();
			message.what = type;
			message.arg1 = data;
			mHandler.sendMessage(message);
		}
	};
	/**
	 * handles the status notifications sent by the remote service
	 */
	private final Handler mHandler = new Handler() {
		// Runs on the thread whose Looper mHandler was created with, since the no-argument Handler
		// constructor takes the current thread's Looper. Messages with a negative type are
		// dropped.
		public void handleMessage(Message msg) {
			if (msg == null || msg.what < 0) {
				Log.w("unexcepted message object when handle the message");
				return;
			}
			// Messages that arrive before onServiceConnected or after a disconnect are dropped
			// here, whatever their type.
			if (mDownloadService == null) {
				return;
			}
			if (msg.what == IBinderMusicFileService.MESSAGE_MUSICFILE_UPDATE_DOWNLOAD_TASK || msg.what == IBinderMusicFileService.MESSAGE_MUSICFILE_UPDATE_LOCAL_PAPER) {
				// 这两类消息无需处理
			} else if (msg.what == IBinderMusicFileService.MESSAGE_MUSICFILE_UPDATE_TASK_AND_PAPER) {
				// mIsBound is false between onPause and the next onResume, so late messages do not
				// reach the subclass while it is paused.
				if (mIsBound) {
					addMusicSucess();
				}
			} else if (msg.what == IBinderMusicFileService.MESSAGE_PLAYMUSIC_LOADING
					|| msg.what == IBinderMusicFileService.MESSAGE_PLAYMUSIC_PLAYING
					|| msg.what == IBinderMusicFileService.MESSAGE_PLAYMUSIC_PAUSE
					|| msg.what == IBinderMusicFileService.MESSAGE_PLAYMUSIC_STOP
					|| msg.what == IBinderMusicFileService.MESSAGE_PLAYMUSIC_ERROR
					|| msg.what == IBinderMusicFileService.MESSAGE_PLAYMUSIC_RESUME
					|| msg.what == IBinderMusicFileService.MESSAGE_PLAYMUSIC_COMPLETE) {
				// 音乐状态：1001 + 1002 + 1003 + 1004 + 1005 + 1006 + 1007
				if (mIsBound) {
					if (mDownloadService != null) {
						updatePlayMusicState(mDownloadService.getMusicManager().getPlayerfilePath(),mDownloadService.getMusicManager().getCurPlayStatus(),-1);
					}
				}
			} else if (msg.what == IBinderMusicFileService.MESSAGE_PLAYMUSIC_COUNT) {
				// arg1 carries the data value from notifyStatusChanged and is passed on as the
				// seconds. Negative values are dropped, so -1 stays reserved for status-only
				// updates.
				int second = msg.arg1;
				if (second >= 0) {
					if (mIsBound) {
						if (mDownloadService != null) {
							updatePlayMusicState(mDownloadService.getMusicManager().getPlayerfilePath(),mDownloadService.getMusicManager().getCurPlayStatus(),second);
						}
					}
				}
			}
		}

	};

	public boolean ismIsStopMusic() {
		return mIsStopMusic;
	}

	public void setmIsStopMusic(boolean mIsStopMusic) {
		this.mIsStopMusic = mIsStopMusic;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("----- onResume -----");
		// Binding here and unbinding in onPause means the connections and the callback
		// registration exist only while the activity is in the foreground.
		binderDownloadService();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e("----- onPause -----");
		unBinderDownloadService();
		MobclickAgent.onPause(this);
	}

	/**
	 * bind the DownloadService
	 */
	private void binderDownloadService() {
		// The service is first started, so it keeps running after the unbind in onPause. It is
		// then bound twice: once for the local binder through mConnection and once for the AIDL
		// interface through mRemoteConnection.
		Intent initIntent = new Intent(getApplicationContext(),
				DownloadService.class);
		// 设置Action, 因为同时做了指定Class和Action，所以优先按Class处理
		initIntent.setAction("com.wefound.epaper.magazine.action.start.Service");
		getApplicationContext().startService(initIntent);

		// bind service
		Intent intentService = new Intent(
				"com.galvovex.bjkx.service.IBinderService");
		// The class name pins the intent to DownloadService; the action string differs from the
		// one used for the remote binding below.
		intentService.setClassName(this, DownloadService.class.getName());
		getApplicationContext().bindService(intentService, mConnection,
				Context.BIND_AUTO_CREATE);

		// 激活远程服务. bind service
		Intent intentRemoteService = new Intent(
				"com.galvovex.bjkx.service.IRemoteService");
		intentRemoteService.setClassName(this, DownloadService.class.getName());

		getApplicationContext().bindService(intentRemoteService,
				mRemoteConnection, Context.BIND_AUTO_CREATE);
		// Set as soon as bindService is called, before either connection callback runs, so code
		// guarded by mIsBound must still check mDownloadService for null.
		mIsBound = true;
	}

	/** Takes mCallback off the remote service, if it is connected, and forgets the service. */
	private void unregisterRemoteCallback() {
		try {
			if (mRemoteService != null)
				mRemoteService.unregisterCallback(mCallback);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// Cleared even if unregistering threw, so a later call does not try the same binder again.
		mRemoteService = null;
	}

	/**
	 * unbind the DownloadService
	 */
	private void unBinderDownloadService() {
		// The guard prevents a second unbind, since unbindService throws for a connection that is
		// not bound.
		if (mIsBound) {
			// The callback is unregistered before unbinding, while the remote binder can still be
			// reached.
			unregisterRemoteCallback();
			getApplicationContext().unbindService(mConnection);
			getApplicationContext().unbindService(mRemoteConnection);
			mIsBound = false;
		}
	}

	/**
	 * 添加一个任务到下载服务中.
	 */
	public boolean addTask(MusicFileTask task) {
		// Returns true once the task is handed to the manager while bound; the result does not say
		// whether the manager accepted it.
		boolean bSuccess = false;
		if (mIsBound) {
			DownloadMusicFileTaskManager downloadTaskManager = new DownloadMusicFileTaskManager(
					this);
			downloadTaskManager.addTask(mDownloadService, task);
			bSuccess = true;
		}
		return bSuccess;
	}
	
	/**
	 * 播放音乐
	 * @param limit  播放时长限制
	 * 
	 */
	public boolean playMusic(final MusicFile music,final int limit) {
		// True means the play request was dispatched to a new thread, not that playback has begun;
		// the call returns at once.
		boolean bSuccess = false;
		Log.e(">>>playMusic  "+limit);
		if (mIsBound && mDownloadService != null) {

			new Thread(new Runnable() {
				@Override
				public void run() {
					// Looper.prepare gives this thread a message queue, so any Handler created
					// inside playMusic can work. Looper.loop then blocks, keeping the thread alive
					// until its Looper is quit.
					Looper.prepare();
					mDownloadService.getMusicManager().playMusic(
							music,limit);
					Looper.loop();
				}
			}).start();

			bSuccess = true;
		}
		return bSuccess;
	}
	/**
	 * 
	 * pauseMusic(暂停音乐)
	 * 
	 */
	public boolean pauseMusic(MusicFile music) {
		boolean bSuccess = false;
		if (mIsBound && mDownloadService != null) {
			// Unlike playMusic, pausing runs synchronously on the caller's thread.
			mDownloadService.getMusicManager().pauseMusic(music);
			bSuccess = true;
		} 
		return bSuccess;
	}
	/**
	 * 更新音乐播放状态
	 * @param stauts  播放器状态：1001 + 1002 + 1003 + 1004 + 1005+1006 +1007
	 */
	public void updatePlayMusicState(String filePath,int stauts,int second){
		// The default hook only logs; subclasses override it to refresh their UI. second is -1
		// except for count messages.
		Log.e("play updatePlayMusicState"+stauts);
		
	}
	/**
	 * 添加音乐成功
	 */
	public void addMusicSucess(){
		
	}
	/**
	 * 某个音乐是否可以播放
	 */
	public boolean isCanPlaying(String filePath){
		// True only for the loaded file, or when no file is loaded, and only in states 0 (nothing
		// played yet), 1003, 1004, 1005 or 1007.
		boolean result = false;
		//先判断播放器是否可以使用
		if (mIsBound && mDownloadService != null) {
			int playStatue = mDownloadService.getMusicManager()
			.getCurPlayStatus();
			String path = mDownloadService.getMusicManager().getPlayerfilePath();
			// If filePath is null while a file is loaded, equals returns false, so the result is
			// false.
			if (path == null || path.equals(filePath)){
				// 播放器处于这些状态时可以开始播放
				if (playStatue == 0
						|| playStatue == IBinderMusicFileService.MESSAGE_PLAYMUSIC_STOP
						|| playStatue == IBinderMusicFileService.MESSAGE_PLAYMUSIC_PAUSE
						|| playStatue == IBinderMusicFileService.MESSAGE_PLAYMUSIC_ERROR
						|| playStatue == IBinderMusicFileService.MESSAGE_PLAYMUSIC_COMPLETE) {
					result = true;
				}
			}
		}
		return result;
	}
	/**
	 * 是否正在播放
	 */
	public boolean isPlaying(){
		boolean result = false;
		if (mIsBound) {
			// Any exception from reading the service state, such as when it is not connected yet,
			// is absorbed, and the method returns false.
			try {
				int playStatue = mDownloadService.getMusicManager()
						.getCurPlayStatus();
				if (playStatue == IBinderMusicFileService.MESSAGE_PLAYMUSIC_PLAYING){
					return true;
				}
			} catch (Exception e) {
			}

		}
		return result;
	}
	
	/**
	 * 显示设铃声对话框
	 * 
	 */
	public void showSetRingDialog(final Context mContext,String contentid) {

		LocalMusicFilePersistence lmp = new LocalMusicFilePersistence(this);
		lmp.open();
		Expression expression = new Expression();
		expression.eq(DatabaseHelper.MusicFileColumns.contentid.toString(), contentid);
		List<Cache> queryList = lmp.query(expression);
		String title;
		// Only the first matching row is used; when there is none, the method returns without
		// showing a dialog.
		if (queryList == null || queryList.isEmpty() || queryList.get(0) == null) {
			return;
		}
		// The cast assumes the persistence returns MusicFile objects for this query.
		final MusicFile music = (MusicFile)queryList.get(0);
		
		// 进来后再判断一次类型,防止出错
		if (music.getType() == 1) {
			title = "《" + music.getSong_name() + "》下载完成，是否立即设置为铃声";
			// The dialog is built on this activity, while the ringtone call and the toast use the
			// mContext passed in.
			new AlertDialog.Builder(AbstractPlayMusicActivity.this)
					.setTitle(R.string.common_alart)
					.setMessage(title)
					.setNegativeButton(R.string.common_cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							})
					.setPositiveButton(R.string.common_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// 设定为铃声
									Utils.setTelRingtone(mContext,
											music.getFilePath());
									ToastUtil
											.ToastShort(
													mContext,
													R.string.z_operator_musicfile_setring_sucess);

								}
							}).show();
		}
	}
}
