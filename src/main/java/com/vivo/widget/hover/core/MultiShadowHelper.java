/*
 * Drives a hover pointer overlay that follows hover input and snaps onto registered target views.
 * A three-state machine (NONE, REGION, TARGET) in handleHoverMove decides each move: move the free
 * pointer, snap onto a target, animate from one target to another, or drop out of a target.
 * handleHoverEnter builds the hover view and adds it to the decor overlay, and handleHoverExit
 * removes it, so moves are expected between the two. The methods share hoverRegion, currentStatus
 * and the inherited mCurrentTarget. Out and in notifications queued in mOutTarget and mInTarget
 * during a move are sent to the target helper at the end of that move.
 */
package com.vivo.widget.hover.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;

import com.vivo.widget.hover.R$dimen;
import com.vivo.widget.hover.base.HoverEventHelper;
import com.vivo.widget.hover.base.HoverView;
import com.vivo.widget.hover.base.Scene;
import com.vivo.widget.hover.view.MultiShadowView;
import com.vivo.widget.hover.view.TargetView;

import java.util.List;
import java.util.Map;

import config.SceneConfig;

import hover.SceneDelegate;

import util.Logger;
import com.torviria.core.utils.MaterialStyleUtils;
import util.ViewHelper;
import com.torviria.core.utils.ViewUtils;

public class MultiShadowHelper extends HoverEventHelper {

    /**
     * Rectangle where the hover view is laid out. Enter sets it to a pointer-sized square,
     * layoutToTarget resizes it to the target size, NONE moves offset it, and animateToTarget
     * re-centres and slides it frame by frame.
     */
    public final Rect hoverRegion;
    /**
     * Target the pointer was forced out of by checkPosition. While it is non-null, the NONE state
     * will not lay the pointer onto a target. The hover view's animation-end listener sets it back
     * to null.
     */
    public TargetView checkoutTarget;
    /**
     * NONE means a free pointer, TARGET means snapped to mCurrentTarget, and REGION means the
     * pointer left the target's hot spot but is still inside a region the scene allows.
     */
    public HoverState currentStatus;
    /**
     * Created on the first animateToTarget call and reused after that. layoutHoverViewOut cancels
     * it.
     */
    public ValueAnimator animator;
    /**
     * Cubic Bezier easing used for target-to-target animations.
     */
    public final PathInterpolator interpolator;
    public final SceneDelegate sceneDelegate;
    /**
     * True from the start of the animator until it ends or is cancelled. While it is true, TARGET
     * moves do not pass the pointer to the scene delegate.
     */
    public boolean animating;
    /**
     * Start size for the next target animation, recorded from the target the pointer is leaving.
     */
    public int targetWidth;
    public int targetHeight;

    public enum HoverState {
        TARGET,
        REGION,
        NONE
    }

    public MultiShadowHelper(Context context) {
        // The superclass receives a new MultiShadowView as the hover view, and the state starts at
        // NONE.
        super(context, new MultiShadowView(context));
        hoverRegion = new Rect();
        currentStatus = HoverState.NONE;
        interpolator = new PathInterpolator(0.26f, 0.11f, 0.26f, 1f);
        sceneDelegate = new SceneDelegate(new SceneConfig());
    }

    @Override
    public void handleActionDown(float x, float y) {
        // Coordinates are rounded to whole pixels and stored both here and in the hover view, so
        // later layouts use the same point.
        int currentDownX = Math.round(x);
        int currentDownY = Math.round(y);

        Logger.info("action down: (" + currentDownX + ", " + currentDownY + ")");
        mCurrentX = currentDownX;
        mCurrentY = currentDownY;
        mHoverView.setCurrentX(currentDownX);
        mHoverView.setCurrentY(currentDownY);
        // The target is told about the press only while the pointer is snapped to it.
        if (mCurrentTarget != null) {
            mTargetHelper.targetDown(mCurrentTarget);
        }
        mHoverView.actionDown(currentDownX, currentDownY);
    }

    @Override
    public void handleActionMove(float x, float y, float deltaX, float deltaY) {
        if (Logger.isDebugEnabled()) {
            Logger.debug("action move: (" + x + ", " + y + ")");
        }
    }

