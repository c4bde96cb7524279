/*
 * Picks a card background color from two inputs: the system gray-mode value read from
 * Settings.System and the luminance of a title color. getCardColor calls getWindowBgDrawableGray,
 * sorts the gray value into one of three bands using the public static thresholds, then picks the
 * light or dark variant of that band's color resource by comparing the title luminance with
 * grayLightThreshold, and resolves the resource to a color int. The thresholds are mutable static
 * fields, so changing one changes the bands for every caller.
 */
package vclick.drawable;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.torviria.core.utils.ColorUtils;
import com.torviria.core.utils.LogUtils2;
import com.torviria.core.utils.ResourceUtils;
import com.torviria.widget.vclickdrawable.R$color;

/**
 * 卡片样式工具类
 */
public abstract class CardStyleUtils {
    /**
     * Upper bound of the band checked first in getCardColor; a gray value above it falls through
     * to the default band.
     */
    public static int grayMax = 255;
    //白色
    public static int grayLightThreshold = 215;
    //浅灰色
    public static int grayMidThreshold = 190;
    //深灰色
    public static int grayLowThreshold = 140;

    /**
     * 计算卡片样式的颜色
     *
     * @param titleColor 卡片样式主题颜色
     */
    public static int getCardColor(Context context, int titleColor) {
        int windowBgDrawableGray = getWindowBgDrawableGray(context);
        // The luminance is cast to int, dropping any fraction, before it is compared with
        // grayLightThreshold.
        int titleColorGray = (int) ColorUtils.getColorLuminance(titleColor);
        int cardColorValue;
        // Example: a gray value of 200 lies in [190, 255] and uses the 190_255 resources, 150 lies
        // in [140, 190) and uses the 140_190 ones, and -1, 100 or 300 all reach the default
        // branch.
        if (windowBgDrawableGray >= grayMidThreshold && windowBgDrawableGray <= grayMax) {
            // Only a luminance strictly above 215 picks the light variant, in every band; exactly
            // 215 picks the dark one.
            if (titleColorGray > grayLightThreshold) {//浅底深字
                cardColorValue = R$color.originui_vclickdrawable_card_bg_gray_190_255_light_rom15_0;
            } else {//深底浅字
                cardColorValue = R$color.originui_vclickdrawable_card_bg_gray_190_255_dark_rom15_0;
            }
        } else if (windowBgDrawableGray >= grayLowThreshold && windowBgDrawableGray < grayMidThreshold) {
            if (titleColorGray > grayLightThreshold) {//浅底深字
                cardColorValue = R$color.originui_vclickdrawable_card_bg_gray_140_190_light_rom15_0;
            } else {//深底浅字
                cardColorValue = R$color.originui_vclickdrawable_card_bg_gray_140_190_dark_rom15_0;
            }
        } else {//默认,包括灰度为-1的值(未开启灰度)和（0-139）深色灰度
            if (titleColorGray > grayLightThreshold) {//浅底深字
                cardColorValue = R$color.torviria_vclickdrawable_card_bg_default_light_rom15_0;
            } else {//深底浅字
                cardColorValue = R$color.torviria_vclickdrawable_card_bg_default_dark_rom15_0;
            }
        }

        int cardColor = ResourceUtils.getColor2(context, cardColorValue);
        if (LogUtils2.isDebug)
            LogUtils2.info("CardStyleUtils", "getCardColor windowBgDrawableGray:" + windowBgDrawableGray
                    + " titleColorGray:" + titleColorGray + " cardColor:" + Integer.toHexString(cardColor));
        return cardColor;
    }

    /**
     * 获取设置里的灰色模式灰度值
     */
    public static int getWindowBgDrawableGray(Context context) {
        int WindowBgDrawableGray = -1;
        // A missing setting yields the default -1, and any exception while reading also leaves -1;
        // getCardColor treats -1 as the default band.
        try {
            final ContentResolver resolver = context.getContentResolver();
            WindowBgDrawableGray = Settings.System.getInt(resolver, "theme_gray_value", -1);
        } catch (Exception e) {
            if (LogUtils2.isDebug) LogUtils2.error("CardStyleUtils", "getWindowBgDrawableGray" + e.getMessage());
        }
        return WindowBgDrawableGray;
    }

}
