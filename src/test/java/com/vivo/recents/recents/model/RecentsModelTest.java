/*
 * Drives the recents model through the system UI proxy's recent-tasks interface. It checks
 * filtering, lock marks from a fake whitelist provider, split pairs, background icon and title
 * loading, and dump and memory trimming. setUp calls tearDown first so state left by an earlier
 * test is dropped. It then registers a fake default home and the fake provider and idles the
 * helper, and only then fetches the model singleton.
 */
package com.vivo.recents.recents.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;

import com.android.wm.shell.recents.IRecentTasks;
import com.android.wm.shell.recents.IRecentTasksListener;
import com.android.wm.shell.recents.RecentTasksController;
import com.android.wm.shell.util.GroupedRecentTaskInfo;
import com.android.wm.shell.util.SplitBounds;
import com.vivo.recents.R;
import com.vivo.recents.SystemUiProxy;
import com.vivo.recents.settings.AppProcessTestSupport;
import com.vivo.recents.shared.model.Task;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

/** The recents model as the plug-in host drives it: tasks from the host, icons and titles, dump and trim. */
@RunWith(RobolectricTestRunner.class)
public class RecentsModelTest {
    private Application mApp;
    /**
     * Fetched in setUp after the helper has been idled, so the model is created with the whitelist
     * already in place.
     */
    private RecentsModel mModel;

    /** The phone's speed-up whitelist: the packages the user locked in recents. */
    public static class SpeedUpWhiteList extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each row holds one value, so the caller's projection must name exactly one column or
            // MatrixCursor.addRow throws.
            MatrixCursor cursor = new MatrixCursor(projection);
            if ("app_type=0".equals(selection)) {
                cursor.addRow(new Object[]{"com.c"});
                cursor.addRow(new Object[]{"com.e"});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Sets taskId and persistentId to the same id, and uses one component for the base intent, the
     * real activity and the top activity. The flags, such as exclude-from-recents, go onto the
     * base intent.
     */
    static ActivityManager.RecentTaskInfo info(int id, String pkg, String cls, int flags) {
        ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
        info.taskId = info.persistentId = id;
        ComponentName cn = new ComponentName(pkg, cls);
        info.baseIntent = new Intent().setComponent(cn).addFlags(flags);
        info.realActivity = info.topActivity = cn;
        return info;
    }

    /** Runs the main looper until the background work has delivered. */
    static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        // Polls up to 500 times with a 10 ms sleep, about five seconds in all, idling the main
        // looper each round so callbacks posted there can run; returns null if nothing arrived.
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ref.get();
    }

    /** A host launcher as default home, and the whitelist with com.c and com.e locked, of this test only. */
    @Before
    public void setUp() throws Exception {
        tearDown();
        mApp = RuntimeEnvironment.getApplication();
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.bbk.launcher2";
        home.activityInfo.name = "com.bbk.launcher2.Launcher";
        // Registers a resolve result for the home intent so the model sees a default home
        // activity.
        shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        // Registered under the whitelist authority so the model's lock lookup reaches this fake
        // instead of a real provider.
        Robolectric.setupContentProvider(SpeedUpWhiteList.class, "com.vivo.upslide.speedup.provider");
        AppProcessTestSupport.idleHelper(mApp);
        mModel = RecentsModel.INSTANCE.get(mApp);
    }

    @After
    public void tearDown() throws Exception {
        AppProcessTestSupport.dropSingletons();
    }

    private List<Task> load(IRecentTasks host, boolean fromLauncher) throws InterruptedException {
        // Installs the given host as the proxy's recent-tasks source, and invalidates so the next
        // getTasks loads fresh rather than reusing a cached list.
        SystemUiProxy.INSTANCE.get(mApp).setProxy(null, null, host);
        mModel.invalidateTasks();
        AtomicReference<List<Task>> loaded = new AtomicReference<>();
        int changeId = mModel.getTasks(fromLauncher, (googleTasks, tasks) -> {
            // The callback is required to arrive on the main looper even though the loading
            // happens in the background.
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            loaded.set(tasks);
        });
        List<Task> tasks = await(loaded);
        // The returned change id is valid for the list just loaded, and becomes invalid once the
        // tasks are invalidated again.
        assertTrue(mModel.isTaskListValid(changeId));
        mModel.invalidateTasks();
        assertFalse(mModel.isTaskListValid(changeId));
        return tasks;
    }

    private static List<Integer> ids(List<Task> tasks) {
        return tasks.stream().map(t -> t.key.id).collect(Collectors.toList());
    }

