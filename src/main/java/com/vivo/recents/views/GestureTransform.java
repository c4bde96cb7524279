package com.vivo.recents.views;

/**
 * Where the task list stands during a gesture: its scale, scroll and vertical offset.
 */
public class GestureTransform {
    public float scale = 1f;
    public float scroll;
    public float verticalOffset;

    @Override
    public String toString() {
        return "GestureTransform{scale=" + scale + ", scroll=" + scroll + ", verticalOffset="
                + verticalOffset + "}";
    }
}
