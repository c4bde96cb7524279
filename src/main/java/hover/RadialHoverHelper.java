/*
 * Drives a hover view drawn in the parent's overlay on top of the base class's target handling.
 * Pointer down, move and up first run the base behaviour, then pass the point to the hover view.
 * Entering a target hides the system pointer over it and starts the hover view's enter with the
 * target's inner rectangle and scale coefficient; exiting starts its exit. moveTarget shifts the
 * current target through the target helper and makes the hover view copy that target's
 * translation.
 */
package hover;

import android.content.Context;
import android.graphics.Rect;
import android.view.PointerIcon;
import android.view.View;
import android.view.ViewGroup;

import com.vivo.widget.hover.base.HoverView;
import com.vivo.widget.hover.view.RadialView;
import com.vivo.widget.hover.view.TargetView;

import util.HoverLog;

public abstract class RadialHoverHelper extends TargetHoverHelper {

    public RadialHoverHelper(Context context, ViewGroup parent, HoverView hoverView) {
        super(context, parent, hoverView);
    }

    @Override
    public void setHoverView(HoverView hoverView) {
        super.setHoverView(hoverView);
    }

    @Override
    public void handleActionDown(float px, float py) {
        super.handleActionDown(px, py);
        if (mHoverView != null) {
            mHoverView.actionDown((int) px, (int) py);
        }
    }

    @Override
    public void handleActionMove(float px, float py, float deltaX, float deltaY) {
        super.handleActionMove(px, py, deltaX, deltaY);
        if (mHoverView != null) {
            // The point becomes view-local by subtracting the view's left and top: x 150 over a
            // view whose left is 100 sets an axis x of 50.
            mHoverView.setAxis((int) px - mHoverView.getLeft(), (int) py - mHoverView.getTop());
            mHoverView.invalidate();
        }
    }

    @Override
    public void handleActionUp(float px, float py) {
        super.handleActionUp(px, py);
        if (mHoverView != null) {
            mHoverView.actionUp((int) px, (int) py);
        }
    }

    @Override
    public void initView() {
        super.initView();
        // super.initView must run first because it creates the target helper that moveTarget and
        // the enter and exit hooks depend on.
        mOverlay = mParent.getOverlay();
        mOverlay.add(mHoverView);
        mHoverView.init(null, radius, null);
        // A zero-size layout at the origin keeps left and top at 0, so the axis equals the raw
        // point until the view is laid out elsewhere.
        mHoverView.layout(0, 0, 0, 0);
    }

    public void moveTarget(int px, int py, float deltaX, float deltaY) {
        if (mHoverView == null) {
            return;
        }
        if (null == mCurrentTarget) {
            return;
        }
        if (null == mTargetHelper) {
            return;
        }
        // The deltas are truncated to int before the helper moves the target.
        mTargetHelper.targetMove(mCurrentTarget, (int) deltaX, (int) deltaY, px, py, 0, 0);

        View view = mCurrentTarget.getTargetView();
        mHoverView.setAxis(px - mHoverView.getLeft(), py - mHoverView.getTop());
        // Copying the target's translation keeps the hover view over the target as the helper
        // moves it.
        mHoverView.setTranslationX(view.getTranslationX());
        mHoverView.setTranslationY(view.getTranslationY());
        mHoverView.invalidate();
    }

    @Override
    public void onTargetEnter(TargetView targetView, float px, float py) {
        HoverLog.e("onTargetEnter");
        View target = targetView.getTargetView();
        target.setPointerIcon(PointerIcon.getSystemIcon(mContext, PointerIcon.TYPE_NULL));

        // The base call copies the coefficients onto the target before its scale coefficient is
        // read below.
        super.onTargetEnter(targetView, px, py);
        if (mHoverView == null) {
            return;
        }

        // retrieve the target view size
        Rect innerRect = targetView.getInnerRect();

        if (mHoverView instanceof RadialView) {
            ((RadialView) mHoverView).initTranslation(target.getTranslationX(), target.getTranslationY());
        }
        mHoverView.setScaleCoefficient(targetView.getScaleCoefficient());
        mHoverView.enter((int) px, (int) py, radius, innerRect, null);
    }

    @Override
    public void onTargetExit(TargetView targetView, float px, float py) {
        super.onTargetExit(targetView, px, py);
        if (mHoverView != null) {
            mHoverView.setScaleCoefficient(targetView.getScaleCoefficient());
            mHoverView.exit((int) px, (int) py, null);
        }
    }

}
