/*
 * Process-wide singleton holding a memory-bounded LRU cache of bitmaps and an unbounded map of app
 * names, both keyed by package name, plus a lazily built thread pool. Callers store entries with
 * the add methods and read them back with the get methods. clearCache empties only the bitmap
 * cache, so names survive it. closeThreadPool shuts the executor down and drops it, so the next
 * getThreadPoolExecutor call builds a fresh one.
 */
package com.vivo.recents.settings;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.vivo.recents.util.LogUtils;

import java.util.HashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AppIconLruCache {

    private static final String TAG = "AppIconLruCache";
    private static volatile AppIconLruCache sInstance;
    private LruCache<String, Bitmap> mThumbCache = null;
    /**
     * Unbounded and never cleared by clearCache; entries stay until the same key is overwritten.
     */
    private HashMap<String, String> mPkgNameCache = new HashMap<>();
    private ThreadPoolExecutor mThreadPoolExecutor = null;

    /**
     * The budget is in kilobytes, one twenty-fourth of the heap limit: a 256 MB maxMemory gives
     * 268435456 / 1024 / 24 = 10922 KB.
     */
    private AppIconLruCache() {
        // Get memory class of this device, exceeding this amount will throw an
        // OutOfMemory exception.
        int lintMemSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 24);

        mThumbCache = new LruCache<String, Bitmap>(lintMemSize) {
            @Override
            public int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                int size = bitmap.getByteCount() / 1024;
                // A bitmap under 1 KB rounds down to 0, so it is counted as 1; every entry then
                // uses some of the budget.
                return (0 != size) ? size : 1;
            }
        };
    }

    /**
     * Double-checked locking; the volatile field lets a thread that skips the lock still see a
     * fully built instance.
     */
    public static AppIconLruCache getInstance() {
        if (null == sInstance) {
            synchronized (AppIconLruCache.class) {
                if (null == sInstance) {
                    sInstance = new AppIconLruCache();
                }
            }
        }
        return sInstance;
    }

    public void addAppNameToCache(String pkgName, String appName) {
        if (pkgName != null && appName != null && mPkgNameCache != null) {
            mPkgNameCache.put(pkgName, appName);
        }
    }

    public void addBitmapToCache(String pkgName, Bitmap bitmap) {
        if (pkgName != null && bitmap != null && mThumbCache != null) {
            mThumbCache.put(pkgName, bitmap);
        }
    }

    /**
     * Only bitmaps are evicted; mPkgNameCache and the thread pool are untouched.
     */
    public void clearCache() {
        if (mThumbCache != null) {
            mThumbCache.evictAll();
            LogUtils.d(TAG, "Memory cache cleared");
        }
    }

    public void closeThreadPool() {
        if (mThreadPoolExecutor != null) {
            mThreadPoolExecutor.shutdownNow();
            mThreadPoolExecutor = null;
        }
    }

    public String getAppNameFromCache(String pkgName) {
        if (mPkgNameCache != null) {
            return mPkgNameCache.get(pkgName);
        }
        return null;
    }

    public Bitmap getBitmapFromMemCache(String pkgName) {
        if (mThumbCache != null) {
            return mThumbCache.get(pkgName);
        }
        return null;
    }

    public ThreadPoolExecutor getThreadPoolExecutor() {
        if (null == mThreadPoolExecutor) {
            synchronized (AppIconLruCache.class) {
                if (null == mThreadPoolExecutor) {

                    // With an unbounded queue, offers never fail, so the pool never starts threads
                    // beyond the 2 core ones. Tasks that wait in the PriorityBlockingQueue must be
                    // Comparable, or the queue throws ClassCastException.
                    mThreadPoolExecutor = new ThreadPoolExecutor(2, 4, 10,
                            TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>());
                }
            }
        }
        return mThreadPoolExecutor;
    }

}