    @Override
    public void handleActionUp(float x, float y) {
        int currentUpX = Math.round(x);
        int currentUpY = Math.round(y);

        Logger.info("action up: (" + currentUpX + ", " + currentUpY + ")");
        mCurrentX = currentUpX;
        mCurrentY = currentUpY;
        mHoverView.setCurrentX(currentUpX);
        mHoverView.setCurrentY(currentUpY);
        if (mCurrentTarget != null) {
            mTargetHelper.targetUp(mCurrentTarget);
        }
        mHoverView.actionUp(currentUpX, currentUpY);
    }

    /**
     * Returns null with no current target; the result is passed to sceneDelegate.isTargetAllowed.
     */
    public final Scene getCurrentScene() {
        if (mCurrentTarget != null) {
            return mCurrentTarget.getScene();
        }
        return null;
    }

    /**
     * Returns the largest outer size among the targets registered under the same parent. A sibling
     * only replaces the size when it is at least as large in both dimensions. For a 100x40 target
     * with siblings 120x48 then 150x30, the first gives 120x48 and the second fails on height, so
     * the result is 120x48.
     */
    public final int[] getTargetSize(TargetView target) {
        Rect outRect = target.getOuterRect();
        int width = outRect.width();
        int height = outRect.height();
        View view = target.getParent();
        // With no parent, or none registered, the target's own outer size is used.
        if (view == null || mTargetInformation.get(view) == null) {
            return new int[]{width, height};
        }

        List<TargetView> list = mTargetInformation.get(view);
        for (TargetView t : list) {
            Rect r = t.getOuterRect();
            if (r.width() >= width && r.height() >= height) {
                width = r.width();
                height = r.height();
            }
        }

        return new int[]{width, height};
    }

    /**
     * Builds a square of side twice the pointer radius around the point. For radius 12 at (100,
     * 50) this gives (88, 38, 112, 62). The view starts invisible and is added to the decor
     * overlay on each hover enter.
     */
    public final void initHoverView(int x, int y) {
        int pointerRadius = mContext.getResources().getDimensionPixelSize(R$dimen.vigour_pointer_radius);
        hoverRegion.set(x -  pointerRadius, y -  pointerRadius, x + pointerRadius, y + pointerRadius);
        mHoverView.init(hoverRegion, pointerRadius, null);
        mHoverView.setVisibility(View.INVISIBLE);
        mDecorOverlay.add(mHoverView);
        mHoverView.setAnimatorListener(new HoverView.HoverAnimatorListener() {
            @Override
            public void onAnimationStart() {
            }

            // Clearing checkoutTarget when the hover view's animation ends lets the NONE state
            // snap onto targets again.
            @Override
            public void onAnimationEnd() {
                checkoutTarget = null;
            }

            @Override
            public void onAnimationCancel() {
            }

            @Override
            public void onAnimationRepeat() {
            }
        });
    }

    @Override
    public void updateHoverEffectRegion() {
        // An empty hot spot means the current target can no longer be hovered, so the pointer is
        // dropped off it with an immediate out notification. After that the scene delegate
        // recomputes its regions.
        if (mCurrentTarget != null && mCurrentTarget.getHotSpot().isEmpty()) {
            Logger.debug("update hover region, layout out target");
            layoutHoverViewOut(mCurrentX, mCurrentY, true);
        }
        sceneDelegate.updateRegion(mTargetInformation);
    }

