/*
 * Draws rounded corners on canvases, outlines and views, choosing between RoundRectUtils and the
 * platform's own round-rect calls through static flags that are fixed when the class loads. The
 * canvas and outline paths run inside runWithTrace, which wraps the drawing in a view trace
 * section only when debug logging was on at class load. The view path calls RoundRectUtils
 * directly, with no trace section.
 */
package com.vivo.recents.util;

import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemProperties;
import android.os.Trace;
import android.view.View;

import com.torviria.core.utils.RoundRectUtils;

public class CornerManager {
    // 是否使用G2 ROUND RECT绘制圆角
    public static final boolean USE_G2_CORNER = SystemProperties.getBoolean("persist.recents.debug.g2", false) ?
            SystemProperties.getBoolean("persist.recents.debug.g2.enable", false) :
            VersionUtils.FEATURE_G2_SUPPORT && VersionUtils.FEATURE_G2_ENABLE;
    private static final boolean ADD_DEBUG_TRACE = LogUtils.sDebug;

    private static final boolean USE_OUTLINE_G2_CORNER = false;
    public static final boolean USE_VIEW_G2_CORNER = false;

    public static final CornerManager INSTANCE = new CornerManager();

    public static void drawCorner(Canvas canvas, float l, float t, float r, float b, float radius, Paint paint) {
        // The section name records the flag and the radius, so a radius of 24 with the flag on is
        // traced as "corner#canvas_true_24.0".
        runWithTrace("corner#canvas_" + USE_G2_CORNER + "_" + radius, () -> {
            if (USE_G2_CORNER) {
                RoundRectUtils.drawRoundRect(canvas, l, t, r, b, radius, radius, paint);
            } else {
                canvas.drawRoundRect(l, t, r, b, radius, radius, paint);
            }
        });
    }

    /**
     * USE_OUTLINE_G2_CORNER is a false constant, so this path always ends in Outline.setRoundRect.
     */
    public static void drawCorner(Outline outline, Rect rect, float radius) {
        runWithTrace("corner#outline_" + USE_OUTLINE_G2_CORNER + "_" + radius, () -> {
            if (USE_OUTLINE_G2_CORNER) {
                RoundRectUtils.setOutline(outline, rect.left, rect.top, rect.right, rect.bottom, radius);
            } else {
                outline.setRoundRect(rect, radius);
            }
        });
    }

    public static void drawCorner(View v, float radius) {
        RoundRectUtils.setViewCorners(v, radius, true, true, true, true);
    }

    private CornerManager() {
    }

    /**
     * The finally block ends the trace section even if the runnable throws, so every begin stays
     * paired with an end.
     */
    private static void runWithTrace(String sectionName, Runnable runnable) {
        if (ADD_DEBUG_TRACE) {
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, sectionName);
        }

        try {
            runnable.run();
        } finally {
            if (ADD_DEBUG_TRACE) {
                Trace.traceEnd(Trace.TRACE_TAG_VIEW);
            }
        }
    }
}
