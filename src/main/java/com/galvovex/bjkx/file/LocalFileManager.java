/*
 * Creates and remembers the app's folders on external storage. Each public key maps to a fixed
 * subfolder under the external storage root plus BASE_DIR; initPath makes that folder and stores
 * its absolute path in the private mobilepaper SharedPreferences. getPath reads the stored path
 * back, recreating the folder or running initPath when nothing is stored. initSoftDir sets up
 * every key except the music one in a single pass.
 */
package com.galvovex.bjkx.file;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.galvovex.bjkx.bast.log.Log;

import java.io.File;

public class LocalFileManager {
	
	public static final String BASE_DIR = "/MobilePaper_Minjin_Mag" ;

	private final String PREFS_NAME = "mobilepaper";
	private Context context;
	
	private final String PATH_DOWNLOAD = "/download";
	private final String PATH_IMAGE = "/image";
	private final String PATH_SHELF_XEB = "/shelf/xeb";
	private final String PATH_SHELF_COVER = "/shelf/cover";
	
	private final String PATH_VIDEO_CACHE = "/cache/video";
	private final String PATH_UPDATE_CACHE = "/cache/update";
	private final String PATH_NEWS_CACHE = "/cache/news";
	private final String PATH_INTERACTIVETOPIC_CACHE = "/cache/topic";
	
	private final String PATH_SHELF_MUSICFILE = "/musicfile";
	
	public final String PATH_KEY_DOWNLOAD = "key_download";
	public final String PATH_KEY_IMAGE = "key_image";
	public final String PATH_KEY_SHELF_XEB = "key_xeb";
	public final String PATH_KEY_SHELF_COVER = "key_cover";
	public final String PATH_KEY_VIDEO_CACHE = "key_video";
	public final String PATH_KEY_NEWS_CACHE = "key_news";
	public final String PATH_KEY_UPDATE_CACHE = "key_update";
	public final String PATH_KEY_INTERACTIVETOPIC_CACHE = "key_interactivetopic";
	public final String PATH_KEY_MUSICFILE = "key_musicfile";
	
	public LocalFileManager(Context context){
		this.context = context;
	}
	
