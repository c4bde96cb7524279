/*
 * A radio button that either shows a system-supplied radio drawable or builds its own animated
 * state-list button drawable whose background and frame colors are tinted at runtime. The
 * constructors resolve a ROM-mapped context and read styled attributes, and applyAttributes uses
 * isCompatEnabled to choose between the two modes. In the custom mode it loads frame drawables
 * through a ColorHelper, derives default colors and calls refreshColors, which recolors the
 * drawables and rebuilds the button drawable. The ISystemColorRom14 callbacks set the current
 * colors and refresh only when something changed, while backgroundColor and frameColor keep the
 * defaults that setViewDefaultColor restores. Check animations load lazily from setChecked, and
 * onDraw places the button itself and draws vertically centered multi-line text from its own
 * StaticLayout.
 */
package com.torviria.widget.selection;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.AnimatedStateListDrawable;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.RadioButton;

import com.torviria.core.utils.ColorUtils2;
import com.torviria.core.utils.MaterialStyleUtils;
import com.torviria.core.utils.ReflectionUtils;
import com.torviria.core.utils.ResourceUtils;
import com.torviria.core.utils.RomVersionUtils;
import com.torviria.core.utils.ThemeDrawableUtils;
import com.torviria.core.utils.LogUtils2;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.DeviceUtils;
import com.torviria.resmap.ResMapManager;
import com.torviria.resmap.bridge.ContextBridge;

import java.util.ArrayList;
import java.util.HashMap;

import radiostyle.ColorHelper;
import radiostyle.DefaultColorHelper;

/**
 * Passed as the target of VThemeIconUtils.applySystemColor, which answers through the day, night,
 * ROM 13 and default color callbacks below.
 */
public class VRadioButton extends RadioButton implements VThemeIconUtils.ISystemColorRom14 {
    private static final String TAG = "VRadioButton";

    public static final boolean DEBUG = LogUtils2.isDebug;
    /**
     * With -1, or any value other than the two constants below, isCompatEnabled uses the system
     * radio when the merged ROM version is below 13.
     */
    public static int DEFAULT_COMPAT_TYPE = -1;
    /**
     * With COMPAT_LATEST, the custom drawable is used unless the global theme flag is set.
     */
    public static int COMPAT_LATEST = 10; // 不兼容旧的风格
    /**
     * With COMPAT_TO_ROM11, the system radio is used when getRomVersion() is below 13.
     */
    public static int COMPAT_TO_ROM11 = 20; // 兼容到ROM11风格

    /**
     * ROM-mapped context from ResMapManager.byRomVer; every resource and theme lookup in the class
     * goes through it rather than getContext().
     */
    public Context context;
    public boolean followSystemColor = VThemeIconUtils.isFollowSystemColor();

    /**
     * backgroundColor and frameColor are the defaults; the current pair is what applyColorMap,
     * applyPairColors and applyFrameColors actually paint into the drawables.
     */
    public int backgroundColor;
    public int frameColor;
    public int currentBackgroundColor;
    public int currentFrameColor;

    /**
     * backgroundDrawableSet stops updateButtonDrawable from clearing a caller's background;
     * buttonDrawableSet stops onVisibilityChanged from reapplying system colors.
     */
    public boolean backgroundDrawableSet;
    public boolean buttonDrawableSet;
    /**
     * These are nonzero only when applyAttributes kept an attribute resource id, and
     * resetDefaultColor reloads the color from that id instead of from the theme.
     */
    public int backgroundColorResId;
    public int frameColorResId;

    /**
     * Each disabled frame drawable is derived from its enabled counterpart in loadFrameDrawables,
     * and buildStateDrawable takes all four in a fixed order.
     */
    public Drawable checkedFrameDrawable = null;
    public Drawable uncheckedFrameDrawable = null;
    public Drawable checkedFrameDisabledDrawable = null;
    public Drawable uncheckedFrameDisabledDrawable = null;
    /**
     * These stay null until loadAnimDrawables runs, so a button drawable built before that has no
     * check transitions.
     */
    public Drawable uncheckedToCheckedAnim = null;
    public Drawable checkedToUncheckedAnim = null;
    /**
     * Holds the last drawable that was built, or the system drawable, and getRadioDrawable returns
     * it; in system mode it can be null.
     */
    public Drawable radioDrawable;

    /**
     * Stays 0 until applyAttributes runs, and setChecked skips loading animations while it is 0.
     */
    public int styleResId = 0;
    public boolean useSystemRadio = false;
    public int compatType = VRadioButton.DEFAULT_COMPAT_TYPE;
    /**
     * Set only in the custom mode, so every use of it is behind a useSystemRadio check or runs
     * after initColorHelper.
     */
    public ColorHelper colorHelper; // 设置颜色的策略

