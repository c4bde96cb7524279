package com.torviria.widget.components.switches;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

/**
 * On/off switch: a rounded track with a round thumb that slides to the end when checked. A click
 * toggles it and reports the new state; in wait mode (see setNotWait) a click starts loading and asks
 * the wait listener instead, and the client sets the state once its work is done.
 */
public class VMoveBoolButton extends View implements Checkable {
    public interface OnBBKCheckedChangeListener {
        void onCheckedChanged(VMoveBoolButton button, boolean isChecked);
    }

    /** Told of a click in wait mode; the client ends loading and sets the state itself. */
    public interface OnWaitListener {
        void onWait(VMoveBoolButton button);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final int mAccentColor;
    int mOnColor = 0xFF456FFF;
    boolean mShowLoading = true;
    /** True while a click changes the state. */
    boolean mClicking;
    private boolean mChecked;
    private boolean mNotWait = true;
    private boolean mCheckedCallBack;
    private boolean mLoading;
    private float mPosition; // 0 = off .. 1 = on
    private float mLoadingAngle;
    private ValueAnimator mAnimator;
    private ValueAnimator mLoadingAnimator;
    private OnBBKCheckedChangeListener mListener;
    private OnWaitListener mWaitListener;

    public VMoveBoolButton(Context context) {
        this(context, null);
    }

    public VMoveBoolButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        mAccentColor = a.getColor(0, mOnColor);
        a.recycle();
        setClickable(true);
        setFocusable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight(), w = getWidth(), r = h / 2, pad = h / 8;
        mRect.set(0, 0, w, h);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(blend(0xFFBFBFBF, mOnColor, mPosition));
        mPaint.setAlpha(isEnabled() ? 255 : 102);
        canvas.drawRoundRect(mRect, r, r, mPaint);
        float cx = r + (w - 2 * r) * mPosition;
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, r, r - pad, mPaint);
        if (mLoading && mShowLoading) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(pad / 2);
            mPaint.setColor(mOnColor);
            float s = (r - pad) / 2;
            mRect.set(cx - s, r - s, cx + s, r + s);
            canvas.drawArc(mRect, mLoadingAngle, 270, false, mPaint);
        }
    }

    private static int blend(int from, int to, float t) {
        return Color.argb(255, (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * t),
                (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * t),
                (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * t));
    }

    @Override
    public boolean performClick() {
        if (!isEnabled() || mLoading) {
            return false;
        }
        if (!mNotWait && mWaitListener != null) {
            startLoading();
            mWaitListener.onWait(this);
        } else {
            mClicking = true;
            setCheckedInternal(!mChecked, true, true);
            mClicking = false;
        }
        return super.performClick();
    }

    @Override
    public void setChecked(boolean checked) {
        setCheckedInternal(checked, isAttachedToWindow(), mCheckedCallBack);
    }

    /** Sets the state without the slide animation. */
    public void setCheckedDirectly(boolean checked) {
        setCheckedInternal(checked, false, mCheckedCallBack);
    }

    private void setCheckedInternal(boolean checked, boolean animate, boolean notify) {
        if (mChecked == checked) {
            return;
        }
        mChecked = checked;
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        float target = checked ? 1f : 0f;
        if (animate) {
            mAnimator = ValueAnimator.ofFloat(mPosition, target).setDuration(200);
            mAnimator.addUpdateListener(a -> {
                mPosition = (float) a.getAnimatedValue();
                invalidate();
            });
            mAnimator.start();
        } else {
            mPosition = target;
            invalidate();
        }
        if (notify && mListener != null) {
            mListener.onCheckedChanged(this, checked);
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    public void setOnBBKCheckedChangeListener(OnBBKCheckedChangeListener listener) {
        mListener = listener;
    }

    public void setOnWaitListener(OnWaitListener listener) {
        mWaitListener = listener;
    }

    /** True: a click toggles at once. False: a click waits for the wait listener's client. */
    public void setNotWait(boolean notWait) {
        mNotWait = notWait;
    }

    /** Whether a state set from code (not a click) is reported to the listener. */
    public void setCheckedCallBack(boolean checkedCallBack) {
        mCheckedCallBack = checkedCallBack;
    }

    public boolean isLoading() {
        return mLoading;
    }

    public void startLoading() {
        if (mLoading) {
            return;
        }
        mLoading = true;
        mLoadingAnimator = ValueAnimator.ofFloat(0, 360).setDuration(800);
        mLoadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mLoadingAnimator.addUpdateListener(a -> {
            mLoadingAngle = (float) a.getAnimatedValue();
            invalidate();
        });
        mLoadingAnimator.start();
    }

    public void endLoading() {
        mLoading = false;
        if (mLoadingAnimator != null) {
            mLoadingAnimator.cancel();
            mLoadingAnimator = null;
        }
        invalidate();
    }

    /** Jumps the thumb to the current state, ending any slide. */
    public void refreshState() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mPosition = mChecked ? 1f : 0f;
        invalidate();
    }

    /** Theme mode 0 keeps the default blue; any other follows the theme's accent colour. */
    void setThemeMode(int themeMode) {
        mOnColor = themeMode == 0 ? 0xFF456FFF : mAccentColor;
        invalidate();
    }

    public void release() {
        endLoading();
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mListener = null;
        mWaitListener = null;
    }
}
