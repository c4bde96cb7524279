/*
 * Renders one toolbar action menu item as a Button that shows either a start-side icon or its
 * title text, with sizes and colors chosen from the toolbar's ROM version. The constructor reads
 * color resources from styled attributes, sets the minimum size and icon limits, applies a style
 * and then has ToolbarMenuHelper apply colors; the ISystemColorRom14 callbacks and
 * setCurMenuViewUIMode recolor text, icon and background later. Modes 2 and 3 get a cached stroke
 * or solid inset background. Attach, detach and visibility callbacks update isAttach and
 * curVisiability, and checkRealVisiable uses them to pause or resume an Animatable icon once
 * startMenuItemIconAnimation has run. onMeasure stretches the item to its minimum width, then
 * centers the icon or pads the text around the inset background.
 */
package androidx.appcompat.widget.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.view.View;
import android.widget.Button;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.appcompat.widget.VToolbarInternal;
import androidx.appcompat.widget.drawable.VToolbarInsetDrwable;

import com.torviria.core.utils.CollectionUtils;
import com.torviria.core.utils.ColorUtils2;
import com.torviria.core.utils.LogUtils2;
import com.torviria.core.utils.MaterialStyleUtils;
import com.torviria.core.utils.ResourceUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.ViewStyleUtils;
import com.torviria.core.utils.ViewUtils;
import com.torviria.widget.toolbar.ToolbarIconUtils;
import com.torviria.widget.toolbar.MenuItemLottieUtils;
import com.torviria.widget.toolbar.R;
import com.torviria.widget.toolbar.ToolbarMenuHelper;
import com.torviria.widget.toolbar.ToolbarUtils;
import com.torviria.widget.toolbar.VToolbar;