    /**
     * Checks the current target again after a change. The pointer is dropped when the scene
     * disallows the point, when the point left the hot spot, or, for a parent with material style,
     * when that parent is not the focused child of its own parent.
     */
    @Override
    public void checkPosition() {
        if (mCurrentTarget != null) {
            boolean visibility = true;
            View view = mCurrentTarget.getParent();
            boolean hasMaterialStyle = view != null && view.getParent() instanceof ViewGroup &&
                    MaterialStyleUtils.hasMaterialStyle(view);
            if (hasMaterialStyle) {
                ViewGroup parent =(ViewGroup) view.getParent();
                if (parent != null) {
                    View focusedView = ViewUtils.getFocusedChild(parent);
                    visibility = focusedView != null && focusedView == view;
                }
            }
            boolean targetAllowed = sceneDelegate.isTargetAllowed(mCurrentX, mCurrentY, getCurrentScene());
            boolean isInTargetHotSpot = isInTargetHotSpot(mCurrentTarget, mCurrentX, mCurrentY);
            Logger.debug("inRegion: " + targetAllowed + ", inTarget: " + isInTargetHotSpot + ", inHover: " + visibility);
            // layoutHoverViewOut with true sends targetOut and clears mCurrentTarget;
            // checkoutTarget keeps the NONE state from snapping straight back.
            if (!targetAllowed || !isInTargetHotSpot || !visibility) {
                Logger.debug("check out");
                checkoutTarget = mCurrentTarget;
                layoutHoverViewOut(mCurrentX, mCurrentY, true);
            } else if (!hoverRegion.equals(mCurrentTarget.getOuterRect())) {
                int[] location = new int[2];
                mHoverView.getLocationOnScreen(location);
                hoverRegion.set(mCurrentTarget.getOuterRect());
                mHoverView.setTranslationX(0f);
                mHoverView.setTranslationY(0f);
                mHoverView.setPivot(hoverRegion.width() / 2, hoverRegion.height() / 2);
                mHoverView.layout(hoverRegion.left, hoverRegion.top, hoverRegion.right, hoverRegion.bottom);
                mHoverView.invalidate();
            }
        }
    }

    @Override
    public void resetPointer(boolean update) {
        // Drops the pointer off its target only when update is false and the state is not NONE.
        if (!update && mCurrentTarget != null && currentStatus != HoverState.NONE) {
            Logger.info("resetPointer layout out target = " + mCurrentTarget.getTargetView());
            layoutHoverViewOut(mCurrentX, mCurrentY, true);
        }
    }

    @Override
    public void handleHoverEnter(float x, float y) {
        int currentHoverX = Math.round(x);
        int currentHoverY = Math.round(y);

        Logger.info("handleHoverEnter: (" + currentHoverX + ", " + currentHoverY + ")");
        mCurrentX = currentHoverX;
        mCurrentY = currentHoverY;
        mHoverView.setCurrentX(currentHoverX);
        mHoverView.setCurrentY(currentHoverY);
        // Order matters here. initHoverView rebuilds hoverRegion and adds the view, the state is
        // reset, and isCursorInAnyTarget sets mCurrentTarget as a side effect, which
        // layoutToTarget and targetIn then read.
        initHoverView(currentHoverX, currentHoverY);
        mHoverView.setExit(false);
        currentStatus = HoverState.NONE;
        boolean isInAnyTarget = isCursorInAnyTarget(currentHoverX, currentHoverY);
        if (isInAnyTarget) {
            layoutToTarget(currentHoverX, currentHoverY);
            currentStatus = HoverState.TARGET;
            // On enter, targetIn is called directly instead of being queued in mInTarget.
            mTargetHelper.targetIn(mCurrentTarget);
            Logger.debug("layout to target: " + mCurrentTarget.getTargetView());
        }
    }

