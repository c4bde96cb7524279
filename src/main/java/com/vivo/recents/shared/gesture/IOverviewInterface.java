/*
 * Gesture code drives the attached recents view through these calls. It attaches to the task being
 * swiped and asks for neighbouring tasks, their positions, thumbnails and spacing to lay out the
 * swipe. As the finger moves it pushes the current task's bounds and visibility. It then launches
 * a task, or enters or exits standard recents, either fully or by a progress value. Launching and
 * attaching report back through Consumer callbacks, not return values. Only onForceEnterRecents
 * has a default body; every other method must be implemented by each view.
 */
package com.vivo.recents.shared.gesture;

import android.animation.AnimatorSet;
import android.graphics.RectF;
import android.view.View;

import com.vivo.recents.shared.model.Task;
import com.vivo.recents.shared.model.ThumbnailData;

import java.util.function.Consumer;

/**
 * What the launcher's gestures drive on the recents view that is attached (RecentsView or
 * VirtualRecentsView).
 */
public interface IOverviewInterface {
    View getRecentsView();

    void launchTask(int taskId, boolean animated, boolean freezeTaskList, Consumer<Boolean> result);

    void attachToCurrentTask(int currentTaskId, boolean reasonMotionPaused,
            Consumer<Integer> preparedAction, int touchRotation);

    void detachFromCurrentTask(int currentTaskId);

    AnimatorSet enterStandardRecents(boolean b1, boolean b2, boolean b3);

    void exitStandardRecents(boolean goHome, Runnable endTask, boolean force);

    void exitStandardRecents(boolean goHome);

    void exitStandardRecentsProgress(float progress);

    void onEnterStandardRecentsCompletely(boolean fromLauncher);

    /** Recents is entered without the gesture; a view with nothing to prepare ignores it. */
    default void onForceEnterRecents(boolean reloadTasks) {
    }

    void resetRecents(boolean everythingHidden);

    void cancelExitRecentsAnim();

    void reloadTasks(int runningTaskId, String packageName);

    Task getNearByTaskId(int currentTaskId, int indexDiff);

    /**
     * Writes its answer into the caller's location array instead of returning one.
     */
    void getNearByTaskViewLocation(int indexDiff, int[] location);

    ThumbnailData getNearByTaskViewThumbnailData(int indexDiff);

    float getSpaceSizeBetweenTasks(int value);

    RectF getTaskBoundsInStandardRecents(int taskId);

    void updateCurrentTaskBounds(RectF bounds, int taskId, float cornerProgress);

    void notifyHomeStackBounds(RectF bounds, int rotation);

    void showOrHideTask(boolean show, int taskId);

    void onTaskThumbnailCaptured(int taskId, ThumbnailData data);

    void onEnterHome();

    void onKeyguardStateChanged();

    boolean isFullyVisible();

    boolean isPageLayout();

    int getLayoutRotation();

    int getKeyboardFocusTaskId();

    long getEnterStandardRecentsDuration();
}
