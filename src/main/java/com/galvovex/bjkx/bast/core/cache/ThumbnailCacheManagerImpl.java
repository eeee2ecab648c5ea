/*
 * Decodes image files at reduced resolution and keeps the results in one BitmapCache keyed by the
 * raw file path. get returns a cached entry when present; otherwise it decodes with the shared
 * subsampling options and stores any non-null result. recycleAll recycles every bitmap and
 * discards the map, and the next get then creates a new one.
 */
package com.galvovex.bjkx.bast.core.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.galvovex.bjkx.bast.log.Log;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ThumbnailCacheManagerImpl implements IThumbnailCacheManager {
	private Context mContext;
	private BitmapCache<String> caches;
	/**
	 * Scratch slot for the bitmap being decoded; get reuses it on each miss.
	 */
	private Bitmap bitmap = null;
	private BitmapFactory.Options options;
	/**
	 * 缩略图内存缓存的容量上限
	 */
	private int maxSize = 6 * 1024 * 1024;
	
	public ThumbnailCacheManagerImpl(Context context){
		mContext = context;
		caches = new BitmapCache<String>(maxSize);
		options = new BitmapFactory.Options();
		// Values above 1 make the decoder return a subsampled image with fewer pixels than the
		// full file.
		options.inSampleSize = 6;
	}
	
	/**
	 * 获取图片缩略图
	 * filePath文件路径
	 */	
	@Override
	public Bitmap get(String filePath){
		Bitmap bitmap = null;
		
		if(TextUtils.isEmpty(filePath))
			return bitmap;
		
		if(caches == null){
			caches = new BitmapCache<String>(maxSize);
		}	
		
		// Only successful decodes are stored, so a path that failed to decode is decoded again on
		// every call.
		if (caches.containsKey(filePath)) {
			bitmap = caches.get(filePath);
		} else {
			this.bitmap = null;
			try{
				this.bitmap = BitmapFactory.decodeFile(filePath, options);
			}catch(Exception ex){
				ex.printStackTrace();
			}catch(OutOfMemoryError ex){
				System.gc();
				ex.printStackTrace();
				Log.e("-----"+ex);
			}
			
			if (this.bitmap == null) {
				Log.w("Invalid key");
			} else {
				caches.put(filePath, this.bitmap);
				bitmap = this.bitmap;
			}
			
		}
		return bitmap;
	}
	
	
	/**
	 * 清除缓存
	 */
	@Override
	public void recycleAll(){
		if (caches == null)
			return;
		Set<Map.Entry<String, Bitmap>> cacheset = caches.entrySet();  //所有缓存图片
        Iterator<Map.Entry<String, Bitmap>> i = cacheset.iterator();
        while (i.hasNext()) {
            Map.Entry<String, Bitmap> entry = i.next();
            Bitmap obj = entry.getValue();
            if (obj != null && !obj.isRecycled()){
            	obj.recycle();
            	Log.v("recyle bitmap done.");
            }

            Log.i("thumbnail recycle all entry getkey = " + entry.getKey());
            Log.i(" entry object = " + entry);
            caches.remove(entry);
        }
		// Dropping the map makes the next get start with an empty cache.
		caches = null;
	}
}
