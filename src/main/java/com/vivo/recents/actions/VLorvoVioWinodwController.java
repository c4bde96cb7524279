/*
 * Shows a guide tip window that points at the icon of one task in the recents task stack, in list
 * or grid layout. The constructor builds the LorvoVioWindow once, and both show methods reuse it.
 * Each show call first passes through a call counter: the fourth call sets the global setting
 * "show_vtips_pop_window" to 1 and is refused. Closing the tip with its close button sets the same
 * flag. Each show method picks a target task, then works out x/y offsets from RTL direction,
 * device type and fold/rotation state before calling showPointToAdaptive; hide dismisses the
 * window.
 */
package com.vivo.recents.actions;

import android.content.Context;
import android.provider.Settings;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;

import com.vivo.recents.R;
import com.vivo.recents.fold.FoldedStateMonitor;
import com.vivo.recents.recents.utils.RecentsPreferences;
import com.vivo.recents.recents.utils.RecentsUtils;
import com.vivo.recents.shared.VivoDisplayHelper;
import com.vivo.recents.shared.model.Task;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.Utilities;
import com.vivo.recents.util.VersionUtils;
import com.vivo.recents.views.TaskLabelView;
import com.vivo.recents.views.TaskStackView;
import com.vivo.recents.views.TaskView;

import java.util.ArrayList;

import lorvovio.LorvoVioWindow;

public class VLorvoVioWinodwController {

    /**
     * Calls 1 to 3 may show the tip; the next call hits the limit.
     */
    private static final int MAX_CALL_COUNT = 3;
    private static final String TAG = "VLorvoVioWinodwController";

    /**
     * Counted before any other check, so attempts that later return early because a view is null
     * still use up a call.
     */
    private int mCallCount = 0;
    private Context mContext;
    private boolean mExceededLimitTimes;
    private LorvoVioWindow mVLorvoVioWindow;

    public VLorvoVioWinodwController(Context context) {
        mContext = context;
        showGuideTipsPopWindow();
    }

    /**
     * True only when the foldable is in its open state and the display rotation is 90 or 270
     * degrees.
     */
    private boolean isPortraitAndFoldOpenState() {
        int displayRotation = VivoDisplayHelper.get(mContext).getDisplayRotaion();
        if (FoldedStateMonitor.getInstance(mContext).isFoldableOpenState()
                && (displayRotation == Surface.ROTATION_90 || displayRotation == Surface.ROTATION_270)) {
            return true;
        }
        return false;
    }

