package com.vivo.recents.recents.model;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.util.Pair;

import com.vivo.recents.compat.PackageManagerWrapper;
import com.vivo.recents.shared.model.Task;

import java.util.HashMap;
import java.util.Map;

/** Activity infos of task components per user, read from the package manager once. */
public class ActivityInfoCache {
    private final Map<Pair<ComponentName, Integer>, ActivityInfo> mMap = new HashMap<>();

    /** The task's activity info, from the cache or else from the package manager (then cached); null when missing. */
    public synchronized ActivityInfo getAndUpdateActivityInfo(Task.TaskKey key) {
        ComponentName cn = key.getComponent();
        Pair<ComponentName, Integer> id = Pair.create(cn, key.userId);
        ActivityInfo info = mMap.get(id);
        if (info == null && cn != null) {
            info = PackageManagerWrapper.getInstance().getActivityInfo(cn, key.userId);
            if (info != null) {
                mMap.put(id, info);
            }
        }
        return info;
    }

    /** Forgets the activities of a package (it was updated or removed). */
    public synchronized void removeAll(String packageName) {
        mMap.keySet().removeIf(id -> id.first.getPackageName().equals(packageName));
    }
}
