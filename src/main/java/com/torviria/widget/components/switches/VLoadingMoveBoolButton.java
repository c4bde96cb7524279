/*
 * A frame that creates one VMoveBoolButton and forwards checked state, enabling, waiting and
 * loading calls to it. Its own listener on the inner button sends each change to one of two
 * listeners. The compatible path is used when the static switch is on or this holder's callback
 * type is 1; otherwise the change goes to the BBK listener. release() releases the inner button
 * and drops both listeners.
 */
package com.torviria.widget.components.switches;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;

/**
 * Holder of a {@link VMoveBoolButton} that can show loading while a change waits for its client.
 * Changes go to the OnBBKCheckedChangeListener, or to the OnComptCheckedChangedListener with
 * callback type 1 or once compatible mode is set for all buttons.
 */
public class VLoadingMoveBoolButton extends FrameLayout implements Checkable {
    public interface OnComptCheckedChangedListener {
        void onCheckedChanged(View buttonView, boolean isChecked);

        /** Told, after onCheckedChanged, of a change that a click made. */
        default void onPerformClickCheckedChanged(boolean isChecked) {
        }
    }

    /**
     * Static, so one call to setCompatible switches every holder at once, including ones already
     * created.
     */
    private static boolean sCompatible;
    private final VMoveBoolButton mButton;
    private int mCallbackType;
    private VMoveBoolButton.OnBBKCheckedChangeListener mListener;
    private OnComptCheckedChangedListener mComptListener;

    public VLoadingMoveBoolButton(Context context) {
        this(context, null);
    }

    public VLoadingMoveBoolButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The inner button is built in code, so the layout attributes reach only the frame and not
        // the button.
        mButton = new VMoveBoolButton(context);
        addView(mButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The listener fields are read at the moment of each change, so listeners set after
        // construction are still used.
        mButton.setOnBBKCheckedChangeListener((button, isChecked) -> {
            if (sCompatible || mCallbackType == 1) {
                if (mComptListener != null) {
                    // The compatible listener is given the holder, not the inner button, as the
                    // changed view.
                    mComptListener.onCheckedChanged(this, isChecked);
                    // mClicking on the inner button marks a change made by a click, which is the
                    // only case that also calls onPerformClickCheckedChanged.
                    if (button.mClicking) {
                        mComptListener.onPerformClickCheckedChanged(isChecked);
                    }
                }
            } else if (mListener != null) {
                mListener.onCheckedChanged(button, isChecked);
            }
        });
    }

    public static void setCompatible(boolean compatible) {
        sCompatible = compatible;
    }

    public VMoveBoolButton getMoveBoolButton() {
        return mButton;
    }

    @Override
    public boolean performClick() {
        // Running the frame's own click first lets its click listener and accessibility event
        // happen; the result returned is the inner button's.
        super.performClick();
        return mButton.performClick();
    }

    @Override
    public void setChecked(boolean checked) {
        mButton.setChecked(checked);
    }

    public void setCheckedDirectly(boolean checked) {
        mButton.setCheckedDirectly(checked);
    }

    @Override
    public boolean isChecked() {
        return mButton.isChecked();
    }

    @Override
    public void toggle() {
        mButton.toggle();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Both the frame and the inner button are updated so that they stay in the same enabled
        // state.
        mButton.setEnabled(enabled);
    }

    public void setOnBBKCheckedChangeListener(VMoveBoolButton.OnBBKCheckedChangeListener listener) {
        mListener = listener;
    }

    public void setComptCheckedChangedListener(OnComptCheckedChangedListener listener) {
        mComptListener = listener;
    }

    public void setCallbackType(int callbackType) {
        mCallbackType = callbackType;
    }

    public void setNotWait(boolean notWait) {
        mButton.setNotWait(notWait);
    }

    public void setCheckedCallBack(boolean checkedCallBack) {
        mButton.setCheckedCallBack(checkedCallBack);
    }

    public void setOnWaitListener(VMoveBoolButton.OnWaitListener listener) {
        mButton.setOnWaitListener(listener);
    }

    public boolean isLoading() {
        return mButton.isLoading();
    }

    public void startLoading() {
        mButton.startLoading();
    }

    public void endLoading() {
        mButton.endLoading();
    }

    /** Type 0 shows a spinner in the thumb while loading, type 1 shows none. */
    public boolean setLoadingType(int type) {
        if (type != 0 && type != 1) {
            // Any other type is refused, and the current indicator setting is kept.
            return false;
        }
        mButton.mShowLoading = type == 0;
        return true;
    }

    /** Loading types for the on and the off state; the button has one indicator, so both must match. */
    public boolean setLoadingType(int typeOn, int typeOff) {
        // For example, (0, 1) returns false and changes nothing, while (1, 1) hides the spinner
        // and returns true.
        return typeOn == typeOff && setLoadingType(typeOn);
    }

    public void setThemeMode(int themeMode) {
        mButton.setThemeMode(themeMode);
    }

    public void refreshState() {
        mButton.refreshState();
    }

    public void release() {
        // After release, changes of the inner button reach neither listener unless new ones are
        // set.
        mButton.release();
        mListener = null;
        mComptListener = null;
    }
}
