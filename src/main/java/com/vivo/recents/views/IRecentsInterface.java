package com.vivo.recents.views;

/**
 * What the activity managers ask of a recents view (RecentsView or VirtualRecentsView).
 */
public interface IRecentsInterface {
    void setRunningTaskId(int runningTaskId);

    void showRunningTask();

    void showRunningTask(int taskId);

    void onBackPress();
}
