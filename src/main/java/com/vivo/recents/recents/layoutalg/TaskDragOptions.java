/*
 * Mutable holder for the state of a task drag, carried by TaskTransformOptions. Fields are written
 * directly, and reset returns each one to the value a new instance starts with, so the object can
 * be reused between drags.
 */
package com.vivo.recents.recents.layoutalg;

public class TaskDragOptions {
    /**
     * 拖动的任务Index，-1表示没有任务拖动
     */
    public int dragTaskIndex = -1;
    public float dragTaskProgress;
    public float dragMoveProgress;
    public boolean dragTaskUp;
    public float distance;
    public float leftOffset;
    public float rightOffset;
    public float dragTaskHeadProcess;
    public float newLeftTaskProcess;

    /**
     * Sets dragTaskIndex back to -1 and zeroes every progress, distance and offset, with
     * dragTaskUp false.
     */
    public void reset() {
        dragTaskIndex = -1;
        dragTaskProgress = 0;
        dragMoveProgress = 0;
        dragTaskUp = false;
        distance = 0;
        leftOffset = 0;
        rightOffset = 0;
        dragTaskHeadProcess = 0;
        newLeftTaskProcess = 0;
    }

    @Override
    public String toString() {
        return "TaskDragOptions{" +
                "dragTaskIndex=" + dragTaskIndex +
                ", dragTaskProgress=" + dragTaskProgress +
                ", dragMoveProgress=" + dragMoveProgress +
                ", dragTaskUp=" + dragTaskUp +
                ", distance=" + distance +
                ", leftOffset=" + leftOffset +
                ", rightOffset=" + rightOffset +
                ", dragTaskHeadProcess=" + dragTaskHeadProcess +
                ", newLeftTaskProcess=" + newLeftTaskProcess +
                '}';
    }
}
