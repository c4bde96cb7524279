/*
 * A RelativeLayout that inflates the tip popup layout into itself and holds its style settings:
 * tip type, colors, close icon and corner radius options. It pushes those settings onto the
 * inflated bubble view and the content wrapper. updateRadius picks a corner radius from the custom
 * value, the tip type and the ROM version, hands it to the bubble, and on API 34+ clips the parent
 * view to the bubble joined with its arrow. setFollowSystemColor passes four color callbacks to
 * VThemeIconUtils.applySystemColor, and each callback colors the views according to tipType 0 or
 * 1. The plain setters only store values, so tipType and viewWrap should be set before
 * setFollowSystemColor or setFollowSystemRadius run, and onConfigurationChanged runs both again.
 */
package com.torviria.widget.tipspopupwindow;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torviria.core.utils.CornerPathUtils;
import com.torviria.core.utils.RomVersionUtils;
import com.torviria.core.utils.VThemeIconUtils;

import lorvovio.LorvoVioWindow;
import lorvovio.TipsContents;

public class VTipsContainer extends RelativeLayout {
    public Context context;
    /**
     * Stays -1 until setTipType is called. updateRadius then uses a fixed 5dp radius, and every
     * color callback acts only on 0 or 1, so -1 or any other value leaves the colors untouched.
     */
    public int tipType = -1;
    /**
     * A value of 0 means unset: the default and ROM 13 callbacks then fall back to the help button
     * color resource. A fully transparent color therefore cannot be chosen through this field.
     */
    public int textBtnColor = 0;
    /**
     * Stored by the overridden setBackgroundColor. When non-zero, it fills and strokes the type 0
     * bubble in the default and ROM 13 callbacks; 0 selects the help background and stroke
     * resources.
     */
    public int backgroundColor = 0;
    /**
     * Non-zero values color the tool text view in setViewDefaultColor only; 0 keeps the resource
     * text color for type 1.
     */
    public int tipTextColor = 0;
    /**
     * When null, type 1 gets the tool exit drawable from resources in setViewDefaultColor, and
     * type 0 leaves the close image as it is.
     */
    public Drawable closeImageDrawable = null;
    /**
     * Last radius computed by updateRadius, in pixels. The outline provider reads this field each
     * time it builds the clip path; it is 0 until updateRadius first runs.
     */
    public int radius;
    /**
     * Assigned in initViews from the inflated layout, so it is non-null once any constructor
     * returns, provided the layout contains that id.
     */
    public VTipsLayout vTips = null;
    public RelativeLayout vTipsContent = null;
    /**
     * Supplied only through setViewWrap. Every color path checks it for null, so until it is set,
     * the text, button, close and scroll views are skipped.
     */
    public TipsContents viewWrap;
    /**
     * -1 means no custom radius; any other value, including 0, overrides all automatic radius
     * rules in updateRadius.
     */
    public int customRadius = -1;
    public boolean followSystemColor = true;
    public boolean followSystemRadius = true;
    /**
     * Upper bound on the system fillet level used by getSystemRadius, which is reached only on the
     * ROM 14 branch of updateRadius. With the default of 2, the largest radius there is 17dp.
     */
    public int maxFilletLevel = 2;

    public VTipsContainer(@NonNull Context context) {
        this(context, null);
    }

    public VTipsContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Gives the wrapper's scroll view the themed vertical thumb drawable. setFollowSystemColor
     * calls it on every run, so a newly set viewWrap gets it on the next call.
     */
    private void setVerticalScrollBarThumbDrawable(View scrollView) {
        if(scrollView != null){
            scrollView.setVerticalScrollbarThumbDrawable(context.getDrawable(R.drawable.torviria_vtipspopupwindow_scroller_bar_vertical_rom13_0));
        }
    }

    /**
     * All constructors end here. Inflation happens immediately in initViews, so vTips and
     * vTipsContent can be used as soon as the object exists.
     */
    public VTipsContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    public int getRadius() {
        return this.radius;
    }

