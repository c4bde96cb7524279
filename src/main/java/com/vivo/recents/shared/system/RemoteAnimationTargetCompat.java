/*
 * Turns animation targets into forms the recents code can use. wrap(RemoteAnimationTarget[])
 * copies each platform target's fields into this class and wraps its leash in
 * SurfaceControlCompat. wrapApps and wrapNonApps handle shell transitions instead: they pick
 * TransitionInfo changes with a filter, queue a show of each leash in the caller's transaction,
 * record it in leashMap when one is given, and build platform RemoteAnimationTargets. Each
 * change's mode is folded into opening, closing or changing, and layer order falls as the change
 * index rises.
 */
package com.vivo.recents.shared.system;

import android.app.ActivityManager;
import android.app.WindowConfiguration;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.ArrayMap;
import android.view.RemoteAnimationTarget;
import android.view.SurfaceControl;
import android.window.TransitionInfo;

import java.util.ArrayList;

/**
 * A RemoteAnimationTarget whose leash can be marked released.
 */
public class RemoteAnimationTargetCompat {
    public static final int MODE_OPENING = RemoteAnimationTarget.MODE_OPENING;
    public static final int MODE_CLOSING = RemoteAnimationTarget.MODE_CLOSING;

    public final int taskId;
    public final int mode;
    public final SurfaceControlCompat leash;
    public final Rect contentInsets;
    public final int prefixOrderIndex;
    public final Point position;
    public final Rect sourceContainerBounds;
    public final Rect screenSpaceBounds;
    public final WindowConfiguration windowConfiguration;
    public final int activityType;

    /**
     * The Rect, Point and configuration fields keep the platform target's own objects.
     * activityType is read from the target's window configuration, which must be non-null.
     */
    public RemoteAnimationTargetCompat(RemoteAnimationTarget app) {
        taskId = app.taskId;
        mode = app.mode;
        leash = new SurfaceControlCompat(app.leash);
        contentInsets = app.contentInsets;
        prefixOrderIndex = app.prefixOrderIndex;
        position = app.position;
        sourceContainerBounds = app.sourceContainerBounds;
        screenSpaceBounds = app.screenSpaceBounds;
        windowConfiguration = app.windowConfiguration;
        activityType = app.windowConfiguration.getActivityType();
    }

    public static RemoteAnimationTargetCompat[] wrap(RemoteAnimationTarget[] targets) {
        // A null array gives an empty array, not null.
        int count = targets != null ? targets.length : 0;
        RemoteAnimationTargetCompat[] out = new RemoteAnimationTargetCompat[count];
        for (int i = 0; i < count; i++) {
            out[i] = new RemoteAnimationTargetCompat(targets[i]);
        }
        return out;
    }

    /** The task changes of a transition as targets. */
    public static RemoteAnimationTarget[] wrapApps(TransitionInfo info,
            SurfaceControl.Transaction t, ArrayMap<SurfaceControl, SurfaceControl> leashMap) {
        // A change counts as an app only when it carries task info.
        return wrap(info, t, leashMap, change -> change.getTaskInfo() != null);
    }

    /** The wallpaper changes (wallpapers true), or the changes that are neither task nor wallpaper. */
    public static RemoteAnimationTarget[] wrapNonApps(TransitionInfo info, boolean wallpapers,
            SurfaceControl.Transaction t, ArrayMap<SurfaceControl, SurfaceControl> leashMap) {
        // With wallpapers true this picks non-task changes flagged as wallpaper; with false it
        // picks non-task changes without that flag. Task changes are in neither.
        return wrap(info, t, leashMap, change -> change.getTaskInfo() == null
                && change.hasFlags(TransitionInfo.FLAG_IS_WALLPAPER) == wallpapers);
    }

    private static RemoteAnimationTarget[] wrap(TransitionInfo info, SurfaceControl.Transaction t,
            ArrayMap<SurfaceControl, SurfaceControl> leashMap,
            java.util.function.Predicate<TransitionInfo.Change> filter) {
        ArrayList<RemoteAnimationTarget> out = new ArrayList<>();
        int count = info.getChanges().size();
        for (int i = 0; i < count; i++) {
            TransitionInfo.Change change = info.getChanges().get(i);
            if (!filter.test(change)) {
                continue;
            }
            SurfaceControl leash = change.getLeash();
            if (leashMap != null) {
                // Each leash maps to itself, so the caller's map ends up listing every leash
                // handed out.
                leashMap.put(leash, leash);
            }
            // The show is only queued in t and takes effect when the caller applies t.
            t.show(leash);
            // count - i gives the first change the highest order; with three changes that pass,
            // the orders are 3, 2 and 1.
            out.add(newTarget(change, count - i, info.getType()));
        }
        return out.toArray(new RemoteAnimationTarget[0]);
    }

    private static RemoteAnimationTarget newTarget(TransitionInfo.Change change, int order,
            int transitionType) {
        ActivityManager.RunningTaskInfo taskInfo = change.getTaskInfo();
        // OPEN and TO_FRONT map to opening, CLOSE and TO_BACK to closing, and every other mode to
        // changing.
        int mode = change.getMode() == android.view.WindowManager.TRANSIT_OPEN
                || change.getMode() == android.view.WindowManager.TRANSIT_TO_FRONT ? MODE_OPENING
                : change.getMode() == android.view.WindowManager.TRANSIT_CLOSE
                || change.getMode() == android.view.WindowManager.TRANSIT_TO_BACK ? MODE_CLOSING
                : RemoteAnimationTarget.MODE_CHANGING;
        // The end absolute bounds serve as screen-space bounds, and the end offset relative to the
        // parent serves as the position.
        Rect bounds = new Rect(change.getEndAbsBounds());
        Point position = new Point(change.getEndRelOffset());
        // A change without task info gets a default configuration and task id -1.
        WindowConfiguration config = taskInfo != null ? taskInfo.configuration.windowConfiguration
                : new WindowConfiguration();
        Rect localBounds = new Rect(bounds);
        // Local bounds keep the screen bounds' size but sit at the relative offset; for example
        // (100,200,500,900) with offset (0,0) becomes (0,0,400,700).
        localBounds.offsetTo(position.x, position.y);
        // Translucency comes from the change's flag, content insets are empty, and the start
        // bounds are a copy of the change's starting absolute bounds. The boolean after the
        // configuration is true only for a task that is not visible.
        return new RemoteAnimationTarget(taskInfo != null ? taskInfo.taskId : -1, mode,
                change.getLeash(), change.hasFlags(TransitionInfo.FLAG_TRANSLUCENT), null,
                new Rect(), order, position, localBounds, bounds, config,
                taskInfo != null && !taskInfo.isVisible, null, new Rect(change.getStartAbsBounds()),
                taskInfo, change.isAllowEnterPip());
    }
}
