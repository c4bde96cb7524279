package com.android.wm.shell.util;

import android.app.ActivityManager;
import android.app.WindowConfiguration;
import android.graphics.Rect;
import android.util.ArrayMap;
import android.util.SparseBooleanArray;
import android.view.RemoteAnimationTarget;
import android.view.SurfaceControl;
import android.view.WindowManager;
import android.window.TransitionInfo;

import java.util.function.Predicate;

/**
 * Stand-in for WM Shell's transition helpers (host side): classifies the changes of a shell
 * transition and turns one into a remote-animation target on a leash of its own.
 */
public class TransitionUtil {
    public static boolean isWallpaper(TransitionInfo.Change change) {
        return change.getTaskInfo() == null && change.hasFlags(TransitionInfo.FLAG_IS_WALLPAPER)
                && !change.hasFlags(TransitionInfo.FLAG_IN_TASK_WITH_EMBEDDED_ACTIVITY);
    }

    public static boolean isNonApp(TransitionInfo.Change change) {
        return change.getTaskInfo() == null && !change.hasFlags(TransitionInfo.FLAG_IS_WALLPAPER)
                && !change.hasFlags(TransitionInfo.FLAG_IN_TASK_WITH_EMBEDDED_ACTIVITY);
    }

    /** A change that only moved a container to the top, with no bounds or parent change. */
    public static boolean isOrderOnly(TransitionInfo.Change change) {
        return change.getMode() == WindowManager.TRANSIT_CHANGE
                && change.hasFlags(TransitionInfo.FLAG_MOVED_TO_TOP)
                && change.getStartAbsBounds().equals(change.getEndAbsBounds())
                && (change.getLastParent() == null || change.getLastParent().equals(change.getParent()));
    }

    /**
     * Puts the change's surface into a new leash under the transition root of its display, records
     * leash for the change's surface in leashMap (if given) and describes it as a target.
     */
    public static RemoteAnimationTarget newTarget(TransitionInfo.Change change, int order,
            TransitionInfo info, SurfaceControl.Transaction t, ArrayMap<SurfaceControl, SurfaceControl> leashMap) {
        SurfaceControl leash = change.getLeash();
        if (change.getParent() == null || !change.hasFlags(TransitionInfo.FLAG_IS_WALLPAPER)) {
            int root = info.findRootIndex(change.getEndDisplayId());
            root = root >= 0 ? root : Math.max(info.findRootIndex(change.getStartDisplayId()), 0);
            leash = new SurfaceControl.Builder().setName(change.getLeash() + "_transition-leash")
                    .setContainerLayer().setHidden(false).setParent(info.getRoot(root).getLeash()).build();
            t.setLayer(leash, info.getChanges().size() - order);
            t.setPosition(leash, change.getEndRelOffset().x, change.getEndRelOffset().y);
            t.reparent(change.getLeash(), leash);
            t.setAlpha(change.getLeash(), 1f);
            t.show(change.getLeash());
            t.setPosition(change.getLeash(), 0, 0);
            t.setLayer(change.getLeash(), 0);
        }
        if (leashMap != null) {
            leashMap.put(change.getLeash(), leash);
        }
        ActivityManager.RunningTaskInfo task = change.getTaskInfo();
        Rect localBounds = new Rect(change.getEndAbsBounds());
        localBounds.offsetTo(change.getEndRelOffset().x, change.getEndRelOffset().y);
        int mode = change.getMode();
        int legacyMode = mode == WindowManager.TRANSIT_OPEN || mode == WindowManager.TRANSIT_TO_FRONT
                ? RemoteAnimationTarget.MODE_OPENING
                : mode == WindowManager.TRANSIT_CLOSE || mode == WindowManager.TRANSIT_TO_BACK
                        ? RemoteAnimationTarget.MODE_CLOSING : RemoteAnimationTarget.MODE_CHANGING;
        return new RemoteAnimationTarget(task != null ? task.taskId : -1, legacyMode, leash,
                change.hasFlags(TransitionInfo.FLAG_TRANSLUCENT), null, new Rect(), order, null,
                localBounds, new Rect(change.getEndAbsBounds()),
                task != null ? task.configuration.windowConfiguration : new WindowConfiguration(),
                task == null || !task.isRunning, null, change.getStartAbsBounds(), task,
                change.isAllowEnterPip());
    }

    /** Keeps only leaf tasks; changes come top to bottom, so children are seen before parents. */
    public static class LeafTaskFilter implements Predicate<TransitionInfo.Change> {
        private final SparseBooleanArray mChildTaskTargets = new SparseBooleanArray();

        @Override
        public boolean test(TransitionInfo.Change change) {
            ActivityManager.RunningTaskInfo task = change.getTaskInfo();
            if (task == null) {
                return false;
            }
            boolean hasChildren = mChildTaskTargets.get(task.taskId);
            if (task.hasParentTask()) {
                mChildTaskTargets.put(task.parentTaskId, true);
            }
            return !hasChildren;
        }
    }
}
