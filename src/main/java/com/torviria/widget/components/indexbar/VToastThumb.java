/*
 * Extends the index-bar thumb selector with a PopupWindow bubble that shows the touched entry
 * beside the bar. onTouchSlide drives it: down and move record the position and show or move the
 * popup, while release dismisses it, shows it, or animates it to its resting place. Each show or
 * move asks the ShowListener, by default the built-in ToastTextView, for a content view, and
 * calculatePopupLocation turns the touch point or a fixed margin into drop-down offsets. In
 * auto-dismiss mode a Handler posts DismissTask after delayedTime whenever no touch is active; the
 * colour and radius overrides repaint the shared background drawable and text.
 */
package com.torviria.widget.components.indexbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torviria.core.utils.LogUtils2;
import com.torviria.core.utils.ReflectionUtils;
import com.torviria.core.utils.ResourceUtils;
import com.torviria.core.utils.RomVersionUtils;
import com.torviria.core.utils.RoundRectBorderDrawable;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.ViewEffectUtils;
import com.torviria.core.utils.ViewUtils;

public class VToastThumb extends VThumbSelector {
    /**
     * Wraps popupContainer at wrap-content size and is anchored to this view through
     * showAsDropDown and update.
     */
    private PopupWindow popupWindow = null;
    private FrameLayout popupContainer = null;
    private ShowListener showListener = null;
    /**
     * Position and index from the last onTouchSlide call with pos >= 0; updatePopupView hands both
     * to the ShowListener.
     */
    private int alphabetPos = 0;
    private int alphabetIndex = 0;
    private int horizontalMargin = 30;
    private int verticalMargin = 40;
    private int viewWidth = 0;
    private int viewHeight = 0;
    /**
     * Set only by updatePopupView: true when the listener returned a view for the current
     * position; callers dismiss or skip moving the popup when it is false.
     */
    private boolean hasContent = false;
    private Context context2 = null;
    /**
     * When true the popup closes through DismissTask after delayedTime, on setActiveIndex or on
     * detach; when false it closes only through dismissPopup, which runs on release or when no
     * content is available.
     */
    private boolean autoDismiss = true;
    /**
     * True from a down or move with pos >= 0 until up or cancel; while true no dismiss task is
     * scheduled, so the popup stays up during a drag.
     */
    private boolean isTouching2 = false;
    /**
     * Auto-dismiss delay in milliseconds.
     */
    private long delayedTime = 2000L;
    /**
     * Created without a looper argument, so it posts to the looper of the thread that built the
     * view.
     */
    private Handler handler = new Handler();
    private DismissTask dismissTask = new DismissTask();
    private ToastTextView toastTextView = null;
    /**
     * When true, positions follow getActiveCenterY instead of the raw touch Y, and window scrolls
     * reposition the popup.
     */
    private boolean newAnimation = false;
    /**
     * When true, isPopupOffScreen always reports false, so scrolling never closes the popup.
     */
    private boolean forceDisplay = true;
    private ViewTreeObserver viewTreeObserver;
    private PathInterpolator interpolator;
    private ValueAnimator moveAnimator;
    /**
     * Shared popup background: the colour overrides set its fill and setThumbRadius sets its
     * corner radius.
     */
    final RoundRectBorderDrawable backgroundDrawable;

    /*
    每个字母内容回调
     */
    public interface ShowListener {
        /*
        getView可以根据position 和 alphabetIndex 展示任意View
         */
        View getView(VToastThumb vToastThumb, int position, int alphabetIndex);
    }

    /**
     * The popup, text view and background drawable must exist before updateSystemColor and
     * updateThumbRadius run, because the colour and radius overrides below write to toastTextView
     * and backgroundDrawable.
     */
    public VToastThumb(Context context, AttributeSet attrs) {
        super(context, attrs);
        ReflectionUtils.setViewNightMode(this,0);
        // Starts in follow mode, where the popup tracks the touch point until setToastFixed(true).
        hasDefaultState = false;
        this.context2 = context;
        // At density 3.0 this gives 36 px from the bar and a 120 px fixed vertical margin.
        horizontalMargin = (int) (12.0f * getCurrentDensity());
        verticalMargin = (int) (40.0f * getCurrentDensity());
        popupContainer = new FrameLayout(context);
        // -2 is WRAP_CONTENT for both width and height.
        popupWindow = new PopupWindow(popupContainer, -2, -2);
        popupWindow.setAnimationStyle(R$style.Vigour_Widget_VToastThumb_PopupAnimation);
        toastTextView = new ToastTextView(context2);
        backgroundDrawable = new RoundRectBorderDrawable(ResourceUtils.toPx(13), R$color.torviria_vindexbar_tmbtoast_bground_color);
        popupContainer.setBackground(backgroundDrawable);
        popupContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        toastTextView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        ReflectionUtils.setViewNightMode(toastTextView,0);
        // The built-in text view is the default content provider; setShowListener can replace it.
        setShowListener(toastTextView);
        if (romVersion >= 13.0F) {
            ViewEffectUtils.applyEffect(toastTextView);
        }
        updateSystemColor();
        updateThumbRadius();
    }

