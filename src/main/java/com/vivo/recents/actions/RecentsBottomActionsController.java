/*
 * Chooses one of three bottom action bar implementations and forwards every interface call to the
 * chosen one. With FEATURE_ONLY_PAGE_LAYOUT_MODE, a single SingleLayoutModeBottomActions is built
 * once and never replaced. Otherwise all three are built up front, and resolveBottomAction shows
 * one, hides the other two and makes RecentsView the listener of the chosen bar. It runs again on
 * every layout mode or fold change.
 */
package com.vivo.recents.actions;

import android.animation.Animator;

import com.vivo.recents.fold.FoldStateManager;
import com.vivo.recents.fold.FoldedStateMonitor;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.VersionUtils;
import com.vivo.recents.views.RecentsView;

public class RecentsBottomActionsController implements IRecentsBottomActions {
    private static final String TAG = "RecentsBottomActionsController";

    /**
     * The active delegate; it is set in the constructor on both paths, so the forwarding methods
     * never see it null.
     */
    private IRecentsBottomActions mBottomActions;

    private CombinedRecentsBottomActions mCombinedRecentsBottomActions;
    private SingleLayoutModeBottomActions mStackBottomActions;
    private SeparateRecentsBottomActions mSeparateRecentsBottomActions;

    public RecentsBottomActionsController(RecentsView recentsView) {
        if (VersionUtils.FEATURE_ONLY_PAGE_LAYOUT_MODE) {
            // In this mode the other three fields stay null and no listener is attached here, so
            // the caller must call setActionListener itself.
            mBottomActions = new SingleLayoutModeBottomActions(recentsView, recentsView.isStackLayout());
        } else {
            mCombinedRecentsBottomActions = new CombinedRecentsBottomActions(recentsView);
            mSeparateRecentsBottomActions = new SeparateRecentsBottomActions(recentsView);
            mStackBottomActions = new SingleLayoutModeBottomActions(recentsView, true);
            resolveBottomAction(recentsView);
        }
    }

    private void resolveBottomAction(RecentsView recentsView) {
        if (VersionUtils.FEATURE_ONLY_PAGE_LAYOUT_MODE) {
            return;
        }
        FoldStateManager stateManager = FoldStateManager.getInstance();
        // The separate bar wins on a pad, or on a foldable whose monitor state equals 2. In every
        // other case the layout chooses between the stack bar and the combined bar.
        boolean isFolded = stateManager.getFoldedMonitorState() == 2;
        if ((FoldedStateMonitor.isFoldable() && isFolded) || VersionUtils.isPad()) {
            // Hiding the two unused bars each time keeps exactly one bar visible after any switch.
            mStackBottomActions.setViewInvisibleState();
            mCombinedRecentsBottomActions.setViewInvisibleState();
            mSeparateRecentsBottomActions.setViewVisibleState();
            mBottomActions = mSeparateRecentsBottomActions;
        } else {
            mSeparateRecentsBottomActions.setViewInvisibleState();
            if (recentsView.isStackLayout()) {
                mStackBottomActions.setViewVisibleState();
                mCombinedRecentsBottomActions.setViewInvisibleState();
                mBottomActions = mStackBottomActions;
            } else {
                mStackBottomActions.setViewInvisibleState();
                mCombinedRecentsBottomActions.setViewVisibleState();
                mBottomActions = mCombinedRecentsBottomActions;
            }
        }
        // Only the newly chosen bar gets RecentsView as its listener; bars that were swapped out
        // keep whatever listener they already had.
        setActionListener(recentsView);
    }

    /**
     * A mode change re-runs the whole selection, including visibility and the listener, unless
     * only the single layout mode bar exists.
     */
    public void onSettingRecentViewModeChanged(RecentsView recentsView) {
        resolveBottomAction(recentsView);
    }

    public void onFodedStateChanged(RecentsView recentsView) {
        // Fold changes run the same selection, for example switching to the separate bar when the
        // device folds.
        resolveBottomAction(recentsView);
    }

    @Override
    public void relayout() {
        LogUtils.d(TAG, "relayout");
        // Every call below forwards to whichever bar the last selection chose, so a call made
        // before a mode change reaches the old bar.
        mBottomActions.relayout();
    }

    @Override
    public void dismiss(boolean animated) {
        LogUtils.d(TAG, "dismiss - anim: " + animated);
        mBottomActions.dismiss(animated);
    }

    @Override
    public void show(boolean animated) {
        LogUtils.d(TAG, "show - anim: " + animated);
        mBottomActions.show(animated);
    }

    @Override
    public void setActionListener(ActionListener listener) {
        mBottomActions.setActionListener(listener);
    }

    @Override
    public void onTaskMenuShowOrHide(boolean isShow) {
        mBottomActions.onTaskMenuShowOrHide(isShow);
    }

    @Override
    public Animator getAnimation(boolean isEnter) {
        LogUtils.d(TAG, "getAnimation - show: " + isEnter);
        return mBottomActions.getAnimation(isEnter);
    }

    @Override
    public Animator getAnimationForDragView() {
        LogUtils.d(TAG, "getAnimationForDragView");
        return mBottomActions.getAnimationForDragView();
    }
 	
 	@Override
    public void onLayoutModeChanged() {
        // Layout mode changes are only forwarded here; the bar itself is swapped only by
        // onSettingRecentViewModeChanged or onFodedStateChanged.
        mBottomActions.onLayoutModeChanged();
    } 
 	
    @Override
    public void destroyEffect() {
        mBottomActions.destroyEffect();
    }
}