	private boolean externalStorageAvailable(){
		String state = Environment.getExternalStorageState();
		if(Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)){
			//判断外部存储器是否可以读取
			return true;
		}else{
			return false;
		}
	}
	
	private boolean externalStorageWriteable(){
		String state = Environment.getExternalStorageState();
		if(Environment.MEDIA_MOUNTED.equals(state)){
			//判断外部存储器是否可以写入
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 初始化软件存储路径
	 */
	public void initSoftDir(){
		// Any writeable state also counts as available, so this is true only when storage is
		// neither mounted nor mounted read-only; read-only storage still goes on to initPath.
		if(!externalStorageAvailable() && !externalStorageWriteable()){
			//if external storage is not available or writeable,
			Log.e("The external storage is not available or writeable while init the soft dir!");
		}else{
			// PATH_KEY_MUSICFILE is not in this list, so its folder is made on the first getPath
			// call for that key.
			initPath(PATH_KEY_DOWNLOAD);
			initPath(PATH_KEY_IMAGE);
			initPath(PATH_KEY_SHELF_XEB);
			initPath(PATH_KEY_SHELF_COVER);
			initPath(PATH_KEY_VIDEO_CACHE);
			initPath(PATH_KEY_UPDATE_CACHE);
			initPath(PATH_KEY_NEWS_CACHE);
			initPath(PATH_KEY_INTERACTIVETOPIC_CACHE);
		}
	}

	/**
	 * 初始化文件存储的路径
	 * @param key 路径的Key值
	 */
	private void initPath(String key){
		if(!TextUtils.isEmpty(key)){
			//参数判断
			String path = null;
			// An unknown key logs and returns without touching preferences, so getPath then finds
			// no entry and returns null.
			if(key.equals(PATH_KEY_SHELF_COVER))
				path = PATH_SHELF_COVER;
			else if(key.equals(PATH_KEY_DOWNLOAD))
				path = PATH_DOWNLOAD;
			else if(key.equals(PATH_KEY_IMAGE))
				path = PATH_IMAGE;
			else if(key.equals(PATH_KEY_SHELF_XEB))
				path = PATH_SHELF_XEB;
			else if(key.equals(PATH_KEY_VIDEO_CACHE))
				path = PATH_VIDEO_CACHE;
			else if(key.equals(PATH_KEY_UPDATE_CACHE))
				path = PATH_UPDATE_CACHE;
			else if(key.equals(PATH_KEY_NEWS_CACHE))
				path = PATH_NEWS_CACHE;
			else if(key.equals(PATH_KEY_INTERACTIVETOPIC_CACHE))
				path = PATH_INTERACTIVETOPIC_CACHE;
			else if(key.equals(PATH_KEY_MUSICFILE))
				path = PATH_SHELF_MUSICFILE;
			else{
				Log.e("Unsupport the path key");
				return;
			}
			
			File parent = Environment.getExternalStorageDirectory();
				
			// The root is joined as text, e.g. a root of /sdcard with PATH_KEY_NEWS_CACHE gives
			// /sdcard/MobilePaper_Minjin_Mag/cache/news.
			File file = new File(parent + BASE_DIR + path);
			if(!file.exists()){
				boolean result = file.mkdirs();
				if(result){
					Log.i(">>>>> success to create the file save path ("+key+") -> "+file.getAbsolutePath());
					savePathToSharedPref(key, file.getAbsolutePath());
				}else{
					Log.i(">>>>> failure to create the file save path ("+key+")  -> "+file.getAbsolutePath());
				}
			}
			// The path is saved whether the folder already existed, was just made or mkdirs
			// returned false, so a stored path does not prove the folder exists; after a
			// successful mkdirs it is written twice.
			savePathToSharedPref(key, file.getAbsolutePath());					
		}		
	}
	
	private void savePathToSharedPref(String key,String path){
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, path);
		// commit writes before returning, so the getPathFromSharedPref call that getPath makes
		// right after initPath sees the new value.
		editor.commit();
	}
	
	private String getPathFromSharedPref(String key){
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String path = settings.getString(key, null);
		return path;	
	}
	
	/**
	 * 根据Key值取得保存到SharedPreferences中对应文件存储的路径 
	 * @param key 传值PATH_KEY_DOWNLOAD、PATH_KEY_IMAGE、PATH_KEY_SHELF_XEB等
	 * @return 返回的文件存储路径
	 */
	public String getPath(String key){
		String path = getPathFromSharedPref(key);
		// The folder for a stored path is recreated if it was deleted; the path is returned
		// whatever mkdirs gives back.
		if(!TextUtils.isEmpty(path)){
			File file = new File(path);
			if(!file.exists()){
				file.mkdirs();
			}
		}else{
			//if the key not exists in sharedpreference, it will re-init the path
			initPath(key);
			path = getPathFromSharedPref(key);
			if(TextUtils.isEmpty(path)){
				Log.e("The path can not be create");
			}
		}
		return path;	
	}

	/**
	 * 删除文件夹
	 * @param filePath 删除文件地址
	 */
	public void delDir(String filePath) {
		File f = new File(filePath);
		if (f.exists() && f.isDirectory()) {
			// An empty directory is deleted itself. In a non-empty one, each entry is removed, and
			// subfolders are emptied by recursion first so that their delete can succeed, while
			// the directory named by filePath stays.
			if (f.listFiles().length == 0)
				f.delete();
			else {
				File delFile[] = f.listFiles();
				int i = f.listFiles().length;
				for (int j = 0; j < i; j++) {
					if (delFile[j].isDirectory())
						delDir(delFile[j].getAbsolutePath());
					delFile[j].delete();
				}
			}
		}
	}
}
