/*
 * Adjusts task cards in the recents stack while a screen reader is active. closeMenu forwards a
 * touch event to every TaskView so each can close its own menu. shieldTitleFocus decides which
 * cards' description views the reader may focus. Both return at once when TalkBackManager reports
 * no reader.
 */
package com.vivo.recents.talkback;

import android.view.MotionEvent;
import android.view.View;

import com.vivo.recents.recents.utils.RecentsPreferences;
import com.vivo.recents.views.TaskStackView;
import com.vivo.recents.views.TaskView;

import java.util.List;

public class TalkBackTouchHandler {
    private static final String TAG = "TalkBackTouchHandler";
    private TaskStackView mTaskStackView;
    public TalkBackTouchHandler(TaskStackView taskStackView) {
        mTaskStackView = taskStackView;
    }

    public void closeMenu(MotionEvent ev) {
        if (!TalkBackManager.getInstance().isTalkbackEnabled()) {
            return;
        }
        List<TaskView> taskViews = mTaskStackView.getTaskViews();
        for (TaskView taskView : taskViews) {
            taskView.closeMenuIfNeeded(ev);
        }
    }

    /**
     * 后台卡片Talkback
     */
    public void shieldTitleFocus() {
        if (!TalkBackManager.getInstance().isTalkbackEnabled()) {
            return;
        }
        // Layout mode 0 selects the branch that hides a single card's description from the reader.
        boolean isPileUp = RecentsPreferences.getInstance(mTaskStackView.getContext()).getLayoutMode() == 0;
        List<TaskView> taskViews = mTaskStackView.getTaskViews();
        // The page nearest the current scroll, plus one, is compared with each card's indexOfTask.
        // In mode 0, the matching card's description is hidden and every other card's description
        // is exposed. For example, nearest page 2 hides the card at index 3.
        final int centerTaskIndex = mTaskStackView.getPageNearestToCenterOfScreen(mTaskStackView.getScroller().getScroll()) + 1;
        for (TaskView taskView : taskViews) {
            if (isPileUp) {
                final int currentTaskIndex = mTaskStackView.indexOfTask(taskView.getTask());
                final boolean isSelected = currentTaskIndex == centerTaskIndex;
                taskView.getTaskDescription().setImportantForAccessibility(isSelected ? View.IMPORTANT_FOR_ACCESSIBILITY_NO : View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            } else {
                // In other modes no card is hidden, and any description left hidden by mode 0 is
                // restored.
                if (taskView.getTaskDescription().getImportantForAccessibility() == View.IMPORTANT_FOR_ACCESSIBILITY_NO) {
                    taskView.getTaskDescription().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
            }
        }
    }

}
