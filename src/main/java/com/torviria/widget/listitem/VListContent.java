/*
 * Lays out one list row: a start icon, a title with an optional badge, a subtitle beneath the
 * title, a summary text on the end side and an end accessory (arrow, switch or custom widget),
 * with positions mirrored for right-to-left layouts. The prepare and add methods create child
 * views lazily and hidden, and the setters show them once content arrives. onMeasure measures the
 * visible children and works out the width left for text. It then splits that width between the
 * left text block and the summary and derives vertical padding and minimum height from what is
 * visible. onLayout places the icon and end-side views first, because the summary, title, subtitle
 * and badge positions are read from their bounds. One shared ClickDrawable backs the row
 * background: its colors are resolved again on configuration changes, and its corners can follow
 * the system fillet setting.
 */
package com.torviria.widget.listitem;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torviria.widget.vclickdrawable.ClickableSpanTextView;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.ColorUtils2;
import com.torviria.core.utils.LogUtils2;
import com.torviria.core.utils.DensityUtils;
import com.torviria.core.utils.ResourceUtils;
import com.torviria.core.utils.RomVersionUtils;
import com.torviria.core.utils.TextStyleUtils;
import com.torviria.core.utils.ViewTagUtils;
import com.torviria.core.utils.ViewUtils;

import theme.ThemeColorUtils;

import vclick.drawable.ClickDrawable;

public class VListContent extends VListBase {
    /**
     * Background drawable shared by setItemBackground, setSelectorColor, onConfigurationChanged
     * and onVisibilityChanged. Whichever of the two setters runs first creates it, and later calls
     * reuse it and recolor it.
     */
    public ClickDrawable selectorDrawable;
    /**
     * Default card corner in pixels, set in initViews. updateCornerRadius only reapplies a new
     * fillet radius while the current fillet radius still equals this value.
     */
    public float cornerRadius;
    // 禁用高度调整
    public boolean disableHeightAdjust = false;
    /**
     * Height used to build the exact height spec in onMeasure when disableHeightAdjust is true.
     * Otherwise it is ignored.
     */
    public int fixItemHeight = 0;
    /**
     * When true, updateItemMinHeight still computes a vertical padding but does not write it, so
     * padding set by the caller survives every measure pass.
     */
    public boolean paddingLocked = false;
    /**
     * When true, updateItemMinHeight leaves the view's minimum height untouched.
     */
    public boolean minHeightLocked = false;
    /**
     * These are color resource ids, not color values. They are kept so onConfigurationChanged can
     * resolve them again under the new configuration.
     */
    public int normalColor = 0;
    public int pressedColor = 0;
    /**
     * Bottom padding given to the title only while the title and subtitle are both visible; see
     * refreshTitleLayout.
     */
    public int titleSubtitlePadding = 0;
    /**
     * Whether the row shows a selector background. When it is false, applySelector and
     * setSelectorColor set a null background.
     */
    public boolean selectable = true;
    /**
     * Vertical padding and minimum-height values in pixels, read from dimension resources in the
     * constructor. The single-line padding, single-line minimum height and multi-line minimum
     * height switch to their pad variants when isPadMode is set.
     */
    public int multiLinePadding;
    public int singleLinePadding;
    public int singleLineMinHeight;
    public int singleLineWithIconMinHeight;
    public int multiLineMinHeight;

    /**
     * The shorter constructors delegate to the four-argument one with null attributes and zero
     * style values.
     */
    public VListContent(Context context) {
        this(context, null);
    }

    public VListContent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VListContent(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Reads the spacing dimensions, then applies the XML attributes in this order: icon and icon
     * size, title, subtitle, badge, summary, end widget, selector, and card style. Field
     * initializers such as selectable = true run only after the super constructor returns, so
     * those values are not yet in place while it runs.
     */
    public VListContent(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // 单多行的间距和高度根据是否是 pad 模式进行切换
        multiLinePadding = ResourceUtils.getDimensionPixelSize2(context, R.dimen.torviria_vlistitem_content_muliline_padding_rom13_5);
        singleLinePadding = ResourceUtils.getDimensionPixelSize2(context, isPadMode ? R.dimen.torviria_vlistitem_content_singleline_pad_padding_rom13_5 : R.dimen.torviria_vlistitem_content_singleline_padding_rom13_5);
        singleLineMinHeight = ResourceUtils.getDimensionPixelSize2(context, isPadMode ? R.dimen.torviria_vlistitem_content_singleline_pad_min_height_rom13_5 : R.dimen.torviria_vlistitem_content_singleline_min_height_rom13_5);
        singleLineWithIconMinHeight = ResourceUtils.getDimensionPixelSize2(context, R.dimen.torviria_vlistitem_content_singleline_with_icon_min_height_rom13_5);
        multiLineMinHeight = ResourceUtils.getDimensionPixelSize2(context, isPadMode ? R.dimen.torviria_vlistitem_content_multiline_pad_min_height_rom13_5 : R.dimen.torviria_vlistitem_content_multiline_min_height_rom13_5);
        titleSubtitlePadding = ResourceUtils.getDimensionPixelSize2(context, R.dimen.torviria_vlistitem_title_subtitle_font_padding_rom13_5);

        // Each attribute below is applied only if the XML or the style provides it, so an absent
        // attribute leaves the view's current state. The array is recycled at the end.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VListContent, defStyleAttr, 0);

        if (a.hasValue(R.styleable.VListContent_icon)) {
            int iconId = a.getResourceId(R.styleable.VListContent_icon, 0);
            setIcon(ResourceUtils.getDrawable(this.context, iconId));
        }

        // 设置图标大小
        if (a.hasValue(R.styleable.VListContent_icon_size)) {
            // The size is read as a plain integer and converted by setIconSize through
            // ResourceUtils.toPx. Zero, a negative value or the -1 default leaves the icon at its
            // current size.
            int iconSize = a.getInt(R.styleable.VListContent_icon_size, -1);
            if (iconSize > 0) {
                setIconSize(iconSize);
            }
        }

        if (a.hasValue(R.styleable.VListContent_title)) {
            setTitle(a.getText(R.styleable.VListContent_title));
        }

        if (a.hasValue(R.styleable.VListContent_subtitle)) {
            setSubtitle(a.getText(R.styleable.VListContent_subtitle));
        }
        // This call runs even without the attribute, so a missing showBadge resolves to false.
        // setBadgeVisible(false) creates no badge view.
        setBadgeVisible(a.getBoolean(R.styleable.VListContent_showBadge, false));
        if (a.hasValue(R.styleable.VListContent_summary)) {
            setSummary(a.getText(R.styleable.VListContent_summary));
        }

        // Type 4 needs a widgetLayout resource and is inflated through setCustomWidgetFromLayout.
        // Type 4 without a layout sets nothing, and every other type goes to setWidgetType.
        if (a.hasValue(R.styleable.VListContent_contentWidgetType)) {
            final int widgetType = a.getInt(R.styleable.VListContent_contentWidgetType, 1);
            if (widgetType == 4) {
                if (a.hasValue(R.styleable.VListContent_widgetLayout)) {
                    final int varLayout = a.getResourceId(R.styleable.VListContent_widgetLayout, 0);
                    setCustomWidgetFromLayout(widgetType, varLayout);
                }
            } else {
                setWidgetType(widgetType);
            }
        }

        // A false value only records selectable = false here. The background is cleared later only
        // if showItemSelectorColor is also present, because setSelectorColor then installs a null
        // background.
        if (a.hasValue(R.styleable.VListContent_showItemSelector)) {
            selectable = a.getBoolean(R.styleable.VListContent_showItemSelector, false);
            // With selectable true, applySelector installs the default white selector first. A
            // following showItemSelectorColor then changes only its press color, and only when the
            // global theme is off.
            if (selectable) {
                applySelector();
            }
        }
        if (a.hasValue(R.styleable.VListContent_showItemSelectorColor)) {
            setSelectorColor(a.getColor(R.styleable.VListContent_showItemSelectorColor, Color.WHITE));
        }

        if (a.hasValue(R.styleable.VListContent_vlistitem_card_style)) {
            int varCardStyle = a.getInt(R.styleable.VListContent_vlistitem_card_style, 0);
            // 有卡片样式时不显示分隔线
            if (varCardStyle != 0) {
                // The divider is switched off before setCardStyle runs, so it is already off
                // during that call.
                dividerVisible = false;
                setCardStyle(varCardStyle);
            }
        }
        // Recycled after the last read; no attribute may be read from this array afterwards.
        a.recycle();
    }

    /**
     * 初始化标题
     */
    public final void addTitleView() {
        // The view is created once, so later calls do nothing. It starts GONE until a title makes
        // it visible.
        if (titleView == null) {
            titleView = new ClickableSpanTextView(context);
            //noinspection ResourceType
            titleView.setId(isNativeIdEnabled(context) ? android.R.id.title : R.id.title);
            titleView.setVisibility(GONE);
            // A view created after the row was disabled gets the disabled state and alpha applied
            // here.
            if (!isEnabled()) {
                setEnabledWithAlpha(titleView, false);
            }

            float titleTextSize = isPadMode ? 15f : 16f;
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize);
            // The rom14 color is chosen in pad mode or with useFLayoutMeasure, and the rom13 color
            // otherwise. The id returned by resolveThemeResId, given the theme flag and a named
            // theme color, is kept in titleColorResId.
            int titleColorRes = (isPadMode || useFLayoutMeasure) ? R.color.torviria_vlistitem_content_title_color_rom14_0 : R.color.torviria_vlistitem_content_title_color_rom13_0;
            titleColorResId = ColorUtils2.resolveThemeResId(context, titleColorRes, globalThemeEnabled, "vigour_text_color_primary_light", "color", "vivo");
            titleView.setTextColor(ResourceUtils.getColor2(context, titleColorResId));
            TextStyleUtils.applyTitleStyle(titleView);
            titleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            titleView.setTextDirection(View.TEXT_DIRECTION_LOCALE);

            ViewGroup.LayoutParams lp = generateDefaultLayoutParams();
            addView(titleView, lp);
        }
    }