/**
 * Action menu item view that shows an icon, a text or both.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public class VMenuItemView extends Button implements VThemeIconUtils.ISystemColorRom14 {
    private static final String TAG = "VMenuItemView";
    /**
     * Read once from the toolbar in the constructor and passed to every helper that picks sizes,
     * colors or icons for this item.
     */
    private final float mRomversion;
    @Override
    @RemotableViewMethod
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Holds whichever visibility was reported last, whether from this view, its window or a
        // changed ancestor; checkRealVisiable reads it.
        curVisiability = visibility;
        checkRealVisiable();
    }
    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        curVisiability = visibility;
        checkRealVisiable();
    }
    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        // Only re-evaluates: the aggregated flag is not stored, so the result still comes from
        // isAttach and the last recorded visibility.
        checkRealVisiable();
    }
    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        curVisiability = visibility;
        checkRealVisiable();
    }
    public void checkRealVisiable() {
        // INVISIBLE and GONE both count as hidden, and a detached view is always hidden; for
        // example, attached with the window reporting GONE gives false, which stops a running icon
        // animation.
        boolean isVisible = isAttach && (curVisiability == VISIBLE);
        invokeRealVisiableChange(isVisible);
    }
    /**
     * Starts or stops a started icon animation when the real visibility changes.
     */
    public synchronized void invokeRealVisiableChange(boolean isViewRealVisiable) {
        // Repeated callbacks with an unchanged state return here, so a running animation is not
        // restarted by redundant events; the field starts false, so an early false report does
        // nothing.
        if (this.isViewRealVisiable == isViewRealVisiable) {
            return;
        }
        this.isViewRealVisiable = isViewRealVisiable;
        // Acts only while startMenuItemIconAnimation is in effect and the current icon is
        // Animatable; otherwise only the new state is recorded.
        if (isImageDrawableStart && mIcon instanceof Animatable) {
            Animatable animatable = ((Animatable) mIcon);
            if (isViewRealVisiable) {// 显示
                if (!animatable.isRunning()) {
                    animatable.start();
                }
            } else {// 隐退
                if (animatable.isRunning()) {
                    animatable.stop();
                }
            }
        }
    }
    public boolean isImageDrawableStart() {
        return isImageDrawableStart;
    }
    public void setIconLottieDrawable(String id, boolean enable) {
        MenuItemLottieUtils.setLottieIcon(this, id, enable);
    }
    public void setTextColorByFollowSystemColor(ColorStateList followColor) {
        ColorStateList finalTextColor = null;
        // An item's own text tint wins unless the custom follow flag is set, in which case the
        // system color path below is always used.
        if (mItemData != null && !isCustomMenuTextColorFolllowSystemColor) {
            finalTextColor = mItemData.getTextTintListCompat();
        }
        if (finalTextColor == null) {
            // Mode 1 takes the follow color only when the helper reports system color support and
            // otherwise a no-background color resource; mode 2 always takes the follow color; mode
            // 3 uses the solid-style resource; any other mode, such as the initial 0, leaves the
            // color null.
            if (mCurMenuViewMode == 1) {
                if (ToolbarMenuHelper.isSystemColorSupported(mRomversion, mVToolbarInternal.mResponsiveState)) {
                    finalTextColor = followColor;
                } else {
                    int colorResId = ToolbarMenuHelper.getNoBgTextColor(mContext, mRomversion, isApplyGlobalTheme, mVToolbarInternal.mResponsiveState, defaultTextColorViewModeBgNo_ResId);
                    finalTextColor = ViewUtils.createColorStateList(colorResId);
                }
            } else if (mCurMenuViewMode == 2) {
                finalTextColor = followColor;
            } else if (mCurMenuViewMode == 3) {
                int colorResId = ToolbarMenuHelper.getSolidTextColor(mContext, mRomversion, isApplyGlobalTheme, mVToolbarInternal.mResponsiveState, defaultTextColorViewModeBgSolid_ResId);
                finalTextColor = ViewUtils.createColorStateList(colorResId);
            }
        }
        ViewUtils.setTextColorList(this, finalTextColor);
        // Both cached backgrounds receive the follow color whatever mode is active, so each keeps
        // it if the mode is switched later.
        VToolbarInsetDrwable.tintViewModeBg(menuItemViewModeBg_solid, followColor);
        VToolbarInsetDrwable.tintViewModeBg(menuItemViewModeBg_stroke, followColor);
    }
    private void setMenuIconSystemColor(ColorStateList followColor) {
        // Only icons resolved by ToolbarIconUtils take the system tint, and this check also covers
        // a null mItemData.
        if (!isUseDefaultIcon()) {
            return;
        }
        // An item with its own tint list or tint mode keeps that tint; the system color applies
        // only when both are unset.
        if (mItemData.getIconTintList() == null && mItemData.getIconTintMode() == null) {
            this.setIconTint(followColor, PorterDuff.Mode.SRC_IN);
        }
    }
    /**
     * Restores the default icon tint and text color.
     */
    @Override
    public void setViewDefaultColor() {
        seteDefaultIconTint();
        setDefaultTextColor();
    }
    @Override
    public void setMyDynamicColor() {//动态色
        // A returned 0 is treated as unavailable: the primary color drives text and backgrounds,
        // the neutral color drives default icons, and each is skipped on its own when 0.
        int strokeColor = VThemeIconUtils.getSystemColor(mContext, VThemeIconUtils.COLOR_TYPE_SYSTEM, VThemeIconUtils.PRIMARY_N40_KEY);
        int noBgColor = VThemeIconUtils.getSystemColor(mContext, VThemeIconUtils.NEUTRAL_COLOR_KEY, VThemeIconUtils.NEUTRAL_N10_KEY);
        if (strokeColor != 0) {
            setTextColorByFollowSystemColor(ViewUtils.createColorStateList(strokeColor));
        }
        if (noBgColor != 0) {
            setMenuIconSystemColor(ViewUtils.createColorStateList(noBgColor));
        }
        // Logs both colors in hex so the chosen system palette can be checked.
        String sb = "neutral_N10  = " + Integer.toHexString(noBgColor) + ";primary_N40  = " + Integer.toHexString(strokeColor) + ";";
        LogUtils2.debug(TAG, "setMyDynamicColor: sb = " + sb);
    }
    @Override
    public void setSystemColorByDayModeRom14(int[] lightColor) {
        seteDefaultIconTint();
        // Takes the entry at index 2 of the day palette; when it is 0 only the default icon tint
        // is restored and the text color is left unchanged.
        int followColor = CollectionUtils.getArrayValue(lightColor, 2, -1);
        if (followColor != 0) {
            setTextColorByFollowSystemColor(ViewUtils.createColorStateList(followColor));
        }
    }
    @Override
    public void setSystemColorNightModeRom14(int[] nightColor) {
        seteDefaultIconTint();
        // Night mode reads index 1 of its palette instead of the day palette's index 2.
        int followColor = CollectionUtils.getArrayValue(nightColor, 1, -1);
        if (followColor != 0) {
            setTextColorByFollowSystemColor(ViewUtils.createColorStateList(followColor));
        }
    }
    @Override
    public void setMyDynamicColorNightMode() {
        // No system color is used at night here; icon and text both fall back to their defaults.
        seteDefaultIconTint();
        setDefaultTextColor();
    }
    @Override
    public void setSystemColorRom13AndLess(float from) {
        int followColor = VThemeIconUtils.getSystemPrimaryColor();
        // -1 and transparent both mean no usable primary color, and then nothing is changed, not
        // even the icon tint.
        if (followColor != -1 && followColor != Color.TRANSPARENT) {
            seteDefaultIconTint();
            setTextColorByFollowSystemColor(ViewUtils.createColorStateList(followColor));
        }
    }
    private final Context mContext;
    private VToolbarInternal mVToolbarInternal;
    private final boolean isApplyGlobalTheme;
    private final Rect toSetPaddingTemp = new Rect();
    /**
     * Model rendered by this view; setIcon(Drawable), setIconTint, updateTextButtonVisibility and
     * onMeasure dereference it without a null check, so it must be set.
     */
    private VMenuItemImpl mItemData;
    /**
     * Last drawable passed to setIcon; the animation methods and visibility handling act on this
     * one.
     */
    private Drawable mIcon;
    public VMenuItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes,
                         VToolbarInternal vToolbarInternal, VMenuItemImpl parentItem) {
        // Fields are assigned before init and ensureFinishedInflate because both read the toolbar,
        // the ROM version and the global theme flag; vToolbarInternal must not be null since
        // getRomVersion is called on it.
        super(context, attrs, defStyleAttr, defStyleRes);
        mItemData = parentItem;
        mContext = context;
        mVToolbarInternal = vToolbarInternal;
        mRomversion = mVToolbarInternal.getRomVersion();
        isApplyGlobalTheme = ColorUtils2.isGlobalThemeEnabled(context);
        // Night-mode bits at construction, kept so onConfigurationChanged can tell a day/night
        // flip from other changes.
        mCurrentUiMode_dayNight = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        init(attrs, defStyleAttr, defStyleRes);
        ensureFinishedInflate();
        MaterialStyleUtils.setVersionTag(this, "5.1.0.2");
    }
    public VMenuItemView(Context context, VToolbarInternal vToolbarInternal, VMenuItemImpl parentItem) {
        // Uses vActionButtonStyle as the default style attribute and no default style resource.
        this(context, null, R.attr.vActionButtonStyle, 0, vToolbarInternal, parentItem);
    }
    private boolean isNightModeFollowwConfigurationChange() {
        if (getVToolBar() == null) {
            // Without a VToolbar parent, day/night flips are treated as followed, so colors still
            // refresh.
            return true;
        }
        return getVToolBar().isFollowNightModeConfigurationChange();
    }
    private VToolbar mVToolbar;
    /**
     * Looks up the parent only while the cache is null; once a VToolbar is found it is kept, and
     * null is returned while the parent is something else.
     */
    private VToolbar getVToolBar() {
        if (mVToolbar != null) {
            return mVToolbar;
        }
        if (mVToolbarInternal != null && mVToolbarInternal.getParent() instanceof VToolbar) {
            mVToolbar = (VToolbar) mVToolbarInternal.getParent();
        }
        return mVToolbar;
    }
    private void ensureFinishedInflate() {
        // Instance state is not saved, so nothing from the Button is restored over what mItemData
        // sets.
        setSaveEnabled(false);
        boolean isFlag = ViewStyleUtils.isStyleEnabled(mContext, 6);
        ViewStyleUtils.applyStyle(mContext, this, isFlag ? 5 : 6);
        // Applies colors once after styling so the first frame matches the toolbar.
        ToolbarMenuHelper.refreshMenuItemColor(mContext, getVToolBar(), this);
    }
    private int mMinWidth, mMinHeight;
    private int mMaxIconSize;
    private ColorStateList defaultViewModeBgColor_value;
    private void init(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        final TypedArray styledAttrs;
        styledAttrs = mContext.obtainStyledAttributes(attrs, R.styleable.VActionMenuItemView, defStyleAttr, defStyleRes);
        // Reads from the same array as init, before it is recycled below; passing false avoids a
        // color refresh, which ensureFinishedInflate performs after init.
        loadVToolbarColorFromAttrs(styledAttrs, false);
        // width & height
        int[] menuItemSize = ToolbarUtils.getMenuItemSize(mRomversion, mContext);
        mMinWidth = menuItemSize[0];
        mMinHeight = menuItemSize[1];
        setMinWidth(mMinWidth);
        setMinHeight(mMinHeight);
        // Caps custom icon sizes at the smaller minimum side; for example 48 by 40 gives 40.
        mMaxIconSize = Math.min(mMinWidth, mMinHeight);
        // Default icon edges: one for the normal style and one used when the item can use the land
        // style.
        mIconSize = ResourceUtils.getDimensionPixelSize2(getContext(), R.dimen.torviria_vtoolbar_menu_item_iconsize_rom13_5);
        mIconSizeLandstyle = ResourceUtils.getDimensionPixelSize2(getContext(), R.dimen.torviria_vtoolbar_menu_item_iconsize_landstyle_rom13_5);
        // inset of the view-mode background
        int defaultPaddingStartEnd = ResourceUtils.getDimensionPixelSize2(mContext, R.dimen.torviria_vtoolbar_menu_uimode_bg_padding_startend_rom14_0);
        int defaultPaddingTop = ResourceUtils.getDimensionPixelSize2(mContext, R.dimen.torviria_vtoolbar_menu_uimode_bg_padding_top_rom14_0);
        int defaultPaddingBottom = ResourceUtils.getDimensionPixelSize2(mContext, R.dimen.torviria_vtoolbar_menu_uimode_bg_padding_bottom_rom14_0);
        // Left and top are stored negative and right and bottom positive, so onMeasure adds each
        // amount to the original padding; with an original left of 8 and a start/end inset of 6,
        // the left padding becomes 14.
        viewModeBG_layerInset.set(-defaultPaddingStartEnd, -defaultPaddingTop, defaultPaddingStartEnd, defaultPaddingBottom);
        // Baseline padding for text items, before any background inset is added.
        originPaddingRect.set(ToolbarUtils.getMenuItemPadding(mRomversion, mContext));
        styledAttrs.recycle();
        ViewUtils.setTextStyleRes(this, ToolbarUtils.getMenuItemTextStyle(mVToolbarInternal.getRomVersion()));
        ToolbarUtils.applyMenuItemStyle(this, mRomversion);
        setIncludeFontPadding(false);
        setVerticalScrollBarEnabled(false);
    }
    /**
     * When true, the item's own text tint is ignored and the system follow color path decides the
     * text color.
     */
    private boolean isCustomMenuTextColorFolllowSystemColor;
    @ColorRes
    private int menuIconTintResId, defaultTextColorViewModeBgNo_ResId, defaultTextColorViewModeBgSolid_ResId;
    /**
     * Loads the icon tint and text color resources; a null array is read from the default style.
     *
     * @param applyColor_Immediately whether to refresh the colors right away
     */
    public void loadVToolbarColorFromAttrs(TypedArray styledAttrs, boolean applyColor_Immediately) {
        // Only an array obtained here is recycled here; a caller's array, as in init, stays the
        // caller's to recycle.
        boolean isNeedRecycle = (styledAttrs == null);
        if (isNeedRecycle) {
            styledAttrs = mContext.obtainStyledAttributes(null, R.styleable.VActionMenuItemView, R.attr.vActionButtonStyle, 0);
        }
        // The android:tint resource falls back to the default icon color, then the helper and
        // theme resolution below may replace it.
        int defaultIconColorRes = styledAttrs.getResourceId(R.styleable.VActionMenuItemView_android_tint, R.color.torviria_vtoolbar_menu_icon_color_rom13_5);
        menuIconTintResId = ToolbarMenuHelper.getMenuIconColorRes(mContext, mRomversion, defaultIconColorRes);//android:tint
        menuIconTintResId = ColorUtils2.resolveThemeResId(mContext, menuIconTintResId, isApplyGlobalTheme, "window_Title_Color_light", "color", "vivo");

        // The no-background text color passes through getMenuTextColorRes, while the solid-style
        // color is used as read.
        defaultTextColorViewModeBgNo_ResId = ToolbarUtils.getMenuTextColorRes(styledAttrs.getResourceId(R.styleable.VActionMenuItemView_vtextColorViewModeBgNo, R.color.torviria_vtoolbar_menu_text_color_rom13_5));
        defaultTextColorViewModeBgSolid_ResId = styledAttrs.getResourceId(R.styleable.VActionMenuItemView_vtextColorViewModeBgSolid, R.color.torviria_vtoolbar_menu_text_color_white_style_bgsolid_rom13_5);
        if (isNeedRecycle) {
            styledAttrs.recycle();
        }
        if (applyColor_Immediately) {
            ToolbarMenuHelper.refreshMenuItemColor(mContext, getVToolBar(), this);
        }
    }
    public void setMenuCustomIconSize(int size) {
        // Clamped to the largest allowed size, for example a request of 60 with a cap of 40 gives
        // 40, and the current icon is re-laid out at once.
        mCustomIconSize = Math.min(size, mMaxIconSize);
        setIcon(mIcon);
    }
    /**
     * Integer.MAX_VALUE marks that no custom size was set.
     */
    private int mCustomIconSize = Integer.MAX_VALUE;
    private int mIconSize, mIconSizeLandstyle;
    private boolean isUseCustomIconSize() {
        return mCustomIconSize != Integer.MAX_VALUE;
    }
    private boolean isUseDefaultIcon() {
        if (mItemData == null) {
            return false;
        }
        // A default icon is one whose resource id ToolbarIconUtils maps to a nonzero id; only such
        // icons take system or resource tints.
        return ToolbarIconUtils.getIconResId(mItemData.getIconResId(), mContext, mRomversion) != 0;
    }
    public int getRealIconSizeLimited(boolean isWidescreen, int width, int height) {
        /**Support limiting menu icon size. default is {@link Integer#MAX_VALUE}*/
        if (isUseCustomIconSize()) {
            // A custom size overrides both the normal and the land-style default.
            return mCustomIconSize;
        }
        return isWidescreen ? mIconSizeLandstyle : mIconSize;
    }
    public void setIcon(Drawable icon) {
        // Uses the item's land-style flag, so mItemData must be set.
        setIcon(icon, mItemData.isCanUseLandStyle());
    }
    public void setIcon(Drawable icon, boolean isCanUseLandStyle) {
        if (icon != null) {
            int reconstructWidth = ToolbarMenuHelper.getDrawableWidth(icon);
            int reconstructHeight = ToolbarMenuHelper.getDrawableHeight(icon);
            int sizeLimited = getRealIconSizeLimited(isCanUseLandStyle, reconstructWidth, reconstructHeight);
            // Width is fitted first, keeping the aspect ratio: an icon of 60 by 30 with a limit of
            // 40 becomes 40 by 20, and the height check that follows then leaves it. With a custom
            // size both steps always run, so smaller icons are scaled up as well.
            if (reconstructWidth > sizeLimited || isUseCustomIconSize()) {// 自定义尺寸要考虑放大起来
                reconstructHeight = (int) (reconstructHeight * ((float) sizeLimited / reconstructWidth));
                reconstructWidth = sizeLimited;
            }// 确定宽度OK了
            if (reconstructHeight > sizeLimited || isUseCustomIconSize()) {
                reconstructWidth = (int) (reconstructWidth * ((float) sizeLimited / reconstructHeight));
                reconstructHeight = sizeLimited;
            }// 确定高度OK了
            icon.setBounds(0, 0, reconstructWidth, reconstructHeight);
            // Padding is cleared here; onMeasure sets the padding that centers the icon.
            setPaddingRelative(0, 0, 0, 0);
        }
        // A null icon clears the start drawable, which also happens when setMenuCustomIconSize
        // runs before any icon is set.
        setCompoundDrawablesRelative(icon, null, null, null);
        mIcon = icon;
    }
    /**
     * Shows the title as text only when the item has no icon.
     */
    private void updateTextButtonVisibility() {
        CharSequence title = mItemData.getTitle();
        // Text is shown only for a non-empty title on an item with no icon; for example a title of
        // Edit with an icon shows no text.
        final boolean textAndIcon = !TextUtils.isEmpty(title) & mItemData.getIcon() == null;
        setText(textAndIcon ? title : null);
        final CharSequence titleCondensed = mItemData.getContentDescriptionCompat();
        // An explicit content description wins; otherwise the title becomes the description only
        // when it is not already shown as text.
        if (TextUtils.isEmpty(titleCondensed)) {
            setContentDescription(textAndIcon ? null : mItemData.getTitle());
        } else {
            setContentDescription(titleCondensed);
        }
    }
    public void setDefaultTextColor() {
        ColorStateList finalColor = null;
        if (mItemData != null) {
            // An item's own text tint takes precedence over every mode-based color.
            finalColor = mItemData.getTextTintListCompat();
            ColorStateList nightModeListCompat = mItemData.getTextTintListCompat();
            if (nightModeListCompat != null) {
                finalColor = nightModeListCompat;
            }
        }
        if (finalColor == null) {
            // Mode 1 and any unknown mode, including the initial 0, use the no-background color; 2
            // uses the stroke color and 3 the solid color.
            boolean nobg = mCurMenuViewMode == 1;
            int curResID = 0;
            if (nobg) {
                curResID = ToolbarMenuHelper.getNoBgTextColor(mContext, mRomversion, isApplyGlobalTheme, mVToolbarInternal.mResponsiveState, defaultTextColorViewModeBgNo_ResId);
            } else if (mCurMenuViewMode == 2) {
                curResID = ToolbarMenuHelper.getStrokeTextColor(mContext, mRomversion, isApplyGlobalTheme, mVToolbarInternal.mResponsiveState);
            } else if (mCurMenuViewMode == 3) {
                curResID = ToolbarMenuHelper.getSolidTextColor(mContext, mRomversion, isApplyGlobalTheme, mVToolbarInternal.mResponsiveState, defaultTextColorViewModeBgSolid_ResId);
            } else {
                curResID = ToolbarMenuHelper.getNoBgTextColor(mContext, mRomversion, isApplyGlobalTheme, mVToolbarInternal.mResponsiveState, defaultTextColorViewModeBgNo_ResId);
            }
            finalColor = ViewUtils.createColorStateList(curResID);
        }
        ViewUtils.setTextColorList(this, finalColor);
        // Restores both backgrounds to defaultViewModeBgColor_value, which is first computed by
        // setCurMenuViewUIMode.
        VToolbarInsetDrwable.tintViewModeBg(menuItemViewModeBg_solid, defaultViewModeBgColor_value);
        VToolbarInsetDrwable.tintViewModeBg(menuItemViewModeBg_stroke, defaultViewModeBgColor_value);
    }
    public void setIconTint(ColorStateList colorStateList, PorterDuff.Mode mode) {
        // Tints the item's original drawable, not mIcon, then re-runs setIcon so the bounds are
        // recomputed; items without an icon are left alone.
        Drawable original = mItemData.getIcon();
        if (original == null) {
            return;
        }
        ViewUtils.tintDrawable(original, colorStateList, mode);
        setIcon(original);
    }
    public void seteDefaultIconTint() {
        if (mItemData == null) {
            return;
        }
        // A non-default icon is reloaded from its resource id, when that id is valid, and is set
        // without any tint.
        if (!isUseDefaultIcon()) {
            if (ResourceUtils.isValidResId(mItemData.getIconResId())) {
                Drawable drawable = ResourceUtils.getDrawableWithFlag(mContext, mItemData.getIconResId(), true);
                setIcon(drawable);
            }
            return;
        }
        ColorStateList color = mItemData.getIconTintList();
        PorterDuff.Mode mode = mItemData.getIconTintMode();
        // The item's tint list is used only when a tint mode is also set; otherwise the resource
        // tint replaces it, and SRC_IN is applied in both cases.
        if (color == null || mode == null) {
            color = ResourceUtils.getColorStateList2(mContext, menuIconTintResId);
        }
        setIconTint(color, PorterDuff.Mode.SRC_IN);
    }

    public void startMenuItemIconAnimation() {
        // The flag is set even if this call stops a running animation, so the next change to
        // visible restarts it.
        isImageDrawableStart = true;
        if (mIcon instanceof Animatable) {
            Animatable animatable = (Animatable) mIcon;
            if (animatable.isRunning()) {
                animatable.stop();
            } else {
                animatable.start();
            }
        }
    }
    public void stopMenuItemIconAnimation() {
        // Clearing the flag stops visibility changes from resuming the animation.
        isImageDrawableStart = false;
        if (mIcon instanceof Animatable) {
            Animatable animatable = (Animatable) mIcon;
            if (animatable.isRunning()) {
                animatable.stop();
            }
        }
    }

    public boolean isRunningMenuItemIconAnimation() {
        if (mIcon instanceof Animatable) {
            Animatable animatable = (Animatable) mIcon;
            return animatable.isRunning();
        }
        return false;
    }
    public int getCurMenuViewMode() {
        return mCurMenuViewMode;
    }
    public Drawable getIcon() {
        return mIcon;
    }
    public VMenuItemImpl getItemData() {
        return mItemData;
    }
    public void setCustomMenuTextColorFolllowSystemColor(boolean isCustomMenuTextColorFolllowSystemColor) {
        this.isCustomMenuTextColorFolllowSystemColor = isCustomMenuTextColorFolllowSystemColor;
        // Colors are refreshed at once so the new flag takes effect without waiting for a mode or
        // theme change.
        ToolbarMenuHelper.refreshMenuItemColor(mContext, getVToolBar(), this);
    }
    private int mCurrentUiMode_dayNight;
    /**
     * Refreshes the text and, on a day/night change only when the toolbar follows it, the colors.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Text and content description are re-evaluated on every configuration change.
        updateTextButtonVisibility();
        int currentMod_dayNight = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // A day/night flip refreshes colors only when the toolbar follows it; any other change,
        // such as a rotation that keeps the night bits, always refreshes.
        if (mCurrentUiMode_dayNight != currentMod_dayNight) {
            mCurrentUiMode_dayNight = currentMod_dayNight;
            if (isNightModeFollowwConfigurationChange()) {
                ToolbarMenuHelper.refreshMenuItemColor(mContext, getVToolBar(), this);
            }
        } else {
            ToolbarMenuHelper.refreshMenuItemColor(mContext, getVToolBar(), this);
        }
        LogUtils2.info(TAG, "onConfigurationChanged: " + getText());
    }
    /**
     * Starts at 0, which has no background and takes the no-background text color.
     */
    private int mCurMenuViewMode = 0;
    /**
     * Switches the background: 2 is the stroke style, 3 the solid style, other values have none.
     */
    public void setCurMenuViewUIMode(int viewUIMode) {
        // Setting the current mode again returns early, so backgrounds are not reapplied and
        // colors are not refreshed.
        if (mCurMenuViewMode == viewUIMode) {
            return;
        }
        mCurMenuViewMode = viewUIMode;
        if (defaultViewModeBgColor_value == null) {
            // Computed once, on the first mode switch, and shared by both backgrounds.
            defaultViewModeBgColor_value = ViewUtils.createColorStateList(ToolbarMenuHelper.getViewModeBgColor(mContext, isApplyGlobalTheme));
        }
        VToolbarInsetDrwable insetDrawable = null;
        // Each background is built on first use with the layer inset and cached, so switching back
        // and forth reuses it.
        if (mCurMenuViewMode == 2) {
            if (menuItemViewModeBg_stroke == null) {
                menuItemViewModeBg_stroke = ToolbarMenuHelper.createViewModeBackground(mContext, mRomversion, isApplyGlobalTheme, mVToolbarInternal.mResponsiveState, mCurMenuViewMode, defaultViewModeBgColor_value, viewModeBG_layerInset);
            }
            insetDrawable = menuItemViewModeBg_stroke;
        } else if (mCurMenuViewMode == 3) {
            if (menuItemViewModeBg_solid == null) {
                menuItemViewModeBg_solid = ToolbarMenuHelper.createViewModeBackground(mContext, mRomversion, isApplyGlobalTheme, mVToolbarInternal.mResponsiveState, mCurMenuViewMode, defaultViewModeBgColor_value, viewModeBG_layerInset);
            }
            insetDrawable = menuItemViewModeBg_solid;
        }
        // Modes other than 2 and 3 pass null here.
        ViewUtils.setViewModeBackground(this, insetDrawable);
        // Text color depends on the mode, so colors are refreshed after every switch.
        ToolbarMenuHelper.refreshMenuItemColor(mContext, getVToolBar(), this);
    }
    private final Rect originPaddingRect = new Rect();
    /**
     * Filled in init; its signs are described there, and onMeasure hands it to the inset
     * background.
     */
    private final Rect viewModeBG_layerInset = new Rect();
    private VToolbarInsetDrwable menuItemViewModeBg_stroke;
    private VToolbarInsetDrwable menuItemViewModeBg_solid;
    private boolean isAttach = false;
    /**
     * Starts as GONE, so the item does not count as visible until it is attached and a VISIBLE
     * report arrives.
     */
    private int curVisiability = GONE;
    /**
     * Last computed real visibility; invokeRealVisiableChange compares against it to skip
     * unchanged states.
     */
    private boolean isViewRealVisiable = false;
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Any non-empty title chooses the text padding path below, even when
        // updateTextButtonVisibility hid the text because of an icon.
        final boolean textVisible = !TextUtils.isEmpty(mItemData.getTitle());
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int measuredWidth = getMeasuredWidth();
        // Under AT_MOST the minimum width is capped by the available width, for example 30
        // available against a minimum of 48 gives 30; otherwise the full minimum applies.
        final int targetWidth = widthMode == MeasureSpec.AT_MOST ? Math.min(widthSize, mMinWidth) : mMinWidth;
        // Exact specs are never stretched; other specs are measured again at the target width only
        // when the first pass came out narrower.
        if (widthMode != MeasureSpec.EXACTLY && mMinWidth > 0 && measuredWidth < targetWidth) {// stretch to the minimum width
            super.onMeasure(MeasureSpec.makeMeasureSpec(targetWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
        if (!textVisible && mItemData.getIcon() != null) {
            // Both paddings are taken from the measured width, so a 48-wide item with a 24 by 24
            // icon gets 12 on every side; the bounds come from setIcon.
            int paddingLeft = (getMeasuredWidth() - mItemData.getIcon().getBounds().width()) / 2;// use the bounds set in setIcon
            int paddingHorizontal = (getMeasuredWidth() - mItemData.getIcon().getBounds().height()) / 2;
            toSetPaddingTemp.set(paddingLeft, paddingHorizontal, paddingLeft, paddingHorizontal);
        } else if (textVisible) {
            Drawable backgroundDrawable = this.getBackground();
            if (backgroundDrawable instanceof VToolbarInsetDrwable) {
                VToolbarInsetDrwable insetDrwable = (VToolbarInsetDrwable) backgroundDrawable;
                // The inset background is given the inset and the original padding, and the view
                // padding grows by the inset on each side so text stays clear of the background.
                insetDrwable.setInsetPadding(viewModeBG_layerInset);
                insetDrwable.setViewGropOriginPadding(originPaddingRect);
                // start recalc padding
                toSetPaddingTemp.set(originPaddingRect.left - viewModeBG_layerInset.left, originPaddingRect.top - viewModeBG_layerInset.top,
                        originPaddingRect.right + viewModeBG_layerInset.right, originPaddingRect.bottom + viewModeBG_layerInset.bottom);
            } else {
                toSetPaddingTemp.set(originPaddingRect.left, originPaddingRect.top, originPaddingRect.right, originPaddingRect.bottom);
            }
        }
        // With neither title nor icon, the padding from the previous pass is reused; a second
        // measure runs only when the padding actually changed.
        if (ViewUtils.setPaddingIfChanged(this, toSetPaddingTemp.left, toSetPaddingTemp.top, toSetPaddingTemp.right, toSetPaddingTemp.bottom)) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);// padding changed, measure again
        }
    }
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching can make the item really visible and resume a started animation.
        isAttach = true;
        checkRealVisiable();
    }
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching always counts as hidden and stops a running icon animation.
        isAttach = false;
        checkRealVisiable();
    }

    /**
     * Set by startMenuItemIconAnimation and cleared by stopMenuItemIconAnimation;
     * invokeRealVisiableChange acts only while it is true.
     */
    private boolean isImageDrawableStart = false;
}
