package com.vivo.widget.hover.view;

import android.graphics.Rect;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

import com.vivo.widget.hover.base.Scene;

/**
 * One hover target: the view, the group (parent) it was registered under, its scene and the
 * coefficients by which the target helper moves and scales it. innerRect is the view's bounds in
 * the helper's event coordinates; outerRect is the hover shape (width x height, centered on it),
 * and the hot spot, where the cursor counts as on the target, is the outer rect.
 */
public class TargetView {
    private final View mTargetView;
    private final View mParent;
    private final Scene mScene;
    private int mWidth;
    private int mHeight;
    private int mRadius;
    private float mScaleCoefficient = 1.0f;
    private float mMoveCoefficientX = 0.05f;
    private float mMoveCoefficientY = 0.05f;
    private final float mOriginAlpha;
    private float mOriginTranslationX;
    private float mOriginTranslationY;
    private boolean mForbidAnim;
    private final Rect mInnerRect = new Rect();
    private final Rect mOuterRect = new Rect();
    private final Rect mHotSpot = new Rect();
    /** Where views hovered off their rest stood before: a target made before its view is back takes that origin. */
    private static final Map<View, float[]> sRestingPlaces = new WeakHashMap<>();

    public TargetView(View view) {
        this(view, 0, 0, 0, 1.0f, null, (View) null);
    }

    public TargetView(View view, int w, int h, int r, Scene scene, View parent) {
        this(view, w, h, r, 1.0f, scene, parent);
    }

    public TargetView(View view, int w, int h, int r, float s, Scene scene, View parent) {
        mTargetView = view;
        mWidth = w;
        mHeight = h;
        mRadius = r;
        mScaleCoefficient = s;
        mScene = scene;
        mParent = parent;
        mOriginAlpha = view.getAlpha();
        float[] rest = sRestingPlaces.get(view);
        mOriginTranslationX = rest != null ? rest[0] : view.getTranslationX();
        mOriginTranslationY = rest != null ? rest[1] : view.getTranslationY();
    }

    /** The view leaves its rest for the hover (true), or is back at it (false). */
    public void setMoved(boolean moved) {
        if (moved) {
            sRestingPlaces.putIfAbsent(mTargetView, new float[] {mOriginTranslationX, mOriginTranslationY});
        } else {
            sRestingPlaces.remove(mTargetView);
        }
    }

    /**
     * Places the target at the given view bounds: the outer rect (and hot spot) takes the target
     * size centered on them, or the bounds themselves while no size is set. Empty bounds (a
     * hidden view) leave no hot spot.
     */
    public void updateRect(Rect bounds) {
        mInnerRect.set(bounds);
        if (bounds.isEmpty()) {
            mOuterRect.setEmpty();
            mHotSpot.setEmpty();
            return;
        }
        int w = getWidth() / 2;
        int h = getHeight() / 2;
        mOuterRect.set(bounds.centerX() - w, bounds.centerY() - h, bounds.centerX() + w, bounds.centerY() + h);
        mHotSpot.set(mOuterRect);
    }

    /**
     * Puts the view back to its origin alpha, translation and scale and forgets its place.
     */
    public void clearTarget() {
        mTargetView.animate().cancel();
        mTargetView.setAlpha(mOriginAlpha);
        mTargetView.setTranslationX(mOriginTranslationX);
        mTargetView.setTranslationY(mOriginTranslationY);
        mTargetView.setScaleX(1.0f);
        mTargetView.setScaleY(1.0f);
        setMoved(false);
        mInnerRect.setEmpty();
        mOuterRect.setEmpty();
        mHotSpot.setEmpty();
    }

    public View getTargetView() {
        return mTargetView;
    }

    public View getParent() {
        return mParent;
    }

    public Scene getScene() {
        return mScene;
    }

    /** The hover shape width: the set width, else the view's bounds width. */
    public int getWidth() {
        return mWidth > 0 ? mWidth : mInnerRect.width();
    }

    public int getHeight() {
        return mHeight > 0 ? mHeight : mInnerRect.height();
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public int getRadius() {
        return mRadius;
    }

    public Rect getInnerRect() {
        return mInnerRect;
    }

    public Rect getOuterRect() {
        return mOuterRect;
    }

    public Rect getHotSpot() {
        return mHotSpot;
    }

    public float getScaleCoefficient() {
        return mScaleCoefficient;
    }

    public void setScaleCoefficient(float scaleCoefficient) {
        mScaleCoefficient = scaleCoefficient;
    }

    public float getMoveCoefficientX() {
        return mMoveCoefficientX;
    }

    public void setMoveCoefficientX(float moveCoefficientX) {
        mMoveCoefficientX = moveCoefficientX;
    }

    public float getMoveCoefficientY() {
        return mMoveCoefficientY;
    }

    public void setMoveCoefficientY(float moveCoefficientY) {
        mMoveCoefficientY = moveCoefficientY;
    }

    public float getOriginAlpha() {
        return mOriginAlpha;
    }

    public float getOriginTranslationX() {
        return mOriginTranslationX;
    }

    public void setOriginTranslationX(float translationX) {
        mOriginTranslationX = translationX;
    }

    public float getOriginTranslationY() {
        return mOriginTranslationY;
    }

    public void setOriginTranslationY(float translationY) {
        mOriginTranslationY = translationY;
    }

    public boolean isForbidAnim() {
        return mForbidAnim;
    }

    public void setForbidAnim(boolean forbid) {
        mForbidAnim = forbid;
    }
}
