/*
 * A frame layout that passes each hover event to an attached hover effect before the normal hover
 * dispatch, so the effect tracks the pointer regardless of how the children handle it.
 */
package com.vivo.recents.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.widget.hover.HoverEffect;

public class RecentsHoverFrameLayout extends FrameLayout {

    private HoverEffect mHoverEffect;

    public RecentsHoverFrameLayout(@NonNull Context context) {
        super(context);
    }

    public RecentsHoverFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecentsHoverFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RecentsHoverFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean dispatchHoverEvent(MotionEvent event) {
        if (mHoverEffect != null) {
            // The effect's own handling does not affect the return value, which comes only from
            // the normal dispatch.
            mHoverEffect.dispatchHoverEvent(event);
        }
        return super.dispatchHoverEvent(event);
    }

    /**
     * Passing null detaches the effect, so later hover events go only through the normal dispatch.
     */
    public void setEffect(HoverEffect effect) {
        mHoverEffect = effect;
    }
}
