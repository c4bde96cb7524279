/*
 * Builds and caches the icon, title and accessibility description shown for each recent task,
 * keyed by its task key. updateIconInBackground is the entry point: on the UI thread it returns at
 * once if the task already has an icon, otherwise it queues a cancellable job on the background
 * executor that reads or fills the cache through getCacheEntry, or getPairTaskCacheEntry for pair
 * tasks, and then copies the entry onto the task in handleResult. Icons come from hybrid data, the
 * task description bitmap or the activity info, and are then redrawn, badged and scaled to one
 * configured size. A per-user default icon covers lookups that fail, and pair tasks merge their
 * members' entries into one composite icon and a slash-joined title.
 */
package com.vivo.recents.recents.model;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.accessibility.AccessibilityManager;

import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.vivo.recents.R;
import com.vivo.recents.compat.PackageManagerWrapper;
import com.vivo.recents.compat.TaskDescriptionCompat;
import com.vivo.recents.recents.Recents;
import com.vivo.recents.recents.utils.RecentsUtils;
import com.vivo.recents.recents.utils.TaskUtils;
import com.vivo.recents.recents.utils.UserHandleCompat;
import com.vivo.recents.settings.utils.MiniProgrammerUtils;
import com.vivo.recents.shared.model.Task;
import com.vivo.recents.system.ActivityManagerWrapper;
import com.vivo.recents.util.AdaptionBitmapDrawable;
import com.vivo.recents.util.BitmapUtils;
import com.vivo.recents.util.CancellableTask;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.TraceUtils;
import com.vivo.recents.util.graphics.IconProcessUtil;
import com.vivo.recents.util.reflection.IconRedrawReflection;
import com.vivo.recents.util.reflection.UserHandlerReflection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Cache to load and store task icons and titles
 */
public class TaskIconCache extends TaskKeyCache<TaskIconCache.TaskCacheEntry> {
    private static final String TAG = "Recents.TaskIconCache";
    private static final boolean DEBUG = Recents.LOG_DEBUG;

    private final Context mContext;
    private final AccessibilityManager mAccessibilityManager;
    private final ActivityInfoCache mActivityInfoCache;

    private final Executor mBgExecutor;
    /**
     * Edge length in pixels that every processed icon and each composite pair icon is scaled or
     * drawn to, read once from the dimension resource.
     */
    private int mTaskIconSize;

    /**
     * One default icon slot per user id; every read and write is synchronized on this array.
     */
    private final SparseArray<Drawable> mDefaultIcons = new SparseArray<>();
    /**
     * Packages checked by isMiniProgram; being in this list is not enough, because the task must
     * also be a multi-task.
     */
    private final List<String> mPackageNameList = new ArrayList<>(Arrays.asList(
            "com.tencent.mm", "com.eg.android.AlipayGphone"));

    /**
     * Resolves the icon from the task's own description and key. A thrown exception or a null
     * result falls back to the default icon for the key's user.
     */
    public Drawable getTaskIcon(Task task) {
        try {
            Drawable icon = getTaskIconWrapped(task, task.taskDescription, task.key);
            if (icon != null) {
                return icon;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "getTaskIcon exception: " + e);
        }
        return getDefaultIcon(task.key.userId);
    }

    /**
     * Same fallback as the public overload, but with the description and key passed in separately;
     * a null key picks user 0 for the default icon.
     */
    private Drawable getTaskIcon(Task task, ActivityManager.TaskDescription td, Task.TaskKey key) {
        try {
            Drawable icon = getTaskIconWrapped(task, td, key);
            if (icon != null) {
                return icon;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "getTaskIcon exception: " + e);
        }
        int userId;
        if (key == null) {
            userId = 0;
            LogUtils.w(TAG, "key is null,use the default icon userid " + userId);
        } else {
            userId = key.userId;
            LogUtils.w(TAG, "getTaskIcon:info is null,use the default icon. taskId:" + key.id);
        }
        return getDefaultIcon(userId);
    }


    public TaskIconCache(Context context, int cacheSize, ActivityInfoCache activityInfoCache,
                         Executor bgExecutor) {
        super("TaskIconCache", cacheSize);

        mContext = context;
        mBgExecutor = bgExecutor;
        mAccessibilityManager = context.getSystemService(AccessibilityManager.class);
        mActivityInfoCache = activityInfoCache;
        Resources res = context.getResources();
        mTaskIconSize = res.getDimensionPixelSize(R.dimen.task_thumbnail_icon_size);
    }

