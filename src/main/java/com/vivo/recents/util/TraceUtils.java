/*
 * Wraps android.os.Trace so animation and loading steps appear as sections under TRACE_TAG_VIEW.
 * TraceTag supplies each section's name and, for async sections, its id as the cookie. Tags built
 * with enabled false make every tag-based call a no-op. Synchronous begin and end calls nest per
 * thread and must be paired in order, while async begin and end pair by name and id and may run on
 * different threads.
 */
package com.vivo.recents.util;

import android.os.Trace;

public class TraceUtils {
    /**
     * 这儿记录的时间节点,标号不能重复,否则会有问题
     */
    public enum TraceTag {
        APP_TO_HOME_ANIMATION(101, "animator:App To Home"),
        APP_TO_RECENTS_ANIMATION(102, "animator:App To Recents"),
        LAUNCHER_TO_RECENTS_ANIMATION(103, "animator:Launcher To Recents"),
        TASK_LAUNCH_ANIMATION(104, "animator:Task Launch"),
        EXIT_RECENTS_ANIMATION(105, "animator:Exit Recents"),
        APP_TO_SMALL_WINDOW_ANIMATION(106, "animator:App To SmallWindow"),
        APP_TO_SPLIT_SCREEN_ANIMATION(107, "animator:App To SplitScreen"),
        APP_TO_APP_ANIMATION(108, "animator:App To APP"),
        BLUR_BACKGROUND(109, "animator:Blur Background"),

        GESTURE_DRAG_WINDOW(111, "window_animator: Gesture Drag Window"),
        RECENTS_VIEW_DRAG(112, "view_animator: Recents Drag"),
        RECENTS_VIEW_SCROLL(113, "view_animator: Recents Scroll"),
        RECENTS_ANIMTION_START(114, "window_animator:Recents Animation Start"),

        //动画track
        APP_TO_HOME_LAUNCHER_ALPHA_ANIMATION(201, "animator:Launcher Alpha", false),
        APP_TO_HOME_WALLPAPER_ANIMATION(202, "animator:Wallpaper Scale", false),
        APP_TO_HOME_LAUNCHER_SCALE_ANIMATION(203, "animator:Launcher Scale", false),
        APP_TO_HOME_BLUR_ANIMATION(204, "animator:Blur", false),
        FAKE_GESTUREBAR_ANIMATION(205, "animator:Fake GestureBar", false),
        REAL_GESTUREBAR_ANIMATION(206, "animator:Real GestureBar", false),
        FAKE_STATUSBAR_ANIMATION(207, "animator:Fake StatusBar", false),
        TRACK_ANIMATION(208, "animator:Track", false),
        BREAK_ANIMATION(209, "animator:Break", false),

        SNAPSHOT_LAUNCHER(500, "getLauncherSnapshot"),
        LOAD_RECENTS_LIST(501, "loadTasksInBackground"),
        LOAD_RECENTS_LIST_CALLBACK(502, "loadTasksInBackground-callback"),
        BLUR_THREAD(503, "blur"),

        REMOVE_TASK(600, "animator:remove_task"),
        LOCK_TASK(601, "animator:lock_task"),

        SWITCH_LAYOUT(700, "animator:switch_layout");

        /**
         * Passed as the cookie to asyncTraceBegin and asyncTraceEnd, pairing an async section's
         * end with its begin.
         */
        public final int id;
        public final String name;
        public final boolean enabled;
        /**
         * Tags built through this constructor are traced; only those passing false, such as the
         * 200-series track entries, are skipped.
         */
        TraceTag(int id, String name) {
            this(id, name, true);
        }
        TraceTag(int id, String name, boolean enabled) {
            this.id = id;
            this.name = name;
            this.enabled = enabled;
        }
    }

    public static void begin(TraceTag tag) {
        if (!tag.enabled) {
            return;
        }
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, tag.name);
    }

    public static void begin(String section) {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, section);
    }

    /**
     * Closes the innermost open synchronous section on the calling thread, whichever tag or string
     * began it.
     */
    public static void end() {
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    /**
     * Checks enabled the same way begin(TraceTag) does: a disabled tag never opened a section, so
     * ending one here would close an unrelated outer section instead.
     */
    public static void end(TraceTag tag) {
        if (!tag.enabled) {
            return;
        }
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    private TraceUtils(){}
    //异步Trace,不能嵌套方法
    public static void asyncBegin(TraceTag tag) {
        if (!tag.enabled) {
            return;
        }

        // While one async section of a tag is open, a second begin of the same tag uses the same
        // name and cookie and cannot be told apart from it.
        Trace.asyncTraceBegin(Trace.TRACE_TAG_VIEW, tag.name, tag.id);
    }

    public static void asyncEnd(TraceTag tag) {
        if (!tag.enabled) {
            return;
        }
        Trace.asyncTraceEnd(Trace.TRACE_TAG_VIEW, tag.name, tag.id);
    }
}
