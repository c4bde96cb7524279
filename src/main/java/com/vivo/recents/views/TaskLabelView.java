/*
 * Draws a task title followed by a down arrow that can rotate up to 180 degrees, painting with its
 * own TextPaint instead of TextView's drawing. A caller sets the available width through
 * updateAvailWidth. The expected text width derived from that width drives ellipsizing and, in
 * stack mode, a two-line StaticLayout that also sets the measured height. onDraw records the text
 * and arrow widths it actually used, which the getters return. Text size and configuration changes
 * keep the private paint's size and font height in step.
 */
package com.vivo.recents.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannedString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.vivo.recents.R;
import com.vivo.recents.recents.utils.RecentsPreferences;
import com.vivo.recents.recents.utils.RecentsUtils;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.VersionUtils;

import java.lang.reflect.Method;

@SuppressLint("AppCompatCustomView")
public class TaskLabelView extends TextView {

    private static final String TAG = "TaskLabelView";

    /**
     * 0 leaves the arrow as drawn and 1 rotates it 180 degrees. animArrow animates it.
     */
    private float mArrowRotationProgress;
    /**
     * This is ascent plus descent, and ascent is negative. For example, ascent -30 and descent 8
     * give -22. With height 60, the baseline is (60 + 22) / 2 = 41, which puts glyph tops at 11
     * and bottoms at 49, centred.
     */
    private float mFontHeight;
    private float mDrawableWidth;
    private float mTextWidth;
    /**
     * Set by the caller. 0 means unset, and the view's own width is used instead.
     */
    private float mScaleAvailWidth;
    private boolean mIsHideArrow;
    private boolean mIsRtl;
    private int mDrawablePadding;

    private TextPaint mTextPaint;
    private Drawable mArrowDrawable;
    private Animator mArrowAnimator;
    private StaticLayout mStaticLayout;

    public TaskLabelView(Context context) {
        this(context, null);
    }

    public TaskLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mArrowDrawable = getResources().getDrawable(R.drawable.icon_recents_arrow_down);
        mDrawablePadding = RecentsUtils.dpToPx(context, 6);
        mIsRtl = RecentsUtils.isRtl(context);