    /**
     * Multi and hybrid tasks are looked up with getAndInvalidateIfModified, while other tasks use
     * a plain get. On a miss the title and icon are built and stored under the task key. The
     * content description is filled only when accessibility is on and activity info is found;
     * otherwise it keeps its empty default.
     */
    @WorkerThread
    private TaskCacheEntry getCacheEntry(Task task) {
        final TaskCacheEntry entry;
        if (task.ext.isMultiTask() || task.ext.isHybridTask()) {
            entry = getAndInvalidateIfModified(task.key);
        } else {
            entry = get(task.key);
        }
        if (entry != null) {
            return entry;
        }

        if (DEBUG) LogUtils.d(TAG, "getCacheEntry - task: " + task.key);
        final ActivityManager.TaskDescription td = task.taskDescription;
        final Task.TaskKey key = task.key;
        final TaskCacheEntry cacheEntry = new TaskCacheEntry();
        cacheEntry.title = getTaskTitle(task, td, key);
        cacheEntry.icon = getTaskIcon(task, td, key);
        if (mAccessibilityManager.isEnabled()) {
            ActivityInfo activityInfo = PackageManagerWrapper.getInstance().getActivityInfo(task.key.getComponent(), task.key.userId);
            if (activityInfo != null) {
                cacheEntry.contentDescription =  ActivityManagerWrapper.getInstance().getBadgedContentDescription(
                        activityInfo, task.key.userId, task.taskDescription);
            }
        }
        put(task.key, cacheEntry);
        return cacheEntry;
    }

    /**
     * On the first request for a user id, loads the framework default app icon at the system
     * display density and keeps it in that user's slot; later calls for the same id return the
     * stored drawable.
     */
    @WorkerThread
    private Drawable getDefaultIcon(int userId) {
        synchronized (mDefaultIcons) {
            if (mDefaultIcons.get(userId) == null) {
                final Resources res = Resources.getSystem();
                final Drawable icon = res.getDrawableForDensity(
                        com.android.internal.R.mipmap.sym_def_app_icon,
                        res.getDisplayMetrics().densityDpi, null);
                mDefaultIcons.put(userId, icon);
            }

            return mDefaultIcons.get(userId);
        }
    }

    /**
     * Needs a hybrid with a non-empty appID. An icon that is already set is returned directly;
     * otherwise MiniProgrammerUtils is asked to fill in the icon and name, and the icon is
     * returned only if that reports success. Null lets the caller fall back to the description
     * bitmap.
     */
    private Drawable getHybridTaskIcon(Task task) {
        MiniProgrammerUtils.Hybrid hybrid = MiniProgrammerUtils.getHybrid(task);
        if (hybrid != null && !TextUtils.isEmpty(hybrid.appID)) {
            if (hybrid.appIcon != null) {
                return hybrid.appIcon;
            }
            if (MiniProgrammerUtils.getInstance(mContext).replayceTaskIconAndName(hybrid)) {
                return hybrid.appIcon;
            }
        }
        return null;
    }

    /**
     * Whether data is already loaded is judged by appIcon, as in the icon lookup. getTaskTitle
     * treats a null or empty result as a miss.
     */
    private String getHybridTaskTitle(Task task) {
        MiniProgrammerUtils.Hybrid hybrid = MiniProgrammerUtils.getHybrid(task);
        if (hybrid != null && !TextUtils.isEmpty(hybrid.appID)) {
            if (hybrid.appIcon != null) {
                return hybrid.appName;
            }
            if (MiniProgrammerUtils.getInstance(mContext).replayceTaskIconAndName(hybrid)) {
                return hybrid.appName;
            }
        }
        return null;
    }

    /**
     * The composite entry is cached under the pair's own key. Each member goes through
     * getCacheEntry, so it is also cached under its own key. Smart-window members are skipped,
     * which leaves a null slot at their index.
     */
    private TaskCacheEntry getPairTaskCacheEntry(Task task) {
        final TaskCacheEntry cache = getAndInvalidateIfModified(task.key);
        if (cache != null) {
            if (DEBUG) LogUtils.d(TAG, "getCacheEntry - task: " + task.key + " hit, return ");
            return cache;
        }

        if (DEBUG) LogUtils.d(TAG, "getCacheEntry - task: " + task.key);

        final ArrayList<Task> tasks = task.key.pairTasks;
        final TaskCacheEntry[] entries = new TaskCacheEntry[tasks.size()];
        RecentsUtils.forAll(tasks, (i, t) -> {
            if (!TaskUtils.isSmartWindow(t.key)) {
                entries[i] = getCacheEntry(t);
            }
        });
        final TaskCacheEntry newCache = new TaskCacheEntry();
        newCache.title = PairTaskInfoProvider.getTitle(mContext, entries);
        newCache.icon = PairTaskInfoProvider.getIcon(mContext, entries, mTaskIconSize);

        put(task.key, newCache);
        return newCache;
    }

