package com.vivo.recents.settings.virtualsystem;

import android.content.ComponentName;
import android.graphics.Bitmap;

import com.vivo.recents.shared.LauncherAnimationRunner;
import com.vivo.recents.shared.model.Task;
import com.vivo.recents.shared.system.RemoteAnimationRunnerCompat;
import com.vivo.recents.shared.system.RemoteAnimationTargetCompat;

import java.util.ArrayList;

/**
 * The "virtual system" (restricted mode with its own launcher and hidden apps). Only the launcher check is
 * required; the defaults describe a device without it: nothing is virtual, every task is a normal one.
 */
public interface VirtualSystem {

    /** Whether activityName is the virtual system's launcher. */
    boolean isVirtualSystem(String activityName);

    /** Whether the virtual system is running now. */
    default boolean isVirtualSystem() {
        return false;
    }

    /** The blurred wallpaper of the virtual system. */
    default Bitmap getBlur() {
        return null;
    }

    default RemoteAnimationRunnerCompat getRemoteRunner() {
        return null;
    }

    default boolean isFromLauncherStart() {
        return false;
    }

    default void setFromLauncherStart(boolean fromLauncher) {
    }

    default boolean isPkgInVirtualMode(String packageName, int userId) {
        return false;
    }

    default boolean isVirtualNotInLauncher(Task.TaskKey taskKey) {
        return false;
    }

    default boolean needStartVirtualSystem(boolean animateOpen, Task.TaskKey taskKey) {
        return false;
    }

    default void onDefaultHomeChanged(ComponentName defaultHome) {
    }

    default void onFoldStateChanged(int state) {
    }

    default boolean removeVirtualTask(Task.TaskKey taskKey) {
        return false;
    }

    default void setAnimationCallback(AppLaunchCallback callback) {
    }

    /** The tasks of tasks that belong to the normal system. */
    default ArrayList<Task> splitTaskWithNormal(ArrayList<Task> tasks) {
        return new ArrayList<>(tasks);
    }

    /** The tasks of tasks that belong to the virtual system. */
    default ArrayList<Task> splitTaskWithVirtual(ArrayList<Task> tasks) {
        return new ArrayList<>();
    }

    default void startVirtualInRecentsView(boolean needStartVerify) {
    }

    /** Told when an app launch animation of the virtual system starts. */
    interface AppLaunchCallback {
        void onAppLaunch(RemoteAnimationTargetCompat[] apps, RemoteAnimationTargetCompat[] wallpapers,
                LauncherAnimationRunner.AnimationResult result);
    }
}
