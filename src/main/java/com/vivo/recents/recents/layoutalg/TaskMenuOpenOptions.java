/*
 * Mutable holder for a task menu opening or closing: which task is operated on, whether the menu
 * is opening and how far the animation has gone. reset restores the values a new instance starts
 * with, index -1 included.
 */
package com.vivo.recents.recents.layoutalg;

public class TaskMenuOpenOptions {
    /**
     * 操作的任务Index，-1表示没有任务点击
     */
    public int operatorTaskIndex = -1;
    public boolean openTaskMenu = false;

    public float openOrCloseProgress = 0.0f;

    public void reset(){
        operatorTaskIndex = -1;
        openTaskMenu = false;
        openOrCloseProgress = 0f;
    }

    @Override
    public String toString() {
        return "TaskMenuOpenOptions{" +
                "operatorTaskIndex=" + operatorTaskIndex +
                ", openTaskMenu=" + openTaskMenu +
                ", openOrCloseProgress=" + openOrCloseProgress +
                '}';
    }
}
