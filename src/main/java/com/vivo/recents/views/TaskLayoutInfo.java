/*
 * Holds two public layout values, a rotation and a scale, with no behaviour.
 */
package com.vivo.recents.views;

public class TaskLayoutInfo {

    public int layoutRotation;
    public float scaleRFull;
}
