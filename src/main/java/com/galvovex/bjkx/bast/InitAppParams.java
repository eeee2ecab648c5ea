/*
 * Runs the application's start-up work and turns failures into toast messages. The constructor
 * first creates the app's directories, starts DownloadService and cleans the magazine shelf, then
 * configures the shared ImageLoader. These steps run in that order on the thread that constructs
 * the object, which is the main thread when called from App.onCreate. handleExceptionResult reads
 * the error code from a failed AsyncTaskResult, and handlMessageByToast maps each code to a string
 * resource shown as a long or short toast.
 */
package com.galvovex.bjkx.bast;

import android.content.Context;
import android.content.Intent;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.core.AsyncTaskResult;
import com.galvovex.bjkx.bast.log.Log;
import com.galvovex.bjkx.bast.mag.IMagazineShelfManager;
import com.galvovex.bjkx.bast.mag.MagazineShelfManager;
import com.galvovex.bjkx.bast.net.ConnectionException;
import com.galvovex.bjkx.bast.service.DownloadService;
import com.galvovex.bjkx.bast.utils.ToastUtil;
import com.galvovex.bjkx.file.LocalFileManager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.FIFOLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class InitAppParams {
	
	public Context mContext;

	public InitAppParams(Context context) {
		this.mContext = context;
        this.init();
		initImageLoader(mContext);
	}
	
	//--------------------------------------------//
    
	private void init() {
		LocalFileManager mLocalFileManager = new LocalFileManager(mContext);
		mLocalFileManager.initSoftDir();
		
		startService();
		IMagazineShelfManager mMagazineShelfManager = new MagazineShelfManager(mContext);
		mMagazineShelfManager.cleanShelf();
	}
	
	public static void initImageLoader(Context context) {
		// Loader threads run at NORM_PRIORITY - 2, which is 3, below normal. Only one size per
		// image URI is kept in memory. The memory cache holds at most 2 * 1000 * 1024 = 2,048,000
		// bytes and evicts the oldest entries first. Disk cache file names are the MD5 of each
		// image URI, and queued loads run first in, first out.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
        .threadPriority(Thread.NORM_PRIORITY - 2)
        .denyCacheImageMultipleSizesInMemory()
        .memoryCache(new FIFOLimitedMemoryCache(2 * 1000 * 1024))
        .discCacheFileNameGenerator(new Md5FileNameGenerator())
        .tasksProcessingOrder(QueueProcessingType.FIFO)
        .build();
			// ImageLoader is a process-wide singleton, so this configuration applies to every
			// later load that goes through it.
			ImageLoader.getInstance().init(config);	
	}
	
	public void startService(){
		Intent initIntent = new Intent(mContext, DownloadService.class);
		// DownloadService receives this action on the intent. Calling startService on a service
		// that is already running delivers another onStartCommand rather than creating a second
		// instance.
		initIntent.setAction("com.wefound.epaper.magazine.action.start.Service");
		mContext.startService(initIntent);
	}

	
	// -------------------------AsyncTask-----------------------------------//

	public void handleExceptionResult(AsyncTaskResult result) {
		// Null or successful results do nothing. A ConnectionException supplies its own message
		// type. Any other exception, including a null one, becomes 0, which is not a listed case
		// and so shows the default message.
		if (result != null && !result.isSuccess()) {
			Log.d("------------handle exception-------------");
			Exception exception = result.getException();
			if (exception instanceof ConnectionException) {
				ConnectionException e = (ConnectionException) exception;
				this.handlMessageByToast(e.getMsgType());
			} else {
				this.handlMessageByToast(0);
			}
		}
	}

	public void handlMessageByToast(int msgType) {
		// Codes -1 and 1 show nothing. 1001, 1002, 2 through 7, 1014 and 1015 show long toasts,
		// and the other listed codes show short ones. Any unlisted code shows the generic default
		// message as a short toast.
		switch (msgType) {
		case -1:
		case 1:
			// no-op
			break;
		case 1001:
			ToastUtil.ToastLong(mContext,R.string.z_msg_http_client_exception);
			break;
		case 1002:
			ToastUtil.ToastLong(mContext,R.string.z_msg_http_server_exception);
			break;
		case 1003:
			ToastUtil.ToastShort(mContext,R.string.z_msg_http_redirection_exception);
			break;
		case 5:
			ToastUtil.ToastLong(mContext,R.string.z_msg_network_time_out);
			break;
		case 3:
			ToastUtil.ToastLong(mContext,R.string.z_msg_network_connected_fail);
			break;
		case 1007:
			ToastUtil.ToastShort(mContext,R.string.z_msg_file_not_exist);
			break;
		case 1011:
			ToastUtil.ToastShort(mContext,R.string.z_msg_file_not_found);
			break;
		case 1008:
			ToastUtil.ToastShort(mContext,R.string.z_msg_duplicate_download_task);
			break;
		case 1009:
			ToastUtil.ToastShort(mContext,R.string.z_msg_file_io_exception);
			break;
		case 1004:
			ToastUtil.ToastShort(mContext,R.string.z_msg_file_exist);
			break;
		case 1010:
			ToastUtil.ToastShort(mContext,R.string.z_msg_xeb_file_unavailable);
			break;
		case 4:
			ToastUtil.ToastLong(mContext,R.string.z_msg_network_unkown_host);
			break;
		case 2:
			ToastUtil.ToastLong(mContext,R.string.z_msg_network_unavailable);
			break;
		case 10117:
			ToastUtil.ToastShort(mContext,R.string.z_msg_post_data_null);
			break;
		case 1005:
			ToastUtil.ToastShort(mContext,R.string.z_msg_no_reponse_data);
			break;
		case 1012:
			ToastUtil.ToastShort(mContext,R.string.z_msg_query_no_task);
			break;
		case 1013:
			ToastUtil.ToastShort(mContext,R.string.z_msg_query_has_task);
			break;
		case 1014:
			ToastUtil.ToastLong(mContext,R.string.z_msg_sdcard_low_memory_warn);
			break;
		case 1015:
			ToastUtil.ToastLong(mContext,R.string.z_msg_sdcard_unavailable);
			break;
		case 1016:
			ToastUtil.ToastShort(mContext,R.string.z_msg_parse_xml_exception);
			break;
		case 1006:
            ToastUtil.ToastShort(mContext,R.string.z_msg_file_data_exception);
		    break;
		case 1018:
			ToastUtil.ToastShort(mContext,R.string.z_msg_load_fail);
			break;
		case 1019:
			ToastUtil.ToastShort(mContext,R.string.z_msg_query_fail);
			break;
		case 1020:
			ToastUtil.ToastShort(mContext,R.string.z_msg_update_fail);
			break;
		case 1021:
			ToastUtil.ToastShort(mContext,R.string.z_msg_download_paper_fail);
			break;
		case 7:
			ToastUtil.ToastLong(mContext,R.string.z_msg_prefs_wifi_only_unavailable);
			break;
		case 6:
			ToastUtil.ToastLong(mContext,R.string.z_msg_prefs_network_switcher_closed);
			break;
		default:
			ToastUtil.ToastShort(mContext,R.string.z_msg_default);
			break;
		}
	}
}