    /**
     * Enabling registers scrollListener on the activity decor view once, guarded by the null
     * check; disabling later leaves it registered, but it ignores scrolls while newAnimation is
     * false.
     */
    public void setNewAnimation(boolean newAnimation) {
        this.newAnimation = newAnimation;
        if (newAnimation && viewTreeObserver == null) {
            viewTreeObserver = ViewUtils.findActivity(context2).getWindow().getDecorView().getViewTreeObserver();
            viewTreeObserver.addOnScrollChangedListener(scrollListener);
        }
    }

    public void setForceDisplay(boolean forceDisplay) {
        this.forceDisplay = forceDisplay;
    }

    public void setShowListener(ShowListener showListener) {
        this.showListener = showListener;
    }

    /**
     * Clears hasContent first, so having no listener or getting a null view leaves the popup
     * marked empty; the old children stay in the container, but callers then dismiss or skip
     * showing.
     */
    private void updatePopupView() {
        hasContent = false;
        if (showListener != null) {
            //把alphabetPos和alphabetIndex传出去，自由展示
            View view = showListener.getView(this, alphabetPos, alphabetIndex);
            if (view != null) {
                popupContainer.removeAllViews();
                popupContainer.addView(view, -2, -2);
                hasContent = true;
            }
        }
    }

    /**
     * True switches calculatePopupLocation to a fixed vertical offset from verticalMargin and
     * topOffset, and makes release reposition the popup without animation.
     */
    public void setToastFixed(boolean isFixed) {
        hasDefaultState = isFixed;
    }

    /**
     * A positive delay enables auto-dismiss; zero or a negative value disables it and keeps the
     * previous delay for when it is enabled again.
     */
    public void setToastDelayedTime(long delayedTime) {
        if (delayedTime > 0) {
            autoDismiss = true;
            this.delayedTime = delayedTime;
            return;
        }
        autoDismiss = false;
    }

    /**
     * Acts only when auto-dismiss is off; in auto mode closing is left to DismissTask,
     * setActiveIndex and onDetachedFromWindow.
     */
    private void dismissPopup() {
        if (popupWindow.isShowing() && (!autoDismiss)) {
            popupWindow.dismiss();
        }
    }

    private boolean isPopupShowing() {
        return popupWindow.isShowing();
    }

    /**
     * Refreshes content and records popupY even when nothing is shown. A fresh show anchors the
     * popup to this view and plays the show animation; an already visible popup is not moved here.
     * The timer restarts by removing any pending task before posting a new one.
     */
    private void showPopup(float firstY) {
        int[] position = new int[2];
        updatePopupView();
        calculatePopupLocation(position, firstY);
        popupY = position[1];
        if (hasContent) {
            if (!isPopupShowing()) {
                popupWindow.showAsDropDown(this, position[0], position[1]);
                if (popupContainer != null) {
                    Animation animation = AnimationUtils.loadAnimation(context2, R$anim.torviria_indexbar_popup_view_show_rom14_0);
                    popupContainer.startAnimation(animation);
                }
            }
            if (autoDismiss && !isTouching2) {
                handler.removeCallbacks(dismissTask);
                handler.postDelayed(dismissTask, delayedTime);
            }
        } else {
            dismissPopup();
        }
    }

