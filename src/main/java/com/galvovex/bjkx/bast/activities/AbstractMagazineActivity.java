/*
 * Base activity for magazine shelf screens that keeps DownloadService bound while the screen is in
 * the foreground. On each resume it starts the service and binds it twice: a local binder whose
 * download queue feeds the grid's BaseShelfAdapter, and an IRemoteService interface on which
 * mCallback is registered. Status codes pushed through mCallback arrive on a binder thread, are
 * repackaged as Handler messages, and on the main thread either refresh the task list, the
 * magazine list or both, or show a toast. On pause the callback is unregistered and both bindings
 * are released.
 */
package com.galvovex.bjkx.bast.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.widget.GridView;

import com.galvovex.bjkx.bast.App;
import com.galvovex.bjkx.bast.adapter.BaseShelfAdapter;
import com.galvovex.bjkx.bast.log.Log;
import com.galvovex.bjkx.bast.mag.MagazineShelfManager;
import com.galvovex.bjkx.bast.service.DownloadService;
import com.galvovex.bjkx.bast.service.IBinderService;
import com.galvovex.bjkx.bast.service.IRemoteService;
import com.galvovex.bjkx.bast.service.IRemoteServiceCallback;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

/**
 * 支持下载报刊抽象Activity
 * 
 */
public abstract class AbstractMagazineActivity extends Activity {

	/**
	 * Created in onCreate; onDestroy calls cleanShelf on it and then drops it.
	 */
	protected MagazineShelfManager mMagazineShelfManager;
	/**
	 * 已下载列表
	 */
	protected GridView mMagGridView;

	/**
	 * ImageLoader,用以管理下载所有报刊与期刊封面
	 */
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Built in onCreate with in-memory caching and RGB_565 bitmaps, which use 2 bytes per pixel
	 * instead of 4 for ARGB_8888.
	 */
	protected DisplayImageOptions mOptions;

	/**
	 * Set only by mConnection once the local binder connects, and cleared on disconnect and in
	 * onDestroy, so it is null until then and every use checks it.
	 */
	protected DownloadService mDownloadService;

	/**
	 * Used only to register and unregister mCallback.
	 */
	private IRemoteService mRemoteService;
	/**
	 * 标示服务是否已启动
	 */
	private boolean mIsBound = false;

