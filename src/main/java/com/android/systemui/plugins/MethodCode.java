/*
 * Integer codes for callMethod-style dispatch; the values are not contiguous and jump from 4 to
 * 22.
 */
package com.android.systemui.plugins;

/**
 * 通知 返回值 调用方法 常量
 */
public interface MethodCode {
    int ON_TASK_REMOVED = 1;
    int ON_LAYOUT_CHANGED_START = 2;
    int ON_LAYOUT_CHANGED_END = 3;
    int ON_RECENT_TASKS_CHANGED = 4;
    int SET_LAUNCH_TASK_ANIM_STATE = 22;
    int ENTER_RECENTS_ANIM_STATE = 23;
}