    /**
     * Source order: hybrid data and then the description bitmap for hybrid tasks, a bundled
     * drawable for the multi-task check, and the description bitmap otherwise. Any branch that
     * yields nothing falls back to the activity icon. Returns null only when every source fails.
     */
    private Drawable getTaskIconWrapped(Task task, ActivityManager.TaskDescription td, Task.TaskKey key) {
        Drawable rawIcon = null;

        if (task.ext.isHybridTask()) {
            rawIcon = getHybridTaskIcon(task);
            if (rawIcon == null) {
                Bitmap taskDescIcon = TaskDescriptionCompat.getIcon(td, key.userId);
                if (taskDescIcon != null) {
                    rawIcon = new AdaptionBitmapDrawable(mContext.getResources(), taskDescIcon);
                }
            }
        } else if (TaskUtils.isVivoMultiTask(task)) {
            // Tasks matched here never use their description bitmap.
            rawIcon = mContext.getDrawable(R.drawable.recents_atomic_task_icon);
        } else {
            Bitmap taskDescIcon = TaskDescriptionCompat.getIcon(td, key.userId);
            if (taskDescIcon != null) {
                rawIcon = new AdaptionBitmapDrawable(mContext.getResources(), taskDescIcon);
            }
        }
        if (rawIcon == null) {
            PackageItemInfo info = mActivityInfoCache.getAndUpdateActivityInfo(key);
            if (info != null) {
                rawIcon = info.loadIcon(mContext.getPackageManager());
            }
        }

        if (rawIcon != null) {
            // Clone-app users get the double-app redraw, scaled and wrapped in a plain
            // BitmapDrawable, and skip the system badge and redraw below.
            if (UserHandlerReflection.getCloneAppUserId(mContext) == key.userId) {
                Bitmap cache = IconRedrawReflection.createDoubleAppBitmap(mContext, rawIcon,
                        isMiniProgram(task) ? null : key.getPackageName(), null, false);
                return new BitmapDrawable(mContext.getResources(),
                        BitmapUtils.createScaledBitmap(cache, mTaskIconSize, mTaskIconSize));
            }

            // The icon is badged for the task's user before the system redraw, so work-profile
            // badges survive the scaling.
            Bitmap bitmap = IconProcessUtil.reDrawIconBySystem(mContext,
                    isMiniProgram(task) ? null : key.getPackageName(), null,
                    mContext.getPackageManager().getUserBadgedIcon(rawIcon, UserHandleCompat.of(key.userId)));
            bitmap = BitmapUtils.createScaledBitmap(bitmap, mTaskIconSize, mTaskIconSize);
            return new AdaptionBitmapDrawable(mContext.getResources(), bitmap);
        }
        return rawIcon;
    }

    /**
     * Priority: hybrid name, then the description label, then the activity label badged for the
     * user. Without activity info, the application label for the package is used, and "" if that
     * lookup throws.
     */
    private String getTaskTitle(Task task, ActivityManager.TaskDescription td, Task.TaskKey key) {
        if (task.ext.isHybridTask()) {
            String hybridTitle = getHybridTaskTitle(task);
            if (!TextUtils.isEmpty(hybridTitle)) {
                return hybridTitle;
            }
        }
        if (td != null && !TextUtils.isEmpty(td.getLabel())) {
            return td.getLabel();
        }

        final int userId = key.userId;
        final UserHandle userHandle = UserHandleCompat.of(userId);
        PackageItemInfo info = mActivityInfoCache.getAndUpdateActivityInfo(key);
        if (info == null) {
            LogUtils.e(TAG, "Failed to get title for task " + key);

            try {
                final PackageManager pm = mContext.getPackageManager();
                CharSequence label =
                        pm.getApplicationLabel(pm.getApplicationInfo(key.getPackageName(), userId));
                return label.toString();
            } catch (Exception e) {
                LogUtils.e(TAG, "getTaskTitle:info is null,use getApplicationLabel Exception:" + e);
            }
            return "";
        }

        final PackageManager pm = mContext.getPackageManager();
        CharSequence label = pm.getUserBadgedLabel(info.loadLabel(pm), userHandle);
        return label == null ? "" : label.toString();
    }

    public void clear() {
        // Drops every cached entry; default icons are kept in their own array and survive.
        evictAll();
    }

    public boolean isMiniProgram(Task task) {
        // True only for multi-tasks whose package is in mPackageNameList.
        return mPackageNameList.contains(task.key.getPackageName()) && task.ext.isMultiTask();
    }