    public RelativeLayout getVTipsContent() {
        return this.vTipsContent;
    }

    public VTipsLayout getVTips() {
        return this.vTips;
    }

    /**
     * Resolves the radius in this order: customRadius if not -1; 5dp when tipType is -1; 12dp
     * below ROM 14; on ROM 15+ VThemeIconUtils.getFilletRadius with level 2; on ROM 14,
     * getSystemRadius when following the system, else 12dp. For example, with customRadius -1,
     * tipType 0, ROM 14 and system level 3, the clamp to 2 gives 17dp.
     */
    public final void updateRadius() {
        // Every branch below overwrites this starting value, so the initial assignment only
        // matters in the customRadius case.
        int normalRadius = customRadius;
        if (customRadius != -1 ) {
            normalRadius = customRadius;
        } else {
            if (tipType == -1) {
                normalRadius = LorvoVioWindow.dpToPx(context, 5.0f);
            } else {
                if (RomVersionUtils.getMergedRomVersion(context) < 14) {
                    normalRadius = LorvoVioWindow.dpToPx(context, 12.0f);
                } else {
                    if (RomVersionUtils.getMergedRomVersion(context) >= 15) {
                        normalRadius = VThemeIconUtils.getFilletRadius(context, 100, followSystemRadius, 2);
                    } else {
                        if (followSystemRadius) {
                            normalRadius = getSystemRadius();
                        } else {
                            normalRadius = LorvoVioWindow.dpToPx(context, 12.0f);
                        }
                    }
                }
            }
        }
        radius = normalRadius;
        // The bubble draws its own corners from this value, while the outline below reuses the
        // same field, so both shapes share one radius.
        vTips.setRadius(radius);
        // The parent is clipped only on API 34+; on earlier levels the parent's outline is left as
        // it was.
        if (isApi34OrLater()) {
            ViewParent parentView = getParent();
            // If the container is not yet attached, no outline is installed. updateRadius must run
            // again after attachment, which setFollowSystemRadius and onConfigurationChanged both
            // do.
            if (parentView != null) {
                // Clip the parent to the rounded bubble joined with its arrow
                ((View) getParent()).setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        PointF arrowTopPoint = vTips.getArrowTopPoint();
                        Path tempClipPath = new Path();
                        Path arrowPath = new Path();
                        // The arrow's gravity decides which edge the rounded rectangle gives up to
                        // the arrow. With a TOP arrow of height 10 on a 200x100 view, the
                        // rectangle spans y 10 to 100. The triangle's base lies on y=10, is
                        // arrowWidth wide and centered on the tip's x, and its apex is the arrow
                        // top point.
                        switch (vTips.getArrowGravity()) {
                            case Gravity.TOP:
                            case Gravity.TOP | Gravity.LEFT:
                            case Gravity.TOP | Gravity.RIGHT:
                                tempClipPath.set(CornerPathUtils.roundRectPath(0, vTips.getArrowHeight(), view.getWidth(), view.getHeight(), radius));
                                arrowPath.moveTo(arrowTopPoint.x - (vTips.getArrowWidth() / 2f), vTips.getArrowHeight());
                                arrowPath.lineTo(arrowTopPoint.x, arrowTopPoint.y);
                                arrowPath.lineTo(arrowTopPoint.x + (vTips.getArrowWidth() / 2f), vTips.getArrowHeight());
                                break;
                            // For a bottom arrow, the rectangle stops arrowHeight above the bottom
                            // edge. The triangle's base sits arrowHeight above the apex, so the
                            // apex is expected at the bottom edge.
                            case Gravity.BOTTOM:
                            case Gravity.BOTTOM | Gravity.LEFT:
                            case Gravity.BOTTOM | Gravity.RIGHT:
                                tempClipPath.set(CornerPathUtils.roundRectPath(0, 0, view.getWidth(), view.getHeight() - vTips.getArrowHeight(), radius));
                                arrowPath.moveTo(arrowTopPoint.x - (vTips.getArrowWidth() / 2f), arrowTopPoint.y - vTips.getArrowHeight());
                                arrowPath.lineTo(arrowTopPoint.x, arrowTopPoint.y);
                                arrowPath.lineTo(arrowTopPoint.x + (vTips.getArrowWidth() / 2f), arrowTopPoint.y - vTips.getArrowHeight());
                                break;
                            // For a left arrow, the rectangle starts at x = arrowHeight. The base
                            // is a vertical segment at that x, arrowWidth tall and centered on the
                            // apex's y.
                            case Gravity.LEFT:
                                tempClipPath.set(CornerPathUtils.roundRectPath(vTips.getArrowHeight(), 0, view.getWidth(), view.getHeight(), radius));
                                arrowPath.moveTo(vTips.getArrowHeight(), arrowTopPoint.y - (vTips.getArrowWidth() / 2f));
                                arrowPath.lineTo(arrowTopPoint.x, arrowTopPoint.y);
                                arrowPath.lineTo(vTips.getArrowHeight(), arrowTopPoint.y + (vTips.getArrowWidth() / 2f));
                                break;
                            // For a right arrow, the rectangle ends arrowHeight before the right
                            // edge, and the base is a vertical segment at that x. Any gravity not
                            // listed in these cases leaves both paths empty.
                            case Gravity.RIGHT:
                                tempClipPath.set(CornerPathUtils.roundRectPath(0, 0, view.getWidth() - vTips.getArrowHeight(), view.getHeight(), radius));
                                arrowPath.moveTo(view.getWidth() - vTips.getArrowHeight(), arrowTopPoint.y - (vTips.getArrowWidth() / 2f));
                                arrowPath.lineTo(arrowTopPoint.x, arrowTopPoint.y);
                                arrowPath.lineTo(view.getWidth() - vTips.getArrowHeight(), arrowTopPoint.y + (vTips.getArrowWidth() / 2f));
                                break;
                        }
                        arrowPath.close();
                        // The union merges the triangle into the rounded rectangle, producing one
                        // closed shape that the parent then clips to.
                        tempClipPath.op(arrowPath, Path.Op.UNION);
                        outline.setPath(tempClipPath);
                    }
                });
                ((View) getParent()).setClipToOutline(true);
            }
        }
    }

    /**
     * Static accessor returning the field as is. The read* helpers below work the same way, with
     * no null checks on the instance.
     */
    public static int readTipType(VTipsContainer instance) {
        return instance.tipType;
    }

    /**
     * Maps the system fillet level, clamped to maxFilletLevel, to a dp radius: 0 gives 4dp, 1
     * gives 12dp, 2 gives 17dp and 3 gives 24dp. For example, level 3 gives 17dp under the default
     * cap of 2, but 24dp after setMaxFilletLevel(3). A negative or unknown level falls to the 12dp
     * default.
     */
    private int getSystemRadius() {
        int radius = 0;
        int romRound = VThemeIconUtils.getSystemFilletLevel();
        int radiusLevel = romRound;
        if(romRound > maxFilletLevel){
            radiusLevel = maxFilletLevel;
        }
        switch (radiusLevel) {
            case 0:
                radius = LorvoVioWindow.dpToPx(context, 4.0f);
                break;

            case 1:
                radius = LorvoVioWindow.dpToPx(context, 12.0f);
                break;

            case 2:
                radius = LorvoVioWindow.dpToPx(context, 17.0f);
                break;

            case 3:
                radius = LorvoVioWindow.dpToPx(context, 24.0f);
                break;

            default:
                radius = LorvoVioWindow.dpToPx(context, 12.0f);
                break;
        }
        return radius;
    }

    public static int readBackgroundColor(VTipsContainer instance) {
        return instance.backgroundColor;
    }

    public static VTipsLayout readVTips(VTipsContainer instance) {
        return instance.vTips;
    }

    public static Context readContext(VTipsContainer instance) {
        return instance.context;
    }

    public static int readTextBtnColor(VTipsContainer instance) {
        return instance.textBtnColor;
    }

    public static TipsContents readViewWrap(VTipsContainer instance) {
        return instance.viewWrap;
    }

    public static int readTipTextColor(VTipsContainer instance) {
        return instance.tipTextColor;
    }

    public static Drawable readCloseImageDrawable(VTipsContainer instance) {
        return instance.closeImageDrawable;
    }

    /**
     * Exposes the same SDK check that gates outline clipping and the type 1 stroke and parent
     * coloring.
     */
    public static boolean readApi34OrLater(VTipsContainer instance) {
        return instance.isApi34OrLater();
    }

    public static int readRadius(VTipsContainer instance) {
        return instance.radius;
    }

    /**
     * True from SDK level 34 on.
     */
    public final boolean isApi34OrLater() {
        return Build.VERSION.SDK_INT >= 34;
    }

    /**
     * Inflates with this container as the root, so the layout's views become its children. The
     * casts throw ClassCastException if tips_root is not a VTipsLayout or tips_content is not a
     * RelativeLayout.
     */
    public final void initViews() {
        LayoutInflater.from(context).inflate(R.layout.torviria_tipspopupwindow_layout_rom13_5, this);
        vTips = (VTipsLayout) findViewById(R.id.tips_root);
        vTipsContent = (RelativeLayout) findViewById(R.id.tips_content);
    }

    /**
     * Re-applies the current radius and color flags so that configuration changes, such as a night
     * mode switch, recompute the radius and the palette colors. The radius is updated first.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setFollowSystemRadius(followSystemRadius);
        setFollowSystemColor(followSystemColor);
    }

    /**
     * Stores the color without calling the superclass, so this layout's own background is not
     * painted. The value is used only for the type 0 bubble fill and stroke.
     */
    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setCloseImageDrawable(Drawable drawable) {
        closeImageDrawable = drawable;
    }

    /**
     * Stored only; it takes effect on the next updateRadius. Passing -1 restores the automatic
     * rules.
     */
    public void setCustomRadius(int radius) {
        this.customRadius = radius;
    }

    /**
     * Stores the flag, refreshes the scrollbar thumb, then hands the flag and four callbacks to
     * VThemeIconUtils.applySystemColor, which invokes the matching callback. Each callback
     * branches on tipType, so tipType and viewWrap must already be set.
     */
    public void setFollowSystemColor(boolean followSystemColor) {
        this.followSystemColor = followSystemColor;
        if (viewWrap != null) {
            setVerticalScrollBarThumbDrawable(viewWrap.getScrollView());
        }
        VThemeIconUtils.applySystemColor(context, this.followSystemColor, new VThemeIconUtils.ISystemColorRom14() {
            @Override
            public void setSystemColorByDayModeRom14(int[] colors) {
                // Palette entry 6 fills the type 0 bubble, and entry 1 colors both its button and
                // text views. Type 1 ignores the palette and uses fixed tool resources.
                int accentColor = colors[6];
                int colorTextView_light = colors[1];
                if (tipType == 0) {
                    if (VTipsContainer.this.vTips != null) {
                        VTipsContainer.this.vTips.setBackgroundColor(accentColor);
                        VTipsContainer.this.vTips.setStrokeColor(VTipsContainer.this.context.getResources().getColor(R.color.torviria_vtipspopupwindow_help_stroke_color_rom_14_0));
                    }
                    if (VTipsContainer.this.viewWrap != null && VTipsContainer.this.viewWrap.getTextBtnView() != null) {
                        VTipsContainer.this.viewWrap.getTextBtnView().setTextColor(colorTextView_light);
                    }
                    if (VTipsContainer.this.viewWrap != null && VTipsContainer.this.viewWrap.getTextView() != null) {
                        VTipsContainer.this.viewWrap.getTextView().setTextColor(colorTextView_light);
                    }
                } else if (tipType == 1) {
                    VTipsContainer.this.vTips.setBackgroundColor(VTipsContainer.this.context.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_background_color_rom14_0));
                    // On API 34+, the stroke and the parent's background take the same tool fill
                    // color as the bubble, which matches the parent that updateRadius clips to the
                    // bubble outline.
                    if (isApi34OrLater()) {
                        VTipsContainer.this.vTips.setStrokeColor(VTipsContainer.this.context.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_background_color_rom14_0));
                        ViewParent parentView = VTipsContainer.this.getParent();
                        if (parentView != null) {
                            ((View) VTipsContainer.this.getParent()).setBackgroundColor(VTipsContainer.this.context.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_background_color_rom14_0));
                        }
                    }
                    if (VTipsContainer.this.viewWrap != null && VTipsContainer.this.viewWrap.getToolTextView() != null) {
                        VTipsContainer.this.viewWrap.getToolTextView().setTextColor(VTipsContainer.this.context.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_text_color_rom14_0));
                    }
                    if (VTipsContainer.this.viewWrap != null && VTipsContainer.this.viewWrap.getCloseImageView() != null) {
                        VTipsContainer.this.viewWrap.getCloseImageView().setImageDrawable(VTipsContainer.this.context.getResources().getDrawable(R.drawable.torviria_vtipspopupwindow_tool_exit_rom14_0));
                    }
                }
            }

            @Override
            public void setSystemColorNightModeRom14(int[] colors) {
                int accentColor = colors[6];
                int colorTextViewBtn_dark = colors[2];
                int colorTextView_dark = colors[1];
                if (tipType == 0) {
                    if (VTipsContainer.this.vTips != null) {
                        VTipsContainer.this.vTips.setBackgroundColor(accentColor);
                        VTipsContainer.this.vTips.setStrokeColor(VTipsContainer.this.context.getResources().getColor(R.color.torviria_vtipspopupwindow_help_stroke_color_rom_14_0));
                    }
                    if (VTipsContainer.this.viewWrap != null && VTipsContainer.this.viewWrap.getTextBtnView() != null) {
                        // A true result from isLightThemeColor selects palette entry 1 and false
                        // selects entry 2. The same test repeats for the text view below.
                        boolean isDarkMode = VThemeIconUtils.isLightThemeColor(colors);
                        if (isDarkMode) {
                            VTipsContainer.this.viewWrap.getTextBtnView().setTextColor(colorTextView_dark);
                        } else {
                            VTipsContainer.this.viewWrap.getTextBtnView().setTextColor(colorTextViewBtn_dark);
                        }
                    }
                    if (VTipsContainer.this.viewWrap != null && VTipsContainer.this.viewWrap.getTextView() != null) {
                        boolean isDarkMode = VThemeIconUtils.isLightThemeColor(colors);
                        TextView textView = VTipsContainer.this.viewWrap.getTextView();
                        if (isDarkMode) {
                            textView.setTextColor(colorTextView_dark);
                        } else {
                            textView.setTextColor(colorTextViewBtn_dark);
                        }
                    }
                } else if (tipType == 1) {
                    // The type 1 night path is identical to the day path above: fixed tool
                    // resources for fill, stroke, parent background, text and close icon.
                    VTipsContainer.this.vTips.setBackgroundColor(VTipsContainer.this.context.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_background_color_rom14_0));
                    if (isApi34OrLater()) {
                        VTipsContainer.this.vTips.setStrokeColor(VTipsContainer.this.context.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_background_color_rom14_0));
                        ViewParent parentView = VTipsContainer.this.getParent();
                        if (parentView != null) {
                            ((View) VTipsContainer.this.getParent()).setBackgroundColor(VTipsContainer.this.context.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_background_color_rom14_0));
                        }
                    }
                    if (VTipsContainer.this.viewWrap != null && VTipsContainer.this.viewWrap.getToolTextView() != null) {
                        VTipsContainer.this.viewWrap.getToolTextView().setTextColor(VTipsContainer.this.context.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_text_color_rom14_0));
                    }
                    if (VTipsContainer.this.viewWrap != null && VTipsContainer.this.viewWrap.getCloseImageView() != null) {
                        VTipsContainer.this.viewWrap.getCloseImageView().setImageDrawable(VTipsContainer.this.context.getResources().getDrawable(R.drawable.torviria_vtipspopupwindow_tool_exit_rom14_0));
                    }
                }
            }

            @Override
            public void setSystemColorRom13AndLess(float rom) {
                if (tipType == 0) {
                    if (backgroundColor != 0) {
                        vTips.setBackgroundColor(backgroundColor);
                        vTips.setStrokeColor(backgroundColor);
                    } else {
                        vTips.setBackgroundColor(context.getResources().getColor(R.color.torviria_vtipspopupwindow_help_background_color_rom14_0));
                        vTips.setStrokeColor(context.getResources().getColor(R.color.torviria_vtipspopupwindow_help_stroke_color_rom_14_0));
                    }
                    if (textBtnColor != 0) {
                        if (viewWrap != null && viewWrap.getTextBtnView() != null) {
                            viewWrap.getTextBtnView().setTextColor(textBtnColor);
                        }
                        if (viewWrap != null && viewWrap.getTextView() != null) {
                            viewWrap.getTextView().setTextColor(textBtnColor);
                        }
                    } else {
                        if (viewWrap != null && viewWrap.getTextBtnView() != null) {
                            viewWrap.getTextBtnView().setTextColor(context.getResources().getColor(R.color.torviria_vtipspopupwindow_help_btn_color_rom14_0));
                        }
                        if (viewWrap != null && viewWrap.getTextView() != null) {
                            viewWrap.getTextView().setTextColor(context.getResources().getColor(R.color.torviria_vtipspopupwindow_help_btn_color_rom14_0));
                        }
                        // For example, with rom 13.0, textBtnColor 0, theme use on and a theme
                        // color set, both text views end with the theme color instead of the
                        // resource color.
                        if (rom >= 13) {
                            boolean isUseThemeColor = VThemeIconUtils.isUseThemeColor();
                            int themeColor = VThemeIconUtils.getThemeColor();
                            if (isUseThemeColor && themeColor != -1) {
                                if (viewWrap != null && viewWrap.getTextBtnView() != null) {
                                    viewWrap.getTextBtnView().setTextColor(themeColor);
                                }
                                if (viewWrap != null && viewWrap.getTextView() != null) {
                                    viewWrap.getTextView().setTextColor(themeColor);
                                }
                            }
                        }
                    }
                } else if (tipType == 1) {
                    vTips.setBackgroundColor(context.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_background_color_rom14_0));
                    if (isApi34OrLater()) {
                        vTips.setStrokeColor(context.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_background_color_rom14_0));
                        ViewParent parentView = VTipsContainer.this.getParent();
                        if (parentView != null) {
                            ((View) VTipsContainer.this.getParent()).setBackgroundColor(context.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_background_color_rom14_0));
                        }
                    }
                    if (viewWrap != null && viewWrap.getToolTextView() != null) {
                        viewWrap.getToolTextView().setTextColor(context.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_text_color_rom14_0));
                    }
                    if (viewWrap != null && viewWrap.getCloseImageView() != null) {
                        viewWrap.getCloseImageView().setImageDrawable(context.getResources().getDrawable(R.drawable.torviria_vtipspopupwindow_tool_exit_rom14_0));
                    }
                }
            }

            @Override
            public void setViewDefaultColor() {
                if (tipType == 0) {
                    if (backgroundColor != 0) {
                        vTips.setBackgroundColor(backgroundColor);
                        vTips.setStrokeColor(backgroundColor);
                    } else {
                        vTips.setBackgroundColor(context.getResources().getColor(R.color.torviria_vtipspopupwindow_help_background_color_rom14_0));
                        vTips.setStrokeColor(context.getResources().getColor(R.color.torviria_vtipspopupwindow_help_stroke_color_rom_14_0));
                    }
                    if (textBtnColor != 0) {
                        if (viewWrap != null && viewWrap.getTextBtnView() != null) {
                            viewWrap.getTextBtnView().setTextColor(textBtnColor);
                        }
                        if (viewWrap != null && viewWrap.getTextView() != null) {
                            viewWrap.getTextView().setTextColor(textBtnColor);
                        }
                    } else {
                        if (viewWrap != null && viewWrap.getTextBtnView() != null) {
                            viewWrap.getTextBtnView().setTextColor(context.getResources().getColor(R.color.torviria_vtipspopupwindow_help_btn_color_rom14_0));
                        }
                        if (viewWrap != null && viewWrap.getTextView() != null) {
                            viewWrap.getTextView().setTextColor(context.getResources().getColor(R.color.torviria_vtipspopupwindow_help_btn_color_rom14_0));
                        }
                    }

                    if (tipTextColor != 0) {
                        if (viewWrap != null && viewWrap.getToolTextView() != null) {
                            viewWrap.getToolTextView().setTextColor(tipTextColor);
                        }
                    }

                    if (closeImageDrawable != null) {
                        if (viewWrap != null && viewWrap.getCloseImageView() != null) {
                            viewWrap.getCloseImageView().setImageDrawable(closeImageDrawable);
                        }
                    }
                } else if (tipType == 1) {
                    vTips.setBackgroundColor(context.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_background_color_rom14_0));
                    if (isApi34OrLater()) {
                        vTips.setStrokeColor(context.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_background_color_rom14_0));
                        ViewParent parentView = VTipsContainer.this.getParent();
                        if (parentView != null) {
                            ((View) VTipsContainer.this.getParent()).setBackgroundColor(context.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_background_color_rom14_0));
                        }
                    }
                    if (viewWrap != null && viewWrap.getCloseImageView() != null) {
                        if (closeImageDrawable != null) {
                            if (viewWrap != null && viewWrap.getCloseImageView() != null) {
                                viewWrap.getCloseImageView().setImageDrawable(closeImageDrawable);
                            }
                        } else {
                            viewWrap.getCloseImageView().setImageDrawable(context.getResources().getDrawable(R.drawable.torviria_vtipspopupwindow_tool_exit_rom14_0));
                        }
                    }
                    if (viewWrap != null && viewWrap.getToolTextView() != null) {
                        if (tipTextColor != 0) {
                            viewWrap.getToolTextView().setTextColor(tipTextColor);
                        } else {
                            viewWrap.getToolTextView().setTextColor(context.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_text_color_rom14_0));
                        }
                    }
                }
            }
        });

    }

    /**
     * Unlike the other setters, this applies at once by running updateRadius, which needs tipType
     * and customRadius to already hold their final values.
     */
    public void setFollowSystemRadius(boolean followSystemRadius) {
        this.followSystemRadius = followSystemRadius;
        updateRadius();
    }

    /**
     * Takes effect only when updateRadius next runs on the ROM 14 path, for example through
     * setFollowSystemRadius.
     */
    public void setMaxFilletLevel(int maxFilletLevel) {
        this.maxFilletLevel = maxFilletLevel;
    }

    public void setTextBtnColor(int color) {
        textBtnColor = color;
    }

    public void setTipTextColor(int tipTextColor1) {
        tipTextColor = tipTextColor1;
    }

    /**
     * Stored only. Both radius selection and every color callback read it, so it should be set
     * before setFollowSystemRadius and setFollowSystemColor.
     */
    public void setTipType(int type) {
        tipType = type;
    }

    /**
     * Stored only. Until it is set, color updates skip the wrapper's views, and the scrollbar
     * thumb is applied on the next setFollowSystemColor.
     */
    public void setViewWrap(TipsContents viewWrap1) {
        viewWrap = viewWrap1;
    }


}
