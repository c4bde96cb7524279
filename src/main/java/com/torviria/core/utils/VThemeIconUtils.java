package com.torviria.core.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;

/**
 * System colour and system fillet (corner level) of the components. The system colour is the
 * platform's dynamic palette (android:color/system_accent1_0 ... _1000, API 31), used from ROM 14;
 * the fillet level comes from the maker's theme icon manager when it is present.
 */
public abstract class VThemeIconUtils {
    // Palette names and shades for getSystemColor.
    public static final String COLOR_TYPE_SYSTEM = "system_accent1";
    public static final String NEUTRAL_COLOR_KEY = "system_neutral1";
    public static final int NEUTRAL_N10_KEY = 10;
    public static final int PRIMARY_N40_KEY = 400;
    public static final int PRIMARY_COLOR_DAY = 600;
    public static final int PRIMARY_COLOR_NIGHT = 200;
    public static final int SECONDARY_COLOR_DAY = 500;
    public static final int SECONDARY_COLOR_NIGHT = 300;
    public static final int[] SHADES = {0, 10, 50, 100, 200, 300, 400, 500, 600, 700, 800, 900, 1000};
    // Radius of fillet levels 0..3 in dp; level 1 is the default.
    public static final float[] FILLET_RADII_DP = {4f, 12f, 17f, 24f};

    /**
     * Receives the colours that applySystemColor picks. Palettes hold 13 shades: the day palette
     * from dark (index 0) to light, the night palette from light to dark.
     */
    public interface ISystemColorRom14 {
        default void setSystemColorByDayModeRom14(int[] colors) {
            setMyDynamicColor();
        }

        default void setSystemColorNightModeRom14(int[] colors) {
            setMyDynamicColorNightMode();
        }

        default void setSystemColorRom13AndLess(float romVersion) {
            setViewDefaultColor();
        }

        default void setViewDefaultColor() {
        }

        default void setMyDynamicColor() {
        }

        default void setMyDynamicColorNightMode() {
        }
    }

    /**
     * Without follow, the view keeps its own colours. Below ROM 14 the ROM version is passed on;
     * from ROM 14 the day or night palette, or the view's own colours when the system has none.
     */
    public static void applySystemColor(Context context, boolean follow, ISystemColorRom14 callback) {
        if (!follow) {
            callback.setViewDefaultColor();
            return;
        }
        float rom = RomVersionUtils.getMergedRomVersion(context);
        if (rom < 14.0f) {
            callback.setSystemColorRom13AndLess(rom);
        } else if (!isSystemColorEnabled()) {
            callback.setViewDefaultColor();
        } else if (isNightMode(context)) {
            callback.setSystemColorNightModeRom14(getPalette(context, true));
        } else {
            callback.setSystemColorByDayModeRom14(getPalette(context, false));
        }
    }

    public static int[] getPalette(Context context, boolean night) {
        int[] colors = new int[SHADES.length];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = getSystemColor(context, COLOR_TYPE_SYSTEM, SHADES[night ? i : SHADES.length - 1 - i]);
        }
        return colors;
    }

    public static boolean isSystemColorEnabled() {
        return Build.VERSION.SDK_INT >= 31 && ReflectionUtils.getRomVersion() >= 14.0f;
    }

    /**
     * A shade of a platform palette, e.g. ("system_accent1", 600); 0 when the platform lacks it.
     */
    public static int getSystemColor(Context context, String palette, int shade) {
        Resources res = context.getResources();
        return ResourceUtils.getColor2(context, res.getIdentifier(palette + "_" + shade, "color", "android"));
    }

    /**
     * The system primary colour, or -1 when the system offers none.
     */
    public static int getSystemPrimaryColor() {
        if (!isSystemColorEnabled()) {
            return -1;
        }
        Resources res = Resources.getSystem();
        int id = res.getIdentifier(COLOR_TYPE_SYSTEM + "_" + PRIMARY_COLOR_DAY, "color", "android");
        return ResourceUtils.isValidResId(id) ? res.getColor(id, null) : -1;
    }

    /**
     * A special (black, white or grey) theme: the system primary colour has next to no saturation.
     */
    public static boolean D() {
        int color = getSystemPrimaryColor();
        if (color == -1) {
            return false;
        }
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return hsv[1] < 0.1f;
    }

    /**
     * A palette whose main night colour (index 1) is light, so text on it must be dark.
     */
    public static boolean isLightThemeColor(int[] colors) {
        return colors != null && colors.length > 1 && ColorUtils.getColorLuminance(colors[1]) >= 0.7f * 255;
    }

    public static boolean isFollowSystemColor() {
        return true;
    }

    public static boolean getDefaultFollowRadius() {
        return isThemeIconEnabled();
    }

    /**
     * 1 while components take the system colour, else 0.
     */
    public static int getThemeMode() {
        return isSystemColorEnabled() ? 1 : 0;
    }

    public static boolean isUseThemeColor() {
        return getThemeColor() != -1;
    }

    public static int getThemeColor() {
        return getSystemPrimaryColor();
    }

    public static boolean isNightMode(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * The night variant of a colour: the same hue and saturation with the lightness mirrored.
     */
    public static int getNightModeColor(int color) {
        float[] hsl = new float[3];
        androidx.core.graphics.ColorUtils.colorToHSL(color, hsl);
        hsl[2] = 1.0f - hsl[2];
        return (androidx.core.graphics.ColorUtils.HSLToColor(hsl) & 0xFFFFFF) | (color & 0xFF000000);
    }

    /**
     * The theme's accent colour (android:colorAccent), or -1 when the theme has none.
     */
    public static int getThemeMainColor(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return -1;
    }

    /**
     * A colour the app sets in its manifest meta-data under key, else def.
     */
    public static int getThemeColor(Context context, String key, int def) {
        try {
            Bundle data = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return data == null ? def : data.getInt(key, def);
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * Whether the maker's theme icon manager, the source of the fillet level, is present.
     */
    public static boolean isThemeIconEnabled() {
        return ReflectionUtils.classForName("com.vivo.framework.themeicon.ThemeIconManager") != null;
    }

    /**
     * The system fillet level 0..3; 1 (the default) when the system does not tell.
     */
    public static int getSystemFilletLevel() {
        Object manager = ReflectionUtils.invokeStaticMethod("com.vivo.framework.themeicon.ThemeIconManager", "getInstance", new Class[0], new Object[0]);
        Object level = manager == null ? null : ReflectionUtils.invokeMethod(manager, "getSystemFilletLevel", new Class[0], new Object[0]);
        return ValueUtils.toIntOr(level, 1);
    }

    public static int getFilletRadius(Context context, int percent, boolean follow) {
        return getFilletRadius(context, percent, follow, FILLET_RADII_DP.length - 1);
    }

    /**
     * percent % of the radius of the system fillet level, capped at maxLevel; level 1 without
     * follow or without a fillet source, and for levels out of range.
     */
    public static int getFilletRadius(Context context, int percent, boolean follow, int maxLevel) {
        int level = follow && isThemeIconEnabled() ? Math.min(getSystemFilletLevel(), maxLevel) : 1;
        if (level < 0 || level >= FILLET_RADII_DP.length) {
            level = 1;
        }
        return DensityUtils.dpToPx(context, FILLET_RADII_DP[level] * percent / 100f);
    }
}
