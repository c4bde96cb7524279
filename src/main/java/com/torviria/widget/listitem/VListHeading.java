/*
 * Lays out a list heading row with a title at the start and, toward the end, an optional summary,
 * loading spinner, navigation arrow or one end widget (blue, up or down arrow, text widget or an
 * inflated layout). The constructor reads XML attributes, and the create…View methods add their
 * children lazily and hidden. onMeasure splits the width left over by the end-side children
 * between title and summary, then derives the minimum height. onLayout places the children in a
 * fixed order because each step reads the bounds of children placed before it. Color and
 * configuration changes reach the arrow drawables through onColorChanged and
 * onConfigurationChanged.
 */
package com.torviria.widget.listitem;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torviria.widget.vclickdrawable.ClickableSpanTextView;
import com.torviria.core.utils.ColorUtils2;
import com.torviria.core.utils.DensityUtils;
import com.torviria.core.utils.LogUtils2;
import com.torviria.core.utils.ResourceUtils;
import com.torviria.core.utils.RomVersionUtils;
import com.torviria.core.utils.TextStyleUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.ViewTagUtils;
import com.torviria.core.utils.ViewUtils;

import widgets.ListWidgetHelper;

/**
 * 标题，当设置标题嵌入控件或跳转页面等效果时，需要引用VListHeading控件
 */
public class VListHeading extends VListBase {

    /**
     * Floor for the row height, taken from the pad or phone dimension according to isPadMode. The
     * constructor applies it, and onMeasure adds the widget margins to it. Like the other
     * initializers here, it reads context and isPadMode only after the superclass constructor has
     * returned, since Java runs field initializers at that point.
     */
    public int minHeight = ResourceUtils.getDimensionPixelSize2(context, isPadMode ? R.dimen.torviria_vlistitem_heading_min_height_pad_rom13_5 : R.dimen.torviria_vlistitem_heading_min_height_rom13_5);
    /**
     * Width given to the blue, up and down arrow widgets in createWidget. loadingSize is the side
     * of the square box given to the spinner.
     */
    public int arrowSize = ResourceUtils.getDimensionPixelSize2(context, R.dimen.torviria_vlistitem_heading_arrow_size_rom13_5);
    public int loadingSize = ResourceUtils.getDimensionPixelSize2(context, R.dimen.torviria_vlistitem_heading_loading_size_rom13_5);
    /**
     * Initial cap passed to setMaxWidth when the summary view is created. onMeasure later replaces
     * it with widths computed from the available space.
     */
    public int summaryMaxWidth = ResourceUtils.getDimensionPixelSize2(context, R.dimen.torviria_vlistitem_heading_summary_max_width_rom13_5);


    /**
     * Arrow views built by createWidget for types 16, 17 and 18. setEnabled compares customWidget
     * against them and onConfigurationChanged reloads their images. Only arrowBlueView receives
     * the color from applyArrowTint.
     */
    public ImageView arrowBlueView;
    public ImageView arrowUpView;
    public ImageView arrowDownView;
    public View textWidget;
    /**
     * Last type passed to createWidget, stored even when that type builds no view. layoutWidget
     * reads it to choose the end offset and top padding for customWidget.
     */
    public int widgetType2;

    /**
     * Top paddings read in initViews and passed as paddingTop to layoutChild. titlePaddingTop
     * serves the title, the summary and the text widget; the other three serve the arrow, the
     * spinner and the blue arrow.
     */
    public int titlePaddingTop;
    public int arrowPaddingTop;
    public int loadPaddingTop;
    public int arrowBluePaddingTop;

    /**
     * Drawable and color ids are kept so that onConfigurationChanged can reload the matching arrow
     * image after a configuration change.
     */
    public int arrowBlueIconRes;

    public int arrowUpIconRes2;
    public int downArrowRes;

    /**
     * Extra space added above and below the measured title or summary height when onMeasure
     * computes the minimum row height.
     */
    public int minHeightPaddingTop = ResourceUtils.getDimensionPixelSize2(context, R.dimen.torviria_vlistitem_heading_min_height_padding_top_rom13_5);
    public int minHeightPaddingBottom = ResourceUtils.getDimensionPixelSize2(context, R.dimen.torviria_vlistitem_heading_min_height_padding_bottom_rom13_5);

    /**
     * Fallback tint for the blue arrow, used by the setViewDefaultColor branch of onColorChanged.
     * The constructor sets it to the theme main color, and setArrowBlueWidgetColor replaces it.
     */
    public ColorStateList arrowTint;

