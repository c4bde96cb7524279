/*
 * Keeps a process-wide list of Hybrid entries that map an activity class name of the package in
 * MINI_PACKAGE_NAME to an app id, so recents tasks from that package can be matched to an entry.
 * The singleton constructor seeds the list once on the background thread from the provider's
 * get_hybrid_running_app call, and a ContentObserver on the appIdChange URI adds or updates
 * entries afterwards. Static lookups resolve a Task or class name to its entry by linear search,
 * and replayceTaskIconAndName fills an entry's icon and name through further provider calls.
 * Additions and iteration synchronize on the list itself.
 */
package com.vivo.recents.settings.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.internal.os.BackgroundThread;
import com.vivo.recents.shared.model.Task;
import com.vivo.recents.util.AdaptionBitmapDrawable;
import com.vivo.recents.util.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MiniProgrammerUtils {

    private static String MINI_PACKAGE_NAME = "com.vivo.hybrid";
    private static String TAG = "MiniProgrammerUtils";
    private Context mContext;
    private static MiniProgrammerUtils miniProgrammerUtils;
    private ActivityManager mAm;
    /**
     * Static, so it is shared by every instance; this class only adds or updates entries and never
     * removes them.
     */
    private static List<Hybrid> hybrids = new ArrayList<>();
    private static final int RUNNING_ITEM_MAX_NUM = 100;
    private static final String AUTHORITIES = "com.vivo.hybrid.hybridData";
    private static final String CONTENT = "content://";

    private ContentObserver mHybridObserver;

    /**
     * Looks up the task's component class name in the shared list; returns an empty string, not
     * null, when no entry matches.
     */
    public static String getAppID(Task task) {
        return getAppID(task.key.getComponent().getClassName());
    }

    /**
     * Returns null for a missing task, key, base intent or component; otherwise returns the entry
     * whose activity name equals the component's class name, or null if there is none.
     */
    public static Hybrid getHybrid(Task task) {
        if (task == null || task.key == null) {
            return null;
        }
        if (task.key.baseIntent == null || task.key.baseIntent.getComponent() == null) {
            return null;
        }
        return getTargetNode(task.key.baseIntent.getComponent().getClassName());

    }

    public static boolean isMiniProgrammer(Intent intent) {
        return intent != null && intent.getComponent() != null && isMiniProgrammer(intent.getComponent().getPackageName());
    }

    public static String getAppID(String target) {
        Hybrid temp = getTargetNode(target);
        if (temp == null) {
            LogUtils.e(TAG, "getAppID null");
            return "";
        }
        return temp.appID;
    }

    public static Hybrid getHybrid(String target) {
        return getTargetNode(target);
    }

    public static boolean isMiniProgrammer(Task task) {
        if (task == null) {
            return false;
        }
        Intent intent = task.key.baseIntent;
        return isMiniProgrammer(intent);
    }

    public static boolean isMiniProgrammer(String packageName) {
        return MINI_PACKAGE_NAME.equals(packageName);
    }

    private MiniProgrammerUtils(Context context) {
        // Prefers the application context because the singleton holds this reference for the life
        // of the process.
        mContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
        mAm = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // When the package is not installed, construction stops here: no observer is registered
        // and the list is never seeded, so lookups find nothing.
        if (!RecentUtils.isPackageExist(context, MINI_PACKAGE_NAME)) {
            LogUtils.e(TAG, MINI_PACKAGE_NAME + " not PackageExist");
            return;
        }
        registerContentObservers();
        // The seed query runs on the shared background thread, so right after construction the
        // list can still be empty and lookups may miss.
        BackgroundThread.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Skips the provider call unless some running task's base activity belongs to the
                // package.
                if (!existHybridTask()) {
                    return;
                }
                Uri uri;
                Bundle bundleResult;
                try {
                    uri = Uri.parse(CONTENT + AUTHORITIES);
                    // Each key of the returned Bundle is an activity class name and its value is
                    // the app id, and each pair becomes a new entry; entries are appended without
                    // checking for an existing one with the same activity.
                    bundleResult = mContext.getContentResolver().call(uri, "get_hybrid_running_app", null, null);
                    if (bundleResult != null) {
                        synchronized (hybrids) {
                            Set<String> keySet = bundleResult.keySet();
                            Iterator<String> iterator = keySet.iterator();
                            while (iterator.hasNext()) {
                                String nextKey = iterator.next();
                                String nextAppid = bundleResult.getString(nextKey);
                                hybrids.add(new Hybrid(nextKey, nextAppid));
                                LogUtils.e(TAG, "MiniProgrammerUtils tasks:" + nextKey + "  " + nextAppid);
                            }
                        }
                    }
                    LogUtils.e(TAG, "MiniProgrammerUtils hydrids:" + hybrids.size());
                } catch (Exception e) {
                    LogUtils.i(TAG, "MiniProgrammerUtils, e = " + e);
                }
            }
        });
    }

    /**
     * A missing extras Bundle throws inside the try, so the method returns an empty string; a
     * missing EXTRA_APP key makes getString return null instead.
     */
    private static String getAppIdFromExtra(Intent intent) {
        try {
            String key = "EXTRA_APP";
            Bundle bundle = intent.getExtras();
            String appId = bundle.getString(key);
            return appId;
        } catch (Exception e) {
            LogUtils.e(TAG, "getAppIdFromExtra e:" + e);
        }
        return "";
    }

    /**
     * Synchronized lazy creation; a null context before the first creation returns null, and
     * contexts passed later are ignored.
     */
    public static synchronized MiniProgrammerUtils getInstance(Context context) {
        if (context != null && miniProgrammerUtils == null) {
            miniProgrammerUtils = new MiniProgrammerUtils(context);
        }
        return miniProgrammerUtils;

    }

    /**
     * Linear search under the list lock for an exact activity-name match; if duplicates exist, the
     * earliest added entry wins.
     */
    private static Hybrid getTargetNode(String target) {
        synchronized (hybrids) {
            for (Hybrid hybrid : hybrids) {
                if (hybrid.getActivityName().equals(target)) {
                    return hybrid;
                }
            }
        }
        return null;

    }

    /**
     * True only when the base intent's package matches and getAppIdFromExtra yields null or empty,
     * so an intent with no extras at all also counts.
     */
    public static boolean isMiniProgrammerMainPro(Task task) {
        Intent intent = task.key.baseIntent;
        return intent != null && intent.getComponent() != null && isMiniProgrammer(intent.getComponent().getPackageName())
                && TextUtils.isEmpty(getAppIdFromExtra(intent));
    }

    public void destroy() {
        try {
            if (mContext != null) {
                mContext.getContentResolver().unregisterContentObserver(mHybridObserver);
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "destroy Exception = " + e);
        }
    }

    /**
     * Checks at most RUNNING_ITEM_MAX_NUM running tasks and tests each task's base activity,
     * despite the local variable's name, against the package.
     */
    public boolean existHybridTask() {
        for (ActivityManager.RunningTaskInfo task : mAm.getRunningTasks(RUNNING_ITEM_MAX_NUM)) {
            ComponentName topActivity = task.baseActivity;
            if (isMiniProgrammer(topActivity.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public class Hybrid {
        private String activityName;
        public String appID;
        public String appName;
        public Drawable appIcon;

        public Hybrid(String activityName, String appID) {
            this.activityName = activityName;
            this.appID = appID;
        }

        public String getActivityName() {
            return activityName;
        }
    }

    /**
     * Drops every cached icon while keeping app ids and names.
     */
    public void redrawAllHybridIcon() {
        if (null != this.hybrids) {
            synchronized (hybrids) {
                for (Hybrid hybrid : this.hybrids) {
                    hybrid.appIcon = null;
                }
            }
        }
    }

    /**
     * Callbacks run on the background thread, the same one that seeds the list.
     */
    public class HybridObserver extends ContentObserver {

        public HybridObserver() {
            super(BackgroundThread.getHandler());
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            try {
                // The path must end with the activity name followed by the app id: for the
                // segments appIdChange, an activity and an id, the size is 3, so the activity
                // comes from index 1 and the id from the last segment; a path with fewer than two
                // segments is ignored.
                String appID = uri.getLastPathSegment();
                if (uri.getPathSegments().size() < 2) {
                    return;
                }
                String activity = uri.getPathSegments().get(uri.getPathSegments().size() - 2);
                Hybrid temp = getTargetNode(activity);
                // An existing entry takes the new id and has its name and icon cleared; otherwise
                // a new entry is added under the list lock.
                if (temp != null) {
                    temp.appID = appID;
                    temp.appName = "";
                    temp.appIcon = null;
                } else {
                    synchronized (hybrids) {
                        hybrids.add(new Hybrid(activity, appID));
                    }

                }
                LogUtils.i(TAG, "uriOrigin:" + "  ID:" + appID + " activity:" + activity + " ");

            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.i(TAG, "replayceTaskIconAndName  uri e :" + e);
            }
        }
    }

    public void registerContentObservers() {
        try {
            mHybridObserver = new HybridObserver();
            // Passing true also observes descendants, so notifications on any path below
            // appIdChange reach onChange.
            mContext.getContentResolver().registerContentObserver(Uri.parse(CONTENT + AUTHORITIES + "/appIdChange"), true, mHybridObserver);
        } catch (Exception e) {
            LogUtils.i(TAG, "MiniProgrammerUtils, e = " + e);
        }

    }

    /**
     * Fetches the icon first and returns false without touching the name if either the icon Bundle
     * or the icon_ bitmap for the app id is missing. It then fetches the name, where a missing
     * name_ string is only logged and stored as null while the method still returns true. Any
     * exception returns false, possibly after the icon was already set.
     */
    public boolean replayceTaskIconAndName(Hybrid hybridNode) {
        Uri uri;
        Bundle bundleResult;
        try {
            uri = Uri.parse(CONTENT + AUTHORITIES);
            bundleResult = mContext.getContentResolver().call(uri, "get_hybrid_icon", hybridNode.appID, null);
            if (bundleResult == null) {
                LogUtils.i(TAG, "icon, bundleResult is null. hybridNode.appID = " + hybridNode.appID);
                return false;
            }
            Bitmap iconBitmap = bundleResult.getParcelable("icon_" + hybridNode.appID);
            if (iconBitmap == null) {
                LogUtils.i(TAG, "icon, icon is null. hybridNode.appID = " + hybridNode.appID);
                return false;
            }
            hybridNode.appIcon = new AdaptionBitmapDrawable(mContext.getResources(), iconBitmap);
            uri = Uri.parse(CONTENT + AUTHORITIES);
            bundleResult = mContext.getContentResolver().call(uri, "get_hybrid_name", hybridNode.appID, null);
            if (bundleResult == null) {
                LogUtils.i(TAG, "title, bundleResult is null hybridNode.appID = " + hybridNode.appID);
                return false;
            }
            if (bundleResult.getString("name_" + hybridNode.appID) == null) {
                LogUtils.i(TAG, "title, title is null. hybridNode.appID = " + hybridNode.appID);
            }
            hybridNode.appName = bundleResult.getString("name_" + hybridNode.appID);
            LogUtils.d(TAG, "replayceTaskIconAndName - hybridNode.appIcon: " + hybridNode.appIcon);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.i(TAG, "replayceTaskIconAndName  uri e :" + e);
        }
        return false;

    }
}
