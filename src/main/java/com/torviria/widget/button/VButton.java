/*
 * A Button that hands its colours, background and selection styling to a helper attached in the
 * constructor. Each press and release starts a 200ms alpha animation, and the helper, acting as
 * the update listener, writes the animated alpha back to the view.
 */
package com.torviria.widget.button;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import ui.button.DownloadButton;

/** Rounded button with the library's colours; fades while pressed. */
public class VButton extends Button {
    private final DownloadButton mHelper = new DownloadButton();

    public VButton(Context context) {
        this(context, null);
    }

    public VButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHelper.attach(this);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Only stateType 5 recolours the button on selection; for other types the colours are left
        // as they are.
        if (mHelper.stateType == 5) {
            mHelper.updateSelectionColors();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (isEnabled() && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL)) {
            // With an animation factor of 0.5 the pressed alpha is 1 - 0.15 = 0.85; with a factor
            // of 0 the button does not fade.
            float pressed = 1.0f - 0.3f * mHelper.getAnimationFactor();
            // The animation starts from the current alpha, so a release during the fade-in moves
            // back to 1 from wherever the fade had reached.
            ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(PropertyValuesHolder.ofFloat("alpha",
                    getAlpha(), action == MotionEvent.ACTION_DOWN ? pressed : 1.0f)).setDuration(200);
            animator.addUpdateListener(mHelper);
            animator.start();
        }
        // The event always goes on to Button, so clicks and pressed states still work while the
        // fade runs.
        return super.onTouchEvent(event);
    }
}
