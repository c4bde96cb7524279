/*
 * Abstract ViewGroup base for a list row. It holds the shared state for the title, subtitle,
 * summary, icon, badge, progress bar and a single end widget, which is an arrow, a switch or a
 * custom view. The constructor reads every dimension from the context returned by ResMapManager,
 * then runs loadMargins, initDividerPaint, loadCardBleed and the abstract initViews in that order.
 * Because initViews runs inside the super constructor, subclass field initializers have not run
 * yet at that point. Layout fills the divider rectangle through layoutDivider, and onDraw paints
 * it. Card style choices set margins, divider flags and corner flags, and setBackground pushes the
 * corner flags into a ClickDrawable background.
 */
package com.torviria.widget.listitem;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torviria.core.utils.ColorUtils;
import com.torviria.core.utils.DeviceUtils;
import com.torviria.core.utils.ColorUtils2;
import com.torviria.core.utils.MaterialStyleUtils;
import com.torviria.core.utils.ReflectionUtils;
import com.torviria.core.utils.ResourceUtils;
import com.torviria.core.utils.RomVersionUtils;
import com.torviria.core.utils.LogUtils2;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.ViewUtils;
import com.torviria.resmap.ResMapManager;

import java.lang.reflect.Method;

import compat.ListItemInterface;
import compat.SwitchHelper;

import vclick.drawable.ClickDrawable;
import clickdrawable.LuminanceThresholds;

/**
 * VListBase 抽象基类
 * 提供列表项的公共逻辑：
 * - 分割线管理（绘制、颜色、显隐）
 * - 圆角处理（四方向可独立控制）
 * - Widget 类型管理（箭头、开关、自定义视图）
 * - 边距管理（起始/结束/中间边距）
 * - Card 样式支持
 * - 公共控件引用及懒加载
 */
public abstract class VListBase extends ViewGroup implements ListItemInterface {
    //是否开启debug模式
    public static final boolean debugEnabled = LogUtils2.isDebug;

    //反射测量文字宽度所用的方法缓存
    public static Method measureTextUseFLayoutMethod = null;
    /**
     * Both reflective Method handles are static, so a handle looked up by one row is reused by
     * every later row and call.
     */
    public static Method isSolvedMeasureMethod = null;
    /**
     * Static, and rewritten by every constructor from the ROM version (true from 14.0), so the
     * most recently built row decides the measuring path for all rows.
     */
    public static boolean useFLayoutMeasure = false;
    /**
     * Set only by isNativeIdEnabled from the parsed metadata value; once it is true, that method
     * returns at once.
     */
    public boolean nativeIdEnabled;

    /**
     * 判断是否为 pad 模式（影响 margin 默认值）
     */
    public static boolean isPadMode = false;

    /**
     * 分割线绘制相关
     */
    public Paint dividerPaint;
    /**
     * Loaded only when the global theme is on; it becomes the background of the inflated divider
     * child instead of being painted in onDraw.
     */
    public Drawable dividerDrawable;
    /**
     * Divider rectangle in this view's own coordinates. layoutDivider writes it and onDraw fills
     * it.
     */
    public float dividerLeft, dividerRight, dividerTop, dividerBottom;
    /**
     * Height in px of the divider band; the rectangle covers the bottom dividerLineHeight pixels
     * of the row.
     */
    public float dividerLineHeight;

    /**
     * 圆角参数（公共部分，子类可能使用）
     */
    public float filletRadius;
    /**
     * Corner flags passed, with filletRadius cast to int, to ClickDrawable.setCorners by
     * applyFilletToDrawable.
     */
    public boolean roundTop, roundBottom, roundRight, roundLeft;
    /**
     * Initialized while filletRadius still holds its default 0; setFilletAndBackground sets both
     * to the same value.
     */
    public float filletRadiusCurrent = filletRadius;

    /**
     * 颜色相关 ResId 缓存
     */
    public int titleColorResId;
    /**
     * These ids, together with titleColorResId, are resolved again by refreshTextColors when night
     * mode changes, so the colors follow the current mode.
     */
    public int subtitleColorResId;
    public int summaryColorResId;
    public int arrowIconResId;
    public int arrowTintResId;

    /**
     * 上下文
     */
    public Context context;

    /**
     * 公共 View 引用
     */
    public TextView titleView;
    // Badge - 醒目标签
    public ImageView badgeView;
    /**
     * Views that are built lazily stay null until their prepare hook runs; the getters and setters
     * below call that hook or check for null first.
     */
    public TextView subtitleView;
    public TextView summaryView;
    public ImageView iconView;
    /**
     * setWidgetTypeInternal replaces this view and first detaches the previous one from its
     * parent.
     */
    public View customWidget;
    public ImageView arrowView;
    /**
     * Typed as a plain View; ensureSwitchView creates it through SwitchHelper.
     */
    public View switchView;
    public ProgressBar progressBar;

    /**
     * 图标与标题的间距
     */
    public int iconTitleMargin;

    /**
     * 是否跟随系统颜色
     */
    public boolean followSystemColor = VThemeIconUtils.isFollowSystemColor();
    /**
     * Both flags are captured once per instance at construction; only followSystemColor can change
     * later, through setFollowSystemColor.
     */
    public boolean themeIconEnabled = VThemeIconUtils.isThemeIconEnabled();

    /**
     * 标准边距值
     */
    public static int sidePadding;
    /**
     * Static, yet every constructor writes it again from its own resources; loadMargins picks this
     * one or sidePadding according to isPadMode.
     */
    public static int sidePaddingPad;

    // 当前用户设定的 widget 类型
    public int widgetType = 1;

    // 开关宽度修正值
    public int switchAdjust;
    // 末尾间距（切除 Switch 会自带的 paddingEnd 之后）
    public int innerMarginEnd;

    //右侧小部件距离结束边缘的边距
    public int marginEnd;
    //描述文本末尾边距
    public int summaryMarginEnd;

