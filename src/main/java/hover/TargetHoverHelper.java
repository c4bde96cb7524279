/*
 * Tracks the current hover target and relays its lifecycle to a target helper: pointer down and up
 * call targetDown and targetUp, entering a target copies the scale and move coefficients onto it
 * before targetIn, and hover exit or leaving a target calls targetOut. initView installs a
 * DefaultTargetHelper; before it runs the helper is null and these calls do nothing with it. Move,
 * hover enter and region updates are left empty here.
 */
package hover;

import android.content.Context;
import android.graphics.Rect;
import android.view.ViewGroup;

import com.vivo.widget.hover.base.HoverEventHelper;
import com.vivo.widget.hover.base.HoverView;
import com.vivo.widget.hover.view.TargetView;

import hovertarget.DefaultTargetHelper;

public abstract class TargetHoverHelper extends HoverEventHelper {
    private final Rect mTargetRect = new Rect();

    public TargetHoverHelper(Context context, ViewGroup parent, HoverView hoverView) {
        super(context, parent, hoverView);
    }

    @Override
    public void handleActionDown(float px, float py) {
        if (null == mCurrentTarget) {
            return;
        }
        if (null != mTargetHelper) {
            mTargetHelper.targetDown(mCurrentTarget);
        }
    }

    @Override
    public void handleActionMove(float px, float py, float deltaX, float deltaY) {
    }

    @Override
    public void handleActionUp(float px, float py) {
        if (null == mCurrentTarget) {
            return;
        }
        if (null != mTargetHelper) {
            mTargetHelper.targetUp(mCurrentTarget);
        }
    }

    @Override
    public void handleHoverEnter(float px, float py) {
    }

    @Override
    public void handleHoverExit(float px, float py) {
        if (null == mCurrentTarget) {
            return;
        }

        // The exit runs before the target is cleared, so the helper receives the target that was
        // active; a second hover exit then returns early.
        onTargetExit(mCurrentTarget, px, py);
        mCurrentTarget = null;
    }

    @Override
    public void initView() {
        // Subclasses overriding initView must call this first, or every helper call stays skipped.
        mTargetHelper = new DefaultTargetHelper();
    }

    public void onTargetEnter(TargetView target, float px, float py) {
        if (null == target) {
            return;
        }
        // The coefficients are copied onto the target before mTargetHelper.targetIn receives it. With no
        // helper, the target is left unchanged.
        if (null != mTargetHelper) {
            target.setScaleCoefficient(mScaleCoefficient);
            target.setMoveCoefficientY(mMoveCoefficientY);
            target.setMoveCoefficientX(mMoveCoefficientX);
            mTargetHelper.targetIn(target);
        }

    }

    public void onTargetExit(TargetView target, float px, float py) {
        if (null == mTargetHelper) {
            return;
        }
        if (null == target) {
            return;
        }
        mTargetHelper.targetOut(target);
    }


    @Override
    public void updateHoverEffectRegion() {

    }


}
