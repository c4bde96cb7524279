/*
 * Resolves corner radii in pixels for recents UI elements from the theme fillet level that
 * ThemeIconManagerWrapper reports. get() picks one of three per-type caches indexed by level 0 to
 * 3, loads the matching dimension resource on first use and returns the cached float after that.
 * Level -1, the DEFAULT type and unknown types all get the single cached small radius.
 * getSystemFilletRadius works apart from these caches: it asks VThemeIconUtils for the level on
 * each call and converts fixed dp values to whole pixels.
 */
package com.vivo.recents.util;

import android.content.Context;

import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.DensityUtils;
import com.vivo.recents.R;

public class TaskCornerRadius {
    private static final String TAG = "TaskCornerRadius";

    /**
     * Not a case in get(), so it resolves to the default radius.
     */
    public static final int DEFAULT = 0; // 默认弧度
    public static final int THUMBNAIL_VIEW = 1; // 用于裁剪缩略图
    public static final int BOTTOM_ACTION_VIEW = 2; // 用于底部按钮
    /**
     * Shares the portrait bottom-action cache and resources in get().
     */
    public static final int LAND_BOTTOM_ACTION_VIEW = 4; // 用于横屏底部按钮
    public static final int TASK_MENU_VIEW = 3; // 用于菜单弧度

    /**
     * One slot per fillet level; get() indexes the arrays with the level directly, so only levels
     * 0 to 3 fit, with -1 handled before indexing.
     */
    private static int sRadiusStylesNum = 4;
    private static float sDefaultRadius;
    private static float[] sThumbnailRadius = new float[sRadiusStylesNum];
    private static float[] sBottomActionRadius = new float[sRadiusStylesNum];
    private static float[] sTaskMenuRadius = new float[sRadiusStylesNum];

    /**
     * Example: level 2 with THUMBNAIL_VIEW loads task_corner_radius_level_three into
     * sThumbnailRadius[2] on the first call and returns that slot on later calls at the same
     * level, even if resources change.
     */
    public static float get(Context c, int type) {
        int level = ThemeIconManagerWrapper.getInstance(c).getFilletLevel();
        LogUtils.i(TAG, "level: " + level);

        if (level == -1) {
            return getDefaultRadius(c);
        }

        switch (type) {
            case THUMBNAIL_VIEW:
                // Zero marks an unloaded slot, so a dimension that resolves to 0 is read from
                // resources again on each call.
                if (sThumbnailRadius[level] == 0) {
                    if (level == 0) {
                        sThumbnailRadius[level] = c.getResources()
                                .getDimension(R.dimen.task_corner_radius_level_one);
                    } else if (level == 1) {
                        sThumbnailRadius[level] = c.getResources()
                                .getDimension(R.dimen.task_corner_radius_level_two);
                    } else if (level == 2) {
                        sThumbnailRadius[level] = c.getResources()
                                .getDimension(R.dimen.task_corner_radius_level_three);
                    } else if (level == 3) {
                        sThumbnailRadius[level] = c.getResources()
                                .getDimension(R.dimen.task_corner_radius_level_four);
                    }
                }
                return sThumbnailRadius[level];
            case BOTTOM_ACTION_VIEW:
            case LAND_BOTTOM_ACTION_VIEW:
                if (sBottomActionRadius[level] == 0) {
                    if (level == 0) {
                        sBottomActionRadius[level] = c.getResources()
                                .getDimension(R.dimen.bottom_action_radius_level_one);
                    } else if (level == 1) {
                        sBottomActionRadius[level] = c.getResources()
                                .getDimension(R.dimen.bottom_action_radius_level_two);
                    } else if (level == 2) {
                        sBottomActionRadius[level] = c.getResources()
                                .getDimension(R.dimen.bottom_action_radius_level_three);
                    } else if (level == 3) {
                        sBottomActionRadius[level] = c.getResources()
                                .getDimension(R.dimen.bottom_action_radius_level_four);
                    }
                }
                return sBottomActionRadius[level];
            case TASK_MENU_VIEW:
                if (sTaskMenuRadius[level] == 0) {
                    if (level == 0) {
                        sTaskMenuRadius[level] = c.getResources()
                                .getDimension(R.dimen.task_menu_radius_level_one);
                    } else if (level == 1) {
                        sTaskMenuRadius[level] = c.getResources()
                                .getDimension(R.dimen.task_menu_radius_level_two);
                    } else if (level == 2) {
                        sTaskMenuRadius[level] = c.getResources()
                                .getDimension(R.dimen.task_menu_radius_level_three);
                    } else if (level == 3) {
                        sTaskMenuRadius[level] = c.getResources()
                                .getDimension(R.dimen.task_menu_radius_level_four);
                    }
                }
                return sTaskMenuRadius[level];
        }
        // Reached for DEFAULT and any type that has no case above.
        return getDefaultRadius(c);
    }

    /**
     * Loaded once and reused whatever the level, with 0 again meaning not loaded.
     */
    private static float getDefaultRadius(Context c) {
        if (sDefaultRadius == 0) {
            sDefaultRadius = c.getResources().getDimension(R.dimen.task_corner_radius_small);
        }
        return sDefaultRadius;
    }

    /**
     * Returns whole pixels from DensityUtils.dpToPx rather than get()'s cached float dimensions. When
     * VThemeIconUtils.isThemeIconEnabled() is false, the DensityUtils.dpToPx(12.0F) result is returned whatever the level.
     * Otherwise level 0 gives 4, 2 gives 17, 3 gives 24, and anything else gives 12, each passed
     * through DensityUtils.dpToPx.
     */
    public static int getSystemFilletRadius() {
        // The level comes straight from VThemeIconUtils rather than the wrapper's cached value,
        // and nothing is cached here, so each call reflects the current setting.
        int systemFilletLevel = VThemeIconUtils.getSystemFilletLevel();
        int defaultRadius = DensityUtils.dpToPx(12.0F);
        if (!VThemeIconUtils.isThemeIconEnabled()) {
            return defaultRadius;
        }
        switch (systemFilletLevel) {
            case 0:
                defaultRadius = DensityUtils.dpToPx(4.0F);
                break;
            case 2:
                defaultRadius = DensityUtils.dpToPx(17.0F);
                break;
            case 3:
                defaultRadius = DensityUtils.dpToPx(24.0F);
                break;
            default:
                defaultRadius = DensityUtils.dpToPx(12.0F);
                break;
        }
        return defaultRadius;
    }
}
