/*
 * Shows the fast-scroll popup label as a single-line, middle-ellipsized text view sized from a
 * dimension resource in heading style. The mode chooses what takes theme colors: 1 recolors the
 * text, 2 the background, and any other value neither. Colors are reapplied on every visibility
 * change, each time passing callbacks for day mode, night mode, older ROM versions and a default
 * case to VThemeIconUtils.applySystemColor.
 */
package scrollbar;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.ReflectionUtils;
import com.torviria.core.utils.RoundRectBorderDrawable;
import com.torviria.core.utils.TextStyleUtils;
import com.torviria.widget.scrollbar.R$color;
import com.torviria.widget.scrollbar.R$dimen;

public class FastScrollPopupView extends TextView {
    public Context context;
    public Context themeContext;
    public int mode;
    public RoundRectBorderDrawable backgroundDrawable;
    public int backgroundColor;

    public FastScrollPopupView(Context context, Context themeContext, int mode) {
        super(context);
        setEllipsize(TextUtils.TruncateAt.MIDDLE);
        setIncludeFontPadding(false);
        setSingleLine(true);
        // getDimensionPixelSize already yields pixels, so the size is set in PX units to avoid a
        // second scaling.
        int textSize = context.getResources().getDimensionPixelSize(R$dimen.vfastscroll_popupview_text_size);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        TextStyleUtils.applyHeadingTextStyle(this);
        ReflectionUtils.setViewNightMode(this, 0);
        this.context = context;
        this.themeContext = themeContext;
        this.mode = mode;
    }


    public void applyColorMode() {
        if (mode == 1) {
            applyTextColor();
        } else if (mode == 2) {
            applyBackground();
        }
    }

    /**
     * The theme color read first, with the resource color as fallback, stays in place unless a
     * callback below replaces it.
     */
    public final void applyTextColor() {
        int fastThumbDrawableColor = VThemeIconUtils.getThemeColor(context, "torviria.scrollbar.popupview.text_color", context.getResources()
                .getColor(R$color.torviria_vscrollbar_popupView_text_color_rom13_5));
        this.setTextColor(fastThumbDrawableColor);
        VThemeIconUtils.applySystemColor(context,
                true, new VThemeIconUtils.ISystemColorRom14() {
                    @Override
                    public void setSystemColorByDayModeRom14(int[] systemColor) {
                        setTextColor(context.getResources().getColor(R$color.torviria_vscrollbar_popupView_text_color_special_rom14_0));
                    }

                    @Override
                    public void setSystemColorNightModeRom14(int[] systemColor) {
                        setTextColor(context.getResources().getColor(R$color.torviria_vscrollbar_popupView_text_color_special_rom14_0));
                        // Two setTextColor calls may run here; the later black one wins when the
                        // system color is light.
                        if (VThemeIconUtils.isLightThemeColor(systemColor)) {
                            setTextColor(Color.BLACK);
                        }
                    }

                    @Override
                    public void setSystemColorRom13AndLess(float version) {
                        // Only on version 13 or later, with a special theme and a primary color
                        // other than -1, does a light primary color in day mode turn the text
                        // white; otherwise the theme color set above remains.
                        if (version >= 13.0f) {
                            boolean isSpecialTheme = VThemeIconUtils.D();
                            int systemColor = VThemeIconUtils.getSystemPrimaryColor();
                            if (isSpecialTheme && systemColor != -1) {
                                if (com.torviria.core.utils.MaterialStyleUtils.isLightColor(systemColor, 70) && !VThemeIconUtils.isNightMode(context)) {
                                    setTextColor(Color.WHITE);
                                }
                            }
                        }
                    }

                    @Override
                    public void setViewDefaultColor() {

                    }
                });

    }

    /**
     * The callbacks only write backgroundColor, which the drawable creation below reads.
     */
    public final void applyBackground() {
        VThemeIconUtils.applySystemColor(context, true, new VThemeIconUtils.ISystemColorRom14() {
            @Override
            public void setSystemColorByDayModeRom14(int[] systemColor) {
                // Day mode takes index 2 of the system color array and night mode index 1.
                backgroundColor = systemColor[2];
            }

            @Override
            public void setSystemColorNightModeRom14(int[] systemColor) {
                backgroundColor = systemColor[1];
            }

            @Override
            public void setSystemColorRom13AndLess(float version) {
                // Starts from the theme color with a resource fallback; from version 13 a special
                // theme's primary color replaces it unless that color is -1.
                backgroundColor = VThemeIconUtils.getThemeColor(context, "torviria.scrollbar.popupview.background_color",
                        context.getResources().getColor(R$color.torviria_vscrollbar_fastThumbDrawable_color_rom13_5));
                if (version >= 13) {
                    boolean isSpecialTheme = VThemeIconUtils.D();
                    int systemColor = VThemeIconUtils.getSystemPrimaryColor();
                    if (isSpecialTheme && systemColor != -1) {
                        backgroundColor = systemColor;
                    }
                }
            }

            @Override
            public void setViewDefaultColor() {
                backgroundColor = VThemeIconUtils.getThemeColor(context, "torviria.scrollbar.popupview.background_color",
                        context.getResources().getColor(R$color.torviria_vscrollbar_fastThumbDrawable_color_rom13_5));
            }
        });
        int radius = VThemeIconUtils.getFilletRadius(context, 100, true);
        // The color is passed only when the drawable is first created; later calls with an
        // existing drawable update just its radius.
        if (backgroundDrawable != null) {
            backgroundDrawable.setRadius(radius);
        } else {
            backgroundDrawable = new RoundRectBorderDrawable(radius, backgroundColor);
        }
        setBackground(backgroundDrawable);
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        // Reapplying here picks up theme changes each time the view is shown or hidden.
        super.onVisibilityChanged(changedView, visibility);
        applyColorMode();
    }
}
