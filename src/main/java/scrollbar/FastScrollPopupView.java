package scrollbar;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.q_2;
import com.torviria.core.utils.t_2;
import com.torviria.core.utils.y_2;
import com.torviria.widget.scrollbar.R;

/**
 * mode selects what applyColorMode themes: 1 sets the text colour, 2 sets the background, and any
 * other value leaves the colours untouched.
 */
public class FastScrollPopupView extends TextView {
    public Context context;
    public Context themeContext;
    public int mode;
    public t_2 backgroundDrawable;
    public int backgroundColor;

    public FastScrollPopupView(Context context, Context themeContext, int mode) {
        super(context);
        // Single line with a middle ellipsis, so a long label keeps both its start and its end
        // visible.
        setEllipsize(TextUtils.TruncateAt.MIDDLE);
        setIncludeFontPadding(false);
        setSingleLine(true);
        // The dimension is already in pixels, so it is applied with COMPLEX_UNIT_PX to avoid being
        // scaled a second time.
        int textSize = context.getResources().getDimensionPixelSize(R.dimen.vfastscroll_popupview_text_size);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        y_2.r(this);
        q_2.q(this, 0);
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

    public final void applyTextColor() {
        // Starts from the theme-overridable colour; the callback below may replace it.
        int fastThumbDrawableColor = VThemeIconUtils.w(context, "torviria.scrollbar.popupview.text_color", context.getResources()
                .getColor(R.color.torviria_vscrollbar_popupView_text_color_rom13_5));
        this.setTextColor(fastThumbDrawableColor);
        VThemeIconUtils.G(context,
                true, new VThemeIconUtils.ISystemColorRom14() {
                    @Override
                    public void setSystemColorByDayModeRom14(int[] systemColor) {
                        setTextColor(context.getResources().getColor(R.color.torviria_vscrollbar_popupView_text_color_special_rom14_0));
                    }

                    @Override
                    public void setSystemColorNightModeRom14(int[] systemColor) {
                        setTextColor(context.getResources().getColor(R.color.torviria_vscrollbar_popupView_text_color_special_rom14_0));
                        // Sets the special colour first, then switches to black only when the
                        // check on systemColor passes.
                        if (VThemeIconUtils.B(systemColor)) {
                            setTextColor(Color.BLACK);
                        }
                    }

                    @Override
                    public void setSystemColorRom13AndLess(float version) {
                        // Versions below 13 keep the colour set at the top of applyTextColor.
                        if (version >= 13.0f) {
                            boolean isSpecialTheme = VThemeIconUtils.D();
                            int systemColor = VThemeIconUtils.u();
                            // A systemColor of -1 is skipped, as is any theme that is not special.
                            if (isSpecialTheme && systemColor != -1) {
                                if (MaterialStyleUtils.e(systemColor, 70) && !VThemeIconUtils.C(context)) {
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

    public final void applyBackground() {
        VThemeIconUtils.G(context, true, new VThemeIconUtils.ISystemColorRom14() {
            @Override
            public void setSystemColorByDayModeRom14(int[] systemColor) {
                // Day mode reads index 2 and night mode reads index 1, so the array must hold at
                // least three entries.
                backgroundColor = systemColor[2];
            }

            @Override
            public void setSystemColorNightModeRom14(int[] systemColor) {
                backgroundColor = systemColor[1];
            }

            @Override
            public void setSystemColorRom13AndLess(float version) {
                backgroundColor = VThemeIconUtils.w(context, "torviria.scrollbar.popupview.background_color",
                        context.getResources().getColor(R.color.torviria_vscrollbar_fastThumbDrawable_color_rom13_5));
                if (version >= 13) {
                    boolean isSpecialTheme = VThemeIconUtils.D();
                    int systemColor = VThemeIconUtils.u();
                    if (isSpecialTheme && systemColor != -1) {
                        backgroundColor = systemColor;
                    }
                }
            }

            @Override
            public void setViewDefaultColor() {
                backgroundColor = VThemeIconUtils.w(context, "torviria.scrollbar.popupview.background_color",
                        context.getResources().getColor(R.color.torviria_vscrollbar_fastThumbDrawable_color_rom13_5));
            }
        });
        // Recomputed on every call. An existing drawable receives only the new radius;
        // backgroundColor is passed in only when the drawable is first created.
        int radius = VThemeIconUtils.k(context, 100, true);
        if (backgroundDrawable != null) {
            backgroundDrawable.m(radius);
        } else {
            backgroundDrawable = new t_2(radius, backgroundColor);
        }
        setBackground(backgroundDrawable);
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Colours are reapplied on every visibility change, including changes made on an ancestor
        // view.
        applyColorMode();
    }
}
