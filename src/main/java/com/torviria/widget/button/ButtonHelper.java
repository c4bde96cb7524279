package com.torviria.widget.button;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import ui.button.ButtonResources;

/**
 * Look and state of a button view: fill, stroke and text colours (plain and, for stateType 5,
 * selected/unselected), the download progress (buttonType 4) and the press fade.
 */
public class ButtonHelper implements ValueAnimator.AnimatorUpdateListener {
    public View buttonView;
    public Context context;
    public TextView textView;
    public float progress;
    public int buttonType;
    public int stateType;
    public int announceDelay;
    public boolean hasAccessibilityFocus;
    public String customDescription;
    public String hintText;
    public int mainColor;
    public float contentAlpha = 1.0f;
    public int fillColor, strokeColor;
    public int defaultFillColor, defaultStrokeColor, defaultTextColor;
    public int selectedFillColor, unselectedFillColor, selectedTextColor, unselectedTextColor;
    public int defaultSelectedFillColor, defaultUnselectedFillColor, defaultSelectedTextColor, defaultUnselectedTextColor;
    private final GradientDrawable background = new GradientDrawable();
    /** Shows the share of the background that the level gives (all of it until progress is set). */
    private final ClipDrawable progressClip = new ClipDrawable(background, Gravity.START, ClipDrawable.HORIZONTAL);

    /** Takes the button view, its default colours and its background. */
    public void attach(View view) {
        buttonView = view;
        context = view.getContext();
        textView = view instanceof TextView ? (TextView) view : null;
        mainColor = context.getColor(ButtonResources.getFillBlueColor());
        defaultFillColor = mainColor;
        defaultStrokeColor = context.getColor(ButtonResources.getStrokeColor());
        defaultTextColor = context.getColor(ButtonResources.getFillBlueTextColor());
        defaultSelectedFillColor = mainColor;
        defaultSelectedTextColor = defaultTextColor;
        defaultUnselectedFillColor = context.getColor(ButtonResources.getFillGrayColor());
        defaultUnselectedTextColor = context.getColor(ButtonResources.getFillGrayTextColor());
        selectedFillColor = defaultSelectedFillColor;
        selectedTextColor = defaultSelectedTextColor;
        unselectedFillColor = defaultUnselectedFillColor;
        unselectedTextColor = defaultUnselectedTextColor;
        background.setCornerRadius(context.getResources().getDisplayMetrics().density * 12);
        progressClip.setLevel(10000);
        view.setBackground(progressClip);
        applyStyle();
        initAccessibility();
    }

    public TextView getTextView() {
        return textView;
    }

    public void initAccessibility() {
        buttonView.setFocusable(true);
    }

    /** Download progress 0..1, drawn as the filled share of the background. */
    public void setProgress(float value) {
        progress = Math.max(0f, Math.min(1f, value));
        progressClip.setLevel((int) (progress * 10000));
        refreshBackground();
    }

    /** Hooks of the spoken progress; the download button implements them. */
    public void startProgressAnnounce() {
    }

    public void stopProgressAnnounce() {
    }

    public void applyStyle() {
        fillColor = defaultFillColor;
        strokeColor = defaultStrokeColor;
        applyTextColor(defaultTextColor);
        refreshBackground();
    }

    /** Colours of the selected or unselected state, following the view's selection. */
    public void updateSelectionColors() {
        boolean selected = buttonView.isSelected();
        fillColor = selected ? selectedFillColor : unselectedFillColor;
        applyTextColor(selected ? selectedTextColor : unselectedTextColor);
        refreshBackground();
    }

    public void applyTextColor(int color) {
        if (textView != null) {
            textView.setTextColor(color);
        }
    }

    private void refreshBackground() {
        background.setColor(fillColor);
        background.setStroke((int) context.getResources().getDisplayMetrics().density, strokeColor);
    }

    /** Share of the press fade (0: none, 1: full). */
    public float getAnimationFactor() {
        return 0.5f;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        buttonView.setAlpha((Float) valueAnimator.getAnimatedValue("alpha"));
    }

    public static boolean isAccessibilityEnabled(Context context) {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return manager != null && manager.isEnabled();
    }
}