    private void showGuideTipsPopWindow() {
        // Built once here; every show method returns early if it is null or already showing.
        mVLorvoVioWindow = new LorvoVioWindow(mContext, RecentsUtils.dpToPx(mContext, 148));
        mVLorvoVioWindow.setText(mContext.getString(R.string.task_bar_show_tips_new));
        mVLorvoVioWindow.setWindowLayoutType(2024);
        mVLorvoVioWindow.setClippingEnabled(false);
        // Dismissing through the close button stores the same global flag the call limit writes.
        mVLorvoVioWindow.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVLorvoVioWindow.isShowing()) {
                    mVLorvoVioWindow.dismiss();
                    Settings.Global.putInt(mContext.getContentResolver(), "show_vtips_pop_window", 1);
                }
            }
        });
    }

    /**
     * Trace: calls 1, 2 and 3 return false. Call 4 writes the flag, resets the count to 0 and
     * returns true. A fifth call counts 1 again and returns false.
     */
    private boolean showPopWindowLimitTimes() {
        mCallCount++;
        if (mCallCount > MAX_CALL_COUNT) {
            Settings.Global.putInt(mContext.getContentResolver(), "show_vtips_pop_window", 1);
            mCallCount = 0;
            mExceededLimitTimes = true;
            LogUtils.d(TAG, "showLorvoVioWindowGridMode - Total call count exceeded three times, returning.");
        } else {
            mExceededLimitTimes = false;
        }
        return mExceededLimitTimes;
    }

    public void hide() {
        if (mVLorvoVioWindow == null) {
            LogUtils.d(TAG, "hide - mVLorvoVioWindow is null");
            return;
        }
        if (mVLorvoVioWindow.isShowing()) {
            mVLorvoVioWindow.dismiss();
        }
    }

    public void showLorvoVioWindow(TaskStackView taskStackView, boolean isTipsPopWindowEnabled, Task currentTask) {
        LogUtils.d(TAG, " showLorvoVioWindow  *-*-  currentTask ===  " + currentTask);
        if (showPopWindowLimitTimes()) {
            return;
        }
        Task taskOne;
        if (mVLorvoVioWindow == null) {
            LogUtils.d(TAG, "showLorvoVioWindow - mVLorvoVioWindow is null");
            return;
        }
        if (mVLorvoVioWindow.isShowing()) {
            LogUtils.d(TAG, "showLorvoVioWindow - mVLorvoVioWindow is showing");
            return;
        }
        if (taskStackView == null) {
            LogUtils.d(TAG, "showLorvoVioWindow - taskStackView is null");
            return;
        }
        ArrayList<Task> tasks = taskStackView.getStack().getTasks();
        if (tasks.isEmpty()) {
            return;
        }
        // Target choice: with tips enabled it is always the first task. Otherwise it is the given
        // currentTask, or, when that is null, the second task if there are at least two and the
        // first if not.
        if (!isTipsPopWindowEnabled) {
            if (currentTask == null) {
                if (tasks.size() > 1) {
                    taskOne = tasks.get(1);
                } else {
                    taskOne = tasks.get(0);
                }
                currentTask = taskOne;
            }
        } else {
            taskOne = tasks.get(0);
            currentTask = taskOne;
        }
        // The chosen task may have no child view in the stack; then nothing shows and only a log
        // line is written.
        final TaskView taskView = taskStackView.getChildViewForTask(currentTask);
        if (taskView != null) {
            View iconView = taskView.getIconView();
            if (iconView == null) {
                LogUtils.e(TAG, "showLorvoVioWindow - iconView is null");
                return;
            }
            TaskLabelView taskLabel = taskView.getTaskLabelView();
            if (taskLabel == null) {
                LogUtils.e(TAG, "showLorvoVioWindow - taskLabelView is null");
                return;
            }
            int xoff;
            int yoff;
            // x points half the icon width plus 5 dp along the reading direction, and the arrow
            // shifts by half the label's text width. Both are negated for right-to-left layouts.
            if (Utilities.isRtl(mContext.getResources())) {
                xoff = -(iconView.getWidth() / 2 + RecentsUtils.dpToPx(mContext, 5));
                mVLorvoVioWindow.setArrowShift(-(int) taskLabel.getTextWidth() / 2);
            } else {
                xoff = iconView.getWidth() / 2 + RecentsUtils.dpToPx(mContext, 5);
                mVLorvoVioWindow.setArrowShift((int) taskLabel.getTextWidth() / 2);
            }
            // A phone whose stored layout setting is 0 lifts the tip a further 8 dp above the icon
            // height.
            if (VersionUtils.isPhone() && RecentsPreferences.getInstance(mContext).getSettingsLayoutValue() == 0) {
                yoff = -(iconView.getHeight() + RecentsUtils.dpToPx(mContext, 8));
            } else {
                yoff = -iconView.getHeight();
            }
            mVLorvoVioWindow.setArrowGravity(Gravity.TOP | Gravity.START);
            // In the open, rotated fold state the computed yoff is ignored and a fixed -8 dp is
            // used.
            if (isPortraitAndFoldOpenState()) {
                mVLorvoVioWindow.showPointToAdaptive(iconView, xoff, -RecentsUtils.dpToPx(mContext, 8));
            } else {
                mVLorvoVioWindow.showPointToAdaptive(iconView, xoff, yoff);
            }
        } else {
            LogUtils.d(TAG, " showLorvoVioWindow - taskView is null");
        }
    }

    /**
     * Grid version: with one task it points at that task; with two, at the first; with three or
     * more, at currentTask, or at the third task when currentTask is null.
     */
    public void showLorvoVioWindowGridMode(TaskStackView taskStackView, boolean isTipsPopWindowEnabled, Task currentTask) {
        LogUtils.d(TAG, " showLorvoVioWindowGridMode  *-*-  currentTask ===  " + currentTask);
        if (showPopWindowLimitTimes()) {
            return;
        }
        if (mVLorvoVioWindow == null) {
            LogUtils.d(TAG, "showLorvoVioWindowGridMode - mVLorvoVioWindow is null");
            return;
        }
        if (mVLorvoVioWindow.isShowing()) {
            return;
        }
        if (taskStackView == null) {
            LogUtils.d(TAG, "showLorvoVioWindowGridMode - taskStackView is null");
            return;
        }
        // Clipping is turned off again before each grid show, as in the constructor.
        mVLorvoVioWindow.setClippingEnabled(false);
        ArrayList<Task> tasks = taskStackView.getStack().getTasks();
        if (tasks.isEmpty()) {
            LogUtils.d(TAG, "showLorvoVioWindow - tasks is empty");
            return;
        } else if (tasks.size() == 1) {
            final TaskView taskViewOne = taskStackView.getChildViewForTask(tasks.get(0));
            if (taskViewOne == null) {
                LogUtils.d(TAG, " showLorvoVioWindowGridMode  " + " 1 taskView  is null ");
                return;
            }
            View iconView = taskViewOne.getIconView();
            if (iconView == null) {
                LogUtils.d(TAG, " showLorvoVioWindowGridMode  1 iconView  is null ");
                return;
            }
            TaskLabelView taskLabel = taskViewOne.getTaskLabelView();
            if (taskLabel == null) {
                LogUtils.d(TAG, " showLorvoVioWindowGridMode " + "1 taskLabelView  is null  ");
                return;
            }
            int yoff;
            // Checked in order: open, rotated fold state first, then phone, then any other device,
            // which uses the bare icon height.
            if (isPortraitAndFoldOpenState()) {
                yoff = -RecentsUtils.dpToPx(mContext, 8);
            } else if (VersionUtils.isPhone()) {
                yoff = -(iconView.getHeight() + RecentsUtils.dpToPx(mContext, 8));
            } else {
                yoff = -iconView.getHeight();
            }
            int xoff;
            // Unlike the list version there is no extra 5 dp, only half the icon width, mirrored
            // for right-to-left.
            if (Utilities.isRtl(mContext.getResources())) {
                xoff = -(iconView.getWidth() / 2);
                mVLorvoVioWindow.setArrowShift(-(int) (taskLabel.getTextWidth() / 2));
            } else {
                xoff = iconView.getWidth() / 2;
                mVLorvoVioWindow.setArrowShift((int) (taskLabel.getTextWidth() / 2));
            }
            mVLorvoVioWindow.setArrowGravity(Gravity.TOP | Gravity.START);
            mVLorvoVioWindow.showPointToAdaptive(iconView, xoff, yoff);
        } else {
            Task task;
            // With exactly two tasks the first is used even when currentTask is given.
            if (tasks.size() == 2) {
                task = tasks.get(0);
            } else if (currentTask == null) {
                task = tasks.get(2);
            } else {
                task = currentTask;
            }
            final TaskView taskViewThree = taskStackView.getChildViewForTask(task);
            if (taskViewThree == null) {
                LogUtils.d(TAG, " showLorvoVioWindowGridMode  taskView  is null ");
                return;
            }
            View iconView = taskViewThree.getIconView();
            if (iconView == null) {
                LogUtils.d(TAG, " showLorvoVioWindowGridMode  iconView  is null ");
                return;
            }
            TaskLabelView taskLabelOne = taskViewThree.getTaskLabelView();
            if (taskLabelOne == null) {
                LogUtils.d(TAG, " showLorvoVioWindowGridMode  taskLabelView  is null  ");
                return;
            }
            int yoff;
            // A tip over a task in a multi-task grid sits higher than the single-task case: 16 dp
            // in the open, rotated fold state, and the icon height plus 14 dp on phones or 8 dp
            // elsewhere.
            if (isPortraitAndFoldOpenState()) {
                yoff = -RecentsUtils.dpToPx(mContext, 16);
            }else if (VersionUtils.isPhone()) {
                yoff = -(iconView.getHeight() + RecentsUtils.dpToPx(mContext, 14));
            } else {
                yoff = -(iconView.getHeight() + RecentsUtils.dpToPx(mContext, 8));
            }
            int xoff;
            // The x offset is a fixed 10 dp for right-to-left or 8 dp for left-to-right, not tied
            // to the icon width. The arrow still shifts by half the label text width.
            if (Utilities.isRtl(mContext.getResources())) {
                xoff = -RecentsUtils.dpToPx(mContext, 10);
                mVLorvoVioWindow.setArrowShift(-(int) (taskLabelOne.getTextWidth() / 2));
            } else {
                xoff = RecentsUtils.dpToPx(mContext, 8);
                mVLorvoVioWindow.setArrowShift((int) (taskLabelOne.getTextWidth() / 2));
            }
            mVLorvoVioWindow.setArrowGravity(Gravity.TOP | Gravity.START);
            mVLorvoVioWindow.showPointToAdaptive(iconView, xoff, yoff);
        }
    }
}