    @Override
    public void handleHoverMove(float x, float y, float deltaX, float deltaY) {
        int currentHoverX = Math.round(x);
        int currentHoverY = Math.round(y);

        mCurrentX = currentHoverX;
        mCurrentY = currentHoverY;
        mHoverView.setCurrentX(currentHoverX);
        mHoverView.setCurrentY(currentHoverY);

        // Deltas are rounded the same way as the position, for offsetting hoverRegion and for the
        // scene delegate.
        int dx = Math.round(deltaX);
        int dy = Math.round(deltaY);

        Logger.debug("handleHoverMove mCurrentStatus" +  currentStatus);
        switch (currentStatus) {
            case NONE:
                // On a hit, isCursorInAnyTarget itself sets mCurrentTarget and currentStatus to
                // TARGET. Only when checkoutTarget is null is the view laid onto the target and
                // the target queued for targetIn.
                boolean inAnyTarget = isCursorInAnyTarget(currentHoverX, currentHoverY);
                if (inAnyTarget) {
                    Logger.debug("isCursorInAnyTarget mCheckoutTarget :" + checkoutTarget);
                    if (checkoutTarget == null) {
                        Logger.debug("NONE: layout to target");
                        layoutToTarget(currentHoverX, currentHoverY);
                        currentStatus = HoverState.TARGET;
                        mInTarget = mCurrentTarget;
                    }
                    break;
                }
                // With no target under the pointer, the free pointer follows the cursor by the
                // rounded delta.
                hoverRegion.offset(dx, dy);
                mHoverView.updateLayout(hoverRegion.left, hoverRegion.top, hoverRegion.right, hoverRegion.bottom);
                break;
            case REGION:
                // Saved because isCursorInAnyTarget overwrites mCurrentTarget on a hit. If the hit
                // is a different target, the old one is queued for targetOut.
                TargetView oldCurrentTarget = mCurrentTarget;
                if (isCursorInAnyTarget(currentHoverX, currentHoverY)) {
                    currentStatus = HoverState.TARGET;
                    mInTarget = mCurrentTarget;
                    if (oldCurrentTarget != mCurrentTarget) {
                        Logger.debug("REGION: mOldCurrentTarget:" + oldCurrentTarget + ",mCurrentTarget:" + mCurrentTarget);
                        mOutTarget = oldCurrentTarget;
                    }
                    Logger.debug("REGION: move to another target");
                    // animateToTarget reads mOutTarget and mInTarget as set just above.
                    // Re-entering the same target leaves mOutTarget null, so the region is not
                    // re-centred.
                    animateToTarget();
                    break;
                }
                boolean inRegion = sceneDelegate.isTargetAllowed(currentHoverX, currentHoverY, getCurrentScene());
                if (!inRegion) {
                    Logger.debug("REGION: layout out target");
                    // false defers the out notification to the flush after the switch. That flush
                    // also clears mCurrentTarget because layoutHoverViewOut set the state to NONE.
                    layoutHoverViewOut(currentHoverX, currentHoverY, false);
                    mOutTarget = mCurrentTarget;
                    break;
                } else {
                    boolean inParentRect = isInParentRect(currentHoverX, currentHoverY, mCurrentTarget);
                    if (inParentRect && sceneDelegate.isTargetAllowed(currentHoverX, currentHoverY, getCurrentScene())) {
                        // The pointer stays in the region and the scene delegate moves the hover
                        // view. The target is moved with the delegate's coefficients for x and y.
                        sceneDelegate.handleHoverEvent(dx, dy, currentHoverX, currentHoverY, hoverRegion, mCurrentTarget, mHoverView);
                        float[] coefficients = sceneDelegate.getMoveCoefficients(mCurrentTarget);
                        Logger.debug("REGION: move hover view");
                        mTargetHelper.targetMove(mCurrentTarget, dx, dy, currentHoverX, currentHoverY,
                                coefficients[0], coefficients[1]);
                        break;
                    } else {
                        Logger.debug("REGION: out parent , layout out target");
                        layoutHoverViewOut(currentHoverX, currentHoverY, false);
                        mOutTarget = mCurrentTarget;
                        break;
                    }
                }
            case TARGET:
                boolean inRegionView = sceneDelegate.isTargetAllowed(currentHoverX, currentHoverY, getCurrentScene());
                if (!inRegionView) {
                    Logger.debug("TARGET: layout out target");
                    layoutHoverViewOut(currentHoverX, currentHoverY, false);
                    mOutTarget = mCurrentTarget;
                    break;
                } else {
                    // Leaving the hot spot always queues the old target out. isCursorInAnyTarget
                    // then either finds a new target, which becomes mCurrentTarget, or leaves
                    // mCurrentTarget unchanged.
                    boolean isInTargetHotSpot = isInTargetHotSpot(mCurrentTarget, currentHoverX, currentHoverY);
                    if (!isInTargetHotSpot) {
                        mOutTarget = mCurrentTarget;
                        boolean currentValid = isCursorInAnyTarget(currentHoverX, currentHoverY);
                        if (!currentValid) {
                            currentStatus = HoverState.REGION;
                            // A miss keeps mCurrentTarget, so its size becomes the start size for
                            // a later animation back.
                            targetWidth = mCurrentTarget.getWidth();
                            targetHeight = mCurrentTarget.getHeight();
                            Logger.debug("TARGET: move to region");
                        } else {
                            mInTarget = mCurrentTarget;
                            // A hit has replaced mCurrentTarget, so the start size comes from the
                            // target being left, queued in mOutTarget.
                            targetWidth = mOutTarget.getWidth();
                            targetHeight = mOutTarget.getHeight();
                            Logger.debug("TARGET: move to another target");
                            animateToTarget();
                        }
                    } else if (!animating && !mHoverView.isInAnimation()) {
                        sceneDelegate.handleHoverEvent(dx, dy, currentHoverX, currentHoverY, hoverRegion, mCurrentTarget, mHoverView);
                        float[] coefficients = sceneDelegate.getMoveCoefficients(mCurrentTarget);
                        mTargetHelper.targetMove(mCurrentTarget, dx, dy, currentHoverX, currentHoverY,
                                coefficients[0], coefficients[1]);
                        break;
                    } else {
                        break;
                    }
                }
        }
        // Out is sent before in, so the old target is released before the new one is entered.
        // mCurrentTarget is dropped when the move ended in NONE.
        if (mOutTarget != null) {
            mTargetHelper.targetOut(mOutTarget);
            Logger.debug("target = " + mOutTarget.getTargetView() + " out");
            mOutTarget = null;
            if (currentStatus == HoverState.NONE && mCurrentTarget != null) {
                mCurrentTarget = null;
            }
        }
        if (mInTarget != null) {
            mTargetHelper.targetIn(mInTarget);
            Logger.debug("target = " + mInTarget.getTargetView() + " in");
            mInTarget = null;
        }
    }

