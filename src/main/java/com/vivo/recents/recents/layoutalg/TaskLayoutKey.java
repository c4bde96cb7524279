/*
 * Key pairing a window Rect with a layout state; two keys are equal when both parts are equal, and
 * the hash is built from both. The public constructors store copies, while obtain hands out one
 * shared instance that holds the caller's own objects, for lookups without allocating.
 */
package com.vivo.recents.recents.layoutalg;

import android.graphics.Rect;

import java.util.Objects;

public class TaskLayoutKey {
    private Rect windowRect;
    private TaskLayoutState layoutState;

    private static final TaskLayoutKey KEY = new TaskLayoutKey();

    public TaskLayoutKey(Rect windowRect, TaskLayoutState layoutState) {
        this.windowRect = new Rect(windowRect);
        this.layoutState = new TaskLayoutState(layoutState);
    }

    public TaskLayoutKey(TaskLayoutKey key) {
        this(key.windowRect, key.layoutState);
    }

    /**
     * 每次用此对象去取值时，都必须先修改对应的值，此方法不会同步新、旧对象的所有值
     */
    public static TaskLayoutKey obtain(Rect windowRect, TaskLayoutState layoutState) {
        // No copy is made and every call returns the same object. A later obtain changes any key
        // kept from an earlier one, so a key that must be stored is built with the copy
        // constructor.
        KEY.windowRect = windowRect;
        KEY.layoutState = layoutState;
        return KEY;
    }

    public TaskLayoutKey() {
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        TaskLayoutKey that = (TaskLayoutKey) obj;
        return !windowRect.equals(that.windowRect) || !layoutState.equals(that.layoutState) ?
                false : true;
    }

    @Override
    public int hashCode() {
        return Objects.hash(windowRect, layoutState);
    }
}
