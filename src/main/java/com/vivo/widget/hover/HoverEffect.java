package com.vivo.widget.hover;

import android.content.Context;
import android.os.Build;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.vivo.widget.hover.base.HoverEventHelper;
import com.vivo.widget.hover.base.Scene;
import com.vivo.widget.hover.base.TargetHelper;

import java.util.List;

import util.DebugLog;
import util.SettingsHelper;
import com.torviria.core.utils.ViewTagUtils;

public class HoverEffect {
    /**
     * Pointer style codes. mCurrentPointerStyle starts at 1, which equals STYLE_CIRCLE_DARK, and
     * is otherwise set from the "cursor_effect" setting or by updateEffectStyleByUser.
     */
    public static final int STYLE_ARROW_DARK = 3;
    public static final int STYLE_ARROW_LIGHT = 4;
    public static final int STYLE_CIRCLE_DARK = 1;
    public static final int STYLE_CIRCLE_LIGHT = 2;
    /**
     * Static and shared by all instances, so whichever instance or caller wrote it last decides
     * the value.
     */
    public static int mCurrentPointerStyle = 1;
    /**
     * Static gate checked first in shouldDispatch for every instance; it stays false until a
     * settings read or updateEffectEnableStateByUser sets it.
     */
    private static boolean mEffectEnable;
    /**
     * API 34 is Android 14; on these devices exits are deferred and a hover enter that follows a
     * lift is filtered.
     */
    private static final boolean OVER_14_VERSION = (Build.VERSION.SDK_INT >= 34);
    /**
     * Being true, devices below API 34 take the branches that call the helper directly instead of
     * deferring the exit.
     */
    private static final boolean OVER_R_VERSION = true;
    /**
     * -1 means nothing recorded. ACTION_DOWN sets lastDownTime and resets lastUpTime to -1, and on
     * API 34+ an up or cancel sets lastUpTime; the hover-enter filter compares both.
     */
    private long lastDownTime = -1;
    private long lastUpTime = -1;
    private CheckHoverExit mCheckHoverExit;
    private Context mContext;
    private ViewGroup mDecor;
    private long lastEventTime;
    private ViewGroup mParent;
    /**
     * Last coordinates seen by either dispatch method; hover and touch share them, so deltas span
     * event types, and CheckHoverExit and enterPoint read them later.
     */
    private float mLastX;
    private float mLastY;
    private HoverEventHelper mHoverEventHelper;
    /**
     * Private copy of the latest hover event that passed shouldDispatch. It is recycled before
     * each replacement, so this object owns it and enterPoint can replay it.
     */
    private MotionEvent mMotionEvent;
    private boolean isDecorStyle;
    private boolean mEnableTypeStylus = true;

    public HoverEffect() {
    }

    /**
     * Decor mode. updateEffectState returns at once here because no helper exists yet. The decor
     * is tagged with this instance under a color resource id used as the tag key, and
     * destroyEffect clears that tag.
     */
    public HoverEffect(ViewGroup decor) {
        mDecor = decor;
        isDecorStyle = true;
        mContext = mDecor.getContext();
        updateEffectState();
        if (mDecor != null) {
            mDecor.setTag(R$color.vigour_shadow_light_background, this);
        }
    }

    /**
     * Same as the three-argument form with stylus input enabled.
     */
    public HoverEffect(ViewGroup parent, HoverEventHelper helper) {
        this(parent, helper, true);
    }

    /**
     * Prefers the application context, falling back to the view's own context when that is null.
     * With the helper already set, updateEffectState reads the settings now.
     */
    public HoverEffect(ViewGroup parent, HoverEventHelper helper, boolean enableTypeStylus) {
        super();
        mParent = parent;
        mHoverEventHelper = helper;
        mContext = mParent.getContext().getApplicationContext();
        if (mContext == null) {
            mContext = mParent.getContext();
        }
        mEnableTypeStylus = enableTypeStylus;
        updateEffectState();
    }

    public void resetPointer(boolean isStartHover) {
        if (checkStyle()) {
            mHoverEventHelper.resetPointer(isStartHover);
        }
    }

    public void updateHoverTargets(ViewGroup grp, Scene scene, int clr, int radius, int moveCoefficient) {
        if (checkStyle()) {
            mHoverEventHelper.updateTargetsByGroup(grp, scene, clr, radius, moveCoefficient);
        }
    }

    public void updateHoverTargets(ViewGroup grp, Scene scene, List<Integer> clr, List<Integer> radius, int moveCoefficient) {
        if (checkStyle()) {
            mHoverEventHelper.updateTargetsByGroup(grp, scene, clr, radius, moveCoefficient);
        }
    }