    //距离起始边缘的边距
    public int marginStart;
    // 醒目标签与标题的间距
    public int badgeMarginStart;
    // 醒目标签大小
    public int badgeSize;
    //中间的间隔距离
    public int middleMargin;

    /**
     * 分割线绘制相关
     */
    public boolean globalThemeEnabled = false;
    /**
     * Inflated and added as a child only when the global theme is on and the themed divider
     * resource resolves; layoutDivider then shows and positions it in place of the painted
     * rectangle.
     */
    public View globalThemeView;
    /**
     * initDividerPaint overwrites this default with true from ROM 15; setCardStyle and
     * setDividerFlags can change it afterwards.
     */
    public boolean dividerVisible = false;
    /**
     * When true, the divider starts at the title, or at the subtitle if the title is gone, rather
     * than at the row edge.
     */
    public boolean dividerAlignToContent = true;

    /**
     * 卡片样式下的留边
     */
    public int widgetEndMargin;
    /**
     * Card bleed on each side, set per style by setCardStyle; it is 0 for the plain style and for
     * unknown styles.
     */
    public int widgetStartMargin;

    //是否使用自定义widget view的不透明度变化
    public boolean customWidgetAlphaEnabled = true;

    /**
     * The id is kept, not only the resolved color, so initDividerPaint and setDividerLineColor can
     * resolve it again for the current mode.
     */
    public int dividerColorResId = R.color.torviria_vlistitem_divider_color;

    // 配置变化标记
    public boolean configDirty = true;
    /**
     * Night bits of uiMode seen most recently; onConfigurationChanged compares against them, so
     * colors refresh only when night mode actually flips.
     */
    public int uiModeNight;

    /**
     * When true, a night-mode change still marks configDirty but skips refreshTextColors.
     */
    public boolean cardStyleLocked = false;

    /**
     * Makes setCardStyle apply start and end margins only on its first call, so margins set in
     * between are not overwritten by later calls.
     */
    public boolean cardMarginInitialized = false;

    // textView颜色的亮度
    public int cachedTextLuminance = -1;
    public final int arrowUpIconRes = R.drawable.torviria_vlistitem_icon_arrow_up_normal_rom14_0;
    public final int arrowDownIconRes = R.drawable.torviria_vlistitem_icon_arrow_down_normal_rom14_0;
    public final int arrowRightIconRes = R.drawable.torviria_vlistitem_icon_arrow_right_blue_normal_rom14_0;

    // 当前卡片样式类型
    public int cardStyle = 0;

    /**
     * 卡片阴影留边大小
     */
    public int cardBleed = 0;

    /**
     * 默认边距，非卡片样式时使用
     */
    public int defaultMarginStart = 0;

    /**
     * 系统 ROM 版本是否不低于 15
     *
     * @param context context
     * @return 是否不低于 15
     */
    public static boolean isLargeScreenVersion(Context context) {
        // Written as a negated "< 15.0f", so 15.0 and every higher version return true.
        return !(RomVersionUtils.getMergedRomVersion(context) < 15.0f);
    }

    // ========== 构造方法 ==========

    public VListBase(Context context, AttributeSet attrs) {
        // Delegates with defStyleAttr 0.
        this(context, attrs, 0);
    }

