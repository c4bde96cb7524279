/*
 * Answers the launcher's SystemUI calls in-process; only pinning and unpinning reach the system,
 * through ActivityTaskManager lock task mode.
 */
package com.android.systemui.recents;

import android.app.ActivityTaskManager;
import android.graphics.Rect;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.MotionEvent;

import com.android.systemui.shared.recents.ISystemUiProxy;

/**
 * Stand-in for SystemUI's side of the launcher connection, the ISystemUiProxy that SystemUI hands
 * to the launcher and the recents plug-in: it pins a task (lock task mode, without SystemUI's
 * confirmation prompt). The split-screen, gesture, assistant, badge and navigation-bar calls are
 * SystemUI's own window and UI work and do nothing here.
 */
public class OverviewProxyService extends Binder implements ISystemUiProxy {
    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public void startScreenPinning(int taskId) throws RemoteException {
        ActivityTaskManager.getService().startSystemLockTaskMode(taskId);
    }

    @Override
    public void stopScreenPinning() throws RemoteException {
        ActivityTaskManager.getService().stopSystemLockTaskMode();
    }

    @Override public void onOverviewShown(boolean fromHome) {}
    /**
     * Gives null here, where SystemUI returns a Bundle holding an input monitor for the gesture.
     */
    @Override public Bundle monitorGestureInput(String name, int displayId) { return null; }
    @Override public void startAssistant(Bundle bundle) {}
    @Override public void notifyAccessibilityButtonClicked(int displayId) {}
    @Override public void notifyAccessibilityButtonLongClicked() {}
    @Override public void onStatusBarMotionEvent(MotionEvent event) {}
    /**
     * Gives null here, where SystemUI returns the bounds of the secondary split-screen side.
     */
    @Override public Rect getNonMinimizedSplitScreenSecondaryBounds() { return null; }
    @Override public void notifyNavigationBarKeysVisble(boolean byKey) {}
    @Override public void notifySwipeToHomeFinished() {}
    @Override public void onAssistantProgress(float progress) {}
    @Override public void onAssistantGestureCompletion(float velocity) {}
    @Override public void setBadgeEnabled(String packageName, int userId, boolean enabled) {}
    @Override public int getAppNotificationState(Bundle args) { return 0; }
    @Override public void setBadgeEnabledForAndroidT(String packageName, int userId, boolean enabled) {}
    @Override public int getAppNotificationStateForAndroidT(Bundle args) { return 0; }
    @Override public void onMotionEvent(MotionEvent event, int displayId) {}
    @Override public void onMotionEventForT(MotionEvent event, int displayId) {}
    @Override public void handlePipCommand(int command, Bundle bundle) {}
    @Override public void onSplitScreenInvoked() {}
    @Override public void setSplitScreenMinimized(boolean minimized) {}
    @Override public void setBackButtonAlpha(float alpha, boolean animate) {}
    @Override public void onCommandLauncherToSystemUI(int cmdType, Bundle bundle) {}
    @Override public void setVivoQSCenterWindowExpandForT(boolean expand) {}
    @Override public void setNavBarButtonAlpha(float alpha, boolean animate) {}
    @Override public void setVivoQSCenterWindowExpand(boolean expand) {}
}