        // The private paint used for all custom measuring and drawing. Its colour is copied once
        // here from the current text colour, and fold devices get a heavier weight.
        mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);
        if (VersionUtils.isFold()) {
            mTextPaint.setFontVariationSettings("'wght' 750");
        }
        mTextPaint.setColor(getCurrentTextColor());
        resizePaint(getTextSize());
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    private void resizePaint(float textHeight) {
        mTextPaint.setTextSize(textHeight);

        // Keeps the font height in step with each size change, because onDraw centres text with
        // it.
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        mFontHeight = fm.ascent + fm.descent;
    }

    private void updateStaticLayout() {
        // Only stack mode builds a layout; otherwise mStaticLayout keeps whatever it already held.
        if (!RecentsPreferences.getInstance(mContext).isStackMode()) {
            return;
        }
        float textWidth = getExpectedTextWidth();
        CharSequence label = getText();
        int labelLength = getText().length();
        // Wraps to at most two lines at the expected text width and ends with an ellipsis when the
        // label doesn't fit. requestLayout then lets onMeasure pick up the new height.
        mStaticLayout = StaticLayout.Builder.obtain(label, 0, labelLength, mTextPaint,
                (int)textWidth)
                .setEllipsize(TextUtils.TruncateAt.END)
                .setMaxLines(2)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(0f, 1f)
                .setEllipsizedWidth((int)textWidth)
                .build();
        requestLayout();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // In stack mode with a built layout, the height is the layout height plus top and bottom
        // padding.
        if (mStaticLayout != null && RecentsPreferences.getInstance(mContext).isStackMode()) {
            setMeasuredDimension(widthMeasureSpec,
                    mStaticLayout.getHeight() + getPaddingTop() + getPaddingBottom());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // Calls Paint's non-public updatePaint on the private paint by reflection, then
            // recomputes the font height. Any failure is logged, and the previous metrics stay.
            Method method = Paint.class.getDeclaredMethod("updatePaint", new Class[0]);
            method.setAccessible(true);
            method.invoke(mTextPaint);

            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            mFontHeight = fm.ascent + fm.descent;
        } catch (Exception e) {
            LogUtils.e(TAG, "updatePaint exception: " + e);
        }
    }

    public void animArrow(boolean showMore) {
        // A running arrow animation is cancelled, and the new one starts from the current
        // progress, so a mid-way reversal doesn't jump.
        if (mArrowAnimator != null && mArrowAnimator.isRunning()) {
            mArrowAnimator.cancel();
        }
        ValueAnimator animator = ValueAnimator.ofFloat(mArrowRotationProgress, showMore ? 1f : 0f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mArrowRotationProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mArrowAnimator = null;
            }
        });
        // Expanding toward 1 takes 300 ms and collapsing takes 250 ms.
        animator.setDuration(showMore ? 300L: 250L);
        mArrowAnimator = animator;
        animator.start();
    }

    @Override
    public void onDraw(Canvas canvas) {
        TextPaint textPaint = mTextPaint;
        CharSequence text = getText();
        if (!TextUtils.isEmpty(text)) {
            boolean isSpannedText = text instanceof SpannedString;
            // Spanned labels widen the gap to 8 dp from 6 dp. The field itself changes, so later
            // width calculations use the wider gap as well.
            if (isSpannedText) {
                mDrawablePadding = RecentsUtils.dpToPx(getContext(), 8);
            }
            String src_text = text.toString();
            float infoWidth = textPaint.measureText(src_text);
            float availWidth = mScaleAvailWidth != 0 ? mScaleAvailWidth: getWidth();
            int availHeight = getHeight();
            int drawableWidth = mArrowDrawable.getIntrinsicWidth();
            int drawableHeight = mArrowDrawable.getIntrinsicHeight();
            if (mIsHideArrow) {
                drawableWidth = drawableHeight = 0;
            }
            // The text gets what is left after the arrow and gap, but never more than its natural
            // width. For example, available 300, arrow 24, gap 18 and text 320 give 258, and the
            // title is ellipsized to fit.
            float textDrawPlace = Math.min(availWidth - drawableWidth - mDrawablePadding, infoWidth);
            mTextWidth = textDrawPlace;
            mDrawableWidth = drawableWidth;
            CharSequence src_text_cut = TextUtils.ellipsize(text, mTextPaint,
                    textDrawPlace, TextUtils.TruncateAt.END);

            float startX = 0f;
            if (mIsRtl) {
                // In right-to-left, the text is aligned against the view's own width, not the
                // caller's available width.
                startX = getWidth() - textDrawPlace;
            }
            float textY = (availHeight - mFontHeight) * 0.5f;
            // Spanned text that fits uncut is left to TextView's drawing. In stack mode with a
            // layout, the wrapped lines are drawn from the top. Otherwise the single ellipsized
            // line is drawn at the centred baseline.
            if (isSpannedText && src_text.equals(src_text_cut)) {
                super.onDraw(canvas);
            } else if (RecentsPreferences.getInstance(mContext).isStackMode() && mStaticLayout != null) {
                canvas.save();
                canvas.translate(startX, 0f);
                mStaticLayout.draw(canvas);
                canvas.restore();
            } else {
                canvas.drawText(src_text_cut, 0, src_text_cut.length(), startX, textY, mTextPaint);
            }
            mArrowDrawable.setBounds(0, 0, drawableWidth, drawableHeight);
            canvas.save();
            // The arrow sits just past the text plus gap, on the mirrored side in right-to-left,
            // and is centred vertically. It rotates around its own centre.
            float x = mIsRtl ?
                    (getWidth() - textDrawPlace - drawableWidth - mDrawablePadding) :
                            (textDrawPlace + mDrawablePadding);
            canvas.translate(x, (availHeight - drawableHeight) * 0.5f);
            canvas.rotate(180f * mArrowRotationProgress, mArrowDrawable.getBounds().centerX(),
                    mArrowDrawable.getBounds().centerY());
            // A hidden arrow has zero size and isn't drawn, but the canvas is still saved and
            // restored around it.
            if (!mIsHideArrow) {
                mArrowDrawable.draw(canvas);
            }
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    public void setTextSize(int unit, float size) {
        // The private paint always works in pixels, so other units are converted first. super then
        // updates TextView's own size.
        if (unit == TypedValue.COMPLEX_UNIT_PX) {
            resizePaint(size);
        } else {
            resizePaint(TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics()));
        }
        super.setTextSize(unit, size);
    }

    /**
     * Also rebuilds the stack-mode layout, because its wrap width comes from this value.
     */
    public void updateAvailWidth(float availWidth) {
        mScaleAvailWidth = availWidth;
        updateStaticLayout();
        invalidate();
    }

    public void updateTextFontVariationSetting(String settings) {
        // null leaves the current variation settings unchanged.
        if (settings != null) {
            mTextPaint.setFontVariationSettings(settings);
        }
    }

    public void hideArrow(boolean isHide) {
        mIsHideArrow = isHide;
        invalidate();
    }

    /**
     * Returns the value recorded by the last onDraw, so it stays 0 until non-empty text has been
     * drawn.
     */
    public float getTextWidth() {
        return mTextWidth;
    }

    public float getDrawableWidth() {
        return mDrawableWidth;
    }

    /**
     * Uses the same width formula as onDraw without drawing. Empty text measures 0 and so takes
     * all the space left after the arrow and gap. A space narrower than the arrow plus gap would
     * go negative and is clamped to 0.
     */
    public float getExpectedTextWidth() {
        Paint labelPaint = mTextPaint;
        float availWidth = mScaleAvailWidth != 0 ? mScaleAvailWidth: getWidth();

        int drawableWidth = mIsHideArrow ? 0: mArrowDrawable.getIntrinsicWidth();
        float measureTextWidth = labelPaint.measureText(getText().toString());

        float candidateWidth = measureTextWidth;
        if (measureTextWidth== 0) {
            candidateWidth = availWidth - drawableWidth - mDrawablePadding;
        }
        float textWidth = Math.min(availWidth - drawableWidth - mDrawablePadding, candidateWidth);
        if (LogUtils.sLogEnable) {
            LogUtils.e(TAG, "getExpectedTextWidth" + ",mScaleAvailWidth=" + mScaleAvailWidth
                    + ",measureTextWidth=" + measureTextWidth
                    + ",width=" + getWidth() + ",textWidth=" + textWidth);
        }
        return Math.max(0f, textWidth);
    }

    public int getDrawablePadding() {
        return mDrawablePadding;
    }

    public float getExpectedDrawableWidth() {
        // Matches the arrow width onDraw uses: the intrinsic width, or 0 when hidden.
        return mIsHideArrow ? 0: mArrowDrawable.getIntrinsicWidth();
    }
}