    public void addHoverTarget(View target, Scene scene, int clr, int radius, int moveCoefficient) {
        if (checkStyle()) {
            mHoverEventHelper.addTarget(target, scene, clr, radius, moveCoefficient);
        }
    }

    public void addHoverTargets(ViewGroup grp, Scene scene, int clr, int radius, int moveCoefficient) {
        if (checkStyle()) {
            mHoverEventHelper.addTargetsByGroup(grp, scene, clr, radius, moveCoefficient);
        }
    }

    public void addHoverTargets(ViewGroup grp, Scene scene, List<Integer> clr, List<Integer> radius, int moveCoefficient) {
        if (checkStyle()) {
            mHoverEventHelper.addTargetsByGroup(grp, scene, clr, radius, moveCoefficient);
        }
    }

    public void addHoverTargets(List<View> ignoreList, View parentView, Scene scene, int clr, int radius, int moveCoefficient) {
        if (checkStyle()) {
            mHoverEventHelper.addTargetsByList(ignoreList, parentView, scene, clr, radius, moveCoefficient);
        }
    }

    public void addHoverTargets(List<View> ignoreList, View parentView, Scene scene, List<Integer> clr, List<Integer> radius, int moveCoefficient) {
        if (checkStyle()) {
            mHoverEventHelper.addTargetsByList(ignoreList, parentView, scene, clr, radius, moveCoefficient);
        }
    }