    public VListHeading(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VListHeading(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public VListHeading(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Sets the starting minimum height before any attribute is applied. onMeasure may later
        // raise or replace it based on the measured children.
        setMinimumHeight(minHeight);

        // Attributes are read with default style resource 0 whatever defStyleRes is; defStyleRes
        // only reaches the superclass constructor.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VListHeading, defStyleAttr, 0);

        if (typedArray.hasValue(R.styleable.VListHeading_title)) {
            String title = typedArray.getString(R.styleable.VListHeading_title);
            setTitle(title);
        }

        if (typedArray.hasValue(R.styleable.VListHeading_showLoading)) {
            boolean loadingVisible = typedArray.getBoolean(R.styleable.VListHeading_showLoading, false);
            setLoadingVisible(loadingVisible);
        }

        if (typedArray.hasValue(R.styleable.VListHeading_summary)) {
            String summary = typedArray.getString(R.styleable.VListHeading_summary);
            setSummary(summary);
        }

        // Types that createWidget can build (16 to 19) are installed as internal type 4 together
        // with their view. Type 4 with a widgetLayout attribute inflates that layout, and type 4
        // without one sets no widget. Any other value goes to setWidgetType, which calls
        // createWidget again, gets null and hands the type to the superclass.
        if (typedArray.hasValue(R.styleable.VListHeading_headWidgetType)) {
            int widgetType = typedArray.getInt(R.styleable.VListHeading_headWidgetType, 1);
            View widget = createWidget(widgetType, typedArray);
            if (widget != null) {
                setWidgetTypeInternal(4, widget);
            } else if (widgetType == 4) {
                if (typedArray.hasValue(R.styleable.VListHeading_widgetLayout)) {
                    int widgetLayoutId = typedArray.getResourceId(R.styleable.VListHeading_widgetLayout, 0);
                    setCustomWidgetFromLayout(widgetType, widgetLayoutId);
                }
            } else {
                setWidgetType(widgetType);
            }
        }

        // Default tint for the blue arrow. onColorChanged falls back to it when the system color
        // path chooses the default branch.
        arrowTint = ColorStateList.valueOf(VThemeIconUtils.getThemeMainColor(this.context));

        // Marks the row as an accessibility heading. The TypedArray is recycled last because every
        // attribute read above needs it.
        setAccessibilityHeading(true);
        typedArray.recycle();
    }


    /**
     * Tints only the blue arrow. VThemeIconUtils.applySystemColor invokes one of the callbacks,
     * which builds a pressed/normal tint list from one of three sources: the system primary color,
     * the day-mode entry at index 2, or the night-mode entry at index 1. Otherwise it applies
     * arrowTint directly. The up and down arrows keep the fixed color they received when they were
     * created.
     */
    @Override
    public void onColorChanged() {
        VThemeIconUtils.applySystemColor(context, followSystemColor, new VThemeIconUtils.ISystemColorRom14() {
            @Override
            public void setSystemColorRom13AndLess(float tagNightAlpha) {
                applyArrowTint(createTintList(VThemeIconUtils.getSystemPrimaryColor()));
            }

            @Override
            public void setSystemColorByDayModeRom14(int[] systemColor) {
                applyArrowTint(createTintList(systemColor[2]));
            }

            @Override
            public void setSystemColorNightModeRom14(int[] systemColor) {
                applyArrowTint(createTintList(systemColor[1]));
            }

            @Override
            public void setViewDefaultColor() {
                applyArrowTint(arrowTint);
            }
        });
    }

    /**
     * Overrides the base hook with an empty body, so no title relayout happens through it here.
     * Title placement comes only from layoutTitle during onLayout.
     */
    @Override
    public void refreshTitleLayout() {

    }

    /**
     * Creates the navigation arrow once, hidden until shown. useFLayoutMeasure picks one of two
     * arrow drawables. The image goes through the themed resource lookup when global theming is on
     * or the merged ROM version is below 13. Otherwise the drawable is tinted with the arrow
     * color, whose id is stored in arrowTintResId.
     */
    public final void createArrowView() {
        if (arrowView == null) {
            arrowView = new ImageView(context);
            arrowView.setId(R.id.arrow);
            arrowView.setVisibility(GONE);
            // A child created while the row is already disabled is dimmed at once, since no
            // earlier setEnabled call could reach it.
            if (!isEnabled()){
                setEnabledWithAlpha(arrowView, false);
            }
            int navigationArrowId2 = VListBase.useFLayoutMeasure ? R.drawable.torviria_vlistitem_heading_icon_arrow_right_normal_rom14_0 : R.drawable.torviria_vlistitem_icon_arrow_normal_rom13_0;
            if (globalThemeEnabled || RomVersionUtils.getMergedRomVersion(context) < 13) {
                arrowIconResId = ColorUtils2.resolveThemeResId(context, navigationArrowId2, true, "vigour_ic_btn_arrow_light", "drawable", "vivo");
                arrowView.setImageResource(arrowIconResId);
            } else {
                arrowIconResId = navigationArrowId2;
                Drawable drawable = ResourceUtils.getDrawable(context, navigationArrowId2);
                arrowTintResId = R.color.torviria_vlistitem_arrow_color_rom13_0;
                Drawable resDrawable = ViewUtils.tintDrawable(drawable,ColorStateList.valueOf(ResourceUtils.getColor2(context, arrowTintResId)), PorterDuff.Mode.SRC_IN);
                arrowView.setImageDrawable(resDrawable);
            }
            ViewGroup.LayoutParams arrowParams = generateDefaultLayoutParams();
            addView(arrowView, arrowParams);
        }
    }

    /**
     * Lazily creates the spinner, hidden, inside a loadingSize square. setLoadingVisible calls
     * this only when showing, so a heading that never shows loading never creates a progress bar.
     */
    public final void createLoadingView() {
        if (progressBar == null) {
            progressBar = ListWidgetHelper.createLoadingView(context);
            progressBar.setId(R.id.loading);
            progressBar.setVisibility(GONE);


            if (!isEnabled()){
                setEnabledWithAlpha(progressBar, false);
            }
            ViewGroup.LayoutParams loadingParams = new ViewGroup.LayoutParams(loadingSize, loadingSize);
            addView(progressBar, loadingParams);
        }
    }

    /**
     * Creates the title once as a hidden ClickableSpanTextView. It uses the platform title id when
     * native ids are enabled, a text size of 12sp on pads and 13sp elsewhere, and start alignment
     * with vertical centering.
     */
    public final void createTitleView() {
        if (titleView == null) {
            titleView = new ClickableSpanTextView(context);
            titleView.setId(isNativeIdEnabled(context) ? android.R.id.title : R.id.title);
            titleView.setVisibility(GONE);

            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, isPadMode ? 12 : 13);
            if (!isEnabled()){
                setEnabledWithAlpha(titleView, false);
            }

            titleColorResId = ColorUtils2.resolveThemeResId(context, R.color.torviria_vlistitem_heading_title_color_rom13_0, globalThemeEnabled, "vigour_text_color_primary_light", "color", "vivo");
            titleView.setTextColor(ResourceUtils.getColor2(context, titleColorResId));
            TextStyleUtils.applyHeadingTextStyle(titleView);
            titleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            ViewGroup.LayoutParams titleParams = generateDefaultLayoutParams();
            // With ViewGroup's measureChild, a width of 0 yields an exact zero-width spec. The
            // title's real width therefore comes from the measureTextView calls in onMeasure's
            // width split.
            titleParams.width = 0;
            addView(titleView, titleParams);
        }
    }

    /**
     * Builds a two-entry tint list. A view that is both enabled and pressed gets tintColor with
     * alpha 77 from ResourceUtils.withAlpha. The empty state set matches every other state and
     * keeps tintColor as is. The order matters because ColorStateList uses the first entry that
     * matches.
     */
    public final ColorStateList createTintList(int tintColor) {
        int[][] mStateSet = {{android.R.attr.state_enabled, android.R.attr.state_pressed}, new int[0]};
        int[] mColorList = {ResourceUtils.withAlpha(tintColor, 77), tintColor};
        return new ColorStateList(mStateSet, mColorList);
    }

    /**
     * Builds the end widget for types 16 to 19 and returns null for any other type, but
     * widgetType2 is recorded first in every case. Arrow views get height minHeight and width
     * arrowSize. The text widget gets height minHeight and the default width, plus any
     * textWidgetStr attribute when a TypedArray is supplied. setWidgetType passes null, so no
     * attribute text is applied on that path.
     */
    public final View createWidget(int widgetType, TypedArray typedArray) {
        ViewGroup.LayoutParams arrowLayoutParams = generateDefaultLayoutParams();
        this.widgetType2 = widgetType;
        View view;
        switch (widgetType) {
            case 16: // blue arrow
                arrowBlueView = new ImageView(context);
                arrowBlueIconRes = R.drawable.torviria_vlistitem_icon_arrow_right_blue_normal_rom13_5;
                Drawable arrowBlueDrawable = ResourceUtils.getDrawable(context, arrowBlueIconRes);
                arrowBlueView.setImageDrawable(arrowBlueDrawable);
                arrowBlueView.setClickable(true);
                ViewTagUtils.setImageViewStyle(arrowBlueView);
                arrowBlueView.setScaleType(ImageView.ScaleType.CENTER);
                arrowLayoutParams.height = minHeight;
                arrowLayoutParams.width = arrowSize;
                arrowBlueView.setLayoutParams(arrowLayoutParams);
                view = arrowBlueView;
                break;
            // Up and down arrows are tinted with the fixed arrow color when created.
            // onConfigurationChanged repeats this tint only when global theming is off.
            case 17: // arrow up
                arrowUpView = new ImageView(context);
                arrowUpIconRes2 = R.drawable.torviria_vlistitem_icon_arrow_up_normal_rom13_5;
                arrowTintResId = R.color.torviria_vlistitem_arrow_color_rom13_0;
                Drawable arrowUpDrawable = ViewUtils.tintDrawable(ResourceUtils.getDrawable(context, arrowUpIconRes2), ColorStateList.valueOf(ResourceUtils.getColor2(context, arrowTintResId)), PorterDuff.Mode.SRC_IN);
                arrowUpView.setImageDrawable(arrowUpDrawable);
                arrowUpView.setClickable(true);
                arrowUpView.setScaleType(ImageView.ScaleType.CENTER);
                arrowLayoutParams.height = minHeight;
                arrowLayoutParams.width = arrowSize;
                arrowUpView.setLayoutParams(arrowLayoutParams);
                view = arrowUpView;
                break;
            case 18: // arrow down
                arrowDownView = new ImageView(context);
                arrowDownView.setClickable(true);
                arrowDownView.setScaleType(ImageView.ScaleType.CENTER);
                downArrowRes = R.drawable.torviria_vlistitem_icon_arrow_down_normal_rom13_5;
                arrowTintResId = R.color.torviria_vlistitem_arrow_color_rom13_0;
                Drawable arrowDownResDrawable = ViewUtils.tintDrawable(ResourceUtils.getDrawable(context, downArrowRes), ColorStateList.valueOf(ResourceUtils.getColor2(context, arrowTintResId)), PorterDuff.Mode.SRC_IN);
                arrowDownView.setImageDrawable(arrowDownResDrawable);
                arrowLayoutParams.height = minHeight;
                arrowLayoutParams.width = arrowSize;
                arrowDownView.setLayoutParams(arrowLayoutParams);
                view = arrowDownView;
                break;
            case 19: // text widget
                textWidget = ListWidgetHelper.createTextWidget(context);
                textWidget.setClickable(true);
                if (typedArray != null) {
                    if (typedArray.hasValue(R.styleable.VListHeading_textWidgetStr)) {
                        String widgetStr = typedArray.getString(R.styleable.VListHeading_textWidgetStr);
                        ListWidgetHelper.setText(textWidget, widgetStr);
                    }
                }
                arrowLayoutParams.height = minHeight;
                textWidget.setLayoutParams(arrowLayoutParams);
                // The text widget returns here, so it skips the focus and accessibility settings
                // below and keeps its own defaults.
                return textWidget;
            default:
                return null;
        }
        // Arrow widgets stay clickable but cannot take focus and are hidden from accessibility
        // services.
        view.setFocusableInTouchMode(false);
        view.setFocusable(false);
        view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        return view;
    }

    /**
     * Pins the arrow to the end edge, inset by the end padding plus marginEnd. That edge is the
     * right side in left-to-right layout and the left side in right-to-left layout.
     */
    public final void layoutArrow() {
        int l, r;
        if (isLayoutRtl()) {
            l = getPaddingEnd() + marginEnd;
            r = l + arrowView.getMeasuredWidth();
        } else {
            r = getWidth() - getPaddingEnd() - marginEnd;
            l = r - arrowView.getMeasuredWidth();
        }
        layoutChild(arrowView, l, r, getMeasuredHeight(), arrowPaddingTop);
    }

    /**
     * Centers a child vertically in the space left after the widget margins and paddingTop, then
     * shifts it down by widgetStartMargin plus paddingTop. Example: totalHeight 100, child height
     * 40, both margins 0 and paddingTop 10 give t = (100 - 40 - 10) / 2 + 10 = 35 and b = 75. The
     * horizontal bounds are used as given, and the measured width is returned.
     */
    public final int layoutChild(View child, int l, int r, int totalHeight, int paddingTop) {
        int childHeight = child.getMeasuredHeight();
        int childWidth = child.getMeasuredWidth();
        int t = (totalHeight - childHeight - widgetStartMargin - widgetEndMargin - paddingTop) / 2 + widgetStartMargin + paddingTop;
        int b = t + childHeight;
        child.layout(l, t, r, b);
        return childWidth;
    }

    /**
     * Places customWidget at the end edge. The blue arrow's inset is marginEnd minus 14dp, and the
     * up and down arrows use marginEnd minus 18dp, each clamped at 0, which moves these icons
     * toward the edge. For example, marginEnd 48px with 14dp equal to 42px leaves a 6px inset, and
     * any marginEnd below 42px leaves none. The blue arrow and the text widget use their own top
     * padding; other types use 0.
     */
    public final void layoutWidget() {
        int l, r;
        int pT = 0;
        if (isLayoutRtl()) {
            int paddingEnd = getPaddingEnd();
            l = paddingEnd + marginEnd;
            if (widgetType2 == 16) {
                pT = arrowBluePaddingTop;
                l = paddingEnd + Math.max(0, marginEnd - DensityUtils.dpToPx(14));
            } else if (widgetType2 == 18 || widgetType2 == 17) {
                l = paddingEnd + Math.max(0, marginEnd - DensityUtils.dpToPx(18));
            } else if (widgetType2 == 19) {
                pT = titlePaddingTop;
            }
            r = l + customWidget.getMeasuredWidth();
        } else {
            int contentEnd = getWidth() - getPaddingEnd();
            r = contentEnd - marginEnd;
            if (widgetType2 == 16) {
                pT = arrowBluePaddingTop;
                r = contentEnd - Math.max(0, marginEnd - DensityUtils.dpToPx(14));
            } else if (widgetType2 == 18 || widgetType2 == 17) {
                r = contentEnd - Math.max(0, marginEnd - DensityUtils.dpToPx(18));
            } else if (widgetType2 == 19) {
                pT = titlePaddingTop;
            }
            l = r - customWidget.getMeasuredWidth();
        }
        layoutChild(customWidget, l, r, getMeasuredHeight(), pT);
    }

    /**
     * With useFLayoutMeasure, the spinner takes the end slot like the arrow. Otherwise it follows
     * the title's end edge at a gap of summaryMarginEnd, which is why onLayout places the title
     * before the spinner.
     */
    public final void layoutLoading() {
        int l, r;
        if (isLayoutRtl()) {
            if (VListBase.useFLayoutMeasure) {
                l = getPaddingEnd() + marginEnd;
                r = l + progressBar.getMeasuredWidth();
            } else {
                r = titleView.getLeft() - summaryMarginEnd;
                l = r - progressBar.getMeasuredWidth();
            }
        } else {
            if (VListBase.useFLayoutMeasure) {
                r = getWidth() - getPaddingEnd() - marginEnd;
                l = r - progressBar.getMeasuredWidth();
            } else {
                l = titleView.getRight() + summaryMarginEnd;
                r = l + progressBar.getMeasuredWidth();
            }
        }
        layoutChild(progressBar, l, r, getMeasuredHeight(), loadPaddingTop);
    }

    /**
     * Places the summary just before the arrow or, failing that, before customWidget, separated by
     * summaryMarginEnd. With neither present, it sits marginEnd inside the end padding. Because it
     * reads the arrow or widget bounds, those must be laid out first.
     */
    public final void layoutSummary() {
        int l, r;
        if (isLayoutRtl()) {
            l = getPaddingEnd();
            if (arrowView != null && arrowView.getVisibility() != GONE) {
                l = arrowView.getRight() + summaryMarginEnd;
            } else if (customWidget != null && customWidget.getVisibility() != GONE) {
                l = customWidget.getRight() + summaryMarginEnd;
            } else {
                l += marginEnd;
            }
            r = l + summaryView.getMeasuredWidth();
        } else {
            r = getWidth() - getPaddingEnd();
            if (arrowView != null && arrowView.getVisibility() != GONE) {
                r = arrowView.getLeft() - summaryMarginEnd;
            } else if (customWidget != null && customWidget.getVisibility() != GONE) {
                r = customWidget.getLeft() - summaryMarginEnd;
            } else {
                r -= marginEnd;
            }
            l = r - summaryView.getMeasuredWidth();
        }
        layoutChild(summaryView, l, r, getMeasuredHeight(), titlePaddingTop);
    }

    /**
     * Starts the title at the start padding plus marginStart and, in left-to-right layout, clamps
     * its end to the content end. Its end is then pulled back to keep middleMargin from the
     * summary or, with no summary, iconTitleMargin from customWidget. Example: start 40, width
     * 600, summary left at 500 and middleMargin 20 give r = 480.
     */
    public final void layoutTitle() {
        int l, r;
        if (isLayoutRtl()) {
            r = getWidth() - getPaddingStart() - marginStart;
            l = r - titleView.getMeasuredWidth();
            if (summaryView != null && summaryView.getVisibility() != GONE) {
                if (l < summaryView.getRight() + middleMargin) {
                    l = summaryView.getRight() + middleMargin;
                }
            } else if (customWidget != null && customWidget.getVisibility() != GONE) {
                if (l < customWidget.getRight() + iconTitleMargin) {
                    l = customWidget.getRight() + iconTitleMargin;
                }
            }
        } else {
            l = getPaddingStart() + marginStart;
            r = Math.min(l + titleView.getMeasuredWidth(), getWidth() - getPaddingEnd() - marginEnd);
            if (summaryView != null && summaryView.getVisibility() != GONE) {
                if (r > summaryView.getLeft() - middleMargin) {
                    r = summaryView.getLeft() - middleMargin;
                }
            } else if (customWidget != null && customWidget.getVisibility() != GONE) {
                if (r > customWidget.getLeft() - iconTitleMargin) {
                    r = customWidget.getLeft() - iconTitleMargin;
                }
            }
        }
        layoutChild(titleView, l, r, getMeasuredHeight(), titlePaddingTop);
    }

    /**
     * Re-tints the blue arrow's current drawable. A heading without a blue arrow ignores the call.
     */
    public final void applyArrowTint(ColorStateList colorStateList) {
        if (arrowBlueView != null) {
            Drawable arrowBlueDrawable = ViewUtils.tintDrawable(arrowBlueView.getDrawable(), colorStateList, PorterDuff.Mode.SRC_IN);
            arrowBlueView.setImageDrawable(arrowBlueDrawable);
        }
    }

    /**
     * Creates the summary once, hidden: 12sp, end-aligned and capped at summaryMaxWidth. The
     * themed color lookup uses globalThemeEnabled to pick the color resource id.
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

            summaryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            summaryColorResId = ColorUtils2.resolveThemeResId(context, R.color.torviria_vlistitem_summary_color_rom13_0, globalThemeEnabled, "preference_summary_text_color", "color", "vivo");
            summaryView.setTextColor(ResourceUtils.getColor2(context, summaryColorResId));
            TextStyleUtils.applyTextStyle(summaryView);
            summaryView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            summaryView.setMaxWidth(summaryMaxWidth);
            ViewGroup.LayoutParams summaryParams = generateDefaultLayoutParams();
            addView(summaryView, summaryParams);
        }
    }

    /**
     * Acts only when configDirty is set, and clears it first so that later calls skip the refresh
     * until the flag is set again. A locked card style stops here. Otherwise each visible arrow
     * widget reloads its stored drawable. The blue arrow is then re-tinted through onColorChanged,
     * while the up and down arrows get the fixed arrow color only when global theming is off.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (configDirty) {
            configDirty = false;
            if (cardStyleLocked) {
                return;
            }
            if (arrowBlueView != null && arrowBlueView.getVisibility() == VISIBLE) {
                arrowBlueView.setImageResource(arrowBlueIconRes);
                onColorChanged();
            }

            if (arrowUpView != null && arrowUpView.getVisibility() == VISIBLE) {
                Drawable arrowResDrawable = ResourceUtils.getDrawable(context, arrowUpIconRes2);
                if (!globalThemeEnabled) {
                    arrowResDrawable = ViewUtils.tintDrawable(arrowResDrawable, ColorStateList.valueOf(ResourceUtils.getColor2(context, arrowTintResId)), PorterDuff.Mode.SRC_IN);
                }
                arrowUpView.setImageDrawable(arrowResDrawable);
            }

            if (arrowDownView != null && arrowDownView.getVisibility() == VISIBLE) {
                Drawable arrowResDrawable = ResourceUtils.getDrawable(context, downArrowRes);
                if (!globalThemeEnabled) {
                    arrowResDrawable = ViewUtils.tintDrawable(arrowResDrawable, ColorStateList.valueOf(ResourceUtils.getColor2(context, arrowTintResId)), PorterDuff.Mode.SRC_IN);
                }
                arrowDownView.setImageDrawable(arrowResDrawable);
            }
        }
    }

    /**
     * Lays out only children that are not GONE, in an order the steps depend on. The arrow and
     * customWidget are pinned to the end first. The summary then reads their bounds, the title
     * reads the summary or widget bounds, and the spinner may read the title's end edge.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (arrowView != null && arrowView.getVisibility() != GONE) {
            layoutArrow();
        }

        if (customWidget != null && customWidget.getVisibility() != GONE) {
            layoutWidget();
        }

        if (summaryView != null && summaryView.getVisibility() != GONE) {
            layoutSummary();
        }

        if (titleView != null && titleView.getVisibility() != GONE) {
            layoutTitle();
        }

        if (progressBar != null && progressBar.getVisibility() != GONE) {
            layoutLoading();
        }
    }

    /**
     * Measures the shown children, then splits the width left for text between title and summary
     * and gives each a max width. Finally it derives the minimum height from the re-measured text.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (summaryView != null && summaryView.getVisibility() == VISIBLE) {
            measureChild(summaryView, widthMeasureSpec, heightMeasureSpec);
        }

        if (arrowView != null && arrowView.getVisibility() == VISIBLE) {
            measureChild(arrowView, widthMeasureSpec, heightMeasureSpec);
        }

        if (customWidget != null && customWidget.getVisibility() != GONE) {
            measureChild(customWidget, widthMeasureSpec, heightMeasureSpec);
        }

        if (progressBar != null && progressBar.getVisibility() != GONE) {
            measureChild(progressBar, widthMeasureSpec, heightMeasureSpec);
        }

        if (titleView != null && titleView.getVisibility() != GONE) {
            measureChild(titleView, widthMeasureSpec, heightMeasureSpec);
        }

        // Full single-line text widths from measureTextWidth, or 0 for a hidden view. These widths
        // drive the split below.
        int leftTextWidth = 0;
        if (titleView != null && titleView.getVisibility() != GONE) {
            leftTextWidth = (int) measureTextWidth(titleView);
        }

        int summaryWidth = 0;
        if (summaryView != null && summaryView.getVisibility() != GONE) {
            summaryWidth = (int) measureTextWidth(summaryView);
        }

        if (VListBase.debugEnabled) {
            LogUtils2.debug("vlistitem_5.1.1.1", " leftTextWidth:" + leftTextWidth + " summaryWidth:" + summaryWidth + " text:" + titleView.getText());
        }

        // Width taken by everything except the two texts. It adds the spinner (plus
        // summaryMarginEnd unless useFLayoutMeasure is set) and the start and end margins. It also
        // adds the widget width, summaryMarginEnd when the summary is visible and widgetType is
        // not 1, and one middleMargin when a spinner, widget or summary is shown.
        int layoutWidth = 0;
        if (progressBar != null && progressBar.getVisibility() == VISIBLE) {
            if (!VListBase.useFLayoutMeasure) {
                layoutWidth = progressBar.getMeasuredWidth() + summaryMarginEnd;
            } else {
                layoutWidth = progressBar.getMeasuredWidth();
            }
        }

        layoutWidth += marginStart + this.marginEnd;
        layoutWidth += getWidgetWidth();

        if (summaryView != null && summaryView.getVisibility() == VISIBLE) {
            layoutWidth += widgetType == 1 ? 0 : summaryMarginEnd;
        }

        if (progressBar != null && progressBar.getVisibility() != GONE) {
            layoutWidth += middleMargin;
        } else if (customWidget != null && customWidget.getVisibility() != GONE) {
            layoutWidth += middleMargin;
        } else if (summaryView != null && summaryView.getVisibility() != GONE) {
            layoutWidth += middleMargin;
        }

        int width = getMeasuredWidth();
        int listContentWidth = width - layoutWidth;
        if (VListBase.debugEnabled) {
            LogUtils2.debug("vlistitem_5.1.1.1", "usedWidth:" + layoutWidth + " listContentWidth:" + width
                    + " availableWidth:" + listContentWidth + " text:" + titleView.getText());
        }

        // Cap used when one text would need more than two rows: 35% of the available width, so 350
        // when 1000 is available.
        int summaryMaxWidth = Math.round(listContentWidth * 0.35f);
        // This branch runs when the two texts together overflow and at least one of them alone
        // fills the available width. Otherwise both fit, or only their sum overflows, and the else
        // branch splits the width.
        if (leftTextWidth + summaryWidth > listContentWidth && (leftTextWidth >= listContentWidth
                || summaryWidth >= listContentWidth)) {
            int maxWidth;
            int line;
            int mod;
            if (leftTextWidth >= listContentWidth && summaryWidth < listContentWidth) {
                maxWidth = listContentWidth - summaryWidth;
                line = leftTextWidth / maxWidth;
                mod = leftTextWidth % maxWidth;
                if (line > 2 || line == 2 && mod != 0) {
                    if (summaryWidth > summaryMaxWidth) {
                        if (summaryView != null) {
                            summaryView.setMaxWidth(summaryMaxWidth);
                            measureTextView(summaryView, summaryMaxWidth);
                        }
                        maxWidth = listContentWidth - summaryMaxWidth;
                    } else {
                        if (summaryView != null) {
                            summaryView.setMaxWidth(summaryWidth);
                            measureTextView(summaryView, summaryWidth);
                        }
                    }
                } else if (summaryView != null) {
                    summaryView.setMaxWidth(summaryWidth);
                    measureTextView(summaryView, summaryWidth);
                }

                titleView.setMaxWidth(maxWidth);
                measureTextView(titleView, maxWidth);
                if (VListBase.debugEnabled) {
                    LogUtils2.debug("vlistitem_5.1.1.1", "leftTextWidth >= availableWidth line:" + line + " mod:" + mod + " summaryWidth:" + summaryWidth + " maxLength:" + summaryMaxWidth + " maxWidth:" + maxWidth + " summaryHeight:" + (summaryView != null ? summaryView.getMeasuredHeight() : 0) + " text:" + titleView.getText());
                }
            } else if (leftTextWidth < listContentWidth && summaryWidth >= listContentWidth) {
                maxWidth = listContentWidth - leftTextWidth;
                line = summaryWidth / maxWidth;
                mod = summaryWidth % maxWidth;
                if ((line > 2 || line == 2 && mod != 0) && leftTextWidth > summaryMaxWidth) {
                    titleView.setMaxWidth(summaryMaxWidth);
                    measureTextView(titleView, summaryMaxWidth);
                    maxWidth = listContentWidth - summaryMaxWidth;
                } else {
                    titleView.setMaxWidth(leftTextWidth);
                    measureTextView(titleView, leftTextWidth);
                }

                if (summaryView != null) {
                    summaryView.setMaxWidth(maxWidth);
                    measureTextView(summaryView, maxWidth);
                }
                if (VListBase.debugEnabled) {
                    LogUtils2.debug("vlistitem_5.1.1.1", "summaryWidth >= availableWidth line:" + line + " mod:" + mod + " summaryWidth:" + summaryWidth + " maxLength:" + summaryMaxWidth + " maxWidth:" + maxWidth + " summaryHeight:" + (summaryView != null ? summaryView.getMeasuredHeight() : 0) + " text:" + titleView.getText());
                }
            } else if (leftTextWidth >= listContentWidth && summaryWidth >= listContentWidth) {
                maxWidth = Math.round(listContentWidth * 0.5f);
                titleView.setMaxWidth(maxWidth);
                measureTextView(titleView, maxWidth);

                if (summaryView != null) {
                    summaryView.setMaxWidth(maxWidth);
                    measureTextView(summaryView, maxWidth);
                }
                if (VListBase.debugEnabled) {
                    LogUtils2.debug("vlistitem_5.1.1.1", "divide equally:" + maxWidth + " summaryHeight:" + (summaryView != null ? summaryView.getMeasuredHeight() : 0) + " text:" + titleView.getText());
                }
            }
        } else {
            // Neither text alone fills the row. The shorter text keeps its width up to half the
            // available width, and the longer text gets the rest. Example: with 1000 available,
            // title 700 and summary 550, the summary is capped at 500 and the title gets 500. With
            // title 600 and summary 300, the summary keeps 300 and the title gets 700.
            boolean isTitleLayoutLonger = leftTextWidth >= summaryWidth;
            int maxLength = Math.round(listContentWidth * 0.5f);
            int maxWidth;
            if (isTitleLayoutLonger) {
                if (summaryWidth > maxLength) {
                    if (summaryView != null) {
                        summaryView.setMaxWidth(maxLength);
                        measureTextView(summaryView, maxLength);
                    }
                    maxWidth = listContentWidth - maxLength;
                } else {
                    if (summaryView != null) {
                        summaryView.setMaxWidth(summaryWidth);
                        measureTextView(summaryView, summaryWidth);
                    }
                    maxWidth = listContentWidth - summaryWidth;
                }
                titleView.setMaxWidth(maxWidth);
                measureTextView(titleView, maxWidth);
                if (VListBase.debugEnabled) {
                    LogUtils2.debug("vlistitem_5.1.1.1", "isTitleLayoutLonger summaryWidth:" + summaryWidth + " maxLength:" + maxLength + " maxWidth:" + maxWidth + " summaryHeight:" + (summaryView != null ? summaryView.getMeasuredHeight() : 0) + " text:" + titleView.getText());
                }
            } else {
                if (leftTextWidth > maxLength) {
                    titleView.setMaxWidth(maxLength);
                    measureTextView(titleView, maxLength);
                    maxWidth = listContentWidth - maxLength;
                } else {
                    titleView.setMaxWidth(leftTextWidth);
                    measureTextView(titleView, leftTextWidth);
                    maxWidth = listContentWidth - leftTextWidth;
                }

                if (summaryView != null) {
                    summaryView.setMaxWidth(maxWidth);
                    measureTextView(summaryView, maxWidth);
                }
                if (VListBase.debugEnabled) {
                    LogUtils2.debug("vlistitem_5.1.1.1", "TitleLayoutLess leftTextWidth:" + leftTextWidth + " maxLength:" + maxLength + " maxWidth:" + maxWidth + " summaryHeight:" + (summaryView != null ? summaryView.getMeasuredHeight() : 0) + " text:" + titleView.getText() + " titleWidth:" + titleView.getMeasuredWidth());
                }
            }
        }

        // Widget margins enlarge the baseline minimum height. The title and summary steps below
        // may then replace it.
        if (widgetStartMargin != 0 || widgetEndMargin != 0) {
            setMinimumHeight(minHeight + widgetStartMargin + widgetEndMargin);
            if (VListBase.debugEnabled) {
                LogUtils2.info("vlistitem_5.1.1.1", "increasePaddingTop: " + ResourceUtils.pxToDp(widgetStartMargin) + "mItemIncreasePaddingBottom: " + ResourceUtils.pxToDp(widgetEndMargin) + " getMinimumHeight:" + ResourceUtils.pxToDp(getMinimumHeight()));
            }
        }

        // Computes the minimum height from the re-measured title plus vertical padding, the widget
        // margins and the heading's own extra top and bottom space. This replaces the earlier
        // minimum, while the summary step below takes the larger of its own height and the current
        // minimum, so it can only raise it.
        if (titleView.getVisibility() != GONE) {
            int titleHeight = titleView.getMeasuredHeight() + getPaddingTop() + getPaddingBottom() + widgetStartMargin + widgetEndMargin + minHeightPaddingTop + minHeightPaddingBottom;
            LogUtils2.debug("vlistitem_5.1.1.1", "titleHeight=" + titleHeight + ",mTitleView.getMeasuredHeight()=" + titleView.getMeasuredHeight());
            setMinimumHeight(titleHeight);
        }
        if (summaryView != null && summaryView.getVisibility() != GONE) {
            int summaryHeight = Math.max(summaryView.getMeasuredHeight() + widgetStartMargin + widgetEndMargin + minHeightPaddingTop + minHeightPaddingBottom, getMinimumHeight());
            setMinimumHeight(summaryHeight);
        }

        // the height spec -2 leaves the suggested minimum height unchanged
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), getDefaultSize(getSuggestedMinimumHeight(), -2));
    }

    /**
     * Reapplies the blue arrow tint whenever the row becomes visible, so it matches the current
     * system colors.
     */
    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            onColorChanged();
        }
    }

    /**
     * Reads the top paddings that the layout methods use, then creates the hidden title and arrow
     * views.
     */
    @Override
    public void initViews() {
        titlePaddingTop = ResourceUtils.getDimensionPixelSize2(context, R.dimen.torviria_vlistitem_heading_title_padding_top);
        arrowPaddingTop = ResourceUtils.getDimensionPixelSize2(context, R.dimen.torviria_vlistitem_heading_arrow_padding_top);
        loadPaddingTop = ResourceUtils.getDimensionPixelSize2(context, R.dimen.torviria_vlistitem_heading_load_padding_top);
        arrowBluePaddingTop = ResourceUtils.getDimensionPixelSize2(context, R.dimen.torviria_vlistitem_heading_arrow_blue_padding_top);
        createTitleView();
        createArrowView();
    }

    /**
     * A null color restores the theme main color. The call is ignored while there is no blue
     * arrow, which leaves arrowTint unchanged.
     */
    @Override
    public void setArrowBlueWidgetColor(ColorStateList color) {
        if (arrowBlueView != null) {
            arrowTint = color == null ? ColorStateList.valueOf(VThemeIconUtils.getThemeMainColor(context)) : color;
            onColorChanged();
        }
    }

    /**
     * Only card style 500 has an effect. On large screens it clears the start and end margins;
     * elsewhere it sets both to defaultMarginStart. Other values change nothing here.
     */
    @Override
    public void setCardStyle(int cardStyle) {
        if (cardStyle == 500) {
            setMarginStartAndEnd(isLargeScreenVersion(context) ? 0 : defaultMarginStart);
        }
    }

    /**
     * After the base update, dims or restores customWidget when it is one of the three arrows or
     * widgetType is 2. Other widgets get no extra alpha change here.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        int widgetType = getWidgetType();
        if (customWidget != null && (widgetType == 2 || customWidget == arrowBlueView || customWidget == arrowUpView || customWidget == arrowDownView)) {
            applyAlpha(customWidget, enabled);
        }
    }

    /**
     * Showing creates the spinner on first use. Hiding it before it exists does nothing.
     */
    @Override
    public void setLoadingVisible(boolean loadingVisible) {
        if (loadingVisible) {
            createLoadingView();
        }
        if (progressBar != null) {
            progressBar.setVisibility(loadingVisible ? VISIBLE : GONE);
        }
    }

    /**
     * Both text widget setters act, through ListWidgetHelper, on whatever customWidget is
     * installed, and do nothing when there is none.
     */
    @Override
    public void setTextWidgetColor(ColorStateList color) {
        if (customWidget != null) {
            ListWidgetHelper.setTextColor(customWidget, color);
        }
    }

    @Override
    public void setTextWidgetStr(String str) {
        if (customWidget != null) {
            ListWidgetHelper.setText(customWidget, str);
        }
    }

    /**
     * Tries createWidget first, with no TypedArray. Types 16 to 19 are installed as internal type
     * 4, and anything else goes to the base setWidgetType. For types 2 and 16 with a title and
     * without global theming, the title switches to the content title color, and a disabled row
     * dims the widget.
     */
    @Override
    public void setWidgetType(int widgetType) {
        View view = createWidget(widgetType, null);
        if (view != null) {
            super.setWidgetTypeInternal(4, view);
        } else {
            super.setWidgetType(widgetType);
        }
        if (widgetType == 2 || widgetType == 16) {
            if (titleView != null && !globalThemeEnabled) {
                titleView.setTextColor(ResourceUtils.getColor2(context, R.color.torviria_vlistitem_heading_content_title_color_rom13_0));
                if (!isEnabled()) {
                    applyAlpha(customWidget, false);
                }
            }
        }
    }

    @Override
    public void setWidgetTypeInternal(int widgetType, View view) {
        super.setWidgetTypeInternal(widgetType, view);
    }
}
