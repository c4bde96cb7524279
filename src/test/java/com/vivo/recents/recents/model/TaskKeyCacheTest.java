/*
 * Checks the task-keyed cache through put, get, getAndInvalidateIfModified and
 * updateIfAlreadyInCache, using keys built from a RecentTaskInfo. One test fills a two-entry cache
 * to check least-recently-used eviction, the dropping of an entry once its task's last-active time
 * has moved on, and updates that only touch existing entries. The other test checks that a pair
 * task's key and its first task's key hold separate entries.
 */
package com.vivo.recents.recents.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.vivo.recents.shared.model.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The task-keyed LRU store under the icon and snapshot caches. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TaskKeyCacheTest {

    /**
     * Only the id, the last-active time and a per-id component are set, so two calls with the same
     * numbers give keys that the gets below find as one entry.
     */
    private static Task.TaskKey key(int id, long lastActive) {
        ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
        info.taskId = id;
        info.lastActiveTime = lastActive;
        info.baseIntent = new Intent().setComponent(new ComponentName("com.app" + id, "com.app.Main"));
        return new Task.TaskKey(info);
    }

    @Test
    public void evictsLeastRecentlyUsedAndDropsEntriesOfTasksActiveAgain() {
        TaskKeyCache<String> cache = new TaskKeyCache<>("test", 2);
        cache.put(key(1, 10), "one");
        cache.put(key(2, 10), "two");
        // This read makes key 1 the more recently used, so putting key 3 into the two-slot cache
        // evicts key 2 and keeps key 1.
        assertEquals("one", cache.get(key(1, 10)));
        cache.put(key(3, 10), "three");
        assertNull("least recently used goes first", cache.get(key(2, 10)));
        assertEquals("one", cache.get(key(1, 10)));

        assertEquals("three", cache.getAndInvalidateIfModified(key(3, 10)));
        // The task id is the same but last-active is 11 instead of 10, so the stored entry is
        // discarded, as the plain get after it confirms.
        assertNull("task used again since it was stored", cache.getAndInvalidateIfModified(key(3, 11)));
        assertNull(cache.get(key(3, 10)));

        cache.updateIfAlreadyInCache(1, "uno");
        // Task 5 was never stored, so this call adds nothing.
        cache.updateIfAlreadyInCache(5, "cinque");
        assertEquals("uno", cache.get(key(1, 10)));
        assertNull(cache.get(key(5, 10)));
    }

    @Test
    public void pairTaskIsCachedApartFromItsFirstTask() {
        TaskKeyCache<String> cache = new TaskKeyCache<>("test", 4);
        Task first = new Task(key(1, 10));
        Task pair = Task.createPairTask(first, new Task(key(2, 10)), null);
        // Capacity 4 leaves room for both entries, so storing the first task after the pair must
        // not overwrite the pair's entry.
        cache.put(pair.key, "a / b");
        cache.put(first.key, "a");
        assertEquals("a / b", cache.get(pair.key));
        assertEquals(first, pair.task1());
    }
}