    @Override
    public void handleHoverExit(float x, float y) {
        Logger.info("handleHoverExit");
        if (mCurrentTarget != null) {
            // If the target's alpha differs from its origin alpha, targetActionUpWithExit is
            // called instead of targetOut; otherwise the plain out notification is sent.
            if (mCurrentTarget.getOriginAlpha() != mCurrentTarget.getTargetView().getAlpha()) {
                mTargetHelper.targetActionUpWithExit(mCurrentTarget);
                Logger.debug("actionUpWithExit target = " + mCurrentTarget.getTargetView());
            } else {
                mTargetHelper.targetOut(mCurrentTarget);
                Logger.debug("target = " + mCurrentTarget.getTargetView() + " out");
            }
            mCurrentTarget = null;
            currentStatus = HoverState.NONE;
            mOutTarget = null;
            mInTarget = null;
        }
        if (mHoverView != null) {
            // The view is marked as exiting and its own running animation is ended before it is
            // hidden, removed from the overlay and reset. After that the system pointer is shown
            // again.
            mHoverView.setExit(true);
            if (mHoverView.isInAnimation()) {
                mHoverView.endAnimator();
                Logger.debug("hover view end animator");
            }
            mHoverView.setVisibility(View.INVISIBLE);
            mDecorOverlay.remove(mHoverView);
            mHoverView.setTranslationX(0f);
            mHoverView.setTranslationY(0f);
            mHoverView.removeCallback();
            mHoverView.showSystemPointer();
        }
    }

    /**
     * Returns on the first hit in the map's iteration order whose view is not ignored by
     * ViewHelper. On a hit it sets mCurrentTarget and currentStatus to TARGET; on a miss it leaves
     * both unchanged.
     */
    public final boolean isCursorInAnyTarget(int x, int y) {
        Logger.debug("isCursorInAnyTarget mTargetInformation.size():" + mTargetInformation.size());
        boolean isInTarget = false;
        for (Map.Entry<View, List<TargetView>> entry : mTargetInformation.entrySet()) {
            View view = entry.getKey();
            Logger.debug("isCursorInAnyTarget key:" + view);
            boolean hasFocusedView = true;
            // A parent whose own parent is a ViewGroup is skipped unless it is that group's
            // focused child. A null key, or one with no ViewGroup parent, is still searched.
            if (view != null && view.getParent() != null && (view.getParent() instanceof ViewGroup)) {
                ViewGroup parent = (ViewGroup) view.getParent();
                View focusedView = ViewUtils.getFocusedChild(parent);
                if (focusedView == null || focusedView != view) {
                    hasFocusedView = false;
                }
            }
            if (!hasFocusedView) {
                continue;
            }
            List<TargetView> targetViews = entry.getValue();
            if (targetViews == null) {
                continue;
            }
            for (TargetView target : targetViews) {
                Logger.debug("isCursorInAnyTarget target:" + target);
                Rect rect = target.getHotSpot();

                if (rect.contains(x, y)) {
                    View targetView = target.getTargetView();
                    if (!ViewHelper.shouldIgnore(targetView)) {
                        mCurrentTarget = target;
                        currentStatus = HoverState.TARGET;
                        isInTarget = true;
                        break;
                    }
                }
            }
            if (isInTarget) {
                break;
            }
        }
        return isInTarget;
    }