    /**
     * When true, onInitializeAccessibilityNodeInfo leaves the framework's actions on a checked
     * button in place.
     */
    public boolean skipAccessibilityActions = false;
    /**
     * Makes hasWindowFocus report true, which lets setChecked load check animations while the
     * window is unfocused.
     */
    public boolean allowAnimWithoutFocus = false;

    /**
     * compatType is stored before applyAttributes so that isCompatEnabled sees it, but a
     * radio_compat_type value in the default style would still replace it. With no AttributeSet,
     * the attributes come from VRadioButton_Default alone.
     */
    public VRadioButton(Context context, int compatType) {
        super(context, null, 0, R.style.VRadioButton_Default);
        this.context = ResMapManager.byRomVer(context);
        this.compatType = compatType;
        TypedArray attr = ResMapManager.obtainTypedArray((ContextBridge) this.context, null,
                R.styleable.VRadioButton_Style, 0, R.style.VRadioButton_Default);
        applyAttributes(this.context, attr);
    }

    public VRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VRadioButton(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, R.style.VRadioButton_Default);
    }

    /**
     * Every other XML constructor ends up here. The styled attributes are read through the
     * ROM-mapped context, so resource lookups match the ROM version that ResMapManager resolves.
     */
    public VRadioButton(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        this.context = ResMapManager.byRomVer(context);
        TypedArray attr = ResMapManager.obtainTypedArray(this.context, attrs,
                R.styleable.VRadioButton_Style, defStyle, defStyleRes);
        applyAttributes(this.context, attr);
    }

    /**
     * Needs at least four drawables, in the order checked, unchecked, checked-disabled,
     * unchecked-disabled, or get throws. The enabled checked and unchecked states get keyframe ids
     * 1 and 2. Animator index 0 becomes the 1→2 (checked to unchecked) transition and index 1
     * becomes the 2→1 transition.
     */
    public static AnimatedStateListDrawable buildStateDrawable(ArrayList drawables, ArrayList animatorDrawables) {
        AnimatedStateListDrawable animatedStateListDrawable = new AnimatedStateListDrawable();
        if (drawables != null && !drawables.isEmpty()) {
            animatedStateListDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_checked}, (Drawable) drawables.get(0), 1);
            animatedStateListDrawable.addState(new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked}, (Drawable) drawables.get(1), 2);
            // The first matching entry wins, so the enabled entries come first, then disabled
            // entries without window focus, then disabled and focused ones. The last two entries
            // are fallbacks for any other disabled state.
            animatedStateListDrawable.addState(new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked, -android.R.attr.state_window_focused}, (Drawable) drawables.get(2));
            animatedStateListDrawable.addState(new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked, -android.R.attr.state_window_focused}, (Drawable) drawables.get(3));

            animatedStateListDrawable.addState(new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked, android.R.attr.state_focused }, (Drawable) drawables.get(2));
            animatedStateListDrawable.addState(new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked, android.R.attr.state_focused}, (Drawable) drawables.get(3));
            animatedStateListDrawable.addState(new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked}, (Drawable) drawables.get(3));
            animatedStateListDrawable.addState(new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked}, (Drawable) drawables.get(2));

        }
        // Without animators the drawable changes state without a transition; loadAnimDrawables can
        // add the transitions later using the same ids, 1 and 2.
        if (animatorDrawables != null && !animatorDrawables.isEmpty()) {
            animatedStateListDrawable.addTransition(1, 2,
                    (AnimatedVectorDrawable) animatorDrawables.get(0), false);
            animatedStateListDrawable.addTransition(2, 1,
                    (AnimatedVectorDrawable) animatorDrawables.get(1), false);

        }
        return animatedStateListDrawable;
    }

    private Drawable getSysRadioDrawable() {
        // getIdentifier returns 0 when a name is not found, so the second name is tried only after
        // the first fails, and null is returned when neither exists.
        int resId = context.getResources().getIdentifier("vigour_btn_radio_light", "drawable", "vivo");

        if (resId == 0) {
            resId = context.getResources().getIdentifier("btn_radio", "drawable", "vivo");
        }
        if (resId > 0) {
            return context.getDrawable(resId);
        }
        return null;
    }

    /**
     * A negative top is clamped to 0, and the bottom follows from it. The exact gravity CENTER
     * centers the drawable and text as one block: width 300, drawable 48 and text 100 give left =
     * (300 - 48 - 100) / 2 = 76 and right = 124. Any other gravity, including CENTER_VERTICAL
     * combined with START, puts the drawable at the start edge for the layout direction. The
     * background gets the same bounds.
     */
    public final void drawButtonDrawable(Canvas canvas, Drawable buttonDrawable, int drawableHeight, int drawableWidth, int top) {
        int offset = Math.max(top, 0);
        int bottom = drawableHeight + offset;
        int left;
        int right;
        if (getGravity() != Gravity.CENTER) {
            switch (getLayoutDirection()) {
                case LAYOUT_DIRECTION_RTL:
                    left = getWidth() - drawableWidth;
                    right = getWidth();
                    break;
                case LAYOUT_DIRECTION_LTR:
                default:
                    left = 0;
                    right = drawableWidth;
            }
        } else {
            float textWidth = getPaint().measureText(getText().toString());
            left = (int) (getWidth() - buttonDrawable.getIntrinsicWidth() - textWidth) / 2;
            right = left + buttonDrawable.getIntrinsicWidth();
        }
        buttonDrawable.setBounds(left, offset, right, bottom);
        Drawable background = getBackground();
        if (background != null) {
            background.setBounds(left, offset, right, bottom);
        }
        buttonDrawable.draw(canvas);
    }

    /**
     * In the custom mode this first applies the color-following flag, which triggers a color
     * callback and refresh, and then loads the animations if they are missing. The system mode
     * returns the system drawable unchanged.
     */
    public Drawable getRadioDrawable(boolean isApplySystemColor) {
        if (!useSystemRadio) {
            setFollowSystemColor(isApplySystemColor);
            if (uncheckedToCheckedAnim == null) {
                loadAnimDrawables();
            }
        }
        return radioDrawable;
    }

    public final void initColorHelper() {
        this.colorHelper = new DefaultColorHelper();
    }

    /**
     * compatType must be read before isCompatEnabled runs, because that choice decides every later
     * step and whether colorHelper exists.
     */
    public final void applyAttributes(Context context, TypedArray attrs) {
        this.styleResId = R.style.VRadioButton_Default;
        if (attrs.hasValue(R.styleable.VRadioButton_Style_radio_compat_type)) {
            this.compatType = attrs.getInt(R.styleable.VRadioButton_Style_radio_compat_type, DEFAULT_COMPAT_TYPE);
        }
        useSystemRadio = isCompatEnabled();

        if(useSystemRadio){
            LogUtils2.info(TAG, "show SysRadioButton_vcheckbox_5.0.2.2");
            // The system mode reads no further attributes, so the array is recycled at once. Tint
            // and background are cleared so that only the system drawable shows.
            attrs.recycle();
            Drawable sysDrawable = getSysRadioDrawable();
            if (sysDrawable != null) {
                setButtonDrawable(sysDrawable);
            }
            setButtonTintList(null);
            setBackground(null);
            radioDrawable = sysDrawable;
        } else {
            LogUtils2.info(TAG, "show VRadioButton_vcheckbox_5.0.2.2");

            initColorHelper();
            if (attrs.hasValue(R.styleable.VRadioButton_Style_radio_follow_sys_color)) {
                this.followSystemColor = attrs.getBoolean(R.styleable.VRadioButton_Style_radio_follow_sys_color, this.followSystemColor);
            }
            //可自定义背景
            int backgroundID =
                    ResourceUtils.getColor2(this.context,R.color.torviria_selection_radio_background_color_rom13_5);
            if (attrs.hasValue(R.styleable.VRadioButton_Style_VRadioButton_Background)) {
                this.backgroundColor = attrs.getColor(R.styleable.VRadioButton_Style_VRadioButton_Background, backgroundID);
            }
            // backgroundID holds a color value. A result equal to that resource color is replaced
            // by the theme color, or by the theme main color when there is none. Otherwise the
            // attribute's resource id is kept for resetDefaultColor; getResourceId yields 0 when
            // there is no resource behind the value.
            if (this.backgroundColor == backgroundID) {
                this.backgroundColor = VThemeIconUtils.getThemeColor(context,"torviria.radiobutton.background_color",
                        VThemeIconUtils.getThemeMainColor(context));
            }else{
                this.backgroundColorResId = attrs.getResourceId(R.styleable.VRadioButton_Style_VRadioButton_Background, 0);
            }
            this.currentBackgroundColor = this.backgroundColor;

            //可自定义边框
            int frameID = ResourceUtils.getColor2(this.context, R.color.torviria_selection_radio_frame_color_rom13_5);
            if (attrs.hasValue(R.styleable.VRadioButton_Style_VRadioButton_Frame)) {
                this.frameColor = attrs.getColor(R.styleable.VRadioButton_Style_VRadioButton_Frame, frameID);
            }
            // Works the same way as the background, except that the fallback theme color is the
            // frame resource color itself.
            if (this.frameColor == frameID) {
                this.frameColor = VThemeIconUtils.getThemeColor(context,"torviria.radiobutton.frame_color",frameID);
            }else {
                this.frameColorResId = attrs.getResourceId(R.styleable.VRadioButton_Style_VRadioButton_Frame, 0);
            }
            // This must run before recycle, and it replaces the start padding only when the layout
            // gave none.
            if (!attrs.hasValue(R.styleable.VRadioButton_Style_android_paddingStart)) {
                updateTextPadding();
            }
            this.currentFrameColor = this.frameColor;
            attrs.recycle();
            // Entry 0 of getDrawableResIds is an id array: indices 0 and 1 feed the checked and
            // unchecked frames here, and indices 2 and 3 feed the animations in
            // loadCheckAnimDrawables.
            this.loadFrameDrawables(colorHelper.getDrawableResIds()[0]);

            // A button drawable with the default colors exists before applySystemColor, which may
            // recolor it through one of the callbacks.
            refreshColors();
            VThemeIconUtils.applySystemColor(this.context, followSystemColor, this);
            // Seeds the text cache that onDraw compares against before it rebuilds textLayout.
            lastText = getText();
            logColors("initOrFillRadioBtnDrawable");
        }
        // Runs in both modes.
        ReflectionUtils.setViewNightMode(this, 0);
        MaterialStyleUtils.setVersionTag(this, "5.0.2.2");

    }

    public boolean isUsingSystemRadio() {
        return useSystemRadio;
    }

    public final void loadAnimDrawables() {
        if (!useSystemRadio) {
            // Works only once updateButtonDrawable has installed an AnimatedStateListDrawable.
            // Transitions are added to that existing drawable, so ids 2→1 and 1→2 must match the
            // keyframe ids in buildStateDrawable.
            if (this.getButtonDrawable() instanceof AnimatedStateListDrawable) {
                AnimatedStateListDrawable animatedStateListDrawable = (AnimatedStateListDrawable) this.getButtonDrawable();
                if (this.uncheckedToCheckedAnim == null) {
                    loadCheckAnimDrawables(colorHelper.getDrawableResIds()[0]);
                    // The new animations are colored with the current colors before being
                    // attached, so they match the frames that refreshColors last painted.
                    applyAnimColors(colorHelper.getCheckAnimColorFlags()[0], colorHelper.getCheckAnimPairFlags()[0],
                            colorHelper.getUncheckAnimColorFlags()[0], colorHelper.getUncheckAnimPairFlags()[0]);
                    animatedStateListDrawable.addTransition(2, 1,
                            (AnimatedVectorDrawable) this.uncheckedToCheckedAnim, false);
                    animatedStateListDrawable.addTransition(1, 2,
                            (AnimatedVectorDrawable) this.checkedToUncheckedAnim, false);
                }
            }
            if (DEBUG) {
                LogUtils2.debug(TAG, "loadAnimRes radio end");
            }
        }
    }

    public final void logColors(String tag) {
        if (DEBUG) {
            LogUtils2.debug(TAG,
                    tag
                            + " mCurrentRadioBackgroundColor:" + Integer.toHexString(this.currentBackgroundColor)
                            + " mDefaultRadioBackgroundColor:" + Integer.toHexString(this.backgroundColor)
                            + " mCurrentRadioFrameColor:" + Integer.toHexString(this.currentFrameColor)
                            + " mDefaultRadioFrameColor:" + Integer.toHexString(this.frameColor)
                            + " mFollowSystemColor:" + this.followSystemColor + " text:" + getText() + " hash:" + hashCode());
        }
    }

    @Override
    public boolean hasWindowFocus() {
        // Returning true here makes the focus check in setChecked pass even without real window
        // focus.
        return super.hasWindowFocus() || this.allowAnimWithoutFocus;
    }

    public final void loadCheckAnimDrawables(int[] revealColor) {
        uncheckedToCheckedAnim = ThemeDrawableUtils.loadDrawable(context, styleResId,
                revealColor[2]);
        checkedToUncheckedAnim = ThemeDrawableUtils.loadDrawable(context, styleResId,
                revealColor[3]);
    }

    /**
     * The disabled variants come from ThemeDrawableUtils.setDrawableAlpha with alpha 77, applied
     * to the enabled drawables just loaded.
     */
    public final void loadFrameDrawables(int[] frameColor) {
        checkedFrameDrawable = ThemeDrawableUtils.loadDrawable(context, styleResId, frameColor[0]);
        checkedFrameDisabledDrawable = ThemeDrawableUtils.setDrawableAlpha(this.checkedFrameDrawable, 77);

        uncheckedFrameDrawable = ThemeDrawableUtils.loadDrawable(context, styleResId, frameColor[1]);
        uncheckedFrameDisabledDrawable = ThemeDrawableUtils.setDrawableAlpha(this.uncheckedFrameDrawable, 77);
    }

    /**
     * This recomputes only the default colors. The current colors change only if the callback
     * chosen by applySystemColor copies them. Resource lookups use the field context, and the
     * parameter is read only for the debug log.
     */
    public void resetDefaultColor(Context context, boolean recoverBackgroundColor, boolean recoverFrameColor, boolean recoverTextColor) {
        if (DEBUG) {
            LogUtils2.debug(TAG, "resetDefaultColor uiMode:" + context.getResources().getConfiguration().uiMode + " night: " + context.getResources().getConfiguration().isNightModeActive());
        }
        if (recoverBackgroundColor) {
            // A kept resource id wins over the theme value, so a color given in XML survives a
            // reset.
            if (backgroundColorResId != 0) {
                backgroundColor = ResourceUtils.getColor2(this.context,backgroundColorResId);
            } else {
                backgroundColor = VThemeIconUtils.getThemeColor(this.context,
                        "torviria.radiobutton.background_color", VThemeIconUtils.getThemeMainColor(this.context));
            }
        }
        if (recoverFrameColor) {
            if (frameColorResId != 0) {
                frameColor = ResourceUtils.getColor2(this.context, frameColorResId);
            } else {
                frameColor = VThemeIconUtils.getThemeColor(this.context,
                        "torviria.radiobutton.frame_color",
                        ResourceUtils.getColor2(this.context,R.color.torviria_selection_radio_frame_color_rom13_5));
            }
        }
        if (recoverTextColor) {
            setTextColor(ResourceUtils.getColor2(this.context,R.color.torviria_selection_text_color_rom13_5));
        }
        VThemeIconUtils.applySystemColor(this.context, this.followSystemColor, this);
    }

    public final void updateTextPadding() {
        // Empty text leaves padding untouched. Otherwise only the start padding is replaced, with
        // a tablet or phone dimension, and top, end and bottom are kept.
        if (!TextUtils.isEmpty(getText())) {
            int padingStartRes = DeviceUtils.isPad() ?
                    R.dimen.torviria_vcheckbox_pad_text_padding_start_rom13_0 : R.dimen.torviria_vcheckbox_text_padding_start_rom13_0;
            setPaddingRelative(ResourceUtils.getDimensionPixelSize2(context, padingStartRes),
                    this.getPaddingTop(), this.getPaddingEnd(),this.getPaddingBottom());
        }
    }

    /**
     * 更新按钮的checked与checked状态图的切换
     */
    public final void updateButtonDrawable() {
        //按钮checked与checked状态图的切换
        ArrayList drawables = new ArrayList();
        // checkedToUncheckedAnim goes in first, so buildStateDrawable uses it for the
        // checked→unchecked (1→2) transition.
        ArrayList animatorDrawables = new ArrayList();
        AnimatedStateListDrawable animatedStateListDrawable = null;
        if (this.checkedToUncheckedAnim != null && this.uncheckedToCheckedAnim != null) {
            animatorDrawables.add(this.checkedToUncheckedAnim);
            animatorDrawables.add(this.uncheckedToCheckedAnim);
        }
        // If any of the four frames is missing, nothing is set and radioDrawable keeps its
        // previous value.
        if (this.checkedFrameDrawable != null && this.uncheckedFrameDrawable != null
                && this.checkedFrameDisabledDrawable != null && this.uncheckedFrameDisabledDrawable != null) {
            drawables.add(this.checkedFrameDrawable);
            drawables.add(this.uncheckedFrameDrawable);
            drawables.add(this.checkedFrameDisabledDrawable);
            drawables.add(this.uncheckedFrameDisabledDrawable);
            if (animatorDrawables.isEmpty()) {
                animatedStateListDrawable = buildStateDrawable(drawables, null);
            } else {
                animatedStateListDrawable = buildStateDrawable(drawables, animatorDrawables);
            }
        }
        if (animatedStateListDrawable != null) {
            setButtonDrawable(animatedStateListDrawable);

            setButtonTintList(null);

	        // A background set through setVBackgroundDrawable is kept; otherwise it is cleared so
	        // that only the button drawable shows.
	        if (!backgroundDrawableSet) {
                setBackground(null);
            }
            radioDrawable = animatedStateListDrawable;
        }

        //还原
        drawables.clear();
        // The state list holds its own references, so clearing these local lists does not affect
        // the drawable that was installed.
        animatorDrawables.clear();
    }

    /**
     * With compatType -1 and a merged ROM version of 12.5, the first branch returns true and the
     * system radio is used. With COMPAT_LATEST the result is false unless the global theme flag is
     * set. COMPAT_TO_ROM11 checks getRomVersion() instead of the merged version.
     */
    public final boolean isCompatEnabled() {
        if (ColorUtils2.isGlobalThemeEnabled(context)) {
            LogUtils2.info(TAG, "user has set GlobalTheme flag");
            return true;
        }
        if (this.compatType != COMPAT_TO_ROM11 && this.compatType != COMPAT_LATEST) {
            // 如果已经大于等于13，就直接返回false,不使用系统兼容模式
            if (RomVersionUtils.getMergedRomVersion(context) < 13.0f) {
                LogUtils2.info(TAG, "user set torviria.version.limit");
                return true;
            }
        } else if (this.compatType == COMPAT_LATEST) {
            LogUtils2.info(TAG, "user set COMPAT_LATEST");
            return false;
        } else if (RomVersionUtils.getRomVersion() < 13.0f) {
            LogUtils2.info(TAG, "user set COMPAT_TO_ROM11");
            return true;
        }
        return false;
    }

    /**
     * Each flag array applies either a plain color map or pair colors to one animation. A null
     * array, or an animation that has not been loaded yet, is skipped.
     */
    public final void applyAnimColors(boolean[] uncheckedToChecked, boolean[] checkedToUnchecked,
                                 boolean[] uncheckedToCheckedLine, boolean[] checkedToUncheckedLine) {
        if (uncheckedToChecked != null && uncheckedToCheckedAnim != null) {
            applyColorMap(this.uncheckedToCheckedAnim, uncheckedToChecked);
        }
        if (checkedToUnchecked != null && uncheckedToCheckedAnim != null) {
            applyPairColors(this.uncheckedToCheckedAnim, checkedToUnchecked);
        }
        if (uncheckedToCheckedLine != null && checkedToUncheckedAnim != null) {
            applyColorMap(this.checkedToUncheckedAnim, uncheckedToCheckedLine);
        }
        if (checkedToUncheckedLine != null && checkedToUncheckedAnim != null) {
            applyPairColors(this.checkedToUncheckedAnim, checkedToUncheckedLine);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Night mode is switched off on the canvas before drawing, matching the setViewNightMode
        // call in applyAttributes.
        ReflectionUtils.setCanvasNightMode(canvas, 0);
        Drawable buttonDrawable = getButtonDrawable();
        if (buttonDrawable != null) {
            int verticalGravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
            final int drawableHeight = buttonDrawable.getIntrinsicHeight();
            final int drawableWidth = buttonDrawable.getIntrinsicWidth();
            int top;
            // With BOTTOM, height 60 and drawable 48, top = 12. With TOP or no vertical gravity,
            // top = 0.
            switch (verticalGravity) {
                case Gravity.BOTTOM:
                    top = getHeight() - drawableHeight;
                    break;
                case Gravity.CENTER_VERTICAL:
                    // Single-line or empty text, or a view no taller than the drawable, centers
                    // the drawable: (60 - 48) / 2 = 6.
                    if (TextUtils.isEmpty(getText()) || getHeight() <= drawableHeight || getLineCount() <= 1) {
                        top = (getHeight() - drawableHeight) / 2;
                    } else {
                        TextPaint textPaint = getPaint();
                        Paint.FontMetricsInt metrics = textPaint.getFontMetricsInt();
                        // Lines the drawable up with the first text line: with font top -30,
                        // ascent -26 and paddingTop 10, top1 = 4 + 10 = 14.
                        int top1 = (metrics.ascent - metrics.top) + getPaddingTop();
                        drawButtonDrawable(canvas, buttonDrawable, drawableHeight, drawableWidth, top1);

                        // Text wraps in the width left after the paddings and the drawable,
                        // clamped to 0. The layout is rebuilt only when the text changes, not when
                        // the width changes.
                        int contentWidth = getWidth() - getPaddingStart() - getPaddingEnd() - drawableWidth;
                        if (textLayout == null || !getText().equals(lastText)) {
                            textLayout = new StaticLayout(getText().toString(),
                                    textPaint, Math.max(contentWidth, 0), Layout.Alignment.ALIGN_NORMAL,
                                    1.0f, 0, true);
                            lastText = getText();
                        }

                        if (textLayout != null) {
                            // The shared TextView paint is given the current color and size, so
                            // the cached layout draws with the view's present style.
                            textPaint.setColor(getCurrentTextColor());
                            textPaint.setTextSize(getTextSize());
                            // In RTL the drawable sits at the right, so the text starts after the
                            // end padding. In LTR it is shifted past the drawable and the start
                            // padding.
                            int xOffset = getLayoutDirection() == LAYOUT_DIRECTION_RTL ? getPaddingEnd() : drawableWidth + getPaddingStart();
                            canvas.save();
                            canvas.translate(xOffset, 0);
                            textLayout.draw(canvas);
                            canvas.restore();
                        }
                        // Returning here skips super.onDraw, so the framework does not draw the
                        // button or the text a second time.
                        return;
                    }
                    break;
                case Gravity.TOP:
                default:
                    top = 0;
            }
            // With text, the framework draws the button and text and the computed top goes unused.
            // Without text, the button is placed manually at that top.
            if (!TextUtils.isEmpty(getText())) {
                super.onDraw(canvas);
            } else {
                drawButtonDrawable(canvas, buttonDrawable, drawableHeight, drawableWidth, top);
            }
        }
    }

    /**
     * Cache for the multi-line centered path in onDraw, paired with the text it was built from.
     */
    public StaticLayout textLayout;
    public CharSequence lastText;

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // radio check只需要点击一次
        if (!skipAccessibilityActions && info.isEnabled() && info.isChecked()) {
            info.setClickable(false);
            info.setCheckable(false);
            info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SELECT);
            info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
        }

    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        logColors("onVisibilityChanged");
        if (useSystemRadio) {
            return;
        }
        // When the view becomes visible, system colors are reapplied so that it picks up theme
        // changes made while it was hidden, unless a custom button drawable was set.
        if (visibility == View.VISIBLE && followSystemColor && !buttonDrawableSet) {
            VThemeIconUtils.applySystemColor(context, true, this);
        }
    }

    /**
     * Flag 0 adds the current background color under the background key, and flag 1 adds the
     * current frame color under the frame key. A null flag array does nothing.
     */
    public final void applyColorMap(Drawable drawable, boolean[] visible) {
        if (visible == null) {
            return;
        }
        HashMap<String, Integer> localHashMap = new HashMap<>();
        if (visible[0]) {
            localHashMap.put("RADIO_BOX_BACKGROUND", this.currentBackgroundColor);
        }
        if (visible[1]) {
            localHashMap.put("RADIO_BOX_FRAME", this.currentFrameColor);
        }
        ThemeDrawableUtils.applyColors(drawable, localHashMap);
        localHashMap.clear();
    }

    /**
     * Each key gets a Pair whose first value is its own color and whose second is the other color,
     * so background is paired with frame and frame with background. The flag array must be
     * non-null with two entries.
     */
    public final void applyPairColors(Drawable drawable, boolean[] visible) {
        HashMap localHashMap = new HashMap();
        if (visible[0]) {
            localHashMap.put("RADIO_BOX_BACKGROUND", new Pair(Integer.valueOf(this.currentBackgroundColor), Integer.valueOf(this.currentFrameColor)));
        }
        if (visible[1]) {
            localHashMap.put("RADIO_BOX_FRAME", new Pair(Integer.valueOf(this.currentFrameColor), Integer.valueOf(this.currentBackgroundColor)));
        }
        ThemeDrawableUtils.applyPairColors(drawable, localHashMap);
        localHashMap.clear();
    }

    /**
     * Same mapping as applyColorMap, used for the static frame drawables; a null array is not
     * accepted here.
     */
    public final void applyFrameColors(Drawable drawable, boolean[] paramArrayOfboolean) {
        HashMap localHashMap = new HashMap();
        if (paramArrayOfboolean[0]) {
            localHashMap.put("RADIO_BOX_BACKGROUND", this.currentBackgroundColor);
        }
        if (paramArrayOfboolean[1]) {
            localHashMap.put("RADIO_BOX_FRAME", this.currentFrameColor);
        }
        ThemeDrawableUtils.applyColors(drawable, localHashMap);
        localHashMap.clear();
    }

    /**
     * The order is frames, then animations, then a rebuild, so the new AnimatedStateListDrawable
     * is made from drawables already painted in the current colors.
     */
    public final void refreshColors() {
        if (this.useSystemRadio) {
            return;
        }
        this.applyDrawableColors(this.colorHelper.getCheckedFrameFlags()[0], this.colorHelper.getUncheckedFrameFlags()[0]);

        this.applyAnimColors(this.colorHelper.getCheckAnimColorFlags()[0], this.colorHelper.getCheckAnimPairFlags()[0],
                this.colorHelper.getUncheckAnimColorFlags()[0], this.colorHelper.getUncheckAnimPairFlags()[0]);
        this.updateButtonDrawable();
    }

    @Override
    public void setChecked(boolean checked) {
        // During the superclass constructor, context is still null and styleResId is 0, so no
        // animations load then. After that, animations load only for an enabled view that has
        // focus (or allowAnimWithoutFocus), before the state change that would play them.
        if (context != null && styleResId != 0 && isEnabled() && hasWindowFocus()) {
            loadAnimDrawables();
        }
        if (DEBUG) {
            LogUtils2.debug(TAG, "setChecked:" + checked + " text:" + getText() + " hasWindowFocus():" + hasWindowFocus() + " hash: " + hashCode() + " windowVisible:" + getWindowVisibility() + " visbile:" + getVisibility() + " mAllowLoadAnimWithoutFocus:" + allowAnimWithoutFocus);
        }
        super.setChecked(checked);
    }

    /**
     * set the status that apply system color
     *
     * @param followSystemColor if this value is true, button will apply system color,
     *                          otherwise button will apply default color that is custom color.
     */
    public void setFollowSystemColor(boolean followSystemColor) {
        // Ignored in the system mode. Otherwise it stores the flag and lets applySystemColor pick
        // the matching callback at once.
        if (!useSystemRadio) {
            this.followSystemColor = followSystemColor;
            VThemeIconUtils.applySystemColor(context, followSystemColor, this);
        }
    }

    /**
     * set the default background color
     *
     * @param newBackgroundColor new background color
     */
    public void setRadioBackgroundColor(int newBackgroundColor) {
        logColors("setRadioBackgroundColor");

        if (!useSystemRadio) {
            // Only the default changes here; it reaches the drawables when the resulting callback
            // copies it, as setViewDefaultColor does.
            this.backgroundColor = newBackgroundColor;
            VThemeIconUtils.applySystemColor(context, followSystemColor, this);
        }
    }

    /**
     * set the default frame color
     *
     * @param newFrameColor new frame color
     */
    public void setRadioFrameColor(int newFrameColor) {
        if (!useSystemRadio) {
            // Like setRadioBackgroundColor; setSystemColorRom13AndLess also copies this default
            // into currentFrameColor.
            this.frameColor = newFrameColor;
            VThemeIconUtils.applySystemColor(context, followSystemColor, this);
        }
    }

    @Override
    public void setSystemColorByDayModeRom14(int[] colors) {
        // Entries 2 and 11 of the palette array supply background and frame. On merged ROM 15 and
        // above, only the background follows the palette.
        int dayBackground = colors[2];
        int dayFrame = colors[11];
        this.logColors("setSystemColorByDayModeRom14");
        if (this.currentBackgroundColor != dayBackground || this.currentFrameColor != dayFrame) {
            this.currentBackgroundColor = dayBackground;
            if (RomVersionUtils.getMergedRomVersion(context) < 15.0f)
                this.currentFrameColor = dayFrame;
            this.refreshColors();
        }
    }

    @Override
    public void setSystemColorNightModeRom14(int[] colors) {
        // Night-mode counterpart that uses entries 1 and 7, with the same ROM 15 limit on the
        // frame.
        int nightBackground = colors[1];
        int nightFrame = colors[7];
        if (this.currentBackgroundColor != nightBackground || this.currentFrameColor != nightFrame) {
            this.currentBackgroundColor = nightBackground;
            if (RomVersionUtils.getMergedRomVersion(context) < 15.0f) {
                this.currentFrameColor = nightFrame;
            }

            this.refreshColors();
        }
    }

    @Override
    public void setSystemColorRom13AndLess(float alphaCoefficient) {
        int systemColor = VThemeIconUtils.getSystemPrimaryColor();
        this.logColors("setSystemColorRom13AndLess");
        // The background follows the system primary color, and the frame goes back to its default.
        if (this.currentBackgroundColor != systemColor || this.currentFrameColor != this.frameColor) {
            this.currentBackgroundColor = systemColor;
            this.currentFrameColor = this.frameColor;
            this.refreshColors();
        }
    }

    /**
     * set background drawable
     */
    public void setVBackgroundDrawable(Drawable d) {
        super.setBackgroundDrawable(d);
        // A null drawable clears the flag, so updateButtonDrawable goes back to clearing the
        // background.
        backgroundDrawableSet = d != null;
    }

    /**
     * set button drawable
     */
    public void setVButtonDrawable(Drawable drawable) {
        super.setButtonDrawable(drawable);
        // A null drawable clears the flag, so onVisibilityChanged reapplies system colors again.
        buttonDrawableSet = drawable != null;
    }

    /**
     * set the default color
     */
    @Override
    public void setViewDefaultColor() {
        logColors("setViewDefaultColor");
        // Refreshes only when a current color differs, so repeated calls do not rebuild the
        // drawable.
        if (this.currentBackgroundColor != this.backgroundColor || this.currentFrameColor != this.frameColor) {
            this.currentBackgroundColor = this.backgroundColor;
            this.currentFrameColor = this.frameColor;
            this.refreshColors();
        }
    }

    /**
     * Each disabled variant is colored with the same flags as its enabled drawable. Only the
     * enabled drawable is null-checked because loadFrameDrawables creates both together.
     */
    public final void applyDrawableColors(boolean[] checkedColors, boolean[] uncheckColors) {
        if (checkedColors != null && checkedFrameDrawable != null) {
            applyFrameColors(checkedFrameDrawable, checkedColors);
            applyFrameColors(checkedFrameDisabledDrawable, checkedColors);
        }

        if (uncheckColors != null && uncheckedFrameDrawable != null) {
            applyFrameColors(uncheckedFrameDrawable, uncheckColors);
            applyFrameColors(uncheckedFrameDisabledDrawable, uncheckColors);
        }
    }
}
