/*
 * Builds the app rows for the settings list and watches package broadcasts. init queries launcher
 * activities, adds clone-user rows on request, and sorts the result. The caller then hands that
 * result to fillList, which stores it in mContentInfos. register installs one package receiver
 * that notifies every registered observer. release undoes all of this and frees the rows'
 * resources.
 */
package com.vivo.recents.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.UserHandle;
import android.os.UserManager;

import com.vivo.recents.settings.utils.DoubleAppUtils;
import com.vivo.recents.util.LogUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The apps the settings page lists: one row per launchable package of the user, plus one per clone
 * app, sorted by the pinyin of the label (labels that do not start with a letter first, under "#").
 * register() watches package changes and tells the observers.
 */
public class RecentOptsListHelper {
    private static final String TAG = "RecentOptsListHelper";

    public interface Observer {
        void onRecentContentChange();
    }

    /**
     * Public list that the UI reads; only fillList fills it, and release frees its entries'
     * resources before clearing it.
     */
    public final List<RecentOptsContentInfo> mContentInfos = new ArrayList<>();
    private final Context mContext;
    private final List<Observer> mObservers = new ArrayList<>();
    /**
     * Non-null exactly while registered; register and unRegister use it as their guard.
     */
    private BroadcastReceiver mPackageReceiver;

    public RecentOptsListHelper(Context context) {
        mContext = context;
    }

    /** Builds the sorted list; with includeDual the clone apps are added too. Runs off the main thread. */
    public List<RecentOptsContentInfo> init(boolean includeDual) {
        List<RecentOptsContentInfo> infos = new ArrayList<>();
        PackageManager pm = mContext.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Dedupes by package name, so a package with several launcher activities gets one row,
        // taken from the first activity returned.
        Set<String> seen = new HashSet<>();
        for (ResolveInfo ri : pm.queryIntentActivities(intent, 0)) {
            // Skips this app's own package.
            if (ri.activityInfo != null && !mContext.getPackageName().equals(ri.activityInfo.packageName)
                    && seen.add(ri.activityInfo.packageName)) {
                RecentOptsContentInfo info = new RecentOptsContentInfo();
                // false and a null user mark a main-user row; clone rows pass true and their own
                // user.
                info.setAppInfo(mContext, ri.activityInfo, false, pm, null);
                infos.add(info);
            }
        }
        if (includeDual) {
            UserManager um = mContext.getSystemService(UserManager.class);
            LauncherApps la = mContext.getSystemService(LauncherApps.class);
            // If either system service is missing, the loop runs over an empty list and no clone
            // rows are added.
            for (UserHandle user : um == null || la == null ? new ArrayList<UserHandle>() : um.getUserProfiles()) {
                if (!DoubleAppUtils.isCloneApp(user.getIdentifier())) {
                    continue;
                }
                // Clone rows are not deduped: each launcher activity of the clone user becomes its
                // own row.
                for (LauncherActivityInfo lai : la.getActivityList(null, user)) {
                    RecentOptsContentInfo info = new RecentOptsContentInfo();
                    info.setAppInfo(mContext, lai.getActivityInfo(), true, pm, user);
                    infos.add(info);
                }
            }
        }
        Collator collator = Collator.getInstance();
        // false sorts before true, so pinyin that does not start with a letter comes first. For
        // example, "9x" precedes "abc" whatever the collator says. Within each group rows sort by
        // pinyin, and ties sort by label.
        infos.sort(Comparator.comparing((RecentOptsContentInfo i) -> startsWithLetter(i.getPinYin()))
                .thenComparing(RecentOptsContentInfo::getPinYin, collator)
                .thenComparing(RecentOptsContentInfo::getAppLabel, collator));
        LogUtils.d(TAG, "init: " + infos.size() + " apps");
        return infos;
    }

    /**
     * Empty pinyin counts as not starting with a letter and so lands in the first group; a null
     * pinyin would throw here.
     */
    private static boolean startsWithLetter(String pinYin) {
        return !pinYin.isEmpty() && Character.isLetter(pinYin.charAt(0));
    }

    /**
     * Replaces the contents rather than merging them; null leaves the list empty.
     */
    public void fillList(List<RecentOptsContentInfo> infos) {
        mContentInfos.clear();
        if (infos != null) {
            mContentInfos.addAll(infos);
        }
    }

    public void register() {
        // Repeat calls return early, so the receiver is registered only once.
        if (mPackageReceiver != null) {
            return;
        }
        mPackageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Iterates over a copy, so an observer may unregister itself from its callback
                // without a ConcurrentModificationException.
                for (Observer observer : new ArrayList<>(mObservers)) {
                    observer.onRecentContentChange();
                }
            }
        };
        // Added, removed and changed packages all cause the same notification; the package data
        // scheme is needed for these broadcasts to match the filter.
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addDataScheme("package");
        mContext.registerReceiver(mPackageReceiver, filter);
    }

    public void unRegister() {
        if (mPackageReceiver != null) {
            mContext.unregisterReceiver(mPackageReceiver);
            mPackageReceiver = null;
        }
    }

    public void registerObserver(Observer observer) {
        // Null and duplicate observers are ignored, so each observer is told once per broadcast.
        if (observer != null && !mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public void unregisterObserver(Observer observer) {
        mObservers.remove(observer);
    }

    /**
     * After release, register can be called again; the list stays empty until the next fillList.
     */
    public void release() {
        unRegister();
        mObservers.clear();
        for (RecentOptsContentInfo info : mContentInfos) {
            info.releaseResouce();
        }
        mContentInfos.clear();
    }
}