    /**
     * 初始化小标题
     */
    @Override
    public void prepareSubtitleView() {
        if (subtitleView == null) {
            subtitleView = new ClickableSpanTextView(context);
            subtitleView.setId(R.id.subtitle);
            subtitleView.setVisibility(GONE);
            if (!isEnabled()) {
                setEnabledWithAlpha(subtitleView, false);
            }

            // The subtitle size is fixed at 11sp whatever the pad mode, unlike the title and the
            // summary.
            subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);
            subtitleColorResId = ColorUtils2.resolveThemeResId(context, R.color.torviria_vlistitem_subtitle_color_rom13_0, globalThemeEnabled, "vigour_preference_summary_ex_text_color", "color", "vivo");
            subtitleView.setTextColor(ResourceUtils.getColor2(context, subtitleColorResId));
            TextStyleUtils.applyTextStyle(subtitleView);
            subtitleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            subtitleView.setTextDirection(View.TEXT_DIRECTION_LOCALE);

            ViewGroup.LayoutParams lp = generateDefaultLayoutParams();
            addView(subtitleView, lp);
        }
    }

    /**
     * 初始化右侧摘要文字
     */
    @Override
    public void prepareSummaryView() {
        if (summaryView == null) {
            summaryView = new ClickableSpanTextView(context);
            summaryView.setId(R.id.summary);
            summaryView.setVisibility(GONE);
            if (!isEnabled()) {
                setEnabledWithAlpha(summaryView, false);
            }

            // The summary uses 12sp in pad mode and 13sp otherwise. It is end-aligned so its text
            // hugs the end-side accessory.
            summaryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, isPadMode ? 12f : 13f);
            final int summaryColorRes = isPadMode ? R.color.torviria_vlistitem_summary_color_pad_rom13_0 : R.color.torviria_vlistitem_summary_color_rom13_0;
            final int summaryColorType = ColorUtils2.resolveThemeResId(context, summaryColorRes, globalThemeEnabled, "preference_summary_text_color", "color", "vivo");
            summaryView.setTextColor(ResourceUtils.getColor2(context, summaryColorType));
            TextStyleUtils.applyTextStyle(summaryView);
            summaryView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            summaryView.setTextDirection(View.TEXT_DIRECTION_LOCALE);

            ViewGroup.LayoutParams lp = generateDefaultLayoutParams();
            addView(summaryView, lp);
        }
    }

    /**
     * 初始化箭头
     */
    public final void addArrowView() {
        if (arrowView == null) {
            arrowView = new ImageView(context);
            arrowView.setId(R.id.arrow);
            arrowView.setVisibility(GONE);

            if (!isEnabled()) {
                setEnabledWithAlpha(arrowView, false);
            }

            // useFLayoutMeasure selects the rom14 right-arrow drawable; otherwise the rom13 arrow
            // is used.
            int arrowIcon = useFLayoutMeasure ? R.drawable.torviria_vlistitem_content_icon_arrow_right_normal_rom14_0 : R.drawable.torviria_vlistitem_icon_arrow_normal_rom13_0;

            // The themed path is taken with the global theme or without useFLayoutMeasure. The
            // tinting branch therefore runs only for useFLayoutMeasure with the global theme off.
            if (globalThemeEnabled || !useFLayoutMeasure) {
                // 使用主题对应的箭头图标
                arrowIconResId = ColorUtils2.resolveThemeResId(context, arrowIcon, true, "vigour_ic_btn_arrow_light", "drawable", "vivo");
                arrowView.setImageResource(arrowIconResId);
            } else {
                arrowIconResId = arrowIcon;
                Drawable d = ResourceUtils.getDrawable(context, arrowIcon);
                // 使用箭头颜色进行着色
                arrowTintResId = R.color.torviria_vlistitem_arrow_color_rom13_0;
                int color = ResourceUtils.getColor2(context, arrowTintResId);
                ColorStateList tintColor = ColorStateList.valueOf(color);
                Drawable wrappedDrawable = ViewUtils.tintDrawable(d, tintColor, PorterDuff.Mode.SRC_IN);
                arrowView.setImageDrawable(wrappedDrawable);
            }
            final ViewGroup.LayoutParams lp = generateDefaultLayoutParams();
            addView(arrowView, lp);
        }
    }

    /**
     * 准备图标视图（是否显示，由 setIcon 控制）
     */
    @Override
    public void prepareIconView() {
        if (iconView == null) {
            iconView = new ImageView(context);
            iconView.setId(android.R.id.icon);

            // Visibility is driven by setIcon; setCustomIconView replaces this view outright.
            iconView.setVisibility(GONE);
            if (!isEnabled()) {
                setEnabledWithAlpha(iconView, false);
            }

            ViewGroup.LayoutParams lp = generateDefaultLayoutParams();
            addView(iconView, lp);
        }
    }

    /**
     * 初始化徽标
     */
    @Override
    public void prepareBadgeView() {
        if (badgeView == null) {
            badgeView = new ImageView(context);
            badgeView.setId(R.id.badge);

            badgeView.setVisibility(GONE);
            if (!isEnabled()) {
                setEnabledWithAlpha(badgeView, false);
            }
            // The background is cast to GradientDrawable so its fill can be recolored. If the cast
            // or the recolor throws, the error is logged and the drawable is used without the
            // color.
            try {
                GradientDrawable bgDrawable = (GradientDrawable) ResourceUtils.getDrawable(context, R.drawable.torviria_vlistitem_badge_background_rom13_0);
                bgDrawable.setColor(ResourceUtils.getColor2(context, R.color.torviria_vlistitem_badge_color_rom13_0));
                badgeView.setImageDrawable(bgDrawable);
            } catch (Exception error) {
                LogUtils2.error("vlistitem_5.1.1.1", "addBadgeView error:", error);
                badgeView.setImageDrawable(ResourceUtils.getDrawable(context, R.drawable.torviria_vlistitem_badge_background_rom13_0));
            }

            // Square params of badgeSize. layoutBadgeView reads the badge's width and height from
            // these params rather than from measurement.
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(badgeSize, badgeSize);
            addView(badgeView, lp);
        }
    }

    /**
     * 重新设置标题位置
     */
    @Override
    public void refreshTitleLayout() {
        if (LogUtils2.isDebug) {
            LogUtils2.debug("vlistitem_5.1.1.1", "updateTitlePosition " + titleView.getText() + ",mSubtitleView=" + subtitleView);
        }
        // Without both views there is no gap to set, so an existing title just gets its font
        // padding and zero padding back.
        if (titleView == null || subtitleView == null) {
            if (titleView != null) {
                titleView.setIncludeFontPadding(true);
                titleView.setPadding(0, 0, 0, 0);
            }
            return;
        }
        int titleVisible = titleView.getVisibility();
        int subTitleVisible = subtitleView.getVisibility();
        boolean allShow = titleVisible == View.VISIBLE && subTitleVisible == View.VISIBLE;
        if (LogUtils2.isDebug) {
            LogUtils2.debug("vlistitem_5.1.1.1", "updateTitlePosition " + titleView.getText() + " allShow");
        }
        // With both lines shown, the title drops its font padding and takes titleSubtitlePadding
        // below it, which fixes the gap between the stacked lines. Once either line is hidden, the
        // plain state comes back.
        if (allShow) {
            titleView.setIncludeFontPadding(false);
            titleView.setPadding(0, 0, 0, titleSubtitlePadding);
        } else {
            titleView.setIncludeFontPadding(true);
            titleView.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // When the row becomes visible, the corner radius is worked out again from the current
        // system setting. A selected row also marks its selector active, provided it has a
        // background and is selectable.
        if (visibility == VISIBLE) {
            updateCornerRadius();
            if (isSelected() && getBackground() != null && selectorDrawable != null && selectable) {
                selectorDrawable.setSelectorActive(isSelected());
            }
        }
    }

    @Override
    public void setTitleViewEllipsize(TextUtils.TruncateAt ellipsize) {
        if (titleView != null) {
            // Forces a single line, so the requested ellipsize truncates the end of that one line.
            titleView.setMaxLines(1);
            titleView.setEllipsize(ellipsize);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The icon and the end-side views are placed first, because layoutSummaryView,
        // layoutTitleView and layoutSubtitleView read their edges. layoutSubtitleView moves the
        // title, so the badge, which reads the title's top, is placed after both.
        if (iconView != null && iconView.getVisibility() != GONE) {
            layoutIconView();
        }
        if (arrowView != null && arrowView.getVisibility() != GONE) {
            layoutArrowView();
        }
        if (customWidget != null && customWidget.getVisibility() != GONE) {
            layoutEndAccessory();
        }
        if (switchView != null && switchView.getVisibility() != GONE) {
            layoutSwitchView();
        }
        if (summaryView != null && summaryView.getVisibility() != GONE) {
            layoutSummaryView();
        }
        if (titleView != null && titleView.getVisibility() != GONE) {
            layoutTitleView();
        }
        if (subtitleView != null && subtitleView.getVisibility() != GONE) {
            layoutSubtitleView();
        }
        if (badgeView != null && badgeView.getVisibility() != GONE) {
            layoutBadgeView();
        }

        // The divider is laid out on every pass, even when no child is visible.
        layoutDivider();
    }

    /**
     * In right-to-left layouts the end side is the left edge, so the arrow starts getPaddingEnd
     * plus marginEnd from the left. In left-to-right layouts it ends that far from the right edge.
     * layoutChildView sets its vertical position.
     */
    public final void layoutArrowView() {
        if (isLayoutRtl()) {
            // 箭头在左边
            int arrowViewStart = getPaddingEnd() + marginEnd;
            layoutChildView(arrowView, arrowViewStart, arrowViewStart + arrowView.getMeasuredWidth(), getMeasuredHeight());
        } else {
            // 箭头在右边
            final int right = getWidth() - getPaddingEnd() - marginEnd;
            layoutChildView(arrowView, right - arrowView.getMeasuredWidth(), right, getMeasuredHeight());
        }
    }

    /**
     * Places the badge past the title's end edge, badgeMarginStart away, centered on the title's
     * measured height and sized from its layout params. Nothing moves when the title is hidden.
     * Example: title top 30, title height 50 and badge height 16 give a badge top of 30 + (50 -
     * 16) / 2 = 47.
     */
    public final void layoutBadgeView() {
        if (isLayoutRtl()) {
            ViewGroup.LayoutParams layoutParams = badgeView.getLayoutParams();
            final int left;
            final int top;
            if (titleView != null && titleView.getVisibility() != GONE) {
                left = titleView.getLeft() - badgeMarginStart;
                top = titleView.getTop() + (titleView.getMeasuredHeight() - layoutParams.height) / 2;
                badgeView.layout(
                        left - layoutParams.width,
                        top,
                        left,
                        top + layoutParams.height);
            }
        } else {
            ViewGroup.LayoutParams layoutParams = badgeView.getLayoutParams();
            final int left;
            final int top;
            if (titleView != null && titleView.getVisibility() != GONE) {
                left = titleView.getRight() + badgeMarginStart;
                top = titleView.getTop() + (titleView.getMeasuredHeight() - layoutParams.height) / 2;
                badgeView.layout(
                        left,
                        top,
                        left + layoutParams.width,
                        top + layoutParams.height);
            }
        }
    }

    /**
     * Uses the given horizontal bounds as they are and centers the child vertically in
     * parentHeight, after removing widgetStartMargin and widgetEndMargin and then offsetting by
     * widgetStartMargin. It returns the measured width. Example: parentHeight 100, child height 40
     * and margins 6 and 4 give top (100 - 40 - 6 - 4) / 2 + 6 = 31 and bottom 71. Integer division
     * rounds an odd gap down.
     */
    public final int layoutChildView(View childView, int childLeft, int childRight, int parentHeight) {
        final int h = childView.getMeasuredHeight();
        final int w = childView.getMeasuredWidth();
        int t = (parentHeight - h - widgetStartMargin - widgetEndMargin) / 2 + widgetStartMargin;
        int b = t + h;
        if (childView == customWidget) {
            ViewGroup.LayoutParams customWidgetParams = childView.getLayoutParams();
            // 当控件的"高度"为 match_parent 时，独占一行，将高度设成和父 view 一致
            if (customWidgetParams.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                // The widget then spans from the top padding to the bottom padding, and the widget
                // margins are ignored.
                t = getPaddingTop();
                b = t + (parentHeight - getPaddingTop() - getPaddingBottom());
            }

        }
        childView.layout(childLeft, t, childRight, b);
        return w;
    }

    /**
     * Same placement as the arrow, but inset by innerMarginEnd instead of marginEnd.
     */
    public final void layoutSwitchView() {
        if (isLayoutRtl()) {
            int switchViewStart = getPaddingEnd() + innerMarginEnd;
            layoutChildView(switchView, switchViewStart, switchViewStart + switchView.getMeasuredWidth(), getMeasuredHeight());
        } else {
            final int right = getWidth() - getPaddingEnd() - innerMarginEnd;
            layoutChildView(switchView, right - switchView.getMeasuredWidth(), right, getMeasuredHeight());
        }
    }

    /**
     * The custom widget sits at the same end inset as the arrow. layoutChildView may stretch it to
     * the full inner height.
     */
    public final void layoutEndAccessory() {
        if (isLayoutRtl()) {
            final int start = getPaddingEnd() + marginEnd;
            layoutChildView(customWidget, start, start + customWidget.getMeasuredWidth(), getMeasuredHeight());
        } else {
            final int right = getWidth() - getPaddingEnd() - marginEnd;
            layoutChildView(customWidget, right - customWidget.getMeasuredWidth(), right, getMeasuredHeight());
        }
    }

    /**
     * The icon sits on the start side, which is the right edge in right-to-left layouts, inset by
     * the start padding plus marginStart.
     */
    public final void layoutIconView() {
        if (isLayoutRtl()) {
            final int right = getWidth() - getPaddingStart() - marginStart;
            layoutChildView(iconView, right - iconView.getMeasuredWidth(), right, getMeasuredHeight());
        } else {
            int start = getPaddingStart() + marginStart;
            layoutChildView(iconView, start, start + iconView.getMeasuredWidth(), getMeasuredHeight());
        }
    }

    /**
     * Only the first visible view among arrow, custom widget and switch, checked in that order,
     * sets the summary's end edge, summaryMarginEnd away from it. With none visible, the summary
     * ends marginEnd inside the end padding.
     */
    public final void layoutSummaryView() {
        if (isLayoutRtl()) {
            int summaryViewStart = getPaddingEnd();
            // 箭头等控件存在时，摘要文字排在其之前
            if (arrowView != null && arrowView.getVisibility() != GONE) {
                summaryViewStart = arrowView.getRight() + summaryMarginEnd;
            } else if (customWidget != null && customWidget.getVisibility() != GONE) {
                summaryViewStart = customWidget.getRight() + summaryMarginEnd;
            } else if (switchView != null && switchView.getVisibility() != GONE) {
                summaryViewStart = switchView.getRight() + summaryMarginEnd;
            } else {
                summaryViewStart = summaryViewStart + marginEnd;
            }
            layoutChildView(summaryView, summaryViewStart, summaryViewStart + summaryView.getMeasuredWidth(), getMeasuredHeight());
        } else {
            int summaryViewEnd = getWidth() - getPaddingEnd();
            // 箭头等控件存在时，摘要文字排在其之前
            if (arrowView != null && arrowView.getVisibility() != GONE) {
                summaryViewEnd = arrowView.getLeft() - summaryMarginEnd;
            } else if (customWidget != null && customWidget.getVisibility() != GONE) {
                summaryViewEnd = customWidget.getLeft() - summaryMarginEnd;
            } else if (switchView != null && switchView.getVisibility() != GONE) {
                summaryViewEnd = switchView.getLeft() - summaryMarginEnd;
            } else {
                summaryViewEnd = summaryViewEnd - marginEnd;
            }
            // The summary takes exactly its measured width, so the width limit set by
            // updateTextMaxWidths carries through to placement.
            final int summaryViewStart = summaryViewEnd - summaryView.getMeasuredWidth();
            layoutChildView(summaryView, summaryViewStart, summaryViewEnd, getMeasuredHeight());
        }
    }

    /**
     * The title starts iconTitleMargin past a visible icon, or otherwise marginStart inside the
     * start padding, and is centered vertically on its own. layoutSubtitleView later moves it up
     * when a subtitle is shown.
     */
    public final void layoutTitleView() {

        if (isLayoutRtl()) {
            int right = getWidth() - getPaddingStart();
            if (iconView != null && iconView.getVisibility() != GONE) {
                right = iconView.getLeft() - iconTitleMargin;
            } else {
                right = right - marginStart;
            }

            layoutChildView(
                    titleView,
                    right - titleView.getMeasuredWidth(),
                    right,
                    getMeasuredHeight());
        } else {
            int start = getPaddingStart();
            if (iconView != null && iconView.getVisibility() != GONE) {
                start = iconView.getRight() + iconTitleMargin;
            } else {
                start = start + marginStart;
            }

            layoutChildView(
                    titleView,
                    start,
                    start + titleView.getMeasuredWidth(),
                    getMeasuredHeight());
        }
    }

    /**
     * With a visible title, the title and subtitle are centered as one block: the title moves to
     * the block top and the subtitle goes directly under the title's bottom. Example: row height
     * 200, title 50, subtitle 40 and zero widget margins give a block top of (200 - 50 - 40) / 2 =
     * 55, so the title spans 55 to 105 and the subtitle 105 to 145. Without a title, the subtitle
     * is centered alone at the title's start position.
     */
    public final void layoutSubtitleView() {
        if (isLayoutRtl()) {
            final int minStart = getPaddingEnd() + marginEnd;
            int right;
            int subtitleViewTop;
            if (titleView != null && titleView.getVisibility() != GONE) {
                // 与标题右侧对齐
                right = titleView.getRight();
                final int titleViewHeight = titleView.getMeasuredHeight();
                final int mSubtitleViewHeight = subtitleView.getMeasuredHeight();
                subtitleViewTop = (getMeasuredHeight() - titleViewHeight - mSubtitleViewHeight - widgetStartMargin - widgetEndMargin) / 2 + widgetStartMargin;
                // 偏移重新设置 title view 的位置
                titleView.layout(titleView.getLeft(), subtitleViewTop, right, subtitleViewTop + titleView.getMeasuredHeight());
                subtitleViewTop = titleView.getBottom();
            } else {
                // 右侧位置依赖 icon 的位置
                right = getWidth() - getPaddingStart();
                if (iconView != null && iconView.getVisibility() != GONE) {
                    right = iconView.getLeft() - iconTitleMargin;
                } else {
                    right = right - marginStart;
                }

                final int mSubtitleViewHeight = subtitleView.getMeasuredHeight();
                subtitleViewTop = getMeasuredHeight() - mSubtitleViewHeight;
                subtitleViewTop = (subtitleViewTop - widgetStartMargin - widgetEndMargin) / 2 + widgetStartMargin;
            }
            // The start edge is pushed past the right edge of each visible end-side view plus
            // middleMargin, then kept at least the end inset from the left, so the subtitle does
            // not run under any of them.
            int subtitleViewStart = right - subtitleView.getMeasuredWidth();
            if (arrowView != null && arrowView.getVisibility() != GONE) {
                subtitleViewStart = Math.max(subtitleViewStart, arrowView.getRight() + middleMargin);
            }
            if (customWidget != null && customWidget.getVisibility() != GONE) {
                subtitleViewStart = Math.max(subtitleViewStart, customWidget.getRight() + middleMargin);
            }
            if (summaryView != null && summaryView.getVisibility() != GONE) {
                subtitleViewStart = Math.max(subtitleViewStart, summaryView.getRight() + middleMargin);
            }
            if (switchView != null && switchView.getVisibility() != GONE) {
                subtitleViewStart = Math.max(subtitleViewStart, switchView.getRight() + middleMargin);
            }
            if (subtitleViewStart < minStart) {
                subtitleViewStart = minStart;
            }
            subtitleView.layout(subtitleViewStart, subtitleViewTop, right, subtitleViewTop + subtitleView.getMeasuredHeight());
        } else {
            final int endInset = getPaddingEnd() + marginEnd;
            int left;
            int subtitleViewTop;
            if (titleView != null && titleView.getVisibility() != GONE) {
                // 与标题左侧对齐
                left = titleView.getLeft();
                final int titleViewHeight = titleView.getMeasuredHeight();
                final int mSubtitleViewHeight = subtitleView.getMeasuredHeight();
                subtitleViewTop = (getMeasuredHeight() - titleViewHeight - mSubtitleViewHeight - widgetStartMargin - widgetEndMargin) / 2 + widgetStartMargin;
                // 偏移重新设置 title view 的位置
                titleView.layout(left, subtitleViewTop, titleView.getRight(), subtitleViewTop + titleView.getMeasuredHeight());
                subtitleViewTop = titleView.getBottom();
            } else {
                left = getPaddingStart();
                if (iconView != null && iconView.getVisibility() != GONE) {
                    left = iconView.getRight() + iconTitleMargin;
                } else {
                    left = left + marginStart;
                }

                final int mSubtitleViewHeight = subtitleView.getMeasuredHeight();
                subtitleViewTop = getMeasuredHeight() - mSubtitleViewHeight;
                subtitleViewTop = (subtitleViewTop - widgetStartMargin - widgetEndMargin) / 2 + widgetStartMargin;
            }
            // The end edge starts at the measured width. It is cut back to middleMargin before
            // each visible end-side view, then to the end inset. Example: left 100, measured width
            // 600, summary left 500 and middleMargin 20 give an end of min(700, 480) = 480.
            int subtitleViewEnd = left + subtitleView.getMeasuredWidth();
            if (arrowView != null && arrowView.getVisibility() != GONE) {
                subtitleViewEnd = Math.min(subtitleViewEnd, arrowView.getLeft() - middleMargin);
            }
            if (customWidget != null && customWidget.getVisibility() != GONE) {
                subtitleViewEnd = Math.min(subtitleViewEnd, customWidget.getLeft() - middleMargin);
            }
            if (summaryView != null && summaryView.getVisibility() != GONE) {
                subtitleViewEnd = Math.min(subtitleViewEnd, summaryView.getLeft() - middleMargin);
            }
            if (switchView != null && switchView.getVisibility() != GONE) {
                subtitleViewEnd = Math.min(subtitleViewEnd, switchView.getLeft() - middleMargin);
            }
            if (subtitleViewEnd > getWidth() - endInset) {
                subtitleViewEnd = getWidth() - endInset;
            }
            subtitleView.layout(left, subtitleViewTop, subtitleViewEnd, subtitleViewTop + subtitleView.getMeasuredHeight());
        }
    }

    /**
     * 测量所有可见的子视图
     */
    public final void measureChildViews(int widthMeasureSpec, int heightMeasureSpec) {
        // Only VISIBLE children are measured, so INVISIBLE ones keep their earlier measurements.
        // Each child is measured against the row's own specs through measureChildView.
        if (summaryView != null && summaryView.getVisibility() == VISIBLE) {
            measureChildView(summaryView, widthMeasureSpec, heightMeasureSpec);
        }
        if (arrowView != null && arrowView.getVisibility() == VISIBLE) {
            measureChildView(arrowView, widthMeasureSpec, heightMeasureSpec);
        }
        if (switchView != null && switchView.getVisibility() == VISIBLE) {
            measureChildView(switchView, widthMeasureSpec, heightMeasureSpec);
        }
        if (customWidget != null && customWidget.getVisibility() == VISIBLE) {
            measureChildView(customWidget, widthMeasureSpec, heightMeasureSpec);
        }
        if (iconView != null && iconView.getVisibility() == VISIBLE) {
            measureChildView(iconView, widthMeasureSpec, heightMeasureSpec);
        }
        if (badgeView != null && badgeView.getVisibility() == VISIBLE) {
            measureChildView(badgeView, widthMeasureSpec, heightMeasureSpec);
        }
        if (titleView != null && titleView.getVisibility() == VISIBLE) {
            measureChildView(titleView, widthMeasureSpec, heightMeasureSpec);
        }
        if (subtitleView != null && subtitleView.getVisibility() == VISIBLE) {
            measureChildView(subtitleView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Measures in stages. Children are first measured at their natural size; then the width left
     * for text is found, the text views are capped and measured again, padding and minimum height
     * are set, and last the row's own size is set. getSuggestedMinimumHeight at the end picks up
     * the minimum height written by updateItemMinHeight.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs first so that getMeasuredWidth holds a value before
        // computeAvailableWidth reads it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildViews(widthMeasureSpec, heightMeasureSpec);
        int badgeViewWidth = 0;
        int leftTextMaxWidth = 0;
        int titleWidth = 0;
        int subtitleWidth = 0;
        int summaryWidth = 0;
        int titleViewWidth = 0;
        if (badgeView != null && badgeView.getVisibility() == VISIBLE) {
            // The badge adds its width plus badgeMarginStart to the title, because it sits on the
            // title's line.
            badgeViewWidth = badgeView.getMeasuredWidth() + badgeMarginStart;
        }
        if (titleView != null && titleView.getVisibility() == VISIBLE) {
            // title的宽度加上badge的宽度
            titleWidth = (int) measureTextWidth(titleView);
            titleViewWidth = titleWidth + badgeViewWidth;
        }
        if (subtitleView != null && subtitleView.getVisibility() == VISIBLE) {
            subtitleWidth = (int) measureTextWidth(subtitleView);
        }
        if (summaryView != null && summaryView.getVisibility() == VISIBLE) {
            summaryWidth = (int) measureTextWidth(summaryView) + DensityUtils.dpToPx(1f);
        }
        // leftTextMaxWidth is the wider of title-plus-badge and subtitle, plus 1dp. Example: title
        // 300, badge 40 and subtitle 320 give max(340, 320) plus 1dp.
        leftTextMaxWidth = Math.max(titleViewWidth, subtitleWidth) + DensityUtils.dpToPx(1f);
        if (debugEnabled) {
            LogUtils2.debug("vlistitem_5.1.1.1", "badgeWidth:" + badgeViewWidth + " titleAndBadgeWidth:" + titleViewWidth + " subtitleWidth:" + subtitleWidth
                    + " summaryWidth:" + summaryWidth + " leftTextWidth:" + leftTextMaxWidth + " text:" + titleView.getText());
        }

        // updateTextMaxWidths must run before updateItemMinHeight, which compares the text widths
        // against the max widths it sets.
        int availableWidth = computeAvailableWidth();
        updateTextMaxWidths(availableWidth, leftTextMaxWidth, summaryWidth);
        // The last argument is the title text alone, without the badge, and is used for the
        // single-line wrap test.
        updateItemMinHeight(availableWidth, leftTextMaxWidth, summaryWidth, titleWidth);

        // Stays 0 unless height adjustment is disabled. A value of 0 selects the minimum-height
        // path below.
        int heightSpec = 0;

        // 禁用高度调整时使用固定高度
        if (disableHeightAdjust) {
            int currentHeight = getMeasuredHeight();
            // The height becomes an exact spec built from fixItemHeight, so the minimum-height
            // choice below is skipped.
            heightSpec = MeasureSpec.makeMeasureSpec(fixItemHeight, MeasureSpec.EXACTLY);
            if (debugEnabled) {
                LogUtils2.info("vlistitem_5.1.1.1", "getminHeight:" + getMinimumHeight() + " mDisableHeightAdjust:" + disableHeightAdjust + " fixItemHeight:" + fixItemHeight + " currentHeight:" + currentHeight + " title:" + titleView.getText());
            }
        }

        // The width follows the parent's width spec. The height is either the fixed-height value
        // or getDefaultSize applied to the suggested minimum height that updateItemMinHeight just
        // set.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), heightSpec == 0 ? getDefaultSize(getSuggestedMinimumHeight(), -2) : heightSpec);
        // globalThemeView is measured after the row's own size is set and does not change it.
        if (globalThemeView != null) {
            measureChildView(globalThemeView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * @param availableWidth 可用的宽度
     * @param leftTextWidth  标题（包含徽标宽度）与副标题中较大的宽度
     * @param summaryWidth   用于显示右侧文案的控件宽度
     */
    public final void updateTextMaxWidths(int availableWidth, int leftTextWidth, int summaryWidth) {
        // Splits availableWidth between the left text block, where title and subtitle share one
        // limit, and the summary. Each view gets a max width and is measured again at that width.
        // maxLength, 35% of the width, caps the shorter side when the longer side would wrap past
        // two lines. Example: availableWidth 600 gives maxLength 210.
        int maxLength = Math.round(availableWidth * 0.35f);
        String debugStr = null;
        // This branch runs only when the two texts do not fit side by side and at least one of
        // them alone fills the whole width.
        if (leftTextWidth + summaryWidth > availableWidth && (leftTextWidth >= availableWidth || summaryWidth >= availableWidth)) {
            // Here exactly one side fills the width. The shorter side keeps its natural width,
            // unless the longer side would wrap past two lines and the shorter one is wider than
            // maxLength, in which case the shorter side is capped to maxLength.
            if (leftTextWidth < availableWidth || summaryWidth < availableWidth) {
                if (leftTextWidth >= availableWidth) {
                    // The left text gets whatever the summary leaves. The divisor is positive
                    // because summaryWidth is below availableWidth in this branch. line and mod
                    // count how many widths of that size the left text spans; more than two full
                    // spans triggers the cap.
                    int summaryMaxWidth = availableWidth - summaryWidth;
                    int line = leftTextWidth / summaryMaxWidth;
                    int mod = leftTextWidth % summaryMaxWidth;
                    // Example: availableWidth 600, left 1000 and summary 250 leave 350, so line is
                    // 2 and mod is 300; the summary is capped to 210 and the left text gets 390.
                    // With left 700 and summary 200, line is 1, so the summary keeps 200 and the
                    // left text gets 400.
                    if (line > 2 || (line == 2 && mod != 0)) {
                        if (summaryWidth > maxLength) {
                            if (summaryView != null) {
                                summaryView.setMaxWidth(maxLength);
                                measureTextView(summaryView, maxLength);
                            }

                            summaryMaxWidth = availableWidth - maxLength;
                        } else {
                            if (summaryView != null) {
                                summaryView.setMaxWidth(summaryWidth);
                                measureTextView(summaryView, summaryWidth);
                            }
                        }
                    } else {
                        if (summaryView != null) {
                            summaryView.setMaxWidth(summaryWidth);
                            measureTextView(summaryView, summaryWidth);
                        }

                    }
                    // Title and subtitle always share one limit, so both lines wrap at the same
                    // edge.
                    titleView.setMaxWidth(summaryMaxWidth);
                    measureTextView(titleView, summaryMaxWidth);
                    if (subtitleView != null) {
                        subtitleView.setMaxWidth(summaryMaxWidth);
                        measureTextView(subtitleView, summaryMaxWidth);
                    }

                    if (debugEnabled) {
                        debugStr = "leftTextWidth >= availableWidth line:" + line + " mod:" + mod
                                + " summaryWidth:" + summaryWidth + " maxLength:" + maxLength + " maxWidth:"
                                + summaryMaxWidth + " summaryHeight:" + (summaryView == null ? 0 : summaryView.getMeasuredHeight()) + " text:" + titleView.getText();
                    }
                } else {
                    // Mirror of the branch above with the roles swapped. The summary is the long
                    // side and gets what the left text leaves, and the left text is capped to
                    // maxLength only when the summary would span more than two widths and the left
                    // text is wider than maxLength.
                    int mTitleViewMaxWidth = availableWidth - leftTextWidth;
                    int line = summaryWidth / mTitleViewMaxWidth;
                    int mod = summaryWidth % mTitleViewMaxWidth;
                    if (line > 2 || (line == 2 && mod != 0)) {
                        if (leftTextWidth > maxLength) {
                            titleView.setMaxWidth(maxLength);
                            measureTextView(titleView, maxLength);
                            if (subtitleView != null) {
                                subtitleView.setMaxWidth(maxLength);
                                measureTextView(subtitleView, maxLength);
                            }
                            mTitleViewMaxWidth = availableWidth - maxLength;
                        } else {
                            titleView.setMaxWidth(leftTextWidth);
                            measureTextView(titleView, leftTextWidth);
                            if (subtitleView != null) {
                                subtitleView.setMaxWidth(leftTextWidth);
                                measureTextView(subtitleView, leftTextWidth);
                            }
                        }
                    } else {
                        titleView.setMaxWidth(leftTextWidth);
                        measureTextView(titleView, leftTextWidth);
                        if (subtitleView != null) {
                            subtitleView.setMaxWidth(leftTextWidth);
                            measureTextView(subtitleView, leftTextWidth);
                        }

                    }
                    if (summaryView != null) {
                        summaryView.setMaxWidth(mTitleViewMaxWidth);
                        measureTextView(summaryView, mTitleViewMaxWidth);
                    }

                    if (debugEnabled) {
                        debugStr = "summaryWidth >= availableWidth line:" + line + " mod:" + mod
                                + " summaryWidth:" + summaryWidth + " maxLength:" + maxLength + " maxWidth:"
                                + mTitleViewMaxWidth + " summaryHeight:" + (summaryView == null ? 0 : summaryView.getMeasuredHeight()) + " text:" + titleView.getText();
                    }
                }
            } else {
                // 标题和摘要各占一半
                int maxWidth = Math.round(availableWidth * 0.5f);
                titleView.setMaxWidth(maxWidth);
                measureTextView(titleView, maxWidth);
                if (subtitleView != null) {
                    subtitleView.setMaxWidth(maxWidth);
                    measureTextView(subtitleView, maxWidth);
                }

                if (summaryView != null) {
                    summaryView.setMaxWidth(maxWidth);
                    measureTextView(summaryView, maxWidth);
                }

                if (debugEnabled) {
                    debugStr = "divide equally:" + maxWidth + " summaryHeight:" + (summaryView == null ? 0 : summaryView.getMeasuredHeight()) + " text:" + titleView.getText();
                }
            }
        } else {
            // 谁大优先保证谁
            boolean isTitleLayoutLonger = (leftTextWidth >= summaryWidth);
            // Here the texts fit side by side, or neither one alone reaches the width. The shorter
            // side keeps its natural width up to half, and the longer side takes the rest.
            // Example: available 600, left 300 and summary 200 leave the summary at 200 and give
            // the title 400. Left 500 and summary 400 cap the summary at 300 and give the title
            // 300.
            int halfWidth = Math.round(availableWidth * 0.5f);
            int maxWidth;
            if (isTitleLayoutLonger) {
                if (summaryWidth >= halfWidth) {
                    if (summaryView != null) {
                        summaryView.setMaxWidth(halfWidth);
                        measureTextView(summaryView, halfWidth);
                    }
                    maxWidth = availableWidth - halfWidth;
                } else {
                    maxWidth = availableWidth - summaryWidth;
                    if (summaryView != null) {
                        summaryView.setMaxWidth(summaryWidth);
                        measureTextView(summaryView, summaryWidth);
                    }
                }
                titleView.setMaxWidth(maxWidth);
                measureTextView(titleView, maxWidth);
                if (subtitleView != null) {
                    subtitleView.setMaxWidth(maxWidth);
                    measureTextView(subtitleView, maxWidth);
                }

                if (debugEnabled) {
                    debugStr = "isTitleLayoutLonger summaryWidth:" + summaryWidth + " maxLength:" + halfWidth + " maxWidth:"
                            + maxWidth + " summaryHeight:" + (summaryView == null ? 0 : summaryView.getMeasuredHeight()) + " text:" + titleView.getText();
                }
            } else {
                // With the summary longer, the left text is capped at half when it exceeds half
                // and otherwise keeps its width; the summary gets the remainder.
                if (leftTextWidth > halfWidth) {
                    titleView.setMaxWidth(halfWidth);
                    measureTextView(titleView, halfWidth);
                    if (subtitleView != null) {
                        subtitleView.setMaxWidth(halfWidth);
                        measureTextView(subtitleView, halfWidth);
                    }
                    maxWidth = availableWidth - halfWidth;
                } else {
                    titleView.setMaxWidth(leftTextWidth);
                    measureTextView(titleView, leftTextWidth);
                    if (subtitleView != null) {
                        subtitleView.setMaxWidth(leftTextWidth);
                        measureTextView(subtitleView, leftTextWidth);
                    }
                    maxWidth = availableWidth - leftTextWidth;
                }
                if (summaryView != null) {
                    summaryView.setMaxWidth(maxWidth);
                    measureTextView(summaryView, maxWidth);
                }

                if (debugEnabled) {
                    debugStr = "TitleLayoutLess leftTextWidth:" + leftTextWidth + " maxLength:" + halfWidth + " maxWidth:"
                            + maxWidth + " summaryHeight:" + (summaryView == null ? 0 : summaryView.getMeasuredHeight()) + " text:" + titleView.getText();
                }
            }
        }

        // Every branch assigns debugStr when debugEnabled is set, so the logged message is never
        // left unset.
        if (debugEnabled) {
            LogUtils2.debug("vlistitem_5.1.1.1", debugStr);
        }
    }

    /**
     * 根据文本和布局情况更新列表项的上下内边距和最小高度
     */
    public final void updateItemMinHeight(int availableWidth, int titleWidth, int summaryWidth, int titleSingleWidth) {
        // Chooses the vertical padding for the layout case, then raises the minimum height until
        // every visible child fits with that padding above and below, and adds the widget margins.
        // The method relies on the max widths from updateTextMaxWidths and on fresh child
        // measurements, so it must run after both. titleView is read without null checks and has
        // to exist.
        int minHeight;
        int verticalPadding; // 上下内边距
        // withoutIcon is true only when no icon is shown and widgetType is 1 or 2; while an icon
        // is shown it is false.
        boolean withoutIcon = (this.iconView == null || this.iconView.getVisibility() == View.GONE) ? (widgetType == 1 || widgetType == 2) : false;

        // 判断场景：是否有副标题且都可见（多行布局）
        if (subtitleView != null && subtitleView.getVisibility() == View.VISIBLE && titleView.getVisibility() == View.VISIBLE) {
            // 多行场景（标题+副标题均存在）

            // 多行最小高度
            minHeight = multiLineMinHeight;

            // 检查标题和摘要是否能在一行显示
            if (titleWidth + summaryWidth >= availableWidth) {
                // 标题和摘要不能在一行，使用多行内边距
                verticalPadding = multiLinePadding;
            } else {
                // 标题和摘要可以在一行，根据副标题是否有换行符决定内边距
                if (subtitleView.getVisibility() == View.VISIBLE) {
                    // Only an explicit newline counts here; a subtitle that wraps by width alone
                    // still gets the single-line padding.
                    boolean containsEnter = subtitleView.getText().toString().contains("\n");
                    if (!containsEnter) {
                        // 副标题无换行符，使用单行内边距
                        verticalPadding = singleLinePadding;
                    } else {
                        verticalPadding = multiLinePadding;
                    }
                } else {
                    verticalPadding = 0;
                }
            }
        } else {
            // 单行场景（标题或副标题仅一个可见）
            minHeight = (isPadMode || (withoutIcon && !disableHeightAdjust)) ? singleLineMinHeight : singleLineWithIconMinHeight;

            // 检查标题或摘要是否需要换行
            boolean isTextWrap = false;

            // In this case the minimum is singleLineMinHeight in pad mode, or for a row without an
            // icon while height adjustment is on, and singleLineWithIconMinHeight otherwise. A
            // wrap is assumed when the title text or the summary is wider than the max width just
            // set. Only a wrap gives padding here. Example: a title of 450 against a max of 400
            // counts as a wrap, so multiLinePadding applies.
            if (titleSingleWidth > titleView.getMaxWidth()
                    || (summaryView != null && summaryWidth > summaryView.getMaxWidth())
            ) {
                isTextWrap = true;
            }

            if (debugEnabled) {
                LogUtils2.info("vlistitem_5.1.1.1", "titleWidth:" + titleSingleWidth + " title max:" + titleView.getMaxWidth()
                        + " summaryWidth:" + summaryWidth + " summary max:"
                        + (summaryView != null ? summaryView.getMaxWidth() : 0)
                        + " hasMultiLine:" + isTextWrap);
            }

            // 根据换行情况选择内边距
            verticalPadding = isTextWrap ? multiLinePadding : 0;
        }

        // When paddingLocked is set, the caller's padding stays, but the verticalPadding computed
        // above is still used in the height sums below.
        if (!paddingLocked) {
            setPaddingRelative(getPaddingStart(), verticalPadding, getPaddingEnd(), verticalPadding);
        }

        // 仅显示标题时：标题高度 + 上下内边距
        if (titleView.getVisibility() != View.GONE && (subtitleView == null || subtitleView.getVisibility() == View.GONE)) {
            // Example: title height 50 and padding 12 give 50 + 24 = 74, which replaces a smaller
            // minimum such as 48.
            int titleSinglePadding = verticalPadding + verticalPadding;
            int titleSingleHeight = titleView.getMeasuredHeight() + titleSinglePadding;
            if (minHeight < titleSingleHeight) {
                minHeight = titleSingleHeight;
            }
        }

        // 副标题可见时的高度计算
        if (subtitleView != null && subtitleView.getVisibility() != View.GONE) {
            // 检查标题是否也可见
            if (titleView.getVisibility() != View.GONE) {
                // 副标题+标题 总高度 = （标题高度 + 副标题高度）+ 上下内边距
                int titleSubtitleHeight = titleView.getMeasuredHeight() + subtitleView.getMeasuredHeight();
                // The title and subtitle are stacked, so their heights add.
                int mutiHeight = titleSubtitleHeight + verticalPadding + verticalPadding;
                if (minHeight < mutiHeight) {
                    minHeight = mutiHeight;
                }
            } else {
                int mutiHeight = subtitleView.getMeasuredHeight() + verticalPadding + verticalPadding;
                if (minHeight < mutiHeight) {
                    minHeight = mutiHeight;
                }
            }

        }

        // 检查右侧文案是否可见，高度约束
        if (summaryView != null && summaryView.getVisibility() != View.GONE) {
            // The summary, icon and custom widget each sit beside the text, so each needs only its
            // own height plus padding, not a sum.
            int summaryHeight = summaryView.getMeasuredHeight() + verticalPadding + verticalPadding;
            if (minHeight < summaryHeight) {
                minHeight = summaryHeight;
            }
        }

        // 检查图标是否可见
        if (iconView != null && iconView.getVisibility() != View.GONE) {
            int iconHeight = iconView.getMeasuredHeight() + verticalPadding + verticalPadding;
            if (minHeight < iconHeight) {
                minHeight = iconHeight;
            }
        }

        if (customWidget != null && customWidget.getVisibility() != View.GONE) {
            int customWidgetHeight = customWidget.getMeasuredHeight() + verticalPadding + verticalPadding;
            if (minHeight < customWidgetHeight) {
                minHeight = customWidgetHeight;
            }
        }

        // The widget margins are added on top; layoutChildView subtracts the same two margins when
        // centering a child.
        int totalHeight = minHeight + widgetStartMargin + widgetEndMargin;

        if (!minHeightLocked) {
            setMinimumHeight(totalHeight);
        }
    }

    /**
     * 通过以下条件计算当前可用的内容宽度
     * 1、视图的 padding
     * 2、视图之间的 margin
     * 3、是否显示以及相应的宽度，例如图标或开关
     *
     * @return 可用的宽度
     */
    public final int computeAvailableWidth() {
        // firstMarginEnd starts as middleMargin. It becomes marginEnd only when widgetType is 1
        // and no summary is shown.
        int firstMarginEnd = middleMargin;
        int summaryMargin = 0;

        int iconWidth = 0;
        int badgeWidth = 0;

        // 计算前置内容的宽度
        if ((iconView != null) && (iconView.getVisibility() == VISIBLE)) {
            // The icon counts with marginStart, its inset from the start edge. The gap between
            // icon and title is added separately below through a local marginStart that shadows
            // the field.
            iconWidth = iconView.getMeasuredWidth() + marginStart;
        }
        if ((badgeView != null) && (badgeView.getVisibility() == VISIBLE)) {
            // The badge counts with badgeMarginStart, the gap between the title and the badge.
            badgeWidth = badgeView.getMeasuredWidth() + badgeMarginStart;
        }
        // 如果 icon 存在，则标题与 icon 之间的间距为 iconTitleMargin
        int marginStart = (iconView != null && iconView.getVisibility() != GONE)
                ? iconTitleMargin
                : this.marginStart;

        // 计算尾随内容的宽度
        int widgetWidth = getWidgetWidth();

        // The summary's end gap is marginEnd for widgetType 1 and summaryMarginEnd for other
        // types. getWidgetWidth supplies the width of the end widget.
        if ((summaryView != null) && (summaryView.getVisibility() == VISIBLE)) {
            if (widgetType == 1) {
                summaryMargin = marginEnd;
            } else {
                summaryMargin = summaryMarginEnd;
            }
        } else if (widgetType == 1) {
            firstMarginEnd = marginEnd;
        }

        // Example: measured width 1080, paddings 48 each, icon 72 with marginStart 24,
        // iconTitleMargin 16 and widget 60. Add a visible summary with widgetType other than 1,
        // summaryMarginEnd 8, middleMargin 12 and no badge. Used width is 96 + 16 + 60 + 8 + 12 =
        // 192, and available width is 1080 - 192 - 96 = 792.
        int usedWidth = iconWidth + marginStart + widgetWidth + summaryMargin + firstMarginEnd + badgeWidth;

        // 减去前置和尾随内容的宽度
        int availableWidth = getMeasuredWidth() - usedWidth - getPaddingStart() - getPaddingEnd();

        if (debugEnabled) {
            LogUtils2.debug("vlistitem_5.1.1.1", "iconWidth:" + iconWidth + " titleMarginStart:" + marginStart + " widgetWidth:" + widgetWidth + " badgeWidth: " + badgeWidth
                    + " summaryMarginEnd:" + summaryMargin + " listContentWidth:" + getMeasuredWidth() + " availableWidth:" + availableWidth + " text:" + titleView.getText());
        }

        return availableWidth;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // configDirty is consumed once. It is cleared before the cardStyleLocked check, so a
        // locked card style skips this refresh and the flag stays cleared.
        if (configDirty) {
            configDirty = false;
            if (cardStyleLocked) {
                return;
            }
            // The stored resource ids are resolved again so colors follow the new configuration.
            // If the global theme is on or both resolve to 0, the custom colors are skipped; in
            // that case a large-screen card row without the global theme takes colors from
            // ThemeColorUtils.
            if (selectorDrawable != null) {
                int color = ResourceUtils.getColor2(context, normalColor);
                int subColor = ResourceUtils.getColor2(context, pressedColor);
                if (globalThemeEnabled || (color == 0 && subColor == 0)) {
                    if (!globalThemeEnabled && VListBase.isLargeScreenVersion(context) && cardStyle != 0) {
                        selectorDrawable.setPressColor(ColorStateList.valueOf(ResourceUtils.getColor2(context, ThemeColorUtils.getNormalColorRes())));
                        selectorDrawable.setBackgroundColor(ColorStateList.valueOf(ResourceUtils.getColor2(context, ThemeColorUtils.getPressColorRes())));
                    }
                } else {
                    selectorDrawable.setPressColor(ColorStateList.valueOf(color));
                    selectorDrawable.setBackgroundColor(ColorStateList.valueOf(subColor));
                }
                // The recolored drawable is set as the background again.
                selectorDrawable.registerColorListener(context);
                setBackground(selectorDrawable);
            }

            // The divider paint color is read again from dividerColorResId only while the divider
            // is shown.
            if (dividerVisible) {
                int dividerColor = ResourceUtils.getColor2(context, this.dividerColorResId);
                dividerPaint.setColor(dividerColor);
            }
        }
    }

    @Override
    public void setBadgeVisible(boolean show) {
        // The badge view is created only when it is to be shown; hiding it before it exists does
        // nothing.
        if (show) {
            prepareBadgeView();
        }
        if (badgeView != null) {
            badgeView.setVisibility(show ? VISIBLE : GONE);
        }
    }


    /**
     * 动态设置列表项颜色
     *
     * @param normalColor  常态颜色值ID
     * @param pressedColor 按压颜色值ID
     */
    public void setItemColors(int normalColor, int pressedColor) {
        // Passes the current selectable state through unchanged.
        setItemBackground(normalColor, pressedColor, selectable);
    }

    /**
     * 设置列表项背景样式和状态
     */
    public void setItemBackground(int normalColor, int pressColor, boolean isSelectable) {
        // The ids are stored before they are resolved, so onConfigurationChanged can resolve them
        // again later.
        this.normalColor = normalColor;
        this.pressedColor = pressColor;
        int color = ResourceUtils.getColor2(context, this.normalColor);
        int subColor = ResourceUtils.getColor2(context, this.pressedColor);
        // The first call makes the row clickable and builds the drawable with the card style and
        // selectability. Later calls only update its style.
        if (selectorDrawable == null) {
            setClickable(true);
            selectorDrawable = new ClickDrawable(context, cardStyle, isSelectable);
        } else {
            selectorDrawable.setStyle(cardStyle);
        }
        // 非全局主题且设置了颜色时才使用自定义颜色
        if (!globalThemeEnabled && (color != 0 || subColor != 0)) {
            selectorDrawable.setPressColor(ColorStateList.valueOf(color));
            selectorDrawable.setBackgroundColor(ColorStateList.valueOf(subColor));
        }
        // Applied on every call, so a changed selectability also reaches a drawable that already
        // exists.
        selectorDrawable.setStateEffectEnabled(isSelectable);
        setBackground(selectorDrawable);
    }

    /**
     * 恢复默认颜色状态
     */
    @Override
    public void resetItemColors() {
        // Passes -1 for both ids through setItemColors, which keeps the card style and
        // selectability. Custom colors then apply only if getColor2 returns non-zero for either
        // id.
        setItemColors(-1, -1);
    }

    @Override
    public void applySelector() {
        // Uses WHITE, which setSelectorColor treats as the default color; a non-selectable row
        // gets no background.
        if (selectable) {
            setSelectorColor(Color.WHITE);
        } else {
            setBackground(null);
        }
    }

    /**
     * 为 VListItem 设置自定义选择器颜色
     *
     * @param color 颜色值，值为 Color.WHITE 时，才能恢复默认颜色
     */
    public void setSelectorColor(int color) {
        ClickDrawable background;
        // Only a selectable row gets a drawable. WHITE builds a default drawable or leaves the
        // press color of an existing one alone; any other color sets the press color unless the
        // global theme is on. The background color is reset from getColor2(context, -1) on every
        // call.
        if (selectable) {
            setClickable(true);
            if (selectorDrawable == null) {
                selectorDrawable = (color == Color.WHITE)
                        ? new ClickDrawable(context)
                        : new ClickDrawable(context, color);
            } else if (!globalThemeEnabled && color != Color.WHITE) {
                selectorDrawable.setPressColor(ColorStateList.valueOf(color));
            }
            selectorDrawable.setBackgroundColor(ColorStateList.valueOf(ResourceUtils.getColor2(context, -1)));
            background = selectorDrawable;
        } else {
            if (LogUtils2.isDebug) {
                LogUtils2.debug("vlistitem_5.1.1.1", "showListItemSelector, but mIsSelectable is false");
            }
            background = null;
        }
        setBackground(background);
    }

    /**
     * 根据系统设置更新圆角
     */
    public final void updateCornerRadius() {
        // Runs only when themeIconEnabled is set. The radius is worked out again and applied only
        // when it differs from filletRadius.
        if (themeIconEnabled) {
            int newRadius;
            // From merged ROM version 15 the radius comes from VThemeIconUtils. Before that, the
            // system fillet level maps to fixed dp values: 0 to 4, 2 to 17, 3 to 24 and any other
            // level to 12. Example: level 2 gives dpToPx(17).
            if (RomVersionUtils.getMergedRomVersion(context) >= 15f) {
                newRadius = VThemeIconUtils.getFilletRadius(context, 100, themeIconEnabled);
            } else {
                int variant = VThemeIconUtils.getSystemFilletLevel();
                float radiusDp = switch (variant) {
                    case 0 -> 4f;
                    case 2 -> 17f;
                    case 3 -> 24f;
                    default -> 12f;
                };
                newRadius = DensityUtils.dpToPx(radiusDp);
            }
            if (LogUtils2.isDebug) {
                LogUtils2.debug("vlistitem_5.1.1.1", "newRadius:" + newRadius + " mCurrentRadius:" + filletRadius + " mCardStyle:" + cardStyle);
            }
            // filletRadius is updated even when the new radius is not applied, so the same value
            // is not applied again on a later call.
            if (newRadius != filletRadius) {
                filletRadius = newRadius;
                // Applied only to card rows whose current radius still equals the default
                // cornerRadius. Style 1 rounds all four corners, style 2 only the top two and
                // style 3 only the bottom two.
                if (cardStyle != 0 && filletRadiusCurrent == cornerRadius) {
                    boolean isTopFillet = cardStyle == 2 || cardStyle == 1;
                    boolean isBottomFillet = cardStyle == 3 || cardStyle == 1;
                    setFilletParams(filletRadius, isTopFillet, isTopFillet, isBottomFillet, isBottomFillet);
                }
            }
        }
    }

    @Override
    public void initViews() {
        // All three radius fields start at the card corner dimension. The title and arrow views
        // are created here, while the subtitle, summary, icon and badge views are made on demand.
        float radius = ResourceUtils.getDimensionPixelSize2(context, R.dimen.torviria_vlistitem_card_style_corner);
        cornerRadius = radius;
        filletRadius = radius;
        filletRadiusCurrent = radius;
        addTitleView();
        addArrowView();
    }

    @Override
    public void setSubtitle(CharSequence text) {
        // The view is created only for non-empty text. Empty text hides an existing view and never
        // creates one.
        if (!TextUtils.isEmpty(text)) {
            prepareSubtitleView();
        }
        if (subtitleView != null) {
            subtitleView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
            subtitleView.setText(text);
            // Runs after the visibility change, because refreshTitleLayout reads both
            // visibilities.
            refreshTitleLayout();
        }
    }

    @Override
    public void setCustomIconView(ImageView customView) {
        // prepareIconView makes sure an icon view exists, so it can be removed before the custom
        // one takes its place. The custom view keeps its own id if it has one and is shown at
        // once. It gets new default layout params, so a size set earlier with setIconSize does not
        // carry over.
        prepareIconView();
        if (iconView != null) {
            removeView(iconView);
            iconView = customView;
            iconView.setId(customView.getId() == NO_ID ? android.R.id.icon : customView.getId());
            iconView.setVisibility(VISIBLE);
            ViewGroup.LayoutParams lp = generateDefaultLayoutParams();
            addView(iconView, lp);
        }
    }

    /**
     * 设置图标大小
     */
    @Override
    public void setIconSize(int iconSizeValue) {
        prepareIconView();
        if (iconView != null) {
            ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
            // The same converted value sets both width and height, and FIT_CENTER scales the image
            // to fit that square.
            layoutParams.height = layoutParams.width = ResourceUtils.toPx(iconSizeValue);
            iconView.setLayoutParams(layoutParams);
            iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    /**
     * 设置图标
     *
     * @param drawable 要显示的图标文件
     */
    @Override
    public void setIcon(Drawable drawable) {
        prepareIconView();
        // A null drawable hides the icon, which also removes it from layout and from the width and
        // height sums.
        iconView.setVisibility((drawable == null) ? GONE : VISIBLE);
        iconView.setImageDrawable(drawable);
    }

    @Override
    public void setFollowFillet(boolean value) {
        // A change of the flag works out and applies the radius at once.
        if (themeIconEnabled != value) {
            themeIconEnabled = value;
            updateCornerRadius();
        }
    }

    public void setSelectable(boolean isSelectable) {
        // A change rebuilds the background through resetItemColors, so the drawable's state effect
        // matches the new value.
        if (selectable != isSelectable) {
            selectable = isSelectable;
            resetItemColors();
        }
    }

    /**
     * 获取开关
     *
     * @return 开关
     */
    @Override
    public View getSwitchView() {
        // Null when no switch has been created.
        return switchView;
    }
}
