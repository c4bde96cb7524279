/*
 * Hosts the navigation control of a VToolbar inside a FrameLayout, showing either an ImageButton
 * (mode 0) or a VNavigationCheckBox (mode 1). ensureChild builds or reuses the child for the
 * current mode and hands it, with the previous first child, to ToolbarHelper.attachNavigationView,
 * then copies this view's click listener and enabled state onto it. The ImageButton lives in a
 * field, while the checkbox is kept as a tag on this view under the checkbox id, so both survive
 * mode switches. Tinting flows from navBtnTintResId, resolved in loadVToolbarColorFromAttrs,
 * through the system-colour callbacks into setDefaultNavigationTint, which yields whenever a
 * custom tint is set.
 */
package androidx.appcompat.widget.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.appcompat.widget.VToolbarInternal;

import com.torviria.core.utils.ColorUtils2;
import com.torviria.core.utils.MaterialStyleUtils;
import com.torviria.core.utils.ReflectionUtils;
import com.torviria.core.utils.ResourceUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.ViewUtils;
import com.torviria.widget.toolbar.R;
import com.torviria.widget.toolbar.ToolbarHelper;
import com.torviria.widget.toolbar.ToolbarIconUtils;
import com.torviria.widget.toolbar.VNavigationCheckBox;
import com.torviria.widget.toolbar.VToolbar;

