package com.torviria.widget.toolbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.StateListDrawable;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/** Check box shown in place of the navigation icon (e.g. "select all" in a selection mode). */
public class VNavigationCheckBox extends CheckBox {
    /** Select type that shows the box unchecked; every other type shows it checked. */
    public static final int TYPE_UNSELECTED = 30;

    public interface CheckTypeChangedListener {
        default void onStatusChanged(CompoundButton buttonView, int checkStatus) {
        }

        /** Delay before a new select type is reported. */
        default long getCheckBoxAnimDelay() {
            return 250L;
        }
    }

    private int mSelectType = TYPE_UNSELECTED;
    private int mFrameColor;
    private int mBackgroundColor;
    private CheckTypeChangedListener mListener;

    public VNavigationCheckBox(Context context, VToolbar toolbar) {
        super(context);
        StateListDrawable button = new StateListDrawable();
        button.addState(new int[] {android.R.attr.state_checked},
                context.getDrawable(android.R.drawable.checkbox_on_background));
        button.addState(new int[0], context.getDrawable(android.R.drawable.checkbox_off_background));
        setButtonDrawable(button);
    }

    public int getVCheckBoxSelectType() {
        return mSelectType;
    }

    public void setCheckTypeChangedListener(CheckTypeChangedListener listener) {
        mListener = listener;
    }

    /** Shows the type at once and reports it to both listeners after the caller's delay. */
    public void setVCheckBoxSelectType(int type, CheckTypeChangedListener listener) {
        mSelectType = type;
        setChecked(type != TYPE_UNSELECTED);
        refreshView();
        postDelayed(() -> {
            if (listener != null) {
                listener.onStatusChanged(this, type);
            }
            if (mListener != null) {
                mListener.onStatusChanged(this, type);
            }
        }, listener != null ? listener.getCheckBoxAnimDelay() : 0L);
    }

    public void setCustomCheckFrameColor(int color) {
        mFrameColor = color;
        refreshView();
    }

    public void setCustomCheckBackgroundColor(int color) {
        mBackgroundColor = color;
        refreshView();
    }

    /** Applies the custom colours: the background colour when checked, the frame colour otherwise. */
    public void refreshView() {
        int color = isChecked() ? mBackgroundColor : mFrameColor;
        setButtonTintList(color != 0 ? ColorStateList.valueOf(color) : null);
    }
}