	/**
	 * Passed to every updateTaskList call so the adapter can filter the queue for search screens.
	 */
	protected boolean isSearchMode = false;
	/**
	 * bindservice连接器
	 */
	private final ServiceConnection mConnection = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName name) {
			mDownloadService = null;
			Log.i("The connection with the DownloadService has been unexceptedly disconnected!");
		}

		// The binder is cast to DownloadService.DownloadBinder to reach the service object
		// directly. The grid is seeded with the current queue here rather than waiting for the
		// first status message.
		public void onServiceConnected(ComponentName name, IBinder service) {
			mDownloadService = ((DownloadService.DownloadBinder) service).getService();
			if (mDownloadService != null && mMagGridView != null) {
				BaseShelfAdapter adapter = (BaseShelfAdapter) mMagGridView
						.getAdapter();
				if (adapter == null) {
					Log.w("Unexpected shelf adapter is null");
				} else {
					adapter.updateTaskList(mDownloadService.getDownloadQueue(),
							isSearchMode);
					Log.d("the queue size "
							+ mDownloadService.getDownloadQueue().size());
					Log.i("The connection with the DownloadService has been established");
				}
			}
		}
	};
	/**
	 * Second binding to the same service; its only job is to hand mCallback to the service so
	 * status changes are pushed here.
	 */
	private final ServiceConnection mRemoteConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName name, IBinder service) {
			mRemoteService = IRemoteService.Stub.asInterface(service);
			try {
				mRemoteService.registerCallback(mCallback);
			} catch (RemoteException e) {

			}
			Log.i(">>>>> the remote connection with the DownloadService has been established");
		}

		public void onServiceDisconnected(ComponentName name) {
			unregisterRemoteCallback();
			Log.i(">>>>> the remote connection with the DownloadService has been unexceptedly disconnected!");
		}
	};

	/**
	 * Runs on a binder thread, so it only copies what and arg1 into a pooled Message and posts it
	 * to mHandler.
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
	 * The no-argument Handler attaches to the Looper of the thread constructing the activity, the
	 * main thread. Messages are ignored unless mIsBound, so status posted after onPause has no
	 * effect.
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
			if (mIsBound) {
				if (msg == null || msg.what < 0) {
					Log.w("unexcepted message object when handle the message");
					return;
				}
				// Called for every accepted message before the service and adapter checks, so
				// subclass overrides run even when no grid is set.
				updateUI();
				if (mDownloadService == null || mMagGridView == null)
					return;
				BaseShelfAdapter adapter = (BaseShelfAdapter) mMagGridView
						.getAdapter();
				if (adapter == null)
					return;
				// Any non-negative code other than the three update codes is treated as a toast
				// request, with the message id in arg1.
				if (msg.what == IBinderService.MESSAGE_UPDATE_DOWNLOAD_TASK) {

					adapter.updateTaskList(mDownloadService.getDownloadQueue(),
							isSearchMode);
				} else if (msg.what == IBinderService.MESSAGE_UPDATE_LOCAL_PAPER) {

					adapter.updateMagazineList();
				} else if (msg.what == IBinderService.MESSAGE_UPDATE_TASK_AND_PAPER) {

					adapter.updateTaskList(mDownloadService.getDownloadQueue(),
							isSearchMode);
					adapter.updateMagazineList();
				} else {
					if (isFinishing())
						return;
					if (!mIsBound)
						return;
					// 取得put的数据
					App.getInstence().handlMessageByToast(msg.arg1);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMagazineShelfManager = new MagazineShelfManager(getApplicationContext());
		mOptions = new DisplayImageOptions.Builder().cacheInMemory()
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("----- onResume -----");
		// Binding here and unbinding in onPause pairs every bind with one unbind per foreground
		// period.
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 清理变量

		mMagGridView = null;
		mDownloadService = null;
		mRemoteService = null;
		if (mMagazineShelfManager != null) {
			mMagazineShelfManager.cleanShelf();
			mMagazineShelfManager = null;
		}
		mImageLoader = null;
		mOptions = null;

	}

	/**
	 * startService comes first so the service keeps running after both bindings are released. The
	 * two binds target the same component but use different actions, so the service's onBind sees
	 * two distinct intents. Both go through the application context, which is why unbinding uses
	 * it too.
	 */
	private void binderDownloadService() {
		Intent initIntent = new Intent(getApplicationContext(),
				DownloadService.class);
		initIntent.setAction("com.wefound.epaper.magazine.action.start.Service");
		getApplicationContext().startService(initIntent);
		Intent intentService = new Intent(
				"com.wefound.epaper.magazine.service.IBinderService");
		intentService.setClassName(this, DownloadService.class.getName());
		getApplicationContext().bindService(intentService, mConnection,
				Context.BIND_AUTO_CREATE);
		Intent intentRemoteService = new Intent(
				"com.wefound.epaper.magazine.service.IRemoteService");
		intentRemoteService.setClassName(this, DownloadService.class.getName());
		getApplicationContext().bindService(intentRemoteService,
				mRemoteConnection, Context.BIND_AUTO_CREATE);
		// Set as soon as the bind requests are issued, not when the connections complete.
		mIsBound = true;
	}

	/** Takes mCallback off the remote service, if it is connected, and forgets the service. */
	private void unregisterRemoteCallback() {
		try {
			if (mRemoteService != null) {
				mRemoteService.unregisterCallback(mCallback);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// Cleared even when unregistration throws, so a later call does not retry on a dead
		// interface.
		mRemoteService = null;
	}

	private void unBinderDownloadService() {
		if (mIsBound) {
			// The callback is removed before unbinding so the service stops calling into this
			// activity first.
			unregisterRemoteCallback();
			getApplicationContext().unbindService(mConnection);
			getApplicationContext().unbindService(mRemoteConnection);
			mIsBound = false;

		}
	}

	/**
	 * No-op hook that subclasses override to refresh their own views on each status message.
	 */
	public void updateUI() {

	}
}
