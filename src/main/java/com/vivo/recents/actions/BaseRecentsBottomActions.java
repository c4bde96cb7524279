/*
 * Shared base for the recents bottom action bars. It gives press feedback by animating the alpha
 * of the second layer of a touched view's LayerDrawable background, and on show it refreshes the
 * corner radius and passes changes to subclasses through onCornerRadiusChanged. A press starts a
 * rise to 255, and a release or cancel starts a fall to 0. Both animations begin from the last
 * alpha applied, so interrupted presses carry on smoothly. The action listener is only stored here
 * for subclasses to use.
 */
package com.vivo.recents.actions;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.PathInterpolator;

import com.vivo.recents.util.TaskCornerRadius;
import com.vivo.recents.views.RecentsView;

public abstract class BaseRecentsBottomActions implements IRecentsBottomActions, View.OnTouchListener {
    /**
     * Show and dismiss durations in milliseconds, public so subclasses and callers share them.
     */
    public static final int ANIM_DURATION_SHOW = 300;
    public static final int ANIM_DURATION_SHOW_FOR_STACK = 450;
    public static final int ANIM_DURATION_DISMISS = 150;
    public static final int ANIM_DURATION_DISMISS_FOR_DRAG = 145;
    private static final long ANIM_DURATION_DOWN = 200;
    private static final long ANIM_DURATION_UP = 250;
    private static final PathInterpolator INTERPOLATOR_SHOW_ALPHA = new PathInterpolator(0.25f, 0.45f, 0.3f, 1.0f);
    protected Context mContext;
    protected RecentsView mRecentsView;
    protected ActionListener mActionListener;
    /**
     * Last alpha written to the highlight layer, 0 to 255. It is the start value of the next press
     * or release animation.
     */
    private int mCurrentLayoutActionAlpha = 0;
    /**
     * Starts at -1, so the first setupCornerRadius call reports the radius unless TaskCornerRadius
     * itself returns -1.
     */
    private float mCornerRadius = -1;
    private ValueAnimator mDownValueAnimator;
    private ValueAnimator mUpValueAnimator;

    public BaseRecentsBottomActions(RecentsView recentsView) {
        mContext = recentsView.getContext();
        mRecentsView = recentsView;
    }

    /**
     * The update listener is attached only when the background is a LayerDrawable. Otherwise the
     * returned animator runs but changes nothing, and the background needs at least two layers for
     * getDrawable(1).
     */
    private ValueAnimator createBlurAnimator(final View view, long duration, int from, int to) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(from, to);
        valueAnimator.setDuration(duration);
        valueAnimator.setInterpolator(INTERPOLATOR_SHOW_ALPHA);
        Drawable foregdrawable = view.getBackground();
        if (foregdrawable instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) foregdrawable;
            final Drawable drawable = layerDrawable.getDrawable(1);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    mCurrentLayoutActionAlpha = (Integer) valueAnimator.getAnimatedValue();
                    drawable.setAlpha(mCurrentLayoutActionAlpha);
                }
            });
        }
        return valueAnimator;
    }

    private void setupCornerRadius() {
        // Subclasses hear about the radius only when it differs from the last value, so repeated
        // show calls with an unchanged radius do not trigger relayout work.
        float cornerRadius = TaskCornerRadius.get(mContext, 2);
        if (mCornerRadius != cornerRadius ) {
            mCornerRadius = cornerRadius;
            onCornerRadiusChanged(cornerRadius);
        }
    }

    public void initViewContainerAlpha(View contentView) {
        Drawable foregdrawable = contentView.getBackground();
        if (foregdrawable instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) foregdrawable;
            final Drawable drawable = layerDrawable.getDrawable(1);
            // Resets the stored alpha too, so the next press animates up from 0 rather than from a
            // stale value.
            mCurrentLayoutActionAlpha = 0;
            drawable.setAlpha(mCurrentLayoutActionAlpha);
        }
    }

    public void onCornerRadiusChanged(float cornerRadius) {

    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        ValueAnimator valueAnimator;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Both animators are cancelled before a new one starts, so two animators never
                // write the alpha at once. For example, releasing at alpha 128 runs 128 to 0 over
                // 250 ms.
                if (mDownValueAnimator != null && mDownValueAnimator.isStarted()) {
                    mDownValueAnimator.cancel();
                }
                if (mUpValueAnimator != null && mUpValueAnimator.isStarted()) {
                    mUpValueAnimator.cancel();
                }
                valueAnimator = createBlurAnimator(view, ANIM_DURATION_DOWN, mCurrentLayoutActionAlpha, 255);
                mDownValueAnimator = valueAnimator;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (mDownValueAnimator != null && mDownValueAnimator.isStarted()) {
                    mDownValueAnimator.cancel();
                }
                if (mUpValueAnimator != null && mUpValueAnimator.isStarted()) {
                    mUpValueAnimator.cancel();
                }
                valueAnimator = createBlurAnimator(view, ANIM_DURATION_UP, mCurrentLayoutActionAlpha, 0);
                mUpValueAnimator = valueAnimator;
                break;
            default:
                // Other actions, such as moves, leave any running animation alone.
                return false;
        }
        valueAnimator.start();
        // Returns false, so the view still handles the touch itself, including clicks.
        return false;
    }

    @Override
    public void setActionListener(ActionListener listener) {
        mActionListener = listener;
    }

    /**
     * Writes the same radius into all eight corner values (an x and y pair per corner) of every
     * GradientDrawable layer. Other layer types, and backgrounds that are not LayerDrawables, are
     * left untouched.
     */
    public final void setViewBackgroundDrawableCornerRadius(View view, float cornerRadius) {
        Drawable background = view.getBackground();
        if(background instanceof LayerDrawable){
            LayerDrawable layerDrawable = (LayerDrawable) background;
            for (int i = 0; i < layerDrawable.getNumberOfLayers(); i++) {
                Drawable drawable = layerDrawable.getDrawable(i);
                if (drawable instanceof GradientDrawable){
                    ((GradientDrawable) drawable).setCornerRadii(new float[]{cornerRadius, cornerRadius,cornerRadius,
                            cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius});
                }
            }
        }
    }

    @Override
    public void show(boolean animated) {
        // The base show only refreshes the corner radius; visibility and animation belong to the
        // implementations.
        setupCornerRadius();
    }
}
