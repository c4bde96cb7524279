/*
 * Contract for a blur overlay view: show and dismiss, each with optional animation, plus layout
 * and visibility pass-throughs. The optional hooks default to doing nothing.
 */
package com.vivo.recents.recents.blur;

import android.view.View;
import android.view.ViewGroup;

public interface IVivoBlurView {

    /**
     * Shows the blur view.
     */
    void show(boolean animate);

    default void setReleasableWhenInvisible(boolean enable) {

    }

    /**
     * endAction lets the caller run code once the dismiss has finished.
     */
    void dismiss(boolean withAnimation, Runnable endAction);

    /**
     * 获取根View
     */
    View getView();

    /**
     * By default this reports not hidden; implementations that track hiding override it.
     */
    default boolean isHidden() {
        return false;
    }

    default void belowViewInvalidated() {

    }

    /**
     * @see #uiThreadModeEnable()
     */
    default void setDrawerSkipBelowViewInvalidate(boolean skip) {

    }

    default void setEnableOptimizedBlurAlgorithm(boolean enable) {

    }


    default void uiThreadModeEnable() {

    }

    void setLayoutParams(ViewGroup.LayoutParams params);

    int getVisibility();
    void setVisibility(int visibility);
}
