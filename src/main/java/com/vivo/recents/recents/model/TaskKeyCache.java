/*
 * Wraps a TaskKeyLruCache with a display name and a remembered maximum size. It forwards lookups,
 * stores and evictions to the inner cache and prints its contents for diagnostics. Subclasses can
 * use the protected inner cache directly for bulk removal.
 */
package com.vivo.recents.recents.model;

import com.vivo.recents.shared.model.Task;
import com.vivo.recents.util.LogUtils;

import java.io.PrintWriter;
import java.util.Map;

public class TaskKeyCache<E> {
    private String mName;
    private int mCacheSize;
    protected TaskKeyLruCache<E> mCache;

    public TaskKeyCache(String name, int initialCacheSize) {
        mName = name;
        mCacheSize = initialCacheSize;
        mCache = new TaskKeyLruCache<>(initialCacheSize);
    }

    public void dump(String prefix, PrintWriter writer) {
        writer.println(prefix + mName + ":");
        writer.println("  maxCacheSize: " + mCacheSize);
        writer.println("  caches:");
        for (Map.Entry<?, ?> e : mCache.getInnerMap().entrySet()) {
            writer.println("   item: " + e.getKey() + ", " + e.getValue());
        }
    }

    public void evictAll() {
        mCache.evictAll();
    }

    public E get(Task.TaskKey key) {
        return mCache.get(key);
    }

    public E getAndInvalidateIfModified(Task.TaskKey key) {
        return mCache.getAndInvalidateIfModified(key);
    }

    public int getCacheSize() {
        return mCacheSize;
    }

    public String getName() {
        return mName;
    }

    public void put(Task.TaskKey key, E v) {
        mCache.put(key, v);
    }

    public void remove(Task.TaskKey key) {
        mCache.remove(key);
    }

    /**
     * Forwards only when the size actually changes, keeping mCacheSize equal to what the inner
     * cache was last given.
     */
    public void resize(int cacheSize) {
        if (mCacheSize != cacheSize) {
            mCacheSize = cacheSize;
            mCache.resize(cacheSize);
        }
    }

    /**
     * Does not change mCacheSize, so dump still reports the configured maximum afterwards.
     */
    public void trimToSize(int size) {
        LogUtils.i(mName, "trimToSize - maxSize: " + size);
        mCache.trimToSize(size);
    }

    /**
     * Matches by task id rather than the full key.
     */
    public void updateIfAlreadyInCache(int taskId, E e) {
        mCache.updateIfAlreadyInCache(taskId, e);
    }
}