    public void onTaskRemoved(Task.TaskKey key) {
        remove(key);
    }

    /**
     * Removes every entry whose key's package name matches, with a null-tolerant comparison, and
     * logs once for each entry removed.
     */
    public void removeCacheByPackageName(final String packageName) {
        mCache.removeAll(new Predicate<Task.TaskKey>() {
            @Override
            public boolean test(Task.TaskKey taskKey) {
                boolean result = TextUtils.equals(taskKey.getPackageName(), packageName);
                if (result) {
                    LogUtils.d(TAG, "remove cache: " + packageName);
                }
                return result;
            }
        });
    }

    /**
     * When the icon is already set, the callback runs synchronously and null is returned.
     * Otherwise the returned task can be cancelled by the caller.
     */
    @UiThread
    public CancellableTask updateIconInBackground(Task task, Consumer<Task> c) {
        if (task.icon != null) {
            c.accept(task);
            return null;
        }

        final CancellableTask t = new CancellableTask<TaskCacheEntry>() {
            @Override
            public TaskCacheEntry getResultOnBg() {
                try {
                    TraceUtils.begin("TaskIconCache#getEntry");
                    // Raises the worker thread to foreground priority while the icon loads.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);
                    if (TaskUtils.isPairTask(task)) {
                        return getPairTaskCacheEntry(task);
                    }
                    return getCacheEntry(task);
                } finally {
                    TraceUtils.end();
                }
            }

            @Override
            public void handleResult(TaskCacheEntry workResult) {
                // Writes the entry onto the shared task object before notifying the consumer.
                final Task t = task;
                t.icon = workResult.icon;
                t.title = workResult.title;
                t.titleDescription = workResult.contentDescription;
                c.accept(t);
            }
        };
        mBgExecutor.execute(t);
        return t;
    }

    /**
     * Combines member entries of a pair task into one icon and one title.
     */
    public static class PairTaskInfoProvider {
        private static final float ICON_SCALE = 0.67f;
        private static final String TITLE_SPLIT = "/";

        private PairTaskInfoProvider() {}

        /**
         * If no entries are valid, returns null. If only some are valid, returns the first valid
         * icon. Otherwise members are drawn diagonally on a transparent bitmap. With a size of
         * 100, icons are drawn at 100 under a 0.67 scale, so each covers 67 px. The step is 40.2
         * by 46.9 in scaled units, about 26.9 by 31.4 px, so the second icon ends near 94 by 98
         * px.
         */
        public static Drawable getIcon(Context context, TaskCacheEntry[] entries, int taskIconSize) {
            final TaskCacheEntry[] validEntries = Arrays.stream(entries)
                    .filter((e) -> Objects.nonNull(e))
                    .toArray((l) -> new TaskCacheEntry[l]);
            if (validEntries.length == 0) {
                return null;
            } else if (validEntries.length > 0 && validEntries.length != entries.length) {
                return validEntries[0].icon;
            }

            Bitmap bg = Bitmap.createBitmap(taskIconSize, taskIconSize, Bitmap.Config.ARGB_8888);
            final float size = taskIconSize * ICON_SCALE;
            final float translateX = size * 0.6f;
            final float translateY = size * 0.7f;
            for (int i = 0; i < entries.length; i ++) {
                // A fresh canvas per member resets the scale and translation, so offsets grow with
                // i instead of accumulating.
                Canvas c = new Canvas(bg);
                c.scale(ICON_SCALE, ICON_SCALE);
                c.translate(i * translateX, i * translateY);
                entries[i].icon.setBounds(0, 0, taskIconSize, taskIconSize);
                entries[i].icon.draw(c);
            }
            return new BitmapDrawable(context.getResources(), bg);
        }

        /**
         * Null slots are skipped, so two members named A and B give "A/B".
         */
        public static String getTitle(Context context, TaskCacheEntry[] entries) {
            return Arrays.stream(entries)
                    .filter((e) -> Objects.nonNull(e))
                    .map((e) -> e.title)
                    .collect(Collectors.joining(TITLE_SPLIT));
        }
    }

    /**
     * The metadata stored for each task.
     */
    public static class TaskCacheEntry {
        public Drawable icon;
        public String title;
        /**
         * Starts empty so a task gets an empty description unless accessibility lookup replaces
         * it.
         */
        public String contentDescription = "";

        @Override
        public String toString() {
            return "TaskIconCacheEntry{"
                    + "icon=" + icon
                    + ", title='" + title + "'"
                    + ", contentDescription='" + contentDescription + "'}";
        }
    }
}