    /**
     * A null target counts as outside.
     */
    public final boolean isInTargetHotSpot(TargetView target, int x, int y) {
        if (target == null) {
            return false;
        }
        return target.getHotSpot().contains(x, y);
    }

    /**
     * Tests against the global visible rect of the target's parent, not the target itself. A null
     * target returns false.
     */
    public final boolean isInParentRect(int x, int y, TargetView target) {
        if (target == null) {
            return false;
        }

        Rect parentViewRect = new Rect();
        target.getParent().getGlobalVisibleRect(parentViewRect);
        if (parentViewRect.contains(x, y)) {
            return true;
        }
        if (Logger.isDebugEnabled()) {
            Logger.debug("view : " + target.getTargetView() + ",parent : " + target.getParent()
                    + ",currentViewRect : " + parentViewRect + ",x : " + x + ",y : " + y);
        }
        return false;
    }

    public final void layoutHoverViewOut(int x, int y, boolean skipInOut) {
        if (Logger.isDebugEnabled()) {
            Logger.debug("layout hover view out x : " + x + " , y : " + y + " , mHoverRegion : " + hoverRegion);
        }
        // The animator is cancelled first, so its update listener does not apply translation again
        // after the reset below.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
            animating = false;
        }
        currentStatus = HoverState.NONE;
        mHoverView.setTranslationX(0f);
        mHoverView.setTranslationY(0f);
        // true sends targetOut here and clears the target, for callers outside a move. false
        // leaves both to the caller, which queues mOutTarget.
        if (skipInOut) {
            mTargetHelper.targetOut(mCurrentTarget);
            mCurrentTarget = null;
        }
        mHoverView.exit(x, y, hoverRegion);
    }

    /**
     * Centres a region of the group size on the pointer, not on the target. For pointer (200, 300)
     * and size 120x48 it gives (140, 276, 260, 324). The view gets the target's outer rect as its
     * destination, and mCurrentTarget must be non-null.
     */
    public final void layoutToTarget(int x, int y) {
        int[] targetSize = getTargetSize(mCurrentTarget);
        int halfWidth = targetSize[0] / 2;
        int halfHeight = targetSize[1] / 2;
        hoverRegion.set(x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight);
        mHoverView.enter(x, y, mCurrentTarget.getRadius(), hoverRegion, mCurrentTarget.getOuterRect());
        Logger.info("target = " + mCurrentTarget.getOuterRect() + ", x = " + x + ", y = "
                + y + ", mHoverRegion = " + hoverRegion);
    }

    public final void animateToTarget() {
        int startWidth;
        int startHeight;

        if (animator == null) {
            animator = new ObjectAnimator();
            animator.setInterpolator(interpolator);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // positionX and positionY are absolute centres, so subtracting the current
                    // centre gives this frame's offset. If the centre is 100 and the animated
                    // value is 110, the region moves by 10 and its centre becomes 110.
                    int currentX = (Integer) animation.getAnimatedValue("positionX") - hoverRegion.centerX();
                    int currentY = (Integer) animation.getAnimatedValue("positionY") - hoverRegion.centerY();
                    int w = (Integer) animation.getAnimatedValue("width");
                    int h = (Integer) animation.getAnimatedValue("height");
                    float translationX = (Float) animation.getAnimatedValue("translationX");
                    float translationY = (Float) animation.getAnimatedValue("translationY");
                    if (mHoverView != null) {
                        mHoverView.setTranslationX(translationX);
                        mHoverView.setTranslationY(translationY);
                        // The drawn shape takes the animated size, while hoverRegion keeps the
                        // size set before the animation started.
                        mHoverView.updateShape(w, h);
                        hoverRegion.offset(currentX, currentY);
                        mHoverView.updateLayout(hoverRegion.left, hoverRegion.top, hoverRegion.right, hoverRegion.bottom);
                        mHoverView.invalidate();
                    }
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (mHoverView != null) {
                        mHoverView.setVisibility(View.VISIBLE);
                    }
                    animating = true;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    animating = false;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                }
            });
        }
        // The duration is chosen per target by the scene delegate.
        long duration = sceneDelegate.getDuration(mCurrentTarget);
        animator.setDuration(duration);
        if (mHoverView != null) {
            mHoverView.setVisibility(View.VISIBLE);
            // The hover view's own animation is ended, so only this animator drives the view.
            mHoverView.endAnimator();
        }
        startWidth = targetWidth;
        startHeight = targetHeight;
        // When an animation is already running, the new one continues from its current animated
        // size instead of the recorded size, so retargeting mid-flight does not jump.
        if (animator.isRunning()) {
            startWidth = (Integer) animator.getAnimatedValue("width");
            startHeight = (Integer) animator.getAnimatedValue("height");
            animator.cancel();
        }
        // With both an out and an in target, the region is re-centred on the hover view's current
        // centre with the new group size. For left 100 and right 220 the centre x is 160, so a
        // width of 80 gives 120 to 200.
        if (mOutTarget != null && mInTarget != null) {
            sceneDelegate.getSceneFor(mOutTarget);
            sceneDelegate.getSceneFor(mInTarget);
            int[] targetSize = getTargetSize(mInTarget);
            int halfWidth = targetSize[0] / 2;
            int halfHeight = targetSize[1] / 2;
            int centerX = mHoverView.getLeft() + ((mHoverView.getRight() - mHoverView.getLeft()) / 2);
            int centerY = mHoverView.getTop() + ((mHoverView.getBottom() - mHoverView.getTop()) / 2);
            hoverRegion.set(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight);
            mHoverView.setPivot(hoverRegion.width() / 2, hoverRegion.height() / 2);
            mHoverView.updateLayout(hoverRegion.left, hoverRegion.top, hoverRegion.right, hoverRegion.bottom);
        }
        // The animation runs size from the start size to the target's size, centre from the region
        // centre to the hot spot centre, and translation back to zero.
        PropertyValuesHolder width = PropertyValuesHolder.ofInt("width", startWidth,
                mCurrentTarget.getWidth());
        PropertyValuesHolder height = PropertyValuesHolder.ofInt("height", startHeight,
                mCurrentTarget.getHeight());
        PropertyValuesHolder positionX = PropertyValuesHolder.ofInt("positionX", hoverRegion.centerX(),
                mCurrentTarget.getHotSpot().centerX());
        PropertyValuesHolder positionY = PropertyValuesHolder.ofInt("positionY", hoverRegion.centerY(),
                mCurrentTarget.getHotSpot().centerY());
        PropertyValuesHolder translationX = PropertyValuesHolder.ofFloat("translationX",
                mHoverView.getTranslationX(), 0f);
        PropertyValuesHolder translationY = PropertyValuesHolder.ofFloat("translationY",
                mHoverView.getTranslationY(), 0f);
        if (Logger.isDebugEnabled()) {
            Logger.debug("width: (" + startWidth + ", " + mCurrentTarget.getWidth() + ");"
                    + "height: (" + startHeight + ", " + mCurrentTarget.getHeight() + ");"
                    + "positionX: (" + hoverRegion.centerX() + ", " + mCurrentTarget.getHotSpot().centerX() + ");"
                    + "positionY: (" + hoverRegion.centerY() + ", " + mCurrentTarget.getHotSpot().centerY() + ");"
                    + "translationX: (" + mHoverView.getTranslationX() + ", translationY: (" + mHoverView.getTranslationY()
                    + ", mHoverRegion: (" + hoverRegion);
        }
        animator.setValues(width, height, positionX, positionY, translationX, translationY);
        animator.start();
    }
}