    /**
     * Tuning setters need only a helper, not decor mode, so they also work for instances built
     * with the parent constructor.
     */
    public void setTargetsDimension(View target, int widthDimension, int heightDimension) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setTargetsDimension(target, widthDimension, heightDimension);
    }

    public void setTargetsDimension(View target, List<Integer> widthDimension, List<Integer> heightDimension) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setTargetsDimension(target, widthDimension, heightDimension);
    }

    public void setEffectDimension(int widthPixel, int heightPixel) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setEffectDimension(widthPixel, heightPixel);
    }

    public void setShadowDimension(int widthPixel, int heightPixel) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setShadowDimension(widthPixel, heightPixel);
    }

    public void setEffectRadius(int radius) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setEffectRadius(radius);
    }

    public void setEffectPadding(int padding) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setEffectPadding(padding);
    }

    public void setEffectPadding(int top, int bottom, int left, int right) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setEffectPadding(top, bottom, left, right);
    }

    public void setHoverViewAlpha(float common, float coefficient, float alphaMax, float alphaMin) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setHoverViewAlpha(common, coefficient, alphaMax, alphaMin);
    }

    /**
     * Hands the helper the decor, which is null for parent-mode instances. In decor mode, call
     * this before registering targets, because the gated calls are ignored until a helper exists.
     */
    public void setHoverEventHelper(HoverEventHelper helper) {
        mHoverEventHelper = helper;
        if (mHoverEventHelper != null) {
            mHoverEventHelper.setDecor(mDecor);
        }
    }

    public void setMoveDuration(long duration) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setMoveDuration(duration);
    }

    public void setMoveCoefficient(float x, float y, float xScale, float yScale) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setMoveCoefficient(x, y, xScale, yScale);
    }

    public void setTargetMoveCoefficient(float coefficient) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setTargetMoveCoefficient(coefficient);
    }

    public void setTargetMoveCoefficient(float[] coefficients) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setTargetMoveCoefficient(coefficients);
    }

    public void setTargetMoveCoefficientX(float coefficientX) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setTargetMoveCoefficientX(coefficientX);
    }

    public void setTargetMoveCoefficientY(float coefficientY) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setTargetMoveCoefficientY(coefficientY);
    }

    public void setTargetScaleCoefficient(float coefficient) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setTargetScaleCoefficient(coefficient);
    }

    public void setTargetScaleCoefficient(float[] coefficients) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setTargetScaleCoefficient(coefficients);
    }

    public void setEffectTargets(ViewGroup grp) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setEffectTargets(grp);
    }

    public void setEffectTargets(List<View> targets) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setEffectTargets(targets);
    }

    public void setTargetView(TargetHelper targetHelper) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setTargetView(targetHelper);
    }

    public void setUseDarkMode(boolean useDarShadow) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setUseDarkMode(useDarShadow);
    }

    public void setUseLightMode(boolean useLightShadow) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setUseLightMode(useLightShadow);
    }

    public void setBackgroundColor(int color) {
        if (mHoverEventHelper == null) {
            return;
        }
        mHoverEventHelper.setBackgroundColor(color);
    }

    /**
     * Uses getAction, not getActionMasked, so multi-pointer actions with index bits fall to
     * default and only update the stored coordinates.
     */
    public void dispatchTouchEvent(MotionEvent event) {
        if (!shouldDispatch(event)) {
            return;
        }
        int action = event.getAction();
        float tX = event.getX();
        float tY = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                DebugLog.d("dispatchHoverEvent : " + action + " , event:" + event);
                // Records the gesture's down time and cancels any pending deferred exit, so an
                // exit queued by a preceding HOVER_EXIT never reaches the helper once the touch
                // begins.
                lastDownTime = event.getDownTime();
                lastUpTime = -1;
                removeHoverExitCheck();
                mHoverEventHelper.handleActionDown(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Delta is measured from the last stored point; this case stores the new point
                // itself and returns.
                float deltaX = tX - mLastX;
                float deltaY = tY - mLastY;
                mHoverEventHelper.handleActionMove(tX, tY, deltaX, deltaY);
                mLastX = tX;
                mLastY = tY;
                return;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                DebugLog.d("dispatchHoverEvent : " + action + " , event:" + event);
                // On API 34+ the lift time is kept so that a HOVER_ENTER the system sends right
                // after lifting, within 16 ms, can be ignored.
                if (OVER_14_VERSION) {
                    lastUpTime = event.getEventTime();
                    mHoverEventHelper.handleActionUp(event.getX(), event.getY());
                } else if (!OVER_R_VERSION) {
                    lastEventTime = event.getEventTime();
                    postHoverExitCheck();
                } else {
                    mHoverEventHelper.handleActionUp(event.getX(), event.getY());
                }
                break;
            default:
                break;
        }
        mLastX = tX;
        mLastY = tY;
    }

    public void dispatchHoverEvent(MotionEvent event) {
        if (!shouldDispatch(event)) {
            return;
        }
        // Recycle the old copy before taking a new one, so only one copied event is held at a
        // time.
        if (mMotionEvent != null) {
            mMotionEvent.recycle();
        }
        mMotionEvent = MotionEvent.obtain(event);
        int action = event.getAction();
        long eventTime = event.getEventTime();
        float tX = event.getX();
        float tY = event.getY();
        switch (action) {
            case MotionEvent.ACTION_HOVER_ENTER:
                DebugLog.d("dispatchHoverEvent : " + action + " , event : " + event);
                if (mHoverEventHelper != null) {
                    if (OVER_14_VERSION) {
                        // Example: down at downTime 1000, up at eventTime 1500 sets lastUpTime
                        // 1500. An enter with downTime 1000 at time 1510 gives 10 <= 16 and is
                        // ignored; at 1520 it gives 20 and is handled. The break skips the helper
                        // but still updates mLastX/mLastY.
                        if (event.getDownTime() == lastDownTime && lastUpTime != -1 && Math.abs(event.getEventTime() - lastUpTime) <= 16) {
                            DebugLog.d("dispatchHoverEvent ignore up enter ! , lastDownTime : " + lastDownTime + " , lastUpTime : " + lastUpTime);
                            break;
                        } else {
                            // A real enter cancels the exit deferred by a preceding HOVER_EXIT, so
                            // a quick exit-enter pair never tells the helper to exit.
                            removeHoverExitCheck();
                            mHoverEventHelper.handleHoverEnter(tX, tY);
                        }
                    } else if (OVER_R_VERSION) {
                        mHoverEventHelper.handleHoverEnter(tX, tY);
                    } else {
                        removeHoverExitCheck();
                        if (isDecorStyle) {
                            if (lastEventTime != eventTime) {
                                mHoverEventHelper.handleHoverEnter(tX, tY);
                            } else {
                                mHoverEventHelper.handleActionUp(tX, tY);
                            }
                        } else {
                            if (lastEventTime != eventTime) {
                                if (lastDownTime == -1 || lastDownTime != event.getDownTime()) {
                                    mHoverEventHelper.handleHoverEnter(tX, tY);
                                } else {
                                    mHoverEventHelper.handleActionUp(tX, tY);
                                }
                            } else {
                                mHoverEventHelper.handleActionUp(tX, tY);
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_HOVER_MOVE:
                // mLastX/mLastY may have been written by a touch event, so after a touch this
                // delta is measured from the touch point.
                float deltaX = tX - mLastX;
                float deltaY = tY - mLastY;
                if (mHoverEventHelper != null) {
                    mHoverEventHelper.handleHoverMove(tX, tY, deltaX, deltaY);
                }
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
                DebugLog.d("dispatchHoverEvent : " + action + " , event : " + event);
                if (mHoverEventHelper != null) {
                    if (OVER_14_VERSION) {
                        // Deferred one frame; if an ACTION_DOWN or a kept HOVER_ENTER arrives
                        // within 16 ms, the exit is removed and never delivered.
                        postHoverExitCheck();
                    } else if (OVER_R_VERSION) {
                        mHoverEventHelper.handleHoverExit(tX, tY);
                    } else if (eventTime != event.getDownTime()) {
                        mHoverEventHelper.handleHoverExit(tX, tY);
                        lastDownTime = -1;
                    } else {
                        postHoverExitCheck();
                    }
                }
                break;
            default:
                break;
        }
        mLastX = tX;
        mLastY = tY;
    }

    /**
     * Runs on the posting view's thread and uses mLastX/mLastY as they stand when it runs, not the
     * coordinates of the exit event.
     */
    public final class CheckHoverExit implements Runnable {
        @Override
        public void run() {
            DebugLog.d("CheckHoverExit");
            mHoverEventHelper.handleHoverExit(mLastX, mLastY);
        }
    }

    /**
     * One runnable is created lazily and reused. It is removed before posting, so at most one
     * check is pending. 1000 / 60 is 16 in integer arithmetic, matching the 16 ms window used for
     * hover enter.
     */
    private void postHoverExitCheck() {
        if (mCheckHoverExit == null) {
            mCheckHoverExit = new CheckHoverExit();
        }
        DebugLog.d("postHoverExitCheck");
        if (isDecorStyle) {
            mDecor.removeCallbacks(mCheckHoverExit);
            mDecor.postDelayed(mCheckHoverExit, 1000 / 60);
        } else {
            mParent.removeCallbacks(mCheckHoverExit);
            mParent.postDelayed(mCheckHoverExit, 1000 / 60);
        }
    }

    /**
     * Does nothing if no check was ever posted, because the runnable is created only on first
     * post.
     */
    private void removeHoverExitCheck() {
        DebugLog.d("removeHoverExitCheck");
        if (mCheckHoverExit != null) {
            if (isDecorStyle) {
                mDecor.removeCallbacks(mCheckHoverExit);
            } else {
                mParent.removeCallbacks(mCheckHoverExit);
            }
        }
    }

    /**
     * True only for decor-mode instances that have a helper.
     */
    private boolean checkStyle() {
        return mHoverEventHelper != null && isDecorStyle;
    }

    public static void enableDebug(boolean enable) {
        DebugLog.setEnabled(enable);
    }

    /**
     * Setting value 1, also the default when unset, enables the effect. Any other value disables
     * it, and because the field is static this applies to all instances.
     */
    private void updateEffectEnableState() {
        if (mContext != null) {
            mEffectEnable = SettingsHelper.getInt(mContext, "cursor_adsorption_effect", 1) == 1;
        }
    }

    /**
     * Only 1 enables; any other state disables the effect for all instances.
     */
    public static void updateEffectEnableStateByUser(int state) {
        mEffectEnable = (state == 1);
    }

    public static void updateEffectStyleByUser(int state) {
        mCurrentPointerStyle = state;
    }

    private void updateHoverStyle() {
        mCurrentPointerStyle = SettingsHelper.getInt(mContext, "cursor_effect", 1);
    }

    /**
     * Does nothing without a helper, so decor-mode instances read no settings until this is called
     * again after setHoverEventHelper.
     */
    public void updateEffectState() {
        if (mHoverEventHelper == null) {
            return;
        }
        updateEffectEnableState();
        updateHoverStyle();
        DebugLog.i("updateEffectState mEffectEnable : " + mEffectEnable + " , " + "mCurrentPointerStyle : " + mCurrentPointerStyle + "hovereffect_5.0.2.3");
    }

    /**
     * Removes the decor tag so the decor no longer refers to this object; the helper field is
     * kept, so later calls still reach the destroyed helper.
     */
    public void destroyEffect() {
        if (mHoverEventHelper != null) {
            mHoverEventHelper.destroy();
        }
        if (mDecor != null) {
            mDecor.setTag(R$color.vigour_shadow_light_background, null);
        }
    }

    public void updateTargetsPosition(View child) {
        if (checkStyle()) {
            mHoverEventHelper.updateTargetsPosition(child);
        }
    }

    public void updateTargetsPosition(View child, boolean enable) {
        if (checkStyle()) {
            mHoverEventHelper.updateTargetsPosition(child, enable);
        }
    }

    public void forbidTargetAnim(View child, boolean enable) {
        if (checkStyle()) {
            mHoverEventHelper.forbidTargetAnim(child, enable);
        }
    }

    public void updateTargetOriginTranslation(View child) {
        if (checkStyle()) {
            mHoverEventHelper.updateTargetOriginTranslation(child);
        }
    }

    public void clearTargetsByParent(View child) {
        if (checkStyle()) {
            mHoverEventHelper.clearTargetsByParent(child);
        }
    }

    /**
     * In parent mode, falls back to the helper's default variant instead of doing nothing.
     */
    public void updateAllTargetsPosition() {
        if (checkStyle()) {
            mHoverEventHelper.updateAllTargetsPosition();
        } else if (mHoverEventHelper != null) {
            mHoverEventHelper.updateAllTargetsPositionDefault();
        }
    }

    public void setEnableTypeStylus(boolean enableTypeStylus) {
        mEnableTypeStylus = enableTypeStylus;
    }

    public boolean isEnableTypeStylus() {
        return mEnableTypeStylus;
    }

    /**
     * Checks the tool type of the pointer at the action index, which is 0 for hover events and
     * single-pointer touches.
     */
    public boolean isTypeStylus(MotionEvent event) {
        return event.getToolType(event.getActionIndex()) == MotionEvent.TOOL_TYPE_STYLUS;
    }

    /**
     * The title view is bound to this effect only when the helper reports that it accepted the
     * view.
     */
    public void addVivoTitleViewByUser(ViewGroup titleView) {
        if (checkStyle()) {
            if (mHoverEventHelper.addVivoTitleViewByUser(titleView)) {
                ViewTagUtils.bind(titleView, this);
            }
        }
    }

    public void addVivoTitleView(ViewGroup titleView) {
        if (checkStyle()) {
            mHoverEventHelper.addVivoTitleView(titleView);
        }
    }

    public void updateVivoTitleView(ViewGroup titleView) {
        if (checkStyle()) {
            mHoverEventHelper.updateVivoTitleView(titleView);
        }
    }

    public void addNavigationTitle(ViewGroup navigationTitle) {
        if (checkStyle()) {
            mHoverEventHelper.addNavigationTitle(navigationTitle);
        }
    }

    public void updateNavigationTitle(ViewGroup navigationTitle) {
        if (checkStyle()) {
            mHoverEventHelper.updateNavigationTitle(navigationTitle);
        }
    }

    public void addVToolbar(ViewGroup toolbar) {
        if (checkStyle()) {
            mHoverEventHelper.addVToolbar(toolbar);
        }
    }

    public void updateVToolbar(ViewGroup titleView) {
        if (checkStyle()) {
            mHoverEventHelper.updateVToolbar(titleView);
        }
    }

    public void addBbkTitleView(ViewGroup bbkTitleView) {
        if (checkStyle()) {
            mHoverEventHelper.addBbkTitleView(bbkTitleView);
        }
    }

    public void removeBbkTitleView(ViewGroup bbkTitleView) {
        if (checkStyle()) {
            mHoverEventHelper.removeBbkTitleView(bbkTitleView);
        }
    }

    public void removeVToolBar(ViewGroup titleView) {
        if (checkStyle()) {
            mHoverEventHelper.removeVToolBar(titleView);
        }
    }

    public void removeParentGroup(ViewGroup group) {
        if (checkStyle()) {
            mHoverEventHelper.removeParentGroup(group);
        }
    }

    /**
     * Replays the stored hover position as a hover move. The delta is measured against
     * mLastX/mLastY. Example: last hover at (100,200), then a touch move to (150,200) sets mLastX
     * to 150, so this sends a delta of (-50,0). With no touch in between, the delta is (0,0).
     */
    public void enterPoint() {
        DebugLog.i("enterPoint mMotionEvent : " + mMotionEvent + " , " + "mLastX : " + mLastX + " , " + "mLastY : " + mLastY);
        if (mMotionEvent != null) {
            float tX = mMotionEvent.getX();
            float tY = mMotionEvent.getY();
            float deltaX = tX - mLastX;
            float deltaY = tY - mLastY;
            mHoverEventHelper.handleHoverMove(tX, tY, deltaX, deltaY);
        }
    }

    /**
     * All three conditions must hold: the static enable flag, a helper, and either a mouse source
     * or a stylus tool while stylus input is enabled. Finger touches never pass.
     */
    public boolean shouldDispatch(MotionEvent event) {
        return mEffectEnable &&
                mHoverEventHelper != null &&
                (event.isFromSource(InputDevice.SOURCE_MOUSE) || (isTypeStylus(event) && isEnableTypeStylus()));
    }

}
