/*
 * Mutable holder for the pressed task index, press progress and press scale. A fresh instance has
 * scalePressRadio 0, while reset sets it to 1 and the index to -1.
 */
package com.vivo.recents.recents.layoutalg;

public class TaskPressOptions {
    public int pressTaskIndex = -1;
    public float pressTaskProgress;
    public float scalePressRadio;

    public void reset() {
        pressTaskIndex = -1;
        pressTaskProgress = 0;
        scalePressRadio = 1f;
    }

    @Override
    public String toString() {
        return "TaskPressOptions{" +
                "pressTaskIndex=" + pressTaskIndex +
                ", pressTaskProgress=" + pressTaskProgress +
                ", scalePressRadio=" + scalePressRadio +
                '}';
    }
}
