/*
 * Adapts the task view to the stacked layout. Description layout, description scaling and head
 * transform do nothing here, and label placement is worked out in this class instead.
 * measureAndLayoutLabelView gives the label its available width and reads back the label's
 * expected text and arrow widths. It then slides the lock indicator sideways so that it sits right
 * after the label. Separate setters fade the label and lock indicator together and tint the
 * shadow.
 */
package com.vivo.recents.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vivo.recents.R;
import com.vivo.recents.recents.utils.RecentsUtils;
import com.vivo.recents.shared.VivoDisplayHelper;

public class StackedTaskView extends TaskView {

    private static final String TAG = "StackedTaskView";

    private Context mContext;

    public StackedTaskView(Context context) {
        this(context, null);
    }

    public StackedTaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StackedTaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    public int getLockIndicatorDrawableId() {
        return R.drawable.icon_recents_task_lock_indicator_stack;
    }

    @Override
    public void updateDescriptionLayout() {
        // Do nothing.
    }

    @Override
    public void updateDescriptionScale(float scale) {
        // Do nothing.
    }

    @Override
    public void measureAndLayoutLabelView() {
        final TaskLabelView labelView = mLabelView;
        if (labelView != null && labelView.getText() != null) {
            labelView.updateTextFontVariationSetting("'wght' 500");

            final int windowRotation = VivoDisplayHelper.get(getContext()).getDisplayRotaion();
            // Landscape means a display rotation of 90 or 270 degrees. In landscape the label gets
            // 78.45% of the view width instead of 77.5% in the width calculation below.
            boolean rotateInLandscape = windowRotation == Surface.ROTATION_90
                    || VivoDisplayHelper.get(getContext()).getDisplayRotaion()
                    == Surface.ROTATION_270;

            final boolean isRtl = RecentsUtils.isRtl(getContext());
            // The lock area counts only while the indicator is visible, as its width plus a 6 dp
            // gap. Otherwise it stays 0 and reserves no space.
            float lockIndicatorAreaWidth = 0;
            if (mLockIndicatorView.getVisibility() == View.VISIBLE) {
                lockIndicatorAreaWidth = mLockIndicatorView.getWidth()
                        + RecentsUtils.dpToPx(mContext, 6);
            }

            final ViewGroup.MarginLayoutParams labelLp =
                    (ViewGroup.MarginLayoutParams) mLabelView.getLayoutParams();
            float availWidth = getWidth() * (rotateInLandscape ? 0.7845f : 0.775f)
                    - mTaskDescription.getPaddingStart() - getIconView().getWidth()
                    - lockIndicatorAreaWidth;
            // The indicator moves toward the label: a negative translation in left-to-right
            // layouts and a positive one in right-to-left layouts.
            float sign = isRtl ? 1f : -1f;
            // This must run before the expected widths are read, because the label computes them
            // from the available width set here.
            labelView.updateAvailWidth(availWidth);
            float labelViewWidth = labelView.getExpectedTextWidth()
                    + labelView.getExpectedDrawableWidth() + labelView.getDrawablePadding();
            ViewGroup.MarginLayoutParams lockLp =
                    (ViewGroup.MarginLayoutParams) mLockIndicatorView.getLayoutParams();
            // lPadding is the space left after the label and lock area. For example, width 400,
            // start padding 16, icon 40, label 200, lock area 30, end margin 8 and end padding 16
            // leave 90, so in left-to-right the indicator shifts 90 px toward the label.
            final float lPadding = getWidth() - mTaskDescription.getPaddingStart()
                    - getIconView().getWidth() - labelViewWidth - lockIndicatorAreaWidth
                    - lockLp.getMarginEnd() - mTaskDescription.getPaddingEnd();
            mLockIndicatorView.setTranslationX(sign * lPadding);
        }
    }

    public void setDimAlpha(float dimAlpha) {
        // Dimming reaches the thumbnail only when a thumbnail view exists; otherwise the call has
        // no effect.
        if (getTaskThumbnailView() != null) {
            getTaskThumbnailView().setDimAlpha(dimAlpha);
        }
    }

    public void setHeadTransformRatio(float headTransformRatio) {
        // Do nothing.
    }

    /**
     * The transform radio of the stackview label view
     */
    public void setStackLabelAlphaTransformRadio(float alphaTransformRadio) {
        // The inherited field keeps the value, and the label and lock indicator take the same
        // alpha so they fade as one.
        this.mStackLabelAlphaTransformRadio = alphaTransformRadio;
        mLabelView.setAlpha(alphaTransformRadio);
        mLockIndicatorView.setAlpha(alphaTransformRadio);
    }

    /**
     * 修改背景阴影颜色功能
     * @param elevationColorAlpha
     */
    @Override
    public void setElevationColorAlpha(float elevationColorAlpha) {
        mElevationColorAlpha = elevationColorAlpha;
        // The shadow colour is black with the given alpha (0 to 1), so 0 gives a fully transparent
        // spot shadow colour.
        setOutlineSpotShadowColor(Color.argb(elevationColorAlpha, 0, 0, 0));
    }
}
