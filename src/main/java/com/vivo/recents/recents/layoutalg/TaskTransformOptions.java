/*
 * Carries the per-frame transform inputs: scroll, gesture scale and offset, flags, and the
 * optional drag, press and menu sub-options. One static instance is pooled, and obtain resets it
 * and returns it. Every caller therefore shares the same object, and a later obtain wipes what an
 * earlier one set, sub-option references included.
 */
package com.vivo.recents.recents.layoutalg;

public class TaskTransformOptions {
    public float scroll;
    /**
     *  做缩放效果命令
     */
    public float gestureScale;
    /**
     *  做纵向偏移命令
     */
    public float verticalOffset;
    /**
     * 是否正在做上滑手势
     */
    public boolean isGesturing;
    /**
     * 是否从Launcher飞入任务动画
     */
    public boolean fromLauncher;

    public float cornerProgress;

    public boolean abandonScale;

    public TaskDragOptions mTaskDragOptions;
    public TaskPressOptions mTaskPressOptions;

    public TaskMenuOpenOptions mTaskMenuOpenOptions;

    /**
     * The only pooled instance; each holder must finish with it before obtain is called again.
     */
    private static final TaskTransformOptions POOL_THE_ONE = new TaskTransformOptions();

    public static TaskTransformOptions obtain() {
        POOL_THE_ONE.reset();
        return POOL_THE_ONE;
    }

    public static TaskTransformOptions obtain(float scroll, boolean abandonScale) {
        POOL_THE_ONE.reset();
        POOL_THE_ONE.scroll = scroll;
        POOL_THE_ONE.abandonScale = abandonScale;
        return POOL_THE_ONE;
    }

    /**
     * Sets every number to zero and every flag to false, gestureScale included, and drops the
     * sub-option references to null, so a caller attaches fresh ones after each obtain.
     */
    public void reset() {
        scroll = 0f;
        gestureScale = 0f;
        verticalOffset = 0f;
        isGesturing = false;
        fromLauncher = false;
        cornerProgress = 0f;
        abandonScale = false;
        mTaskDragOptions = null;
        mTaskPressOptions = null;
        mTaskMenuOpenOptions = null;
    }

    @Override
    public String toString() {
        return "TaskTransformOptions{" +
                "scroll=" + scroll +
                ", gestureScale=" + gestureScale +
                ", verticalOffset=" + verticalOffset +
                ", isGesturing=" + isGesturing +
                ", fromLauncher=" + fromLauncher +
                ", cornerProgress=" + cornerProgress +
                ", abandonScale=" + abandonScale +
                ", mTaskDragOptions=" + mTaskDragOptions +
                ", mTaskPressOptions=" + mTaskPressOptions +
                ",  mTaskMenuOpenOptions=" + mTaskMenuOpenOptions +
                '}';
    }
}
