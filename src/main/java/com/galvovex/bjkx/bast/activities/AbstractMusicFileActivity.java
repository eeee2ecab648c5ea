/*
 * Base activity for music file screens that keeps DownloadService bound while in the foreground,
 * using the same start-then-double-bind pattern: a local binder exposing the music file queue and
 * the music manager, and an IRemoteService interface on which mCallback is registered. Status
 * codes from the remote callback hop to the main thread through mHandler. There they refresh the
 * ListView's BaseMusicFileShelfAdapter: download tasks, stored files, play state, or a toast built
 * through InitAppParams. It also offers helpers that queue a sample download task, start or pause
 * playback through the service's music manager, and offer to set a finished download as the phone
 * ringtone.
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
import android.widget.ListView;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.InitAppParams;
import com.galvovex.bjkx.bast.adapter.BaseMusicFileShelfAdapter;
import com.galvovex.bjkx.bast.db.DatabaseHelper;
import com.galvovex.bjkx.bast.db.Expression;
import com.galvovex.bjkx.bast.db.LocalMusicFilePersistence;
import com.galvovex.bjkx.bast.download.task.MusicFileTask;
import com.galvovex.bjkx.bast.entity.Cache;
import com.galvovex.bjkx.bast.entity.MusicFile;
import com.galvovex.bjkx.bast.log.Log;
import com.galvovex.bjkx.bast.mag.MusicFileShelfManager;
import com.galvovex.bjkx.bast.service.DownloadMusicFileTaskManager;
import com.galvovex.bjkx.bast.service.DownloadService;
import com.galvovex.bjkx.bast.service.IBinderMusicFileService;
import com.galvovex.bjkx.bast.service.IRemoteService;
import com.galvovex.bjkx.bast.service.IRemoteServiceCallback;
import com.galvovex.bjkx.bast.test.TestMusicFile;
import com.galvovex.bjkx.bast.utils.ToastUtil;
import com.galvovex.bjkx.bast.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public abstract class AbstractMusicFileActivity extends Activity {

	/**
	 * Created in onCreate from the application context.
	 */
	protected MusicFileShelfManager mMusicFileShelfManager;
	/**
	 * 已下载列表
	 */
	protected ListView mMusicFileListView;

	/**
	 * Null until mConnection connects and again after disconnect; playback and task helpers depend
	 * on it.
	 */
	protected DownloadService mDownloadService;
	/**
	 * Holds the remote interface only between connect and unbind; used solely for callback
	 * registration.
	 */
	private IRemoteService mRemoteService;
	/**
	 * 标示服务是否已启动
	 */
	private boolean mIsBound = false;
	private final ServiceConnection mConnection = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName name) {
			mDownloadService = null;
			Log.i("The connection with the DownloadService has been unexceptedly disconnected!");
		}

		// Seeds the list with the current music file queue and with the path and status of
		// whatever the music manager is playing. The list therefore reflects playback that started
		// while this screen was away.
		public void onServiceConnected(ComponentName name, IBinder service) {
			mDownloadService = ((DownloadService.DownloadBinder) service).getService();
			if (mDownloadService != null && mMusicFileListView != null) {
				BaseMusicFileShelfAdapter adapter = (BaseMusicFileShelfAdapter) mMusicFileListView
						.getAdapter();
				if (adapter == null) {
					Log.w("Unexpected musicfileshelf adapter is null");
				} else {
					adapter.updateTaskList(
							mDownloadService.getMusicFileQueue(),
							isSearchMode);
					adapter.updatePlayMusicState(mDownloadService
							.getMusicManager().getPlayerfilePath(),mDownloadService
							.getMusicManager().getCurPlayStatus());
							
					Log.d("the musicfilequeue size "
							+ mDownloadService.getMusicFileQueue().size());
					Log.i("The connection with the DownloadService has been established");
				}
			}
		}
	};
	private final ServiceConnection mRemoteConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName name, IBinder service) {
			mRemoteService = IRemoteService.Stub.asInterface(service);
			Log.e(">>>>>>>>>>>>>>>" + mRemoteService);
			try {

				mRemoteService.registerCallback(mCallback);
			} catch (RemoteException e) {

			}
			Log.i(">>>>> the remote connection with the DownloadService has been established");
		}

		// Only forgets the interface; unregistration happens in unBinderDownloadService.
		public void onServiceDisconnected(ComponentName name) {
			mRemoteService = null;
			Log.i(">>>>> the remote connection with the DownloadService has been unexceptedly disconnected!");
		}
	};

	/**
	 * Runs on a binder thread and forwards what and arg1 to mHandler unchanged.
	 */
	private final IRemoteServiceCallback mCallback = new IRemoteServiceCallback.Stub() {
		/**
		 * This is called by the remote service regularly to tell us about new
		 * values. Note that IPC calls are dispatched through a thread pool
		 * running in each process, so the code executing here will NOT be
		 * running in our main thread like most other things -- so, to update
		 * the UI, we need to use a Handler to hop over there.
		 */
		@Override
		public void notifyStatusChanged(int what, int arg1)
				throws RemoteException {
			Message message = mHandler.obtainMessage();
			message.what = what;
			message.arg1 = arg1;
			mHandler.sendMessage(message);
		}
	};

	/**
	 * Forwarded to every updateTaskList call.
	 */
	protected boolean isSearchMode = false;
	/**
	 * Attached to the main thread's Looper because the activity is constructed there. Unlike the
	 * magazine screen, the message is validated before mIsBound, and each branch checks mIsBound
	 * itself.
	 */
	private final Handler mHandler = new Handler() {
		/*
		 * (non-Javadoc) we use the handler to refresh the corresponding notify
		 * information
		 * 
		 * @see android.os.Handler#handleMessage(android.os.Message)
		 */
		@Override
		public void handleMessage(Message msg) {
			if (msg == null || msg.what < 0) {
				Log.w("unexcepted message object when handle the message");
				return;
			}

			if (mDownloadService == null)
				return;
			BaseMusicFileShelfAdapter adapter = (BaseMusicFileShelfAdapter) mMusicFileListView
					.getAdapter();
			if (adapter == null)
				return;
			// Task updates also refresh play state, because a download row and the playing row can
			// be the same file.
			if (msg.what == IBinderMusicFileService.MESSAGE_MUSICFILE_UPDATE_DOWNLOAD_TASK) {
				if (mIsBound) {
					adapter.updateTaskList(
							mDownloadService.getMusicFileQueue()
							, isSearchMode);
					adapter.updatePlayMusicState(mDownloadService
							.getMusicManager().getPlayerfilePath(),mDownloadService
							.getMusicManager().getCurPlayStatus());
				}
			} else if (msg.what == IBinderMusicFileService.MESSAGE_MUSICFILE_UPDATE_LOCAL_PAPER) {
				if (mIsBound) {
					adapter.updateMusicFileList();
				}
			} else if (msg.what == IBinderMusicFileService.MESSAGE_MUSICFILE_UPDATE_TASK_AND_PAPER) {
				if (mIsBound) {
					adapter.updateTaskList(mDownloadService.getMusicFileQueue()
							, isSearchMode);
					adapter.updateMusicFileList();
					adapter.updatePlayMusicState(mDownloadService
							.getMusicManager().getPlayerfilePath(),mDownloadService
							.getMusicManager().getCurPlayStatus());
					// Hook fired only for the combined task-and-file update, the code the service
					// sends when a file has finished and been stored.
					addMusicSucess();
				}
			} else if (msg.what == IBinderMusicFileService.MESSAGE_PLAYMUSIC_LOADING || msg.what == IBinderMusicFileService.MESSAGE_PLAYMUSIC_PLAYING
					|| msg.what == IBinderMusicFileService.MESSAGE_PLAYMUSIC_PAUSE || msg.what == IBinderMusicFileService.MESSAGE_PLAYMUSIC_STOP
					|| msg.what == IBinderMusicFileService.MESSAGE_PLAYMUSIC_ERROR || msg.what == IBinderMusicFileService.MESSAGE_PLAYMUSIC_RESUME
					|| msg.what == IBinderMusicFileService.MESSAGE_PLAYMUSIC_COMPLETE) {
				// 播放状态变化，刷新播放状态
				if (mIsBound) {
					// Any of the seven playback codes, loading through complete, only re-reads the
					// current path and status; the specific code is not used.
					adapter.updatePlayMusicState(mDownloadService
							.getMusicManager().getPlayerfilePath(),mDownloadService
							.getMusicManager().getCurPlayStatus());
				}
			} else {
				if (isFinishing())
					return;
				if (!mIsBound)
					return;
				// 取得put的数据
				InitAppParams initAppParam = new InitAppParams(
						getApplicationContext());
				// A new InitAppParams is built per message to turn arg1 into a toast.
				initAppParam.handlMessageByToast(msg.arg1);
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMusicFileShelfManager = new MusicFileShelfManager(
				getApplicationContext());
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("----- onResume -----");
		binderDownloadService();
		// 友盟统计的页面事件入口
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e("----- onPause -----");
		unBinderDownloadService();
		// 友盟统计
		MobclickAgent.onPause(this);
	}

	/**
	 * 绑定服务
	 */
	private void binderDownloadService() {
		// Same sequence as the magazine screen: a started service, then two binds to one component
		// with different actions so each binding gets its own onBind. The flag is set when the
		// requests are issued.
		Intent initIntent = new Intent(getApplicationContext(),
				DownloadService.class);
		initIntent.setAction("com.wefound.epaper.magazine.action.start.Service");
		getApplicationContext().startService(initIntent);
		Intent intentService = new Intent(
				"com.galvovex.bjkx.service.IBinderService");
		intentService.setClassName(this, DownloadService.class.getName());
		getApplicationContext().bindService(intentService, mConnection,
				Context.BIND_AUTO_CREATE);
		Intent intentRemoteService = new Intent(
				"com.galvovex.bjkx.service.IRemoteService");
		intentRemoteService.setClassName(this, DownloadService.class.getName());
		getApplicationContext().bindService(intentRemoteService,
				mRemoteConnection, Context.BIND_AUTO_CREATE);
		mIsBound = true;
	}

	/**
	 * 解绑服务
	 */
	private void unBinderDownloadService() {
		if (mIsBound) {
			// Unregisters before unbinding so the service stops posting status to this activity.
			// The reference is dropped even if unregistration throws.
			if (mRemoteService != null) {
				try {
					mRemoteService.unregisterCallback(mCallback);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				mRemoteService = null;
			}
			getApplicationContext().unbindService(mConnection);
			getApplicationContext().unbindService(mRemoteConnection);
			mIsBound = false;

		}
	}

	/**
	 * 添加任务
	 * 
	 * @return
	 */
	public boolean addTask() {
		// Only when bound, a task from TestMusicFile is handed with the current service to a new
		// DownloadMusicFileTaskManager. Returns false when not bound.
		if (mIsBound) {
			MusicFileTask item = new TestMusicFile().getMusicFileTask();
			DownloadMusicFileTaskManager task = new DownloadMusicFileTaskManager(
					this);
			task.addTask(mDownloadService, item);
			return true;
		}
		return false;
	}

	/**
	 * 播放音乐
	 * 
	 * @return
	 */
	public boolean playMusic(final MusicFile music) {
		// Copied into a final local so the worker thread keeps the service seen now, even if a
		// disconnect later clears the field.
		final DownloadService service = mDownloadService;
		if (mIsBound && service != null) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// Looper.prepare gives the new thread a message loop, so anything in playMusic
					// that needs a Looper on the calling thread can work. Looper.loop then blocks
					// and keeps that thread running; each call starts one such thread.
					Looper.prepare();
					service.getMusicManager().playMusic(music);
					Looper.loop();
				}
			}).start();
			
			return true;
		}

		return false;
	}

	/**
	 * 暂停音乐
	 * 
	 * @return
	 */
	public boolean pauseMusic(final MusicFile pMusic) {
		// Runs synchronously on the caller's thread, unlike playMusic.
		if (mIsBound && mDownloadService != null) {
			mDownloadService.getMusicManager().pauseMusic(pMusic);
			return true;
		}

		return false;
	}

	/**
	 * No-op hook that subclasses override to react to a finished download.
	 */
	public void addMusicSucess() {

	}

	public void showSetRingDialog(final Context mContext, String contentid) {
		// Opens the local music store and looks up rows whose contentid column equals the given
		// id. Only the first result is used, and it is cast to MusicFile.
		LocalMusicFilePersistence lmp = new LocalMusicFilePersistence(this);
		lmp.open();
		Expression expression = new Expression();
		expression.eq(DatabaseHelper.MusicFileColumns.contentid.toString(), contentid);
		List<Cache> queryList = lmp.query(expression);

		// A null or empty result, or a null first entry, returns without any dialog.
		if (queryList == null || queryList.isEmpty()
				|| queryList.get(0) == null)
			return;

		final MusicFile music = (MusicFile) queryList.get(0);
		// Only type 1 files are offered as ringtones; any other type returns silently.
		if (music.getType() == 1) {
			String title = "《"+music.getSong_name()+"》下载完成，是否立即设置为铃声";
			new AlertDialog.Builder(this)
			.setTitle(R.string.common_alart)
			.setMessage(title)
			.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// The ringtone and the confirmation toast use the passed context, while the
					// dialog itself is built on this activity.
					Utils.setTelRingtone(mContext,
							music.getFilePath());
					ToastUtil.ToastShort(mContext,
							R.string.z_operator_musicfile_setring_sucess);
				}
			})
			.show();
		}
	}
	
}
