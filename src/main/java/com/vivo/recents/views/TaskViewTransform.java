package com.vivo.recents.views;

/**
 * The visual state of one task card for a scroll position, as the layout algorithms compute it.
 */
public class TaskViewTransform {
    public float translationX;
    public float translationY;
    public float translationZ;
    public float translationOffset;
    public float scale = 1f;
    public float alpha = 1f;
    public float elevation;
    public float elevationColorAlpha;
    public float cornerProgress;
    public float headAlpha = 1f;
    public float headTransformRatio;
    public float stackLabelAlphaTransformRadio;
    /** 0 (no dim) to 1. */
    public float dimAlpha;
    public int rotation;
    public boolean visible;
    public boolean taskPress;
    public boolean focusScale;
    public boolean abandonScale;

    public void reset() {
        translationX = translationY = translationZ = translationOffset = 0;
        scale = alpha = headAlpha = 1f;
        elevation = elevationColorAlpha = cornerProgress = headTransformRatio = 0;
        stackLabelAlphaTransformRadio = 0;
        dimAlpha = 0;
        rotation = 0;
        visible = taskPress = focusScale = abandonScale = false;
    }

    /** Takes the view's current state, so an animation can start from where the view is. */
    public void fillIn(TaskView tv) {
        translationX = tv.getTranslationX();
        translationY = tv.getTranslationY();
        translationZ = tv.getTranslationZ();
        scale = tv.getScaleX();
        alpha = tv.getAlpha();
        visible = tv.getVisibility() == android.view.View.VISIBLE;
        cornerProgress = tv.getCornerProgress();
        headAlpha = tv.getHeadAlpha();
    }

    @Override
    public String toString() {
        return "TaskViewTransform{x=" + translationX + ", y=" + translationY + ", z=" + translationZ
                + ", scale=" + scale + ", alpha=" + alpha + ", visible=" + visible + "}";
    }
}