/** @hide */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public class VToolbarNavigationView extends FrameLayout implements VThemeIconUtils.ISystemColorRom14 {
    private static final String TAG = "VToolbarNavigationView";
    private Context mContext;
    private final VToolbar mVToolbar;
    /**
     * Holds only the UI_MODE_NIGHT_MASK bits, so onConfigurationChanged reacts to day/night
     * switches and ignores other uiMode changes.
     */
    private int mCurrentUiMode;
    /**
     * ensureChild treats 1 as the checkbox and any other value as the image button.
     */
    private int mNavigationViewMode = 0;// 导航View显示的控件类型
    /**
     * Kept even while no button exists, so setDefaultNavigationTint and disableNightMode can
     * reapply the same icon later.
     */
    private int navBtnIconRes = 0;// 导航按钮的图标
    /**
     * The plain and land-style minimum sizes are loaded once in initAttr;
     * updateLandStyleNavigationView picks one pair.
     */
    private int mDefaultMinWidth = 0;
    private int mDefaultMinHeight = 0;
    private int mDefaultMinWidthLandstyle = 0;
    private int mDefaultMinHeightLandstyle = 0;
    /**
     * A value of 0 means "not set" and is not replayed onto a rebuilt checkbox, so a custom colour
     * of exactly 0 is never restored.
     */
    private int mCustomCheckBackgroundColor = 0;
    private int mCustomCheckFrameColor = 0;
    /**
     * Receives checkbox status changes only while the mode is still 1.
     */
    private VNavigationCheckBox.CheckTypeChangedListener mNavigationViewCheckTypeChangedListener;
    /**
     * Stored so that a child created later by ensureChild gets the same listener.
     */
    private OnClickListener mOnClickListener;
    //拥有的子View
    private ImageButton mNavigationBtn;//VToolbar 的导航图标，非自定义时，不允许改变图片的TintList.

    //非自定义时系统色资源
    private int navBtnTintResId;
    //非自定义时系统色（跟随系统色进行变化）
    private ColorStateList navBtnDefaultTintCur;

    //自定义时使用的资源值
    private ColorStateList navBtnCustomTint;
    /**
     * Applied only when the ImageButton is first created, and only if non-null.
     */
    private ImageView.ScaleType navBtnCustomScaleType;


    /**
     * mVToolbar must be assigned before initAttr, because loadVToolbarColorFromAttrs reads its rom
     * version and theme tag.
     */
    public VToolbarNavigationView(Context context, VToolbar vToolbar) {
        super(context, null, R.attr.vToolbarNavigationButtonStyle, 0);
        mContext = context;
        mVToolbar = vToolbar;
        mCurrentUiMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        initAttr();

        MaterialStyleUtils.setVersionTag(this, "5.1.0.2");
    }

    /**
     * Sets id, focus, layout and accessibility text, reads the styled sizes and tint, then creates
     * the first child; the mode is still 0 here, so the ImageButton is built.
     */
    private void initAttr() {
        setId(R.id.torviria_vtoolbar_navigation_view_rom14_0);

        ReflectionUtils.setViewNightMode(this, 0);
        setFocusable(true);

        // Centred wrap-content params so the toolbar lays this view out around its child.
        setLayoutParams(new VToolbarInternal.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));

        ViewUtils.setAccessibilityTransparency(this);
        setContentDescription(getContext().getText(R.string.torviria_vtoolbar_accessibility_back_rom14_0));

        //读取属性
        TypedArray a = mContext.obtainStyledAttributes(null, R.styleable.VNavigationView,
                R.attr.vToolbarNavigationButtonStyle, 0);
        // Passes the already open array, so the method neither recycles it nor refreshes children
        // that do not exist yet; it is recycled after the two sizes are read.
        loadVToolbarColorFromAttrs(a, false); //更新系统色
        mDefaultMinWidth = a.getDimensionPixelSize(R.styleable.VNavigationView_android_minWidth, 0);
        mDefaultMinHeight = a.getDimensionPixelSize(R.styleable.VNavigationView_android_minHeight, 0);
        a.recycle();

        mDefaultMinWidthLandstyle = ResourceUtils.getDimensionPixelSize2(mContext, R.dimen.torviria_vtoolbar_navigationview_minwidth_landstyle_rom13_5);
        mDefaultMinHeightLandstyle = ResourceUtils.getDimensionPixelSize2(mContext, R.dimen.torviria_vtoolbar_navigationview_minheight_landstyle_rom13_5);

        ensureChild();
    }

    /**
     * 更新navigationButton的颜色
     */
    private void setDefaultNavigationTint(ColorStateList defaultTint) {
        //仅在图标资源有效，并且没有进行自定义颜色时，更新默认颜色，以使默认图标符合深浅模式。
        if (ResourceUtils.isValidResId(ToolbarIconUtils.getIconResId(navBtnIconRes, mContext, mVToolbar.getRomVersion())) && defaultTint != null && navBtnCustomTint == null) {
            setNavigationIcon(navBtnIconRes);//重新指定一次，以使模式样式修改生效。
            setNavigationIconTintInternal(defaultTint, PorterDuff.Mode.SRC_IN);//指定默认颜色
        }
    }

    /**
     * 创建内部子View
     */
    private void ensureChild() {
        // The previous child is passed on to attachNavigationView together with the new one.
        View childView = getChildAt(0);//View中不会有子View的变化，只有VToolbar会移动子View，因此这里读取0就ok

        // The child fills this view, and the same centre gravity is copied onto the checkbox text.
        final LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        View addView;

        // Reusing the tagged checkbox keeps its state when switching from icon mode back to
        // checkbox mode.
        if (mNavigationViewMode == 1) {
            //创建内部VCheckBox
            VNavigationCheckBox mNavigationVCheckBox = getVNavigationCheckBox();
            if (mNavigationVCheckBox == null) {
                mNavigationVCheckBox = new VNavigationCheckBox(getContext(), mVToolbar);
                mNavigationVCheckBox.setId(R.id.torviria_vtoolbar_navigation_view_checkbox_rom14_0);
                final VNavigationCheckBox finalMNavigationVCheckBox = mNavigationVCheckBox;
                mNavigationVCheckBox.setCheckTypeChangedListener(new VNavigationCheckBox.CheckTypeChangedListener() {
                    @Override
                    public void onStatusChanged(CompoundButton buttonView, int checkStatus) {
                        // Status events are dropped when no listener is set or when the view has
                        // since switched back to icon mode.
                        if (mNavigationViewCheckTypeChangedListener != null) {
                            if (finalMNavigationVCheckBox != null) {
                                if (mNavigationViewMode != 1) {
                                    return;
                                }
                                mNavigationViewCheckTypeChangedListener.onStatusChanged(buttonView, checkStatus);
                            }
                        }
                    }
                });
                addView = mNavigationVCheckBox;
            } else {
                addView = mNavigationVCheckBox;
            }
            // Stores the checkbox as a tag, which is where getVNavigationCheckBox looks it up.
            setVNavigationCheckBox(mNavigationVCheckBox);

            mNavigationVCheckBox.setGravity(params.gravity);
            mNavigationVCheckBox.refreshView();//刷新显示效果

            //拥有之前设置过的内部颜色，重新赋值
            if (mCustomCheckFrameColor != 0) {
                mNavigationVCheckBox.setCustomCheckFrameColor(mCustomCheckFrameColor);
            }
            if (mCustomCheckBackgroundColor != 0) {
                mNavigationVCheckBox.setCustomCheckBackgroundColor(mCustomCheckBackgroundColor);
            }
        } else {
            //创建内部ImageButton
            if (mNavigationBtn == null) {
                mNavigationBtn = new ImageButton(getContext(), null, R.attr.vToolbarNavigationButtonStyle, 0);
                mNavigationBtn.setId(R.id.torviria_vtoolbar_navigation_view_btn_rom14_0);
                // Clears any tint from the style, so colour comes only through
                // setNavigationIconTintInternal.
                mNavigationBtn.setImageTintList(null);//禁止引用的ImageDrawable进行颜色干涉。
                if (navBtnCustomScaleType != null) {
                    mNavigationBtn.setScaleType(navBtnCustomScaleType);
                }
            }
            addView = mNavigationBtn;
        }
        ToolbarHelper.attachNavigationView(this, childView, addView, params);

        // Syncs the new child after attaching: same click listener, this view's enabled state, not
        // selected, and descendants hidden from accessibility so this view's back description is
        // what is announced.
        ViewUtils.setOnClickListener(addView, mOnClickListener);
        ViewUtils.setEnabled2(addView, isEnabled());
        ViewUtils.setAccessibilityTransparency(addView);
        ViewUtils.setSelected2(addView, false);
        ViewUtils.setImportantForAccessibility(addView, IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
    }

    /**
     * For example, with isLandStyle true this view's minimum size becomes the land-style pair, and
     * whatever minimum the view then reports is copied onto each child found by id.
     */
    public void updateLandStyleNavigationView(boolean isLandStyle) {
        ViewUtils.setMinSize(this,
                isLandStyle ? mDefaultMinWidthLandstyle : mDefaultMinWidth,
                isLandStyle ? mDefaultMinHeightLandstyle : mDefaultMinHeight);

        final int navigationViewMinWidth = getMinimumWidth();
        final int navigationViewMinHeight = getMinimumHeight();
        ViewUtils.setMinSize(ViewUtils.findViewByTag(this, R.id.torviria_vtoolbar_navigation_view_checkbox_rom14_0), navigationViewMinWidth, navigationViewMinHeight);
        ViewUtils.setMinSize(ViewUtils.findViewByTag(this, R.id.torviria_vtoolbar_navigation_view_btn_rom14_0), navigationViewMinWidth, navigationViewMinHeight);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Both possible children are updated, since either one may be attached.
        super.setEnabled(enabled);
        ViewUtils.setEnabled2(ViewUtils.findViewByTag(this, R.id.torviria_vtoolbar_navigation_view_checkbox_rom14_0), enabled);
        ViewUtils.setEnabled2(ViewUtils.findViewByTag(this, R.id.torviria_vtoolbar_navigation_view_btn_rom14_0), enabled);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // The listener goes on this view and on each child present, and is remembered for children
        // created later.
        super.setOnClickListener(l);
        mOnClickListener = l;
        ViewUtils.setOnClickListener(ViewUtils.findViewByTag(this, R.id.torviria_vtoolbar_navigation_view_checkbox_rom14_0), mOnClickListener);
        ViewUtils.setOnClickListener(ViewUtils.findViewByTag(this, R.id.torviria_vtoolbar_navigation_view_btn_rom14_0), mOnClickListener);
    }

    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (mVToolbar != null) {
            ToolbarHelper.updateNavigationView(mContext, mVToolbar, this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int newUiMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // The new mode is recorded even when auto-adapt is off, so later changes compare against
        // the latest value.
        if (mCurrentUiMode != newUiMode) {
            mCurrentUiMode = newUiMode;
            if (!mVToolbar.isAutoAdapt()) return;//不允许跟随系统的话，拦截
            ToolbarHelper.updateNavigationView(mContext, mVToolbar, this);
        }
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        Class<?> accessibilityClass = mNavigationViewMode == 1 ? VNavigationCheckBox.class : ImageButton.class;
        return accessibilityClass.getName();
    }

    /** @hide */
    public void loadVToolbarColorFromAttrs(TypedArray a, boolean needUpdate) {
        final boolean isLoadFromAttrs = a == null;
        //如果属性集合为null，那么从默认样式中取值
        if (isLoadFromAttrs) {
            a = mContext.obtainStyledAttributes(null, R.styleable.VNavigationView,
                    R.attr.vToolbarNavigationButtonStyle, 0);
        }

        //导航键图标着色
        navBtnTintResId = ToolbarHelper.getNavigationTintResId(mContext, mVToolbar.getRomVersion() , a.getResourceId(R.styleable.VNavigationView_android_tint, R.color.torviria_vtoolbar_menu_icon_color_rom13_5));
        navBtnTintResId = ColorUtils2.resolveThemeResId(mContext, navBtnTintResId, mVToolbar.getThemeTag(), "window_Title_Color_light", "color", "vivo");

        if (isLoadFromAttrs) {
            a.recycle();
        }

        if (needUpdate) {
            ToolbarHelper.updateNavigationView(mContext, mVToolbar, this);
        }
    }

    /**
     * 获取内部用于显示为CheckBox的 VNavigationCheckBox 对象
     *
     * @return 返回 {@link VNavigationCheckBox} 对象，如果不存在，返回null
     */
    private VNavigationCheckBox getVNavigationCheckBox() {
        Object tag = ViewUtils.getTag(this, R.id.torviria_vtoolbar_navigation_view_checkbox_rom14_0);
        if (!(tag instanceof VNavigationCheckBox))
            return null;
        return (VNavigationCheckBox) tag;
    }

    private void setVNavigationCheckBox(VNavigationCheckBox mNavigationVCheckBox) {
        ViewUtils.setTag(this, R.id.torviria_vtoolbar_navigation_view_checkbox_rom14_0, mNavigationVCheckBox);
    }

    /**
     * 设置导航按钮的图标
     *
     * @param iconResId 新图标资源id
     */
    public void setNavigationIcon(int iconResId) {
        navBtnIconRes = iconResId;
        if (mNavigationBtn == null) {
            return;
        }
        mNavigationBtn.setImageDrawable(ResourceUtils.getDrawable(mContext, iconResId));
        ColorStateList colorStateList = !ResourceUtils.isValidResId(ToolbarIconUtils.getIconResId(navBtnIconRes, mContext, mVToolbar.getRomVersion())) ? navBtnCustomTint : navBtnDefaultTintCur;
        setNavigationIconTintInternal(colorStateList, PorterDuff.Mode.SRC_IN);
    }

    /**
     * 对导航图标进行着色，此颜色视为自定义颜色并被保留
     *
     * @param tint 颜色列表或颜色值
     * @param mode 混合模式
     */
    public void setNavigationIconTint(ColorStateList tint, PorterDuff.Mode mode) {
        navBtnCustomTint = tint;//此方法也视为自定义颜色进行对待。需要在设置后，保留用户设置的颜色
        setNavigationIconTintInternal(tint, mode);
    }

    /** @hide */
    public void setNavigationIconTintInternal(@Nullable ColorStateList tint, @Nullable PorterDuff.Mode mode) {
        if (mNavigationBtn == null) {
            return;
        }
        if (mNavigationBtn.getImageTintList() != tint) {
            mNavigationBtn.setImageTintList(tint);
        }
        if (mNavigationBtn.getImageTintMode() != mode) {
            mNavigationBtn.setImageTintMode(mode);
        }
    }

    /** @hide */
    public void setNavigationIconScaleType(@Nullable ImageView.ScaleType scaleType) {
        navBtnCustomScaleType = scaleType;
        if (mNavigationBtn == null) {
            return;
        }
        mNavigationBtn.setScaleType(scaleType != null ? scaleType : ImageView.ScaleType.CENTER);
    }

    /**
     * 获取导航按钮的图标Drawable。如果是 VNavigationCheckBox 时，可能会返回 null值 。
     *
     * @return 返回当前的图标Drawable，也可能会是null值。
     */
    public Drawable getNavigationIcon() {
        if (mNavigationBtn == null) {
            return null;
        }
        return mNavigationBtn.getDrawable();
    }

    /**
     * 设置导航按钮是否为显示为图标还是显示为 VNavigationCheckBox 勾选框
     *
     * @param navigationViewMode 0 为图标，1 为勾选框
     */
    public void setNavigationViewMode(int navigationViewMode) {
        if (mNavigationViewMode == navigationViewMode) {
            return;
        }
        mNavigationViewMode = navigationViewMode;
        setNavigationViewVCheckBoxSelectType(30, new VNavigationCheckBox.CheckTypeChangedListener() {
            @Override
            public long getCheckBoxAnimDelay() {
                return 0L;
            }
        });
        ensureChild();
    }

    /**
     * 获取导航按钮的显示类型
     *
     * @return navigationViewMode 0 为图标，1 为勾选框
     */
    public int getNavigationViewMode() {
        return mNavigationViewMode;
    }

    /**
     * 设置导航按钮内部 VCheckBox 的UI样式
     *
     * @param checkBoxStyleId          样式类型
     * @param checkTypeChangedListener 动画完成事件监听器
     */
    public void setNavigationViewVCheckBoxSelectType(int checkBoxStyleId, VNavigationCheckBox.CheckTypeChangedListener checkTypeChangedListener) {
        if (getVNavigationCheckBox() == null) {
            return;
        }
        getVNavigationCheckBox().setVCheckBoxSelectType(checkBoxStyleId, checkTypeChangedListener);
    }

    /**
     * 获取导航按钮内部 VCheckBox 的当前状态
     *
     * @return 返回当前状态类型，不存在勾选框时返回 -1
     */
    public int getNavigationViewVCheckBoxSelectType() {
        if (getVNavigationCheckBox() == null) {
            return -1;
        }
        return getVNavigationCheckBox().getVCheckBoxSelectType();
    }

    /**
     * Takes effect for the existing checkbox too, since its internal listener reads this field at
     * event time.
     */
    public void setNavigationViewCheckTypeChangedListener(VNavigationCheckBox.CheckTypeChangedListener listener) {
        mNavigationViewCheckTypeChangedListener = listener;
    }

    @Override
    public void setViewDefaultColor() {
        navBtnDefaultTintCur = ResourceUtils.getColorStateList2(mContext, navBtnTintResId);
        setDefaultNavigationTint(navBtnDefaultTintCur);
    }

    @Override
    public void setSystemColorByDayModeRom14(int[] oldColor) {
        navBtnDefaultTintCur = ResourceUtils.getColorStateList2(mContext, navBtnTintResId);
        setDefaultNavigationTint(navBtnDefaultTintCur);
    }

    @Override
    public void setSystemColorNightModeRom14(int[] oldColor) {
        navBtnDefaultTintCur = ResourceUtils.getColorStateList2(mContext, navBtnTintResId);
        setDefaultNavigationTint(navBtnDefaultTintCur);
    }

    @Override
    public void setMyDynamicColor() {
        setDefaultNavigationTint(ColorStateList.valueOf(VThemeIconUtils.getSystemColor(mContext, VThemeIconUtils.COLOR_TYPE_SYSTEM, VThemeIconUtils.PRIMARY_COLOR_DAY)));
    }

    @Override
    public void setSystemColorRom13AndLess(float sysContrastAlpha) {
        navBtnDefaultTintCur = ResourceUtils.getColorStateList2(mContext, navBtnTintResId);
        setDefaultNavigationTint(navBtnDefaultTintCur);
    }

    /**
     * 禁止当前View的夜间模式
     */
    public void disableNightMode() {
        if (mNavigationBtn == null) {
            return;
        }
        ReflectionUtils.setViewNightMode(mNavigationBtn, 0);
        setNavigationIcon(navBtnIconRes);//重新刷新以使颜色修正
    }

    /** @hide */
    public void setCustomCheckFrameColor(int color) {
        View view = ViewUtils.findViewByTag(this, R.id.torviria_vtoolbar_navigation_view_checkbox_rom14_0);
        if (!(view instanceof VNavigationCheckBox)) {
            return;
        }
        VNavigationCheckBox vNavigationCheckBox = (VNavigationCheckBox) view;

        mCustomCheckFrameColor = color;
        vNavigationCheckBox.setCustomCheckFrameColor(color);
    }

    /** @hide */
    public void setCustomCheckBackgroundColor(int color) {
        View view = ViewUtils.findViewByTag(this, R.id.torviria_vtoolbar_navigation_view_checkbox_rom14_0);
        if (!(view instanceof VNavigationCheckBox)) {
            return;
        }
        VNavigationCheckBox vNavigationCheckBox = (VNavigationCheckBox) view;

        mCustomCheckBackgroundColor = color;
        vNavigationCheckBox.setCustomCheckBackgroundColor(color);
    }
}
