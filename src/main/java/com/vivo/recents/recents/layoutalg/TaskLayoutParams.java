/*
 * Result of a layout calculation, with fields written directly by the calculators. It holds the
 * window, the thumbnail bounds in window space and in a rotated space, sizes, gaps, edges and the
 * visible column count.
 */
package com.vivo.recents.recents.layoutalg;

import android.graphics.Rect;

public class TaskLayoutParams {
    /**
     * Raw window Rect.
     */
    public Rect windowRect;

    /**
     * 根据原始窗口Rect计算的缩略图占据的Rect。
     */
    public Rect taskLayoutBounds;

    public int taskHeadHeight;

    /**
     * Extent that the columns run along: the window height for the vertical calculator and the
     * window width for the horizontal one.
     */
    public int rotationWindowWidth;
    /**
     * 旋转坐标系下的变换
     */
    public Rect rotationTaskLayoutBounds;

    public float scale;

    // 缩放后的宽高
    public int scaledTaskWidth;
    public int scaledTaskHeight;

    /**
     * The top edges of the tasks in the first stack. Represents a global position
     */
    public int edgeTop;

    /**
     * Left edge of the first task, taken from the rotated bounds in the vertical case and from the
     * window-space bounds in the horizontal one.
     */
    public int edgeH;

    public int rows;

    public int rowGap;

    public int colGap;

    /**
     * 包括unt在内，相对于Full上的缩放大小
     */
    public float scaleRelativeFull = 1f;

    public float oneScale;
    public int oneScaledTaskWidth;
    public int oneScaledTaskHeight;

    public int oneEdgeTop;

    /**
     * 可视的列数。
     */
    public int fullVisualCols;

    /**
     * 横向横的偏移量
     */
    public int displayWidthOffset;

    /**
     * Gap between the bottom of the thumbnail bounds and the bottom of the window.
     */
    public int edgeBottom;

    @Override
    public String toString() {
        return "TaskLayoutParams{"
                + "windowRect=" + windowRect
                + ", taskLayoutBounds=" + taskLayoutBounds
                + ", taskHeadHeight=" + taskHeadHeight
                + ", rotationWindowWidth=" + rotationWindowWidth
                + ", rotationTaskLayoutBounds=" + rotationTaskLayoutBounds
                + ", scale=" + scale
                + ", scaledTaskWidth=" + scaledTaskWidth
                + ", scaledTaskHeight=" + scaledTaskHeight
                + ", edgeTop=" + edgeTop
                + ", edgeH=" + edgeH
                + ", rows=" + rows
                + ", rowGap=" + rowGap
                + ", colGap=" + colGap
                + ", oneScale=" + oneScale
                + ", oneScaledTaskWidth=" + oneScaledTaskWidth
                + ", oneScaledTaskHeight=" + oneScaledTaskHeight
                + ", oneEdgeTop=" + oneEdgeTop
                + ", fullVisualCols=" + fullVisualCols
                + '}';
    }
}