    /**
     * Animates the vertical offset from fromY to toY over 250 ms; each frame calls
     * updatePopupPosition with startY as the fixed Y, but the rounded animated value overrides the
     * vertical offset and becomes popupY. The interpolator is loaded once and reused.
     */
    private void animatePopupPosition(final int startY, int fromY, int toY) {
        if (interpolator == null) {
            interpolator = (PathInterpolator) AnimationUtils.loadInterpolator(getContext(), R$anim.torviria_indexbar_popup_translate_interpolar_rom14_0);
        }
        moveAnimator = ValueAnimator.ofFloat(fromY, toY);
        moveAnimator.setInterpolator(interpolator);
        moveAnimator.setDuration(250L);
        moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                updatePopupPosition((float) startY, Math.round((float) ((Float) animation.getAnimatedValue()).floatValue()));
            }
        });
        moveAnimator.start();
    }

    /**
     * Fills position with showAsDropDown offsets: x from the anchor's left edge, y from its
     * bottom. Layout direction 1 is RTL and places the popup horizontalMargin to the right;
     * otherwise it sits horizontalMargin plus its own measured width to the left. measure(0, 0)
     * measures without limits so size is known before showing.
     */
    private void calculatePopupLocation(int[] position, float firstY) {
        // Throws a NullPointerException at once when position is null.
        position.getClass();
        if (getLayoutDirection() == 1) {
            position[0] = Math.abs(horizontalMargin);
        } else {
            popupContainer.measure(0, 0);
            position[0] = ((-Math.abs(horizontalMargin)) - popupContainer.getMeasuredWidth());
        }

        // Follow mode, where y is the offset from the bar's bottom that centres the popup on a Y.
        // With viewHeight 1000, touch Y 300 and popup height 100, y = -(1000 - 300 + 50) = -750,
        // which puts the popup top at 250 and its centre at 300.
        if (!hasDefaultState) {
            if (isTouching) {
                // Keep the touch point between the centres of the first and the last item
                float touchY = (int) touchDownY;
                float top = topOffset + getPaddingTop();
                float halfItem = itemHeight / 2.0f;
                if (touchY < halfItem + top) {
                    touchY = top + halfItem;
                }
                // Example: top 20, itemHeight 40 and 10 items clamp touch Y to the range 40 to
                // 400.
                float lastIndex = getItemCount() - 1;
                if (touchY > lastIndex * itemHeight + top + halfItem) {
                    touchY = top + lastIndex * itemHeight + halfItem;
                }
                if (popupContainer != null) {
                    popupContainer.measure(0, 0);
                    int measuredHeight = popupContainer.getMeasuredHeight();
                    position[1] = (int) (-(viewHeight - touchY + (measuredHeight / 2)));
                } else {
                    position[1] = (int) (-(viewHeight - touchY));
                }
            } else if (popupContainer != null) {
                popupContainer.measure(0, 0);
                int measuredHeight2 = popupContainer.getMeasuredHeight();
                position[1] = (int) (-(viewHeight - firstY + (measuredHeight2 / 2)));
            } else {
                position[1] = (int) (-(viewHeight - firstY));
            }
        } else if (viewHeight < verticalMargin + topOffset) {
            position[1] = (int) (verticalMargin + topOffset - viewHeight);
        } else {
            position[1] = (int) (-(viewHeight - verticalMargin - topOffset));
        }

    }

    /**
     * Repositions a popup that is already visible and never shows a hidden one. An animateY of
     * -10000 keeps the computed Y; any other value replaces it. The -1 width and height keep the
     * popup's current size. Without content it falls back to dismissPopup, which closes the popup
     * only in non-auto mode.
     */
    void updatePopupPosition(float fixedY, int animateY) {
        int[] position = new int[2];
        updatePopupView();
        calculatePopupLocation(position, fixedY);
        if (animateY != -10000) {
            position[1] = animateY;
        }
        popupY = position[1];
        if (hasContent) {
            if (isPopupShowing()) {
                popupWindow.update(this, position[0], position[1], -1, -1);
                if (!autoDismiss || isTouching2) {
                    return;
                }
                // Reached only in auto mode without a touch, so the countdown restarts from this
                // move.
                handler.removeCallbacks(dismissTask);
                handler.postDelayed(dismissTask, (long) delayedTime);
                return;
            }
            return;
        }
        dismissPopup();
    }

    //fixY点滑动更新Y坐标
    void refreshPopupPosition(float fixY) {
        // Scroll-driven refresh: unlike updatePopupPosition it does not reload content and relies
        // on hasContent from the last refresh. A popup that isPopupOffScreen reports as off screen
        // is closed and its timer cancelled, whatever autoDismiss is.
        int[] position = new int[2];
        calculatePopupLocation(position, fixY);
        popupY = position[1];
        if (!hasContent) {
            return;
        }
        if (isPopupOffScreen(popupWindow)) {
            handler.removeCallbacks(dismissTask);
            popupWindow.dismiss();
        } else if (popupWindow.isShowing()) {
            popupWindow.update(this, position[0], position[1], -1, -1);
            if (autoDismiss && !isTouching2) {
                handler.removeCallbacks(dismissTask);
                handler.postDelayed(dismissTask, delayedTime);
            }
        }
    }

    /**
     * Checks the content view's top on screen against the default display height. A top at or
     * above 0, or a bottom at or past the screen height, counts as off screen unless forceDisplay
     * is set, which returns false after the lookups.
     */
    private boolean isPopupOffScreen(PopupWindow popupWindow) {
        int screenHeight = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        View contentView = popupWindow.getContentView();
        int height = contentView.getHeight();
        int[] posOnScreen = new int[2];
        contentView.getLocationOnScreen(posOnScreen);
        int y = posOnScreen[1];
        if (forceDisplay) {
            return false;
        }
        if (y <= 0 || y + height >= screenHeight) {
            return true;
        }
        return false;
    }

    /**
     * Registered by setNewAnimation; re-anchors the popup to the active item's centre on every
     * window scroll while newAnimation is on.
     */
    private final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            LogUtils2.debug("vindexbar_5.1.1.1_VToastThumb", "newAnimation " + newAnimation);
            if (newAnimation) {
                refreshPopupPosition((float) getActiveCenterY());
            }
        }
    };

    /**
     * Checks autoDismiss again when it runs, so a task posted before auto-dismiss was turned off
     * does nothing.
     */
    class DismissTask implements Runnable {
        DismissTask() {
        }

        @Override
        public void run() {
            if (popupWindow.isShowing() && autoDismiss) {
                popupWindow.dismiss();
            }
        }
    }

    /**
     * In auto mode a programmatic selection change closes the popup and cancels its timer; in
     * non-auto mode the popup stays.
     */
    @Override
    public void setActiveIndex(int i) {
        super.setActiveIndex(i);
        if (autoDismiss) {
            handler.removeCallbacks(dismissTask);
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    }

    /**
     * In auto mode, cancels the pending task and closes the popup before detaching, so no delayed
     * dismiss runs after the view leaves the window.
     */
    @Override
    public void onDetachedFromWindow() {
        if (autoDismiss) {
            handler.removeCallbacks(dismissTask);
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
        super.onDetachedFromWindow();
    }

    /**
     * viewHeight is stored before any position calculation, since every y offset is measured from
     * the bar's bottom. The closing update only moves a popup that is already showing.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        viewHeight = bottom - top;
        viewWidth = right - left;
        super.onLayout(changed, left, top, right, bottom);
        updatePopupPosition(getActiveCenterY(), -10000);
    }

    /**
     * Actions 0 and 2 are DOWN and MOVE, and 1 and 3 are UP and CANCEL. A negative pos on down or
     * move changes nothing. The first valid touch shows the popup; later moves reposition it,
     * following the active item's centre in newAnimation mode.
     */
    @Override
    public void onTouchSlide(MotionEvent event, int pos, int index, float activeY) {
        super.onTouchSlide(event, pos, index, activeY);
        if (LogUtils2.isDebug) {
            LogUtils2.debug("vindexbar_5.1.1.1_VToastThumb", "event.getAction() " + event.getAction() + "alphabetPos " + pos + " ,isShow() " + isPopupShowing());
        }
        switch (event.getAction()) {
            case 0:
            case 2:
                if (pos >= 0) {
                    alphabetPos = pos;
                    alphabetIndex = index;
                    isTouching2 = true;
                    if (!isPopupShowing()) {
                        showPopup(activeY);
                        break;
                    } else if (newAnimation) {
                        updatePopupPosition((float) getActiveCenterY(), -10000);
                        break;
                    } else {
                        updatePopupPosition(activeY, -10000);
                        break;
                    }
                }
                break;
            case 1:
            case 3:
                if (LogUtils2.isDebug) {
                    LogUtils2.debug("vindexbar_5.1.1.1_VToastThumb", "event.getAction() " + event.getAction() + "alphabetPos " + pos + " ,isShow() " + isPopupShowing());
                }
                // On release, non-auto mode closes the popup. Auto mode shows it if hidden, and
                // the timer is then scheduled. A visible popup is repositioned in fixed mode, or
                // in follow mode glides from the last popupY to its computed resting Y.
                if (newAnimation) {
                    activeY = getActiveCenterY();
                }
                // Cleared before the calls below so that showPopup and updatePopupPosition
                // schedule the auto-dismiss.
                isTouching2 = false;
                if (!autoDismiss) {
                    dismissPopup();
                    break;
                } else if (!isPopupShowing()) {
                    showPopup(activeY);
                    break;
                } else {
                    if (hasDefaultState) {
                        updatePopupPosition(activeY, -10000);
                        return;
                    }
                    int[] position = new int[2];
                    calculatePopupLocation(position, activeY);
                    animatePopupPosition((int) activeY, popupY, position[1]);
                    return;
                }
            // Any other action only logs, and only when LogUtils2.isDebug is set.
            default:
                if (LogUtils2.isDebug) {
                    LogUtils2.debug("vindexbar_5.1.1.1_VToastThumb", "event.getAction() nothing");
                    return;
                }
                return;
        }
    }

    /**
     * Fills the popup with the second entry of colors and picks black text when VThemeIconUtils
     * judges the colours light.
     */
    @Override
    public void setThumbSystemColorNightModeRom14(int[] colors) {
        super.setThumbSystemColorNightModeRom14(colors);
        int currentColor = colors[1];
        if (toastTextView != null && backgroundDrawable != null) {
            updateTextColor(currentColor, VThemeIconUtils.isLightThemeColor(colors));
            backgroundDrawable.setFillColor(currentColor);
        }
    }

    /**
     * Uses the third entry of colors and never asks for black text.
     */
    @Override
    public void setThumbSystemColorByDayModeRom14(int[] colors) {
        super.setThumbSystemColorByDayModeRom14(colors);
        int currentColor = colors[2];
        if (toastTextView != null && backgroundDrawable != null) {
            updateTextColor(currentColor, false);
            backgroundDrawable.setFillColor(currentColor);
        }
    }

    @Override
    public void setThumbSystemColorRom13AndLess(float currentRomVersion) {
        super.setThumbSystemColorRom13AndLess(currentRomVersion);
        int thumbNumColor = VThemeIconUtils.getSystemPrimaryColor();
        // A value of -1 from getSystemPrimaryColor leaves the current colours unchanged.
        if (thumbNumColor == -1) {
            return;
        }
        if (toastTextView != null && backgroundDrawable != null) {
            updateTextColor(thumbNumColor, false);
            backgroundDrawable.setFillColor(thumbNumColor);
        }
    }

    /**
     * In day mode the order of choice is an explicitly set toastBgColor, then the theme main
     * colour when system colour is enabled and it is not -1, then the resource colour, swapped on
     * low ROM versions for the adapted base background. Night mode always uses the fixed
     * background and text resources and stores the resource id in toastBackgroundColor.
     */
    @Override
    public void setViewDefaultColor2() {
        super.setViewDefaultColor2();
        if (toastTextView != null && backgroundDrawable != null) {
            if (isNightMode) {
                toastBackgroundColor = R$color.torviria_vindexbar_tmbtoast_bground_color;
                backgroundDrawable.setFillColor(ResourceUtils.getColor2(context2, toastBackgroundColor));
                toastTextView.setTextColor(ResourceUtils.getColor2(context2, R$color.torviria_vindexbar_tmbtoast_text_color));
            } else {
                int currentColor2;
                if (toastBgColorSet) {
                    updateTextColor(toastBgColor, false);
                    backgroundDrawable.setFillColor(toastBgColor);
                } else if (VThemeIconUtils.isSystemColorEnabled() && VThemeIconUtils.getThemeMainColor(context2) != -1) {
                    updateTextColor(VThemeIconUtils.getThemeMainColor(context2), false);
                    backgroundDrawable.setFillColor(VThemeIconUtils.getThemeMainColor(context2));
                } else {
                    currentColor2 = ResourceUtils.getColor2(context2, R$color.torviria_vindexbar_tmbtoast_bground_color_rom_15_0);
                    if (RomVersionUtils.isRomVersionLow(romVersion)) {
                        currentColor2 = adaptColor(context2, ResourceUtils.getColor2(context2, R$color.torviria_vindexbar_tmbtoast_bground_color));
                    }
                    updateTextColor(currentColor2, false);
                    backgroundDrawable.setFillColor(currentColor2);
                }
            }
        }
    }

    /**
     * From merged ROM version 15 the radius comes from VThemeIconUtils.getFilletRadius with 100
     * and true, and the radius argument is ignored. Older versions map 0 to 4, 1 to 13, 2 and 3 to
     * 17 and anything else to 13, each through toPx; they return unchanged while toastTextView is
     * still null.
     */
    @Override
    public void setThumbRadius(int radius) {
        super.setThumbRadius(radius);
        int thumbRadius;
        if (RomVersionUtils.getMergedRomVersion(context2) >= 15.0f) {
            LogUtils2.debug("vindexbar_5.1.1.1_VToastThumb", "setThumbRadius: " + radius);
            thumbRadius = VThemeIconUtils.getFilletRadius(context2, 100, true);
        } else if (toastTextView == null) {
            return;
        } else {
            int defaultRadius = ResourceUtils.toPx(13);
            switch (radius) {
                case 0:
                    defaultRadius = ResourceUtils.toPx(4);
                    break;
                case 1:
                    defaultRadius = ResourceUtils.toPx(13);
                    break;
                case 2:
                case 3:
                    defaultRadius = ResourceUtils.toPx(17);
                    break;
            }
            thumbRadius = defaultRadius;
        }
        backgroundDrawable.setRadius(thumbRadius);
    }

    /**
     * Black text only when asked for. Otherwise white, except on low ROM versions when the
     * background exactly equals the adapted compare colour, which gets the light text colour
     * resource.
     */
    private void updateTextColor(int backgroundColor, boolean useDarkText) {
        if (useDarkText) {
            toastTextView.setTextColor(Color.parseColor("#000000"));
        } else if (RomVersionUtils.isRomVersionLow(romVersion)) {
            if (isSameColor(context2, backgroundColor, adaptColor(context2, ResourceUtils.getColor2(context2, R$color.torviria_vindexbar_tmbtoast_bground_color_compare)))) {
                toastTextView.setTextColor(ResourceUtils.getColor2(context2, R$color.vigour_tmbtoast_text_color_light));
            } else {
                toastTextView.setTextColor(Color.parseColor("#FFFFFF"));
            }
        } else {
            toastTextView.setTextColor(Color.parseColor("#FFFFFF"));
        }
    }

    /**
     * Exact ARGB equality, so colours that differ in any bit count as different.
     */
    private boolean isSameColor(Context context, int color1, int color2) {
        if (color1 == color2) {
            return true;
        }
        return false;
    }

    /**
     * A colour resource id, not a colour value; written by the ToastTextView constructor and by
     * the night branch of setViewDefaultColor2.
     */
    private int toastBackgroundColor;
    /**
     * Last vertical offset computed by showPopup, updatePopupPosition or refreshPopupPosition; the
     * release animation starts from it.
     */
    private int popupY;

    /**
     * Default popup content. As an inner class it reads the outer isNightMode and romVersion while
     * the outer constructor runs, and it writes toastBackgroundColor.
     */
    class ToastTextView extends TextView implements ShowListener {
        public ToastTextView(Context context) {
            // Styled through the theme's toastTextStyle attribute; any background that style
            // supplies is tinted below with SRC_ATOP.
            super(context, null, R$attr.toastTextStyle);
            // Day mode on non-legacy ROM versions uses the rom_15_0 background; night mode or a
            // legacy ROM uses the base one.
            toastBackgroundColor = ((!isNightMode && !RomVersionUtils.isLegacyRom(romVersion)))?R$color.torviria_vindexbar_tmbtoast_bground_color_rom_15_0:R$color.torviria_vindexbar_tmbtoast_bground_color;
            if (getBackground() != null) {
                getBackground().setColorFilter(new PorterDuffColorFilter(ResourceUtils.getColor2(context, toastBackgroundColor), PorterDuff.Mode.SRC_ATOP));
            }
            ReflectionUtils.setViewNightMode(this,0);
        }

        /**
         * Returns null, so no popup is shown, for positions in the header or past the header plus
         * the alphabet. With 2 header entries and 26 letters, pos 0 and 1 and pos 28 or more get
         * null. The text comes from alphaIndex minus the header size, so alphaIndex 5 reads entry
         * 3. A failing lookup is logged, and the view is returned with its previous text.
         */
        @Override
        public View getView(VToastThumb tmbSel, int pos, int alphaIndex) {
            if (pos < tmbSel.getHeader().size() || pos >= tmbSel.getAlphabetBackup().size() + tmbSel.getHeader().size()) {
                return null;
            }
            try {
                setText(tmbSel.getAlphabetBackup().get(alphaIndex - tmbSel.getHeader().size()).getContent());
            } catch (Exception e) {
                LogUtils2.error("vindexbar_5.1.1.1_VToastThumb", "getView exception=", e);
            }
            return this;
        }
    }
}
