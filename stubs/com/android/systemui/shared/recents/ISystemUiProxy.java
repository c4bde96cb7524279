/*
 * Declares, as plain Java methods that may throw RemoteException, the SystemUI calls that
 * OverviewProxyService implements; unlike an AIDL-generated interface, it has no nested Stub or
 * Proxy, so it cannot wrap a remote binder.
 */
package com.android.systemui.shared.recents;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;
import android.view.MotionEvent;

/**
 * Stand-in for SystemUI's binder interface to the launcher (AIDL, host side): the calls that the
 * recents code makes on it or implements in SystemUiProxy.
 */
public interface ISystemUiProxy extends IInterface {
    void startScreenPinning(int taskId) throws RemoteException;

    void stopScreenPinning() throws RemoteException;

    void onOverviewShown(boolean fromHome) throws RemoteException;

    Bundle monitorGestureInput(String name, int displayId) throws RemoteException;

    void startAssistant(Bundle bundle) throws RemoteException;

    void notifyAccessibilityButtonClicked(int displayId) throws RemoteException;

    void notifyAccessibilityButtonLongClicked() throws RemoteException;

    void onStatusBarMotionEvent(MotionEvent event) throws RemoteException;

    Rect getNonMinimizedSplitScreenSecondaryBounds() throws RemoteException;

    void setSplitScreenMinimized(boolean minimized) throws RemoteException;

    void notifyNavigationBarKeysVisble(boolean byKey) throws RemoteException;

    void notifySwipeToHomeFinished() throws RemoteException;

    void onAssistantProgress(float progress) throws RemoteException;

    void onAssistantGestureCompletion(float velocity) throws RemoteException;

    void setBadgeEnabled(String packageName, int userId, boolean enabled) throws RemoteException;

    int getAppNotificationState(Bundle args) throws RemoteException;

    void setBadgeEnabledForAndroidT(String packageName, int userId, boolean enabled) throws RemoteException;

    int getAppNotificationStateForAndroidT(Bundle args) throws RemoteException;

    void onMotionEvent(MotionEvent event, int displayId) throws RemoteException;

    void onMotionEventForT(MotionEvent event, int displayId) throws RemoteException;

    void handlePipCommand(int command, Bundle bundle) throws RemoteException;

    void onSplitScreenInvoked() throws RemoteException;

    void setBackButtonAlpha(float alpha, boolean animate) throws RemoteException;

    void onCommandLauncherToSystemUI(int cmdType, Bundle bundle) throws RemoteException;

    void setVivoQSCenterWindowExpandForT(boolean expand) throws RemoteException;

    void setNavBarButtonAlpha(float alpha, boolean animate) throws RemoteException;

    void setVivoQSCenterWindowExpand(boolean expand) throws RemoteException;
}
