/*
 * Contract for the recents bottom action bar, with an ActionListener that receives one of the
 * action type constants when a button is triggered.
 */
package com.vivo.recents.actions;

import android.animation.Animator;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface IRecentsBottomActions {

    /**
     * Values passed to onActionTrigger; ActionType is only a source-level marker with no values
     * listed.
     */
    int ACTION_LAYOUT_MODE = 0;
    int ACTION_CLEAN = 1;

    void relayout();

    void dismiss(boolean animated);

    void show(boolean animated);

    void setActionListener(ActionListener listener);

    void onTaskMenuShowOrHide(boolean isShow);

    Animator getAnimation(boolean isEnter);

    /**
     * Returns null unless an implementation supplies a drag-specific animation.
     */
    default Animator getAnimationForDragView() {
        return null;
    }
 	void onLayoutModeChanged();
 	
    void destroyEffect();

    @Retention(RetentionPolicy.SOURCE)
    @interface ActionType {
    }

    interface ActionListener {
        void onActionTrigger(@ActionType int actionType);
    }
}
