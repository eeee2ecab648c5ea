/*
 * Caches bitmaps per Activity in memory and, for http/https keys, also as PNG files on disk. A
 * single lazily created instance holds a static map from each Activity's local class name to its
 * own BitmapCache. put creates a page's cache on demand, while get and remove only use caches that
 * already exist. Every key passes through getCacheKey, and the result is both the memory key and
 * the file name under diskCachePath, so the memory entry and the disk entry for a key line up.
 * Disk writes run one at a time on a single-thread executor; disk reads in get run on the caller's
 * thread.
 */
package com.galvovex.bjkx.bast.core.cache;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.galvovex.bjkx.bast.utils.Common;
import com.galvovex.bjkx.file.LocalFileManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapCacheManagerImpl implements IBitmapCacheManager {
    /**
     * 每个页面内存缓存的容量上限
     */
    private int maxSize = 8 * 1024 * 1024;
    /**
     * Set by initData to the base directory plus separator plus subdir; null until initData runs.
     */
    private String diskCachePath;

    private static BitmapCacheManagerImpl mInstance = null;
    /**
     * Static and shared by every instance; keyed by Activity.getLocalClassName(), so two
     * Activities with the same local class name share one cache.
     */
    private static ConcurrentHashMap<String, BitmapCache<String>> caches = null;
    /**
     * One worker thread, so queued disk writes run in submission order and never overlap.
     */
    private ExecutorService writeThread;
    private final String subdir;
    /**
     * Read by both the write task and getBitmapFromDisk; stays false if the cache directory could
     * not be created.
     */
    private boolean diskCacheEnabled = false;

    private BitmapCacheManagerImpl() {
        this.subdir = "bitmapcaches";
    }

    private BitmapCacheManagerImpl(Context context) {
        this.subdir = "bitmapcaches";
        initData(context, null);
    }

    private BitmapCacheManagerImpl(Context context, String cachePath) {
        this.subdir = "bitmapcaches";
        initData(context, cachePath);
    }

    /**
     * Synchronized lazy singleton: only the Context of the first call is used to set up paths;
     * later calls ignore their argument.
     */
    public static synchronized BitmapCacheManagerImpl getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new BitmapCacheManagerImpl(context);
        }
        return mInstance;
    }

    /**
     * Must run before any other method, because it creates the shared map, the disk path and the
     * executor; each call replaces the executor.
     */
    public void initData(Context context, String cachePath) {
        if (caches == null) {
            caches = new ConcurrentHashMap<String, BitmapCache<String>>();
        }

        StringBuilder sb = new StringBuilder();

        // An empty or null cachePath falls back to LocalFileManager's "key_image" directory.
        if (TextUtils.isEmpty(cachePath)) {
            LocalFileManager localFileManager = new LocalFileManager(context);
            sb.append(localFileManager.getPath("key_image"));
        } else {
            sb.append(cachePath);
        }

        sb.append(File.separator);
        sb.append(this.subdir);
        diskCachePath = sb.toString();
        File file = new File(diskCachePath);
        if (!file.exists()) {
            file.mkdirs();
        }

        // Checked again after mkdirs, so an existing directory or a successful creation enables
        // the disk layer.
        this.diskCacheEnabled = file.exists();

        this.writeThread = Executors.newSingleThreadExecutor();
    }

    /**
     * 获取图片
     */
    @Override
    public Bitmap get(Context context, String key) {


        Bitmap bitmap = null;
        if (TextUtils.isEmpty(key))
            return bitmap;
        String classname = null;
        if (context != null) {
            // Context must be an Activity; any other Context makes this cast throw
            // ClassCastException.
            Activity activity = (Activity) context;
            classname = activity.getLocalClassName();
        } else {
            return bitmap;
        }

        // A page that has never had a put has no cache, so get returns null without checking the
        // disk.
        if (caches.containsKey(classname)) {
            BitmapCache<String> cache = caches.get(classname);
            bitmap = getBitmapFromMemory(cache, key);

            // Only a memory miss on an http/https key reaches the disk, and a disk hit is copied
            // back into memory so the next get is served from memory.
            if (bitmap == null && isNetworkUrl(key)) {
                bitmap = getBitmapFromDisk(key);
                if (bitmap != null) {
                    cacheBitmapToMemory(cache, key, bitmap);
                }
            }
        }
        return bitmap;
    }

    /**
     * 添加图片
     */
    @Override
    public void put(Context context, String key, Bitmap bitmap) {
        if (TextUtils.isEmpty(key))
            return;


        String classname = null;
        if (context != null) {
            Activity activity = (Activity) context;
            classname = activity.getLocalClassName();
        } else {
            return;
        }
        BitmapCache<String> cache = null;
        if (caches.containsKey(classname)) {
            cache = caches.get(classname);
        } else {
            cache = new BitmapCache<String>(maxSize);
            caches.put(classname, cache);
        }

        if (cache == null)
            return;

        // Both branches store in memory; only network URLs are also queued for writing to disk.
        if (isNetworkUrl(key)) {
            cacheBitmapToMemory(cache, key, bitmap);
            cacheBitmapToDisk(key, bitmap);
        } else {
            cacheBitmapToMemory(cache, key, bitmap);
        }
    }

    /**
     * 移除图片
     */
    @Override
    public void remove(Context context, String key) {
        if (TextUtils.isEmpty(key))
            return;

        String classname = null;
        if (context != null) {
            Activity activity = (Activity) context;
            classname = activity.getLocalClassName();
        } else {
            return;
        }

        if (caches.containsKey(classname)) {
            BitmapCache<String> cache = caches.get(classname);
            if (cache != null) {
                // Recycled at once, so a caller still holding this bitmap must not draw it
                // afterwards.
                Bitmap obj = cache.remove(getCacheKey(key));
                if (obj != null && !obj.isRecycled())
                    obj.recycle();

                // Disk files exist only for network keys, so local keys skip the file lookup.
                if (isNetworkUrl(key)) {
                    File file = new File(diskCachePath, getCacheKey(key));
                    if (file.exists() && file.isFile()) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * 清除某个页面所有的缓存图片
     */
    @Override
    public void clear(Context context) {

        // Same Activity-only precondition as get; a null context throws here instead of returning.
        Activity activity = (Activity) context;
        String classname = activity.getLocalClassName();
        clear(classname);
    }

    /**
     * 通过classname清除某个页面所有的缓存图片
     */
    public void clear(String classname) {

        if (TextUtils.isEmpty(classname))
            return;
        if (caches.containsKey(classname)) {
            BitmapCache<String> cache = caches.get(classname);
            // Recycles every bitmap of the page while removing it through the iterator, then drops
            // the whole page entry from the shared map.
            Set<Map.Entry<String, Bitmap>> cacheset = cache.entrySet();  //所有缓存图片
            Iterator<Map.Entry<String, Bitmap>> i = cacheset.iterator();
            while (i.hasNext()) {
                Map.Entry<String, Bitmap> entry = i.next();
                Bitmap obj = entry.getValue();
                if (obj != null && !obj.isRecycled())
                    obj.recycle();
                i.remove();
            }
            cache.clear();
            caches.remove(classname);
            System.gc();
        }
    }

    /**
     * 清除所有类所有的图片缓存
     */
    @Override
    public void clearAll() {
        // ConcurrentHashMap enumeration tolerates clear removing keys during the walk.
        Enumeration<String> keys = caches.keys();
        while (keys.hasMoreElements()) {
            String classname = keys.nextElement();
            clear(classname);
        }

        File cachedFileDir = new File(diskCachePath);
        if (!cachedFileDir.exists() || !cachedFileDir.isDirectory()) {
            return;
        }
        // Deletes only plain files in the cache directory; subdirectories are left in place.
        File[] cachedFiles = cachedFileDir.listFiles();
        for (File file : cachedFiles) {
            if (file.exists() && file.isFile()) {
                file.delete();
            }
        }
    }

    /**
     * 缓存图片至内存
     */
    @Override
    public void cacheBitmapToMemory(BitmapCache<String> cache, String key, Bitmap bitmap) {
        cache.put(getCacheKey(key), bitmap);
    }

    /**
     * 缓存图片至磁盘
     */
    @Override
    public void cacheBitmapToDisk(final String key, final Bitmap bitmap) {

        // Runs later on writeThread, so the file may not exist yet when put returns, and a get
        // issued right away can still miss on disk.
        writeThread.execute(new Runnable() {
            @Override
            public void run() {
                // Checked inside the task, at run time rather than at submit time.
                if (!diskCacheEnabled)
                    return;
                BufferedOutputStream out = null;

                try {
                    // File name is the hashed key, the same name getFilePath builds for reads.
                    out = new BufferedOutputStream(new FileOutputStream(new File(diskCachePath, getCacheKey(key))), 2 * 1024);
                    // PNG is lossless, so the quality value of 100 does not change the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (FileNotFoundException ex) {
                    ex.printStackTrace();
                } finally {
                    if (out != null) {
                        try {
                            out.flush();
                            out.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        });
    }

    /**
     * 从内存中获取图片
     */
    @Override
    public Bitmap getBitmapFromMemory(BitmapCache<String> cache, String key) {
        Bitmap bitmap = cache.get(getCacheKey(key));
        return bitmap;
    }

    /**
     * 从磁盘获取图片
     */
    @Override
    public Bitmap getBitmapFromDisk(String key) {
        // A missing file or an undecodable one both yield null.
        if (diskCacheEnabled) {
            String path = getFilePath(key);
            File file = new File(path);
            Bitmap bitmap = null;
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(path);
            }
            return bitmap;
        }
        return null;
    }

    private String getFilePath(String key) {
        StringBuilder sb = new StringBuilder(String.valueOf(this.diskCachePath));
        sb.append(File.separator);
        sb.append(getCacheKey(key));
        return sb.toString();
    }

    /**
     * A null key throws RuntimeException; any exception from Common.md5 is printed and the
     * builder's current contents are returned.
     */
    private String getCacheKey(String key) {
        StringBuilder uri = new StringBuilder();
        if (key == null) {
            throw new RuntimeException("Null url passed in");
        }
        try {
            uri.append(Common.md5(key));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri.toString();
    }

    public boolean isFileUrl(String url) {
        return URLUtil.isFileUrl(url);
    }

    /**
     * URLUtil.isNetworkUrl accepts http and https URLs only.
     */
    public boolean isNetworkUrl(String url) {
        return URLUtil.isNetworkUrl(url);
    }
}