    @Test
    public void loadsHostTasksFilteredAndLockedOnMainThreadUnderAChangeId() throws Exception {
        // RecentTasksController reads these through the shadowed activity manager.
        shadowOf(mApp.getSystemService(ActivityManager.class)).setRecentTasks(List.of(
                info(4, "com.a", "com.a.Main", 0),
                info(3, "com.b", "com.b.Main", Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS),
                info(2, "android", "com.android.internal.app.ChooserActivity", 0),
                info(1, "com.c", "com.c.Main", 0)));
        List<Task> tasks = load(new RecentTasksController(mApp), false);
        // Task 3 is dropped by its exclude flag and task 2, the android package's ChooserActivity,
        // is also filtered out. Tasks 4 and 1 remain in their given order.
        assertEquals(List.of(4, 1), ids(tasks));
        assertFalse(tasks.get(0).ext.isVivoLocked());
        // com.c is in the fake whitelist, so only task 1 is marked locked.
        assertTrue(tasks.get(1).ext.isVivoLocked());
    }

    @Test
    public void splitPairIsOneTaskLockedOnlyWhenBothHalvesAre() throws Exception {
        // Group 9 is a single excluded task. Pair 8/7 has both packages whitelisted. Pair 6/5 has
        // only com.c whitelisted.
        GroupedRecentTaskInfo[] groups = {
                GroupedRecentTaskInfo.forSingleTask(info(9, "com.f", "com.f.Main", Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)),
                GroupedRecentTaskInfo.forSplitTasks(info(8, "com.c", "com.c.Main", 0), info(7, "com.e", "com.e.Main", 0),
                        new SplitBounds(new Rect(0, 0, 100, 50), new Rect(0, 60, 100, 100), 8, 7)),
                GroupedRecentTaskInfo.forSplitTasks(info(6, "com.a", "com.a.Main", 0), info(5, "com.c", "com.c.Main", 0),
                        new SplitBounds(new Rect(0, 0, 50, 100), new Rect(60, 0, 100, 100), 6, 5))};
        // Returns the fixed groups whatever the arguments; registering a listener does nothing and
        // the binder is null.
        IRecentTasks host = new IRecentTasks() {
            @Override
            public GroupedRecentTaskInfo[] getRecentTasks(int maxNum, int flags, int userId) {
                return groups;
            }

            @Override
            public void registerRecentTasksListener(IRecentTasksListener listener) {
            }

            @Override
            public IBinder asBinder() {
                return null;
            }
        };
        List<Task> tasks = load(host, true);
        // Task 9 is dropped by its flag, and each split pair becomes one task keyed by its first
        // half's id.
        assertEquals(List.of(8, 6), ids(tasks));
        assertEquals(7, tasks.get(0).task2().key.id);
        // Half 8 spans y 0 to 50 and half 7 spans y 60 to 100 at the same width, so they are
        // stacked vertically.
        assertTrue(tasks.get(0).stagedSplitBounds.appsStackedVertically);
        assertTrue("both halves locked", tasks.get(0).ext.isVivoLocked());
        assertFalse("one half locked", tasks.get(1).ext.isVivoLocked());
    }

    @Test
    public void fillsIconAndTitleInBackgroundAndClearsThem() throws Exception {
        // A task for this app's own settings activity, so the icon and label resolve from a
        // package that exists in the test.
        Task task = new Task(new Task.TaskKey(info(7, mApp.getPackageName(),
                "com.vivo.recents.settings.RecentSettingsActivity", 0)));
        AtomicReference<Task> filled = new AtomicReference<>();
        // The callback receives the task once its icon and title are filled; await runs the looper
        // until that happens.
        mModel.getIconCache().updateIconInBackground(task, filled::set);
        assertSame(task, await(filled));
        assertNotNull(task.icon);
        assertEquals(mApp.getString(R.string.vivo_recent_apps_title), task.title);
        assertNotNull(mModel.getIconCache().get(task.key));

        mModel.clearIconCache();
        assertNull(mModel.getIconCache().get(task.key));
    }

    @Test
    public void dumpListsLoadedTasksAndCriticalMemoryEmptiesCaches() throws Exception {
        shadowOf(mApp.getSystemService(ActivityManager.class)).setRecentTasks(List.of(info(5, "com.d", "com.d.Main", 0)));
        Task task = load(new RecentTasksController(mApp), false).get(0);
        // Puts an empty entry under the loaded task's key so the dump has a cache item to list.
        mModel.getIconCache().put(task.key, new TaskIconCache.TaskCacheEntry());

        StringWriter dump = new StringWriter();
        mModel.dump("", new PrintWriter(dump));
        // The trailing space in "id=5 " keeps an id such as 50 from matching, and "item:" shows
        // the cache entry.
        assertTrue(dump.toString(), dump.toString().contains("id=5 ") && dump.toString().contains("item:"));

        // A critical trim empties the icon cache, so the following dump has no "item:" line.
        mModel.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        dump = new StringWriter();
        mModel.dump("", new PrintWriter(dump));
        assertFalse(dump.toString(), dump.toString().contains("item:"));
    }
}
