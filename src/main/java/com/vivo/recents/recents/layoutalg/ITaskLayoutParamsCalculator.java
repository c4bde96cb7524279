/*
 * Declares the constants shared by task layout calculators and the calculate method that turns a
 * TaskLayoutState and two bounds into TaskLayoutParams, with a Factory that builds a calculator
 * for a state.
 */
package com.vivo.recents.recents.layoutalg;

import android.graphics.Rect;

import com.vivo.recents.util.VersionUtils;

public interface ITaskLayoutParamsCalculator {

    /**
     * Union of the mode bits 8 (vertical), 32 (multi-window) and 64 (landscape): 8 + 32 + 64 =
     * 104. Each mode below is a combination of these, e.g. LANDSCAPE_HORIZONTAL_MULTI_WINDOW is 64
     * + 32 = 96 and LANDSCAPE_VERTICAL is 64 + 8 = 72.
     */
    int KEY_MASK = 104;

    /**
     * Portrait horizontal sets no mode bits, so it is the value 0 left after masking.
     */
    int PORTRAIT_HORIZONTAL = 0;
    int PORTRAIT_VERTICAL = 8;
    int PORTRAIT_HORIZONTAL_MULTI_WINDOW = 32;
    int LANDSCAPE_HORIZONTAL = 64;
    int LANDSCAPE_HORIZONTAL_MULTI_WINDOW = 96;
    int LANDSCAPE_VERTICAL = 72;
    int COL_GAP_SIZE_PORTRAIT_HORIZONTAL = 16;
    int COL_GAP_SIZE_LANDSCAPE_HORIZONTAL = 30;
    int PAD_COL_GAP_SIZE_PORTRAIT_HORIZONTAL = 20;
    int PAD_COL_GAP_SIZE_LANDSCAPE_HORIZONTAL = 40;
    float PORTRAIT_HORIZONTAL_TASK_SCALE_COMMON = 0.61f;
    float PORTRAIT_HORIZONTAL_TASK_SCALE_PAD = 0.6f;
    float PORTRAIT_VERTICAL_TASK_SCALE_COMMON = 0.58f;
    float PORTRAIT_VERTICAL_TASK_SCALE_PAD = 0.49f;
    float LANDSCAPE_HORIZONTAL_TASK_SCALE_COMMON = 0.58f;
    float LANDSCAPE_HORIZONTAL_TASK_SCALE_PAD = 0.49f;

    /**
     * Interface fields are static and final, so VersionUtils.isPad() is checked once when the
     * interface is initialized and the choice holds for the whole process.
     */
    float PORTRAIT_HORIZONTAL_TASK_SCALE = VersionUtils.isPad() ? PORTRAIT_HORIZONTAL_TASK_SCALE_PAD : PORTRAIT_HORIZONTAL_TASK_SCALE_COMMON;
    float PORTRAIT_VERTICAL_TASK_SCALE = VersionUtils.isPad() ? PORTRAIT_VERTICAL_TASK_SCALE_PAD : PORTRAIT_VERTICAL_TASK_SCALE_COMMON;
    float LANDSCAPE_HORIZONTAL_TASK_SCALE = VersionUtils.isPad() ? LANDSCAPE_HORIZONTAL_TASK_SCALE_PAD : LANDSCAPE_HORIZONTAL_TASK_SCALE_COMMON;

    /* 横竖分屏最近任务界面宽度比例 */
    float PORTRAIT_HORIZONTAL_MULTI_WINDOW_TASK_SCALE = !VersionUtils.isPad() ? 0.55f : 0.6f;
    /**
     * Chosen the same way, with the pad value taken when isPad() is true, e.g. 0.49f in landscape
     * multi-window on a pad.
     */
    float LANDSCAPE_HORIZONTAL_MULTI_WINDOW_TASK_SCALE = !VersionUtils.isPad() ? 0.58f : 0.49f;
    /* 折叠屏内屏最近任务缩放比例 */
    float TASK_SCALE_FOLDER_INNER = 0.56f;
    float PORTRAIT_HORIZONTAL_TASK_SCALE_FOLDER_INNER = 0.56f;
    float PORTRAIT_VERTICAL_TASK_SCALE_FOLDER_INNER = 0.56f;
    float LANDSCAPE_HORIZONTAL_TASK_SCALE_FOLDER_INNER = 0.56f;

    TaskLayoutParams calculate(TaskLayoutState state, Rect taskStackBounds, Rect bounds);

    /**
     * Used for allowing classes to create ITaskLayoutParamsCalculator without knowing about the specific implementation
     */
    interface Factory {
        /**
         * Builds the calculator that suits the given state.
         */
        ITaskLayoutParamsCalculator create(TaskLayoutState state);
    }
}
