package com.vivo.recents.recents.model;

import com.vivo.recents.shared.model.Task;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

/** A thread-safe LRU map from task key to value: the least recently used entries go first past the size. */
public class TaskKeyLruCache<V> {
    private final LinkedHashMap<Task.TaskKey, V> mMap = new LinkedHashMap<>(16, 0.75f, true);
    private int mMaxSize;

    public TaskKeyLruCache(int maxSize) {
        mMaxSize = maxSize;
    }

    public synchronized V get(Task.TaskKey key) {
        return mMap.get(key);
    }

    /** The value, unless the task was active again since it was stored: then the entry is dropped. */
    public synchronized V getAndInvalidateIfModified(Task.TaskKey key) {
        for (Map.Entry<Task.TaskKey, V> e : mMap.entrySet()) {
            if (e.getKey().equals(key)) {
                if (e.getKey().lastActiveTime == key.lastActiveTime) {
                    return mMap.get(key);
                }
                mMap.remove(key);
                return null;
            }
        }
        return null;
    }

    public synchronized void put(Task.TaskKey key, V value) {
        mMap.remove(key);
        mMap.put(key, value);
        trimToSize(mMaxSize);
    }

    public synchronized void remove(Task.TaskKey key) {
        mMap.remove(key);
    }

    public synchronized void removeAll(Predicate<Task.TaskKey> predicate) {
        mMap.keySet().removeIf(predicate);
    }

    /** Replaces the value of the entries of task id, if there are any. */
    public synchronized void updateIfAlreadyInCache(int taskId, V value) {
        for (Map.Entry<Task.TaskKey, V> e : mMap.entrySet()) {
            if (e.getKey().id == taskId) {
                e.setValue(value);
            }
        }
    }

    public synchronized void evictAll() {
        mMap.clear();
    }

    public synchronized void trimToSize(int size) {
        Iterator<Task.TaskKey> it = mMap.keySet().iterator();
        while (mMap.size() > size && it.hasNext()) {
            it.next();
            it.remove();
        }
    }

    public synchronized void resize(int maxSize) {
        mMaxSize = maxSize;
        trimToSize(maxSize);
    }

    public synchronized Map<Task.TaskKey, V> getInnerMap() {
        return new LinkedHashMap<>(mMap);
    }
}