    public VListBase(Context context, AttributeSet attrs, int defStyleAttr) {
        // Delegates with defStyleRes 0.
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * 完整初始化的构造
     *
     * @param context 上下文
     * @param attrs AttributeSet
     * @param defStyleAttr 默认 Style 属性 ID
     * @param defStyleRes 默认 Style 资源 ID
     */
    public VListBase(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // super must come first; after it, resources are read through the ROM-mapped context
        // rather than the raw one passed in.
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = ResMapManager.byRomVer(context);
        // Must be known before initDividerPaint, which inflates the themed divider view only when
        // this is true.
        globalThemeEnabled = ColorUtils2.isGlobalThemeEnabled(this.context);

        MaterialStyleUtils.setVersionTag(this, "5.1.1.1");

        iconTitleMargin = ResourceUtils.getDimensionPixelSize2(this.context, R.dimen.torviria_vlistitem_icon_title_margin_rom13_5);
        sidePadding = ResourceUtils.getDimensionPixelSize2(this.context, R.dimen.torviria_vlistitem_margin_start_end_rom13_5);
        sidePaddingPad = ResourceUtils.getDimensionPixelSize2(this.context, R.dimen.torviria_vlistitem_margin_start_end_pad_rom13_5);

        useFLayoutMeasure = RomVersionUtils.getMergedRomVersion(context) >= 14.0f;
        // isPadMode has to be set before middleMargin and loadMargins, since both pick pad or
        // phone dimensions from it.
        isPadMode = DeviceUtils.isPad();
        middleMargin = ResourceUtils.getDimensionPixelSize2(this.context, isPadMode ? R.dimen.torviria_vlistitem_middle_margin_pad_rom13_5 : R.dimen.torviria_vlistitem_middle_margin_rom13_5);
        summaryMarginEnd = ResourceUtils.getDimensionPixelSize2(this.context, R.dimen.torviria_vlistitem_summary_margin_end_rom13_5);
        switchAdjust = ResourceUtils.getDimensionPixelSize2(this.context, R.dimen.torviria_vlistitem_switch_adjust_rom13_5);
        badgeMarginStart = ResourceUtils.getDimensionPixelSize2(this.context, R.dimen.torviria_vlistitem_title_badge_margin_rom13_5);
        badgeSize = ResourceUtils.getDimensionPixelSize2(this.context, R.dimen.torviria_vlistitem_badge_size_rom13_5);

        // 加载默认的 margin
        loadMargins();

        // 初始化分割线画笔
        initDividerPaint();

        // 加载卡片阴影扩展尺寸
        loadCardBleed();

        // 创建默认布局
        initViews();

        // A ViewGroup skips onDraw by default; clearing this flag lets onDraw paint the divider.
        setWillNotDraw(false);

        // Stores the starting night bits so onConfigurationChanged can detect a real switch.
        uiModeNight = this.context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        ReflectionUtils.setViewNightMode(this, 0);

        LogUtils2.debug("VListBase", "vlistitem_5.1.1.1");
    }

    /**
     * 初始化分割线等
     */
    public final void initDividerPaint() {
        // Visible by default only from ROM 15; a card style or setDividerFlags may turn it off
        // later.
        dividerVisible = RomVersionUtils.getMergedRomVersion(context) >= 15.0f;
        if (isPadMode) {
            dividerLineHeight = context.getResources().getDimension(R.dimen.torviria_vlistitem_divider_line_height_pad_rom15_0);
        } else {
            dividerLineHeight = context.getResources().getDimension(R.dimen.torviria_vlistitem_divider_line_height_rom13_5);
        }
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // With the global theme on, the divider is a real child view that uses the themed drawable
        // as its background, and onDraw paints nothing.
        if (globalThemeEnabled) {
            int id = ResourceUtils.getIdentifier2(context, "vigour_linear_view_divider_light", "drawable", "vivo");
            // An id of 0 means the resource was not found, so no themed view is added and
            // globalThemeView stays null.
            if (id != 0) {
                globalThemeView = LayoutInflater.from(context).inflate(R.layout.torviria_card_theme_divider_rom15_0, null);
                addView(globalThemeView);
                try {
                    // Failures while loading the drawable are logged and swallowed; the inflated
                    // view has already been added at this point.
                    dividerDrawable = ResourceUtils.getDrawable(getContext(), id);
                    if (dividerDrawable != null) {
                        View divider = globalThemeView.findViewById(R.id.card_divider);
                        divider.setBackground(dividerDrawable);
                    }
                } catch (Exception e) {
                    LogUtils2.error("vlistitem_5.1.1.1", "GlobalTheme getDrawable error:", e);
                }
            }
        }

        // The paint is configured whether or not the theme view exists; it is only drawn when the
        // global theme is off.
        dividerPaint.setColor(ResourceUtils.getColor2(context, dividerColorResId));
        dividerPaint.setStrokeWidth(dividerLineHeight);
        dividerPaint.setStyle(Paint.Style.FILL);
        // This overrides the ANTI_ALIAS_FLAG given to the constructor, so the final paint is not
        // anti-aliased.
        dividerPaint.setAntiAlias(false);
    }

    /**
     * 分割线布局
     */
    public void layoutDivider() {
        // 绘制分割线位置
        if (isLayoutRtl()) {
            // In RTL the divider starts at 0 and ends at the title's right edge, which is the
            // start side of the text.
            dividerLeft = 0;
            // If neither the title nor the subtitle is visible, the divider end keeps whatever
            // value it had from before.
            if (dividerAlignToContent) {
                if (titleView != null && titleView.getVisibility() != GONE) {
                    dividerRight = titleView.getRight();
                } else if (subtitleView != null && subtitleView.getVisibility() != GONE) {
                    dividerRight = subtitleView.getRight();
                }
            } else {
                dividerRight = getMeasuredWidth();
            }
        } else {
            // LTR example: width 1080 with the title left edge at 48 gives a divider from 48 to
            // 1080; without content alignment it runs from 0 to 1080.
            dividerRight = getMeasuredWidth();
            if (dividerAlignToContent) {
                if (titleView != null && titleView.getVisibility() != GONE) {
                    dividerLeft = titleView.getLeft();
                } else if (subtitleView != null && subtitleView.getVisibility() != GONE) {
                    dividerLeft = subtitleView.getLeft();
                }
            } else {
                dividerLeft = 0;
            }
        }

        // Example: measured height 200 and line height 2.0 give top 198 and bottom 200.
        dividerTop = getMeasuredHeight() - dividerLineHeight;
        dividerBottom = getMeasuredHeight();
        // The themed view covers the same horizontal span and sits on the bottom edge.
        // Clip-to-padding is turned off so that it can draw into the padding area.
        if (dividerVisible && globalThemeView != null) {
            setClipToPadding(false);
            globalThemeView.setVisibility(VISIBLE);
            globalThemeView.layout((int) dividerLeft, getMeasuredHeight() - globalThemeView.getMeasuredHeight(), (int) dividerRight, getMeasuredHeight());
        } else if (globalThemeView != null) {
            // When the divider is hidden, the themed view is hidden and clipping to padding is
            // restored.
            setClipToPadding(true);
            globalThemeView.setVisibility(GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the night bits are compared, so other configuration changes leave colors untouched.
        int newDark = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (newDark != uiModeNight) {
            uiModeNight = newDark;
            configDirty = true;
            if (!cardStyleLocked) {
                refreshTextColors();
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Painted only when the divider is visible and no themed view stands in for it; the
        // rectangle comes from the last layoutDivider call.
        if (dividerVisible && !globalThemeEnabled) {// 绘制底部分割线
            ReflectionUtils.setCanvasNightMode(canvas, 0);
            canvas.drawRect(dividerLeft, dividerTop, dividerRight, dividerBottom, dividerPaint);
        }
    }

    /**
     * 加载默认 margin 值
     */
    public final void loadMargins() {
        // Example: sidePadding 48 and switchAdjust 12 give marginStart = marginEnd = 48 and
        // innerMarginEnd = 36.
        int sp = isPadMode ? sidePaddingPad : sidePadding;
        marginStart = sp;
        marginEnd = sp;
        innerMarginEnd = marginEnd - switchAdjust;
        // Saved so setCardStyle can restore it below ROM 15.
        defaultMarginStart = marginStart;
    }

    // ========== Native ID 检测 ==========

    /**
     * 是否原生应用(读取配置文件)
     *
     * @param context context
     * @return 是否原生应用（读取配置文件）
     */
    public boolean isNativeIdEnabled(Context context) {
        // Only a cached true returns early; while the value is false, every call reads the
        // manifest metadata again.
        if (nativeIdEnabled) {
            return nativeIdEnabled;
        }
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle data = appInfo.metaData;
            if (data != null) {
                // Any metadata type is accepted through toString, so a boolean true and the text
                // "true" (in any case) both give true, and any other text gives false.
                Object isNativeIdCompile = data.get("torviria.listitem.nativeId");
                if (isNativeIdCompile != null) {
                    String isNativeID = isNativeIdCompile.toString();
                    if (!TextUtils.isEmpty(isNativeID)) {
                        nativeIdEnabled = Boolean.parseBoolean(isNativeID);
                        LogUtils2.info("getIsNativeID mIsNativeID : " + nativeIdEnabled);
                        return nativeIdEnabled;
                    }
                }
            }
        } catch (Exception e) {
            if (LogUtils2.isDebug) {
                LogUtils2.error("vlistitem_5.1.1.1", "getIsNativeID error = ", e);
            }
        }
        return nativeIdEnabled;
    }

    /**
     * Called from the VListBase constructor, after margins, the divider paint and the card bleed
     * are ready.
     */
    public abstract void initViews();

    // ========== 文本测量 ==========

    public void measureTextView(TextView textView, int availableWidth) {
        // Width is capped with AT_MOST and height is left UNSPECIFIED, so the text takes as many
        // lines as it needs within the width.
        textView.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    @Override
    public void setBackground(Drawable background) {
        // The corner flags reach a ClickDrawable before it is installed; other drawables pass
        // through unchanged.
        applyFilletToDrawable(background);
        super.setBackground(background);
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        // The deprecated setter gets the same corner handling, so neither entry point bypasses it.
        applyFilletToDrawable(background);
        super.setBackgroundDrawable(background);
    }

    public void setCardStyle(int cardStyle) {
        // Below ROM 15 the style argument is ignored: the first call restores the default margin
        // and zero widget margins, and later calls do nothing.
        if (!isLargeScreenVersion(context)) {
            if (!cardMarginInitialized) {
                setMarginStartAndEnd(defaultMarginStart);
                applyDefaultStyle();
                cardMarginInitialized = true;
            }
            return;
        }
        this.cardStyle = cardStyle;
        switch (cardStyle) {
            // Style 1: bleed on both sides, divider hidden, all four corner flags set.
            case 1:  // 单独卡片，四角圆角
                setWidgetStartMargin(cardBleed);
                setWidgetEndMargin(cardBleed);
                setDividerFlags(false, true);
                roundTop = true;
                roundBottom = true;
                roundLeft = true;
                roundRight = true;
                break;
            // Style 2: bleed only at the start, divider shown and aligned to content, only the top
            // and bottom flags set.
            case 2:
                setWidgetStartMargin(cardBleed);
                setWidgetEndMargin(0);
                setDividerFlags(true, true);
                roundTop = true;
                roundBottom = true;
                roundLeft = false;
                roundRight = false;
                break;
            // Style 3: bleed only at the end, divider hidden, only the left and right flags set.
            case 3:
                setWidgetStartMargin(0);
                setWidgetEndMargin(cardBleed);
                setDividerFlags(false, true);
                roundTop = false;
                roundBottom = false;
                roundLeft = true;
                roundRight = true;
                break;
            // Any other value: no bleed, divider shown, no rounded corners.
            default:
                setWidgetStartMargin(0);
                setWidgetEndMargin(0);
                setDividerFlags(true, true);
                roundTop = false;
                roundBottom = false;
                roundLeft = false;
                roundRight = false;
                break;
        }
        // The card margin is applied once; later calls change only the bleed, divider flags and
        // corners.
        if (!cardMarginInitialized) {
            setMarginStartAndEnd(ResourceUtils.getDimensionPixelSize2(context, R.dimen.torviria_vlistitem_card_margin_start_end_rom15_0));
            cardMarginInitialized = true;
        }
        // Re-installs the background so a ClickDrawable receives the new corner flags, then
        // requests a new layout.
        applyCardStyle();
    }

    /**
     * 设置自定义 widget View 的启用状态
     *
     * @param enable true=启用，false=禁用
     */
    public void setCustomWidgetEnable(boolean enable) {
        // Only the children of a ViewGroup widget are toggled. A widget that is a plain View, and
        // the group itself, are left unchanged by this method.
        if (!(customWidget instanceof ViewGroup)) {
            return;
        }
        int count = ((ViewGroup) customWidget).getChildCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                View child = ((ViewGroup) customWidget).getChildAt(i);
                child.setEnabled(enable);
                if (customWidgetAlphaEnabled) {
                    applyAlpha(child, enable);
                }
            }
        }
    }

    /**
     * 设置空间的分割线颜色（支持传入 DayNight 资源 ID）
     *
     * @param colorResId colorResId
     */
    public void setDividerLineColor(int colorResId) {
        this.dividerColorResId = colorResId;
        // The id is stored and resolved at once for the current mode.
        dividerPaint.setColor(ResourceUtils.getColor2(context, colorResId));
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Each optional child is dimmed with applyAlpha and toggled, and null views are skipped;
        // the switch is only toggled and its alpha is not changed.
        super.setEnabled(enabled);
        // 标题
        setEnabledWithAlpha(titleView, enabled);
        // 二级标题
        setEnabledWithAlpha(subtitleView, enabled);
        // 描述文本
        setEnabledWithAlpha(summaryView, enabled);
        // 左侧图标
        setEnabledWithAlpha(iconView, enabled);
        // 醒目标签
        setEnabledWithAlpha(badgeView, enabled);
        // 加载框ProgressBar
        setEnabledWithAlpha(progressBar, enabled);
        // 右边箭头图标配置
        setEnabledWithAlpha(arrowView, enabled);
        // 支持自定义widget
        setCustomWidgetEnable(enabled);
        if (switchView != null) {
            switchView.setEnabled(enabled);
        }
    }

    /***
     * 工具函数：设置视图 enabled 状态并同步设置透明度
     *
     * @param view
     * @param enabled
     */
    public void setEnabledWithAlpha(View view, boolean enabled) {
        if (view != null) {
            // Alpha is set before the enabled state; applyAlpha picks the value from the theme,
            // the night mode and the enabled flag.
            applyAlpha(view, enabled);
            view.setEnabled(enabled);
        }
    }

    /**
     * 设置列表项跟随基础圆角(内部设置)
     *
     * @param follow true=使用全局圆角，false=不使用
     */
    public void setFollowFillet(boolean follow) {

    }

    public void setFollowSystemColor(boolean enable) {
        // Nothing happens when the value is unchanged, so onColorChanged and the switch update run
        // only on a real change.
        if (followSystemColor != enable) {
            followSystemColor = enable;
            onColorChanged();
            if (switchView != null) {
                SwitchHelper.setFollowSystemColor(switchView, followSystemColor);
            }
        }
    }

    /**
     * 颜色变化回调，子类可覆写
     */
    public void onColorChanged() {

    }

    /**
     * 设置分割线布局类型
     *
     * @param visible    分割线可见性：true=正常，false=隐藏
     * @param alignStart 分割线起点：
     *   - true：根据标题/子标题起始位置定位
     *   - false：铺满当前条目长度
     */
    public void setDividerFlags(boolean visible, boolean alignStart) {
        // Only stores the flags; they take effect at the next layoutDivider and draw.
        this.dividerVisible = visible;
        this.dividerAlignToContent = alignStart;
    }

    public void setFilletParams(float radius, boolean roundTop, boolean roundBottom, boolean roundLeft, boolean roundRight) {
        this.filletRadius = radius;
        this.roundTop = roundTop;
        this.roundBottom = roundBottom;
        this.roundLeft = roundLeft;
        this.roundRight = roundRight;
        // Passing the current background back to setBackground pushes the new corners into a
        // ClickDrawable.
        Drawable bg = getBackground();
        if (bg != null) {
            setBackground(bg);
        }
    }

    /**
     * 如果背景是 ClickDrawable，则对其应用圆角效果。
     *
     * @param background Drawable 背景
     * @return true=已处理，false=未处理
     */
    public final boolean applyFilletToDrawable(Drawable background) {
        if (background instanceof ClickDrawable) {
            ((ClickDrawable) background).setCorners((int) filletRadius, roundTop, roundBottom, roundLeft, roundRight);
            return true;
        }
        return false;
    }

    /**
     * 刷新标题布局（子类实现）
     */
    public abstract void refreshTitleLayout();

    /**
     * 准备 Badge 视图（子类可覆写）
     */
    public void prepareBadgeView() {}

    /**
     * 将自定义 widget 附加到布局中
     *
     * @param widgetId 分配给 widget 的 ID
     */
    public final void attachCustomWidget(int widgetId) {
        // Without a custom widget there is nothing to attach.
        if (customWidget == null) return;

        // 从原父布局移除
        if (customWidget.getParent() instanceof ViewGroup) {
            ((ViewGroup) customWidget.getParent()).removeView(customWidget);
        }

        // 设置 id
        customWidget.setId(widgetId);

        // 获取 LayoutParams，如果没有则创建默认
        LayoutParams lp = customWidget.getLayoutParams();
        if (lp == null) {
            // Without its own params the widget gets this class's default LayoutParams; the plain
            // ViewGroup default is WRAP_CONTENT in both directions.
            lp = generateDefaultLayoutParams();
        }

        // 添加到 ViewGroup
        addView(customWidget, lp);

    }

    /**
     * 准备图标视图（子类可覆写）
     */
    public void prepareIconView() {
    }

    /**
     * 准备 Summary 视图（子类实现）
     */
    public abstract void prepareSummaryView();

    /**
     * 准备子标题视图（子类可覆写）
     */
    public void prepareSubtitleView() {}

    // ========== Getter ==========

    public ImageView getArrowView() {
        return arrowView;
    }

    public ImageView getBadgeView() {
        // The prepare hook runs first, so a lazily built view can exist by the time it is
        // returned.
        prepareBadgeView();
        return badgeView;
    }

    public View getCustomWidget() {
        return customWidget;
    }

    public ImageView getIconView() {
        prepareIconView();
        return iconView;
    }

    public TextView getSubtitleView() {
        prepareSubtitleView();
        return subtitleView;
    }

    public TextView getSummaryView() {
        prepareSummaryView();
        return summaryView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public int getWidgetType() {
        return widgetType;
    }

    public int getWidgetWidth() {
        // Sums the measured width of the active visible widget and its end margin; any other type,
        // or a missing or gone widget, gives 0. Example: a switch measured at 120 with
        // innerMarginEnd 36 gives 156.
        int widgetWidth = 0;
        switch (widgetType) {
            case 2:  // 箭头
                if (arrowView != null && arrowView.getVisibility() != GONE) {
                    widgetWidth = arrowView.getMeasuredWidth() + marginEnd;
                }
                break;
            case 3:  // 开关
                if (switchView != null && switchView.getVisibility() != GONE) {
                    widgetWidth = switchView.getMeasuredWidth() + innerMarginEnd;
                }
                break;
            case 4:  // 自定义
                if (customWidget != null && customWidget.getVisibility() != GONE) {
                    widgetWidth = customWidget.getMeasuredWidth() + marginEnd;
                }
                break;
            default:
                break;
        }
        return widgetWidth;
    }

    public final void ensureSwitchView() {
        // Created only once. It starts GONE so that setWidgetTypeInternal controls its visibility,
        // and it copies the row's disabled state and its follow-system-color flag.
        if (switchView == null) {
            switchView = SwitchHelper.createSwitch(context);
            if (!isEnabled()) {
                switchView.setEnabled(false);
            }
            SwitchHelper.setFollowSystemColor(switchView, followSystemColor);
            switchView.setId(R.id.switch_btn);
            switchView.setVisibility(GONE);
            LayoutParams lp = generateDefaultLayoutParams();
            addView(switchView, lp);
        }
    }

    /**
     * 测量子视图
     *
     * @param child 子视图
     * @param widthMeasureSpec 宽度规格
     * @param heightMeasureSpec 高度规格
     */
    public void measureChildView(View child, int widthMeasureSpec, int heightMeasureSpec) {
        // Without LayoutParams the child gets AT_MOST of this view's measured size minus padding,
        // which depends on this view's measured size already being set.
        final LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            LogUtils2.debug("vlistitem_5.1.1.1", "getLayoutParams is null , childMeasure error");
            child.measure(
                    MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight()),
                            MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom()),
                            MeasureSpec.AT_MOST));
        } else {
            final int childWidthMeasureSpec;
            // MATCH_PARENT uses this view's measured width minus padding as EXACTLY, not the
            // parent spec. For example, 1080 with padding 24 and 24 gives exactly 1032.
            if (lp.width == LayoutParams.MATCH_PARENT) {
                childWidthMeasureSpec =
                        MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight()),
                                MeasureSpec.EXACTLY);
            } else {
                // Other widths are resolved against the incoming spec, with the horizontal padding
                // taken off.
                childWidthMeasureSpec =
                        getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), lp.width);
            }

            final int childHeightMeasureSpec;
            if (lp.height == LayoutParams.MATCH_PARENT) {
                // Height follows the same rule as width: MATCH_PARENT uses the measured height
                // minus padding as EXACTLY.
                childHeightMeasureSpec =
                        MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom()),
                                MeasureSpec.EXACTLY);
            } else {
                childHeightMeasureSpec =
                        getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height);
            }
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }
    }

    /**
     * 判断布局是否为从右到左
     *
     * @return true=RTL布局，false=LTR布局
     */
    @Override
    public boolean isLayoutRtl() {
        return getLayoutDirection() == LAYOUT_DIRECTION_RTL;
    }

    /**
     * 设置卡片样式下末尾一侧的留边
     *
     * @param margin 留边大小（px）
     */
    public void setWidgetEndMargin(int margin) {
        widgetEndMargin = margin;
    }

    /**
     * 设置卡片样式下起始一侧的留边
     *
     * @param margin 留边大小（px）
     */
   public void setWidgetStartMargin(int margin) {
        widgetStartMargin = margin;
   }

    /**
     * 加载卡片阴影扩展尺寸
     */
    public final void loadCardBleed() {
        cardBleed = ResourceUtils.getDimensionPixelSize2(context, R.dimen.torviria_vlistitem_card_style_bleed);
    }

    /**
     * 设置标题布局距离开始位置的边距
     *
     * @param marginStart 标题距离开始位置的边距
     */
    public void setMarginStart(int marginStart) {
        this.marginStart = marginStart;
        requestLayout();
    }

    /**
     * 设置右侧部件距离末尾位置的边距
     *
     * @param marginEnd 距离末尾位置的边距
     */
    public void setMarginEnd(int marginEnd) {
        this.marginEnd = marginEnd;
        // Keeps innerMarginEnd in step; for example 40 with switchAdjust 12 gives 28.
        innerMarginEnd = marginEnd - switchAdjust;
        requestLayout();
    }

    /**
     * 设置距离起始边缘与末尾边缘的边距
     *
     * @param margin 距离起始边缘与末尾边缘的边距
     */
    public void setMarginStartAndEnd(int margin) {
        // Sets both margins and the inner margin in one relayout instead of two.
        this.marginStart = margin;
        marginEnd = margin;
        innerMarginEnd = margin - switchAdjust;
        requestLayout();
    }

    /**
     * 设置二级标题文字颜色
     *
     * @param subTitleColorResId 子标题颜色资源ID
     */
    public void setSubTitleColorResId(int subTitleColorResId) {
        // The id is stored only when the view exists, so a call made before the view is created
        // leaves refreshTextColors with the earlier id.
        if (subtitleView != null) {
            this.subtitleColorResId = subTitleColorResId;
            ColorStateList cs = ResourceUtils.getColorStateList2(context, subTitleColorResId);
            subtitleView.setTextColor(cs);
        } else {
            if (LogUtils2.isDebug) LogUtils2.debug("vlistitem_5.1.1.1", "setSubTitleColorResId mSubtitleView is null");
        }
    }

    /**
     * 设置描述文本
     *
     * @param summary 描述文本
     */
    public void setSummary(final CharSequence summary) {
        // The summary view is created only for non-empty text; empty or null text hides an
        // existing view without creating one.
        if (!TextUtils.isEmpty(summary)) {
            prepareSummaryView();
        }
        if (summaryView != null) {
            summaryView.setVisibility(TextUtils.isEmpty(summary) ? GONE : VISIBLE);
            summaryView.setText(summary);
        }
    }

    /**
     * 设置描述内容文字颜色，推荐使用正文次要颜色
     *
     * @param summaryColor 描述颜色资源ID
     */
    public void setSummaryColorResId(int summaryColor) {
        if (summaryView != null) {
            this.summaryColorResId = summaryColor;
            ColorStateList cs = ResourceUtils.getColorStateList2(context, summaryColor);
            summaryView.setTextColor(cs);
        } else {
            if (LogUtils2.isDebug) LogUtils2.debug("vlistitem_5.1.1.1", "setSummaryColorResId mSummaryView is null");
        }
    }

    /**
     * 设置Item的标题
     *
     * @param title 标题文本
     */
    public void setTitle(CharSequence title) {
        // Empty text hides the title; refreshTitleLayout then lets the subclass react to the
        // change.
        titleView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
        titleView.setText(title);
        refreshTitleLayout();
    }

    /**
     * 设置标题文字颜色
     *
     * @param titleColorResId 标题颜色资源ID
     */
    public void setTitleColorResId(int titleColorResId) {
        if (titleView != null) {
            this.titleColorResId = titleColorResId;
            ColorStateList cs = ResourceUtils.getColorStateList2(context, titleColorResId);
            titleView.setTextColor(cs);
        } else {
            if (LogUtils2.isDebug) LogUtils2.debug("vlistitem_5.1.1.1", "setTitleColorResId mTitleView is null");
        }
    }

    /**
     * 设置右侧的工作空间类型（仅内部类型）
     *
     * @param widgetType 部件类型
     */
    public void setWidgetType(int widgetType) {
        // The custom type is rejected here because it needs a view; setCustomWidgetView supplies
        // one.
        if (widgetType == 4) {
            throw new IllegalArgumentException("this interface can only pass default types");
        }
        setWidgetTypeInternal(widgetType, null);
    }

    /**
     * 设置自定义 View 作为右侧部件
     *
     * @param view 自定义部件视图
     */
    public void setCustomWidgetView(View view) {
        setWidgetTypeInternal(4, view);
    }

    /**
     * 通过布局资源设置右侧自定义部件
     *
     * @param layoutResId 布局资源ID
     */
    public void setCustomWidgetView(int layoutResId) {
        setCustomWidgetFromLayout(4, layoutResId);
    }

    public void setCustomWidgetFromLayout(int widgetType, int resId){
        // Inflating with a null root means the root's layout_ attributes produce no LayoutParams,
        // so attachCustomWidget falls back to default params.
        View customWidget = LayoutInflater.from(context).inflate(resId, null);
        if (customWidget == null) {
            return;
        }
        setWidgetTypeInternal(widgetType, customWidget);
    }

    public void setWidgetTypeInternal(int widgetType, View customView) {

        // The custom type always requires a view.
        if (widgetType == 4 && customView == null) {
            throw new IllegalArgumentException("custom view can't be null");
        }

        // Choosing the same non-custom type again does nothing; the custom type always runs, so a
        // new view replaces the old one.
        if (widgetType == this.widgetType && widgetType != 4) {
            return;
        }
        this.widgetType = widgetType;
        // All three widgets start as GONE, and only the chosen one is made VISIBLE at the end;
        // type 1 or an unknown type hides all of them.
        int arrowVisibility = GONE;
        int switchVisibility = GONE;
        int customVisibility = GONE;

        switch (widgetType) {
            case 2:  // 箭头
                arrowVisibility = VISIBLE;
                break;

            case 3:  // 开关
                // The switch is created lazily the first time it is selected.
                ensureSwitchView();
                switchVisibility = VISIBLE;
                break;

            case 4:  // 自定义
                // 替换旧 customWidget
                if (this.customWidget != null) {
                    if (this.customWidget.getParent() instanceof ViewGroup) {
                        ((ViewGroup) this.customWidget.getParent()).removeView(this.customWidget);
                    }
                }
                this.customWidget = customView;

                // 应用全局启用状态
                if (!isEnabled()) {
                    if (customWidgetAlphaEnabled) {
                        applyAlpha(this.customWidget, false);
                    }
                    this.customWidget.setEnabled(false);
                }

                // 交由 widget 层执行 addView
                attachCustomWidget(this.customWidget.getId() != View.NO_ID
                        ? this.customWidget.getId() : R.id.widget);

                customVisibility = VISIBLE;
                break;

            default:
                break;
        }

        // For non-custom types an existing custom widget stays attached but becomes GONE.
        if (switchView != null) switchView.setVisibility(switchVisibility);
        if (arrowView != null) arrowView.setVisibility(arrowVisibility);
        if (customWidget != null) customWidget.setVisibility(customVisibility);
    }

    /**
     * 测量文本宽度（含左右复合图标）
     *
     * @param widgetText 目标 textview
     * @return textview的文本宽度
     */
    public float measureTextWidth(TextView widgetText) {
        Paint paint = widgetText.getPaint();
        String str = widgetText.getText().toString();
        float textWidth;
        // From ROM 14 a reflective Paint measurement is tried; any exception falls back to
        // Paint.measureText.
        if (useFLayoutMeasure) {
            try {
                // On API 33 a TextView check gates the first lookup of the measuring method; on
                // other API levels it is looked up directly.
                if (Build.VERSION.SDK_INT == 33) {
                    if (isSolvedMeasureMethod == null) {
                        isSolvedMeasureMethod = TextView.class.getDeclaredMethod("isSolvedMeasureTextUseFLayoutNE");
                        isSolvedMeasureMethod.setAccessible(true);
                    }
                    if ((boolean) isSolvedMeasureMethod.invoke(widgetText)) {
                        if (measureTextUseFLayoutMethod == null) {
                            measureTextUseFLayoutMethod = Paint.class.getDeclaredMethod("measureTextUseFLayout", String.class);
                            measureTextUseFLayoutMethod.setAccessible(true);
                        }
                    }
                } else {
                    if (measureTextUseFLayoutMethod == null) {
                        measureTextUseFLayoutMethod = Paint.class.getDeclaredMethod("measureTextUseFLayout", String.class);
                        measureTextUseFLayoutMethod.setAccessible(true);
                    }
                }
                // The reflective result is turned into a float through toString and parseFloat.
                textWidth = Float.parseFloat(measureTextUseFLayoutMethod.invoke(paint, str).toString());
            } catch (Exception e) {
                textWidth = paint.measureText(str);
                if (VListBase.debugEnabled) LogUtils2.warn("VListBase", "measureTextUseFLayout error:" + e.getMessage());
            }
        } else {
            textWidth = paint.measureText(str);
        }
        // Indexes 0 and 2 are the left and right compound drawables, and each adds its intrinsic
        // width plus the drawable padding. Example: text 100, a 24px left icon and padding 8 give
        // 132.
        Drawable[] compoundDrawables = widgetText.getCompoundDrawables();
        int len = widgetText.getCompoundDrawablePadding();
        if (compoundDrawables[0] != null) {
            textWidth = textWidth + compoundDrawables[0].getIntrinsicWidth() + len;
        }
        if (compoundDrawables[2] != null) {
            textWidth = textWidth + compoundDrawables[2].getIntrinsicWidth() + len;
        }
        return textWidth;
    }

    /***
     * 更新文本颜色为当前模式对应的颜色
     */
    public final void refreshTextColors() {
        // Only views that are VISIBLE are updated. Each gets a single resolved color, which
        // replaces any per-state colors from an earlier ColorStateList.
        if (titleView != null && titleView.getVisibility() == VISIBLE) {
            titleView.setTextColor(ResourceUtils.getColor2(context, titleColorResId));
        }
        if (subtitleView != null && subtitleView.getVisibility() == VISIBLE) {
            int color = ResourceUtils.getColor2(context, subtitleColorResId);
            subtitleView.setTextColor(color);
        }
        if (summaryView != null && summaryView.getVisibility() == VISIBLE) {
            int color = ResourceUtils.getColor2(context, summaryColorResId);
            summaryView.setTextColor(color);
        }
        //更新箭头颜色
        if (arrowView != null && arrowView.getVisibility() == VISIBLE) {
            // The arrow is rebuilt from its id and tinted SRC_IN with the tint color, unless the
            // global theme is on, in which case the icon is used as it is.
            Drawable arrowIcon = ResourceUtils.getDrawable(context, arrowIconResId);
            Drawable newArrowDrawable = arrowIcon;
            if (!globalThemeEnabled) {
                newArrowDrawable = ViewUtils.tintDrawable(arrowIcon, ColorStateList.valueOf(
                        ResourceUtils.getColor2(context, arrowTintResId)), PorterDuff.Mode.SRC_IN);
            }
            arrowView.setImageDrawable(newArrowDrawable);
        }
    }

    public void setFilletAndBackground(float radius, boolean top, boolean bottom, boolean left, boolean right) {
        // Keeps filletRadiusCurrent equal to the new radius before the corners are applied to the
        // background.
        this.filletRadius = radius;
        this.filletRadiusCurrent = radius;
        setFilletParams(radius, top, bottom, left, right);
    }

    public void applyAlpha(View view, boolean enabled) {
        float alpha;
        // Disabled alpha is 0.4 with the global theme and dark text (luminance at or below the
        // threshold), 0.45 with the global theme and lighter text, 0.4 in night mode, and 0.3
        // otherwise; enabled is always 1.0.
        if (globalThemeEnabled) {
            // The title color's luminance is computed once and cached, so later title color
            // changes do not update it.
            if (cachedTextLuminance == -1) {
                cachedTextLuminance = (int) ColorUtils.getColorLuminance(titleView.getCurrentTextColor());
            }
            if (cachedTextLuminance <= LuminanceThresholds.LUMINANCE_THRESHOLD) {
                view.setAlpha(enabled ? 1.0f : 0.4f);
                return;
            }
            alpha = enabled ? 1.0f : 0.45f;
        } else if (VThemeIconUtils.isNightMode(context)) {
            view.setAlpha(enabled ? 1.0f : 0.4f);
            return;
        } else {
            alpha = enabled ? 1.0f : 0.3f;
        }
        view.setAlpha(alpha);
    }

    /**
     * Pushes the card corner flags into a ClickDrawable background and lays the row out again with
     * the new widget margins.
     */
    public void applyCardStyle() {
        Drawable background = getBackground();
        if (background != null) {
            setBackground(background);
        }
        requestLayout();
    }

    /**
     * Plain style (below ROM 15): no card bleed beside the widget.
     */
    public void applyDefaultStyle() {
        setWidgetStartMargin(0);
        setWidgetEndMargin(0);
        requestLayout();
    }

    // ========== 子类可覆写 ==========

    public void setTitleViewEllipsize(TextUtils.TruncateAt ellipsize) {
        if (titleView != null) {
            titleView.setEllipsize(ellipsize);
        }
    }

    public void setSubtitle(CharSequence text) {
        // Unlike setSummary, the subtitle hook runs even for empty text, and visibility is not
        // changed.
        prepareSubtitleView();
        if (subtitleView != null) {
            subtitleView.setText(text);
        }
    }

    public void setIcon(Drawable drawable) {
        // The icon hook runs first, so the drawable lands on a view created on demand.
        prepareIconView();
        if (iconView != null) {
            iconView.setImageDrawable(drawable);
        }
    }

    /**
     * 设置图标大小（子类可覆写）
     */
    public void setIconSize(int iconSize) {
    }

    /**
     * 替换图标视图（子类可覆写）
     */
    public void setCustomIconView(ImageView customView) {
    }

    public void setBadgeVisible(boolean show) {
        // Does nothing until the badge view exists; getBadgeView runs prepareBadgeView first.
        if (badgeView != null) {
            badgeView.setVisibility(show ? VISIBLE : GONE);
        }
    }

    public void setLoadingVisible(boolean loadingVisible) {
        // Does nothing if no progress bar has been created.
        if (progressBar != null) {
            progressBar.setVisibility(loadingVisible ? VISIBLE : GONE);
        }
    }

    public View getSwitchView() {
        return switchView;
    }

    /**
     * 恢复默认颜色（子类可覆写）
     */
    public void resetItemColors() {
    }

    /**
     * 显示选择器背景（子类可覆写）
     */
    public void applySelector() {
    }

    /**
     * 箭头、文字部件的颜色与文字（子类可覆写）
     */
    public void setArrowBlueWidgetColor(ColorStateList color) {
    }

    public void setTextWidgetColor(ColorStateList color) {
    }

    public void setTextWidgetStr(String str) {
    }
}
