/*
 * Applies background blur materials to Android views by calling hidden view and configuration
 * methods through reflection, caching each Method handle in a static field after the first lookup.
 * applyBlurEffect, applyBlurEffectWithNightMode and applyBlurEffectNoContext all lead into
 * applyBlurEffectWithContext. That method checks the global, window and view switches and the
 * feature probe, resolves a day or night material code through lazily built maps, calls
 * setMaterial, and then applies optional BlurConfig settings through the small setters. A
 * customized BlurConfig goes through applyBlurEffectCustomized instead. Reflective call failures
 * are caught and logged, and outcomes reach an optional callback.
 */
package com.torviria.core.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.view.View;

import com.torviria.core.R;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * MaterialBlur util class
 */
public abstract class MaterialBlurUtils {
    private static final String TAG = "VBlurUtils";
    /**
     * Reflective handles, each looked up on the first view it is used with and then reused for
     * every later view.
     */
    public static Method sMethodSetMaterial;
    public static Method sMethodGrayClear;
    public static Method sClearMaterialMethod;
    public static Method sMethodSetMaterialAlpha; // Set material alpha method
    /**
     * Day and night maps from input material type to the code handed to setMaterial, built on
     * first use by initDayMaterialMap and initNightMaterialMap.
     */
    public static Map sMaterialMap;
    public static Map sMaterialNightMap;
    /**
     * Clear-type maps holding the single key 19, built by initClearTypeMap and
     * initNightClearTypeMap.
     */
    public static Map sClearTypeMap;
    public static Map sClearTypeNightMap;
    public static Method sMethodSetMaterialG2Style;
    /**
     * Cached answer of isFeatureSupported; it only has meaning once sFeatureSupportChecked is
     * true.
     */
    public static boolean sFeatureSupport;
    public static boolean sFeatureSupportChecked;
    /**
     * Hidden feature-query methods, cached by isFeatureSupported.
     */
    public static Method mIsFeatureSupportMethod;
    public static Method mGetFeatureAttributeMethod;
    public static boolean sGlobalBlurEnabled = true; // App background blur global switch
    /**
     * Cached hidden Configuration getter used by getSystemBlurSwitch.
     */
    public static Method mGetSpaceSystemModeMethod;

    // Window-level background blur global switch
    public static boolean sGlobalWindowBlurEnabled = true;
    public static boolean sGlobalViewBlurEnabled = false; // View-level background blur global switch
    /**
     * 16 dp converted to pixels by DensityUtils once, when the class loads.
     */
    public static float sDefaultCornerRadius = DensityUtils.dpToPx(16.0F);
    /**
     * When true, getMaterialByMode and getClearTypeByMode choose night for every materialNightMode
     * except 2.
     */
    public static boolean sCustomizedNightMode = false;
    /**
     * Static mode read by the day/night resolvers. A value of 1 means night unless the caller
     * forces day, 2 means day, and -1 inverts the theme's night flag. The default of 0 leaves the
     * decision to the theme.
     */
    public static int sSpaceSystemMode;
    public static Method sMethodSetMaterialCornerRadius;
    /**
     * Cached ten-parameter handle, used only by applyBlurEffectCustomized.
     */
    public static Method sMethodSetMaterialCustomized;

    /**
     * Null-safe callback dispatch shared by the apply paths, so callers may pass no callback.
     */
    public static void notifyBlurResult(BlurParams.BlurCallback iBlurCallback, boolean blurRet) {
        if (iBlurCallback != null) {
            iBlurCallback.isBlurSuccess(blurRet);
        }
    }

    /**
     * Calls the view's hidden clearMaterial; any exception from the reflective call is caught and
     * logged, not thrown.
     */
    public static void clearMaterial(View view) {
        if (view == null) {
            return;
        }
        if (sClearMaterialMethod == null) {
            sClearMaterialMethod = ReflectionUtils.getMethod(view, "clearMaterial", new Class[0]);
        }
        try {
            sClearMaterialMethod.invoke(view);
            if (LogUtils2.isDebug) {
                LogUtils2.debug
                        (TAG, "clearMaterial success");
            }
        } catch (Exception e) {
            LogUtils2.debug
                    (TAG, "clearMaterial error:" + e.getMessage());
        }
    }

    /**
     * Single-radius variant using sMethodSetCornerRadius, which is declared further down. It does
     * nothing when the one-float method is not found.
     */
    public static void setMaterialCornerRadius(View view, float cornerRadius) {
        if (view == null) {
            return;
        }
        if (sMethodSetCornerRadius == null) {
            sMethodSetCornerRadius =
                    ReflectionUtils.findMethod(view.getClass(), "setMaterialCornerRadius", new Class[]{float.class});
        }
        if (sMethodSetCornerRadius != null) {
            try {
                sMethodSetCornerRadius.setAccessible(true);
                sMethodSetCornerRadius.invoke(view, cornerRadius);
            } catch (Exception e) {
                LogUtils2.error(TAG, "invoke setBlurCornerRadius error "
                        + e.getMessage());
            }
        }
    }

    /**
     * Four-corner variant with its own cache field, because the four-float overload is a different
     * Method from the one-float one. Both apply paths feed it from the config's BlurCornerRadius.
     */
    public static void setMaterialCornerRadiusAll(View view, float topLeftRadius,
            float topRightRadius, float bottomLeftRadius, float bottomRightRadius) {
        if (view == null) {
            return;
        }
        if (sMethodSetMaterialCornerRadius == null) {
            sMethodSetMaterialCornerRadius = ReflectionUtils.findMethod(view.getClass(), "setMaterialCornerRadius", new Class[]{float.class, float.class, float.class, float.class});
        }
        if (sMethodSetMaterialCornerRadius != null) {
            try {
                sMethodSetMaterialCornerRadius.setAccessible(true);
                sMethodSetMaterialCornerRadius.invoke(view, topLeftRadius, topRightRadius, bottomLeftRadius, bottomRightRadius);
            } catch (Exception e) {
                LogUtils2.error(TAG, "invoke setBlurCornerRadius error "
                        + e.getMessage());
            }
        }
    }

    public static Method sMethodSetCornerRadius;

    /**
     * Returns true only when the view's setMaterial ran and returned true; a missing method or a
     * throwing call gives false. The first call reads view's class, so view must be non-null then.
     */
    public static boolean setMaterial(View view, int material, int contentType) {
        boolean blurRet = false;
        if (sMethodSetMaterial == null) {
            sMethodSetMaterial =
                    ReflectionUtils.findMethod(view.getClass(), "setMaterial", new Class[]{int.class, int.class});
        }
        if (sMethodSetMaterial == null) {
            LogUtils2.debug(TAG, "Method setBlurEffect is null");
            return blurRet;
        }
        try {
            sMethodSetMaterial.setAccessible(true);
            // The reflective result is unboxed as boolean; a non-Boolean result throws
            // ClassCastException, which the catch below turns into false.
            blurRet = (boolean) sMethodSetMaterial.invoke(view, material, contentType);
            LogUtils2.debug
                    (TAG, "blur result is " + blurRet);

        } catch (Exception e) {
            LogUtils2.error(TAG, "invoke setMaterial error " + e.getMessage());
        }
        return blurRet;
    }


    /**
     * A null context falls back to the view's own context for the global gate. With the gate
     * closed, no reflection happens.
     */
    public static void setMaterialAlpha(Context context, View view, float alpha) {
        if (LogUtils2.isDebug) {
            LogUtils2.debug(TAG, "setMaterialAlpha-alpha:" + alpha);
        }
        if (view == null || !isGlobalBlurEnabled(context == null ? view.getContext() : context)) {
            return;
        }
        if (sMethodSetMaterialAlpha == null) {
            sMethodSetMaterialAlpha = ReflectionUtils.getMethod(view, "setMaterialAlpha", new Class[]{float.class});
        }
        try {
            sMethodSetMaterialAlpha.invoke(view, alpha);
        } catch (Exception e) {
            LogUtils2.debug
                    (TAG, "sMethodSetMaterialAlpha fail:" + e.getMessage());
        }
    }

    /**
     * Unlike setMaterialAlpha and setMaterialG2Style, this has no global gate of its own. Both
     * callers here reach it only after their gates have passed.
     */
    public static void setGrayClearType(View view, int clearType) {
        if (LogUtils2.isDebug) {
            LogUtils2.debug
                    (TAG, "setGrayClear-clearType:" + clearType);
        }
        if (view == null) {
            return;
        }

        if (sMethodGrayClear == null) {
            sMethodGrayClear = ReflectionUtils.getMethod(view, "setGrayClear", new Class[]{int.class});
        }
        try {
            sMethodGrayClear.invoke(view, clearType);
            LogUtils2.debug
                    (TAG, "sMethodGrayClear success:" + clearType);
        } catch (Exception e) {
            LogUtils2.debug
                    (TAG, "sMethodGrayClear fail:" + e.getMessage());
        }
    }

    /**
     * The style is recorded through MaterialStyleUtils under the G2 label only after the invoke
     * succeeds; a throwing invoke skips the recording.
     */
    public static void setMaterialG2Style(View view, boolean enable) {
        if (LogUtils2.isDebug) {
            LogUtils2.debug
                    (TAG, "setMaterialG2Style-enable:" + enable);
        }
        if (view == null || !isGlobalBlurEnabled(view.getContext())) {
            return;
        }
        if (sMethodSetMaterialG2Style == null) {
            sMethodSetMaterialG2Style = ReflectionUtils.getMethod(view, "enableMaterialG2Style", new Class[]{boolean.class});
        }
        try {
            sMethodSetMaterialG2Style.invoke(view, enable);
            MaterialStyleUtils.recordMaterialStyle(view, enable, "G2");
        } catch (Exception e) {
            LogUtils2.error(TAG,
                    "setMaterialG2Style fail:" + e.getMessage());
        }
    }

    /**
     * Builds the day map once; later calls see a non-null map and return at once. Keys are types 0
     * to 19 except 8.
     */
    public static void initDayMaterialMap() {
        if (sMaterialMap == null) {
            sMaterialMap = new HashMap();
            sMaterialMap.put(0, 206);
            sMaterialMap.put(1, 207);
            sMaterialMap.put(2, 202);
            sMaterialMap.put(3, 208);
            sMaterialMap.put(4, 204);
            sMaterialMap.put(5, 210);
            sMaterialMap.put(6, 201);
            sMaterialMap.put(7, 209);
            sMaterialMap.put(9, 205);
            sMaterialMap.put(10, 211);
            sMaterialMap.put(11, 203);
            sMaterialMap.put(12, 212);
            sMaterialMap.put(13, 213);
            sMaterialMap.put(18, 214);
            sMaterialMap.put(19, 215);
            sMaterialMap.put(14, 1);
            sMaterialMap.put(15, 2);
            sMaterialMap.put(16, 3);
            sMaterialMap.put(17, 4);
        }
    }

    /**
     * Night counterpart of the day map, with the same keys and different codes.
     */
    public static void initNightMaterialMap() {
        if (sMaterialNightMap == null) {
            sMaterialNightMap = new HashMap();
            sMaterialNightMap.put(0, 256);
            sMaterialNightMap.put(1, 257);
            sMaterialNightMap.put(2, 252);
            sMaterialNightMap.put(3, 258);
            sMaterialNightMap.put(4, 254);
            sMaterialNightMap.put(5, 260);
            sMaterialNightMap.put(6, 251);
            sMaterialNightMap.put(7, 259);
            sMaterialNightMap.put(9, 255);
            sMaterialNightMap.put(10, 261);
            sMaterialNightMap.put(11, 253);
            sMaterialNightMap.put(12, 262);
            sMaterialNightMap.put(13, 263);
            sMaterialNightMap.put(18, 264);
            sMaterialNightMap.put(19, 265);
            sMaterialNightMap.put(14, 51);
            sMaterialNightMap.put(15, 52);
            sMaterialNightMap.put(16, 53);
            sMaterialNightMap.put(17, 54);
        }
    }

    /**
     * Builds both maps if needed, then looks the type up in the night or day map; context is not
     * read. Example: type 2 gives 202 by day and 252 by night.
     */
    public static int getMaterial(Context context, boolean isNightMode, int material) {
        initDayMaterialMap();
        initNightMaterialMap();
        if (LogUtils2.isDebug) {
            LogUtils2.debug
                    (TAG,
                            "getMaterial-isNightMode:" + isNightMode + ",type:" + material);
        }
        // A type that is not a key yields null, and the Integer unboxing then throws
        // NullPointerException.
        return isNightMode ? (Integer) sMaterialNightMap.get(material) : (Integer) sMaterialMap.get(material);
    }

    public static void initClearTypeMap() {
        if (sClearTypeMap == null) {
            sClearTypeMap = new HashMap();
            sClearTypeMap.put(19, 1);
        }

    }

    public static void initNightClearTypeMap() {
        if (sClearTypeNightMap == null) {
            sClearTypeNightMap = new HashMap();
            sClearTypeNightMap.put(19, 2);
        }
    }

    /**
     * Example: type 19 gives 1 by day and 2 by night. No other type is a key, so any other type
     * makes the unboxing throw; context is unused.
     */
    public static int getClearType(Context context, boolean isNightMode, int type) {
        initClearTypeMap();
        initNightClearTypeMap();
        return isNightMode ? (Integer) sClearTypeNightMap.get(type) : (Integer) sClearTypeMap.get(type);
    }

    /**
     * The reflective setters from here on share one pattern: a null view is skipped, otherwise
     * ReflectionUtils.invokeMethod looks up and calls the named view method with the boxed
     * argument, with no static Method cache here.
     */
    public static void setMaterialGroupId(View view, int groupId) {
        if (view == null) {
            return;
        }
        ReflectionUtils.invokeMethod(view,
                "setMaterialGroupID",
                new Class<?>[]{int.class},
                new Object[]{groupId});
    }

    /**
     * Whether the space system feature is supported and the global blur switch is on
     */
    public static boolean isBlurSupported() {
        return isFeatureSupported() && sGlobalBlurEnabled;
    }

    /**
     * Whether the global blur switch is on and the space system mode is active for the context
     */
    public static boolean isGlobalBlurEnabled(Context context) {
        return sGlobalBlurEnabled && isBlurEnabledForContext(context);
    }

    /**
     * Combines the feature probe with the space system mode but ignores the global switch. A null
     * context still counts as space system mode, because getSystemBlurSwitch returns 2 for it.
     */
    public static boolean isBlurEnabledForContext(Context context) {
        return isFeatureSupported() && isSpaceSystemMode(context);
    }

    /**
     * Goes through setMaterialAlpha with a null context, so the global gate uses
     * view.getContext().
     */
    public static void setMaterialAlphaForView(View view, float alpha) {
        setMaterialAlpha(null, view, alpha);
    }

    /**
     * View-level blur switch
     */
    public static void setGlobalViewBlurEnabled(boolean enabled) {
        MaterialBlurUtils.sGlobalViewBlurEnabled = enabled;
    }

    /**
     * View-level blur switch
     */
    public static boolean isGlobalViewBlurEnabled() {
        return MaterialBlurUtils.sGlobalViewBlurEnabled;
    }

    public static void setMaterialDarkenPercent(View view, float darkenPercent) {
        if (view == null) {
            return;
        }
        ReflectionUtils.invokeMethod(view,
                "setMaterialDarkenPercent",
                new Class<?>[]{float.class},
                new Object[]{darkenPercent});
    }

    /**
     * Receives 60 from applyBlurEffectWithContext when no fps is configured.
     */
    public static void setMaterialFps(View view, int fps) {
        if (view == null) {
            return;
        }
        ReflectionUtils.invokeMethod(view,
                "setMaterialFPS",
                new Class<?>[]{int.class},
                new Object[]{fps});
    }

    /**
     * Called only when the config reports hasWindowBlurAutoClip.
     */
    public static void setWindowBlurAutoClip(View view, boolean enableClip) {
        if (view == null) {
            return;
        }
        ReflectionUtils.invokeMethod(view,
                "setWindowBlurAutoClipToOutline",
                new Class<?>[]{boolean.class},
                new Object[]{enableClip});
    }

    /**
     * Receives false right after a successful customized blur; otherwise it gets the config's
     * value, where 0 means false and any value other than -1 or 0 means true.
     */
    public static void setMaterialForceUpdateBg(View view, boolean forceUpdateBg) {
        if (view == null) {
            return;
        }
        ReflectionUtils.invokeMethod(view,
                "setMaterialForceUpdateBg",
                new Class<?>[]{boolean.class},
                new Object[]{forceUpdateBg});
    }

    /**
     * Passes a null context, which applyBlurEffectWithContext replaces with the view's own
     * context.
     */
    public static void applyBlurEffectNoContext(View view, int material,
                                                 BlurParams.BlurConfig blurConfig, boolean isWindow, boolean blurEnabled, boolean transEnabled, boolean hasBackground,
                                                 int materialNightMode, BlurParams.BlurCallback iBlurCallback) {
        applyBlurEffectWithContext(
                null,
                view,
                material,
                blurConfig,
                isWindow,
                blurEnabled,
                transEnabled,
                hasBackground,
                materialNightMode,
                iBlurCallback);
    }

    /**
     * Applies a fully custom blur. After the gates pass, it sets material 0 with the config's
     * content type, passes ten custom values to the view's setMaterialCustomized, then runs the
     * optional config setters. Unlike the standard path, it ignores the window and view switches
     * and the clear-material tag, and it sets neither fps nor G2 style.
     */
    public static void applyBlurEffectCustomized(View child, BlurParams.BlurConfig blurConfig, boolean blurEnabled,
                                                 boolean transEnabled, boolean hasBackground, BlurParams.BlurCallback iBlurCallback) {
        // Conditions not met: clear the material and report failure
        if (child == null || blurConfig == null || !isGlobalBlurEnabled(child.getContext()) || !blurEnabled || transEnabled || hasBackground || !VivoPhoneUtils.isVivoPhone()) {
            LogUtils2.debug(TAG, "can not setBlurEffectCustomized");
            clearMaterial(child);
            notifyBlurResult(iBlurCallback, false);
            return;
        }
        // Example: a content type of -1 becomes 1, while 0 is kept as 0.
        int contentType = blurConfig.getContentType() != -1 ? blurConfig.getContentType() : 1;
        // Customization is attempted only when this base call returns true; otherwise the callback
        // gets false.
        boolean setMaterialRet = setMaterial(child, 0, contentType);
        if (setMaterialRet) {
            if (sMethodSetMaterialCustomized == null) {
                // Looked up on the first child's class with this exact ten-parameter signature and
                // made accessible once.
                sMethodSetMaterialCustomized = ReflectionUtils.findMethod(child.getClass(),
                        "setMaterialCustomized",
                        new Class[]{float.class, float.class, int.class, float.class, int.class, int.class, float.class, int.class, float.class, int.class});
                if (sMethodSetMaterialCustomized != null) {
                    sMethodSetMaterialCustomized.setAccessible(true);
                }
            }
            if (sMethodSetMaterialCustomized != null) {
                try {
                    // The argument order must match the signature above: blur radius, saturation,
                    // light color, light alpha, light mode, dark color, dark alpha, dark mode,
                    // noise alpha, noise mode.
                    sMethodSetMaterialCustomized.invoke(child, blurConfig.getCustomBlurRadius(),
                            blurConfig.getCustomSaturation(),
                            blurConfig.getCustomLightColor(),
                            blurConfig.getCustomLightAlpha(),
                            blurConfig.getCustomLightMode(),
                            blurConfig.getCustomDarkColor(),
                            blurConfig.getCustomDarkAlpha(),
                            blurConfig.getCustomDarkMode(),
                            blurConfig.getCustomNoiseAlpha(),
                            blurConfig.getCustomNoiseMode());
                    LogUtils2.debug(TAG, "setBlurEffectCustomized success");
                    // Resets forced background update to false after success; a config value other
                    // than -1 at the check below overrides it.
                    setMaterialForceUpdateBg(child, false);
                    notifyBlurResult(iBlurCallback, true);
                } catch (Exception e) {
                    LogUtils2.error(TAG, "invoke setMaterial error " + e.getMessage());
                    notifyBlurResult(iBlurCallback, false);
                }

                // These setters run even when the invoke above threw, since they sit outside its
                // try, and the callback has already fired by then. The gray clear type here is the
                // config's raw value, not one looked up by mode.
                if (blurConfig.isGrayClearEnabled() && blurConfig.getClearType() != -1) {
                    setGrayClearType(child, blurConfig.getClearType());
                }
                // A value of -1 leaves the flag untouched; 0 sends false and any other value sends
                // true.
                if (blurConfig.getForceUpdateBg() != -1) {
                    setMaterialForceUpdateBg(child, blurConfig.getForceUpdateBg() != 0);
                }
                if (blurConfig.getCornerRadius() != null) {
                    BlurParams.BlurCornerRadius blurCornerRadius = blurConfig.getCornerRadius();
                    setMaterialCornerRadiusAll(child, blurCornerRadius.topLeft, blurCornerRadius.topRight, blurCornerRadius.bottomLeft, blurCornerRadius.bottomRight);
                }
                // -1.0F is the unset marker; setMaterialAlphaForView then checks the global gate
                // again using the view's context.
                if (blurConfig.getMaterialAlpha() != -1.0F) {
                    setMaterialAlphaForView(child, blurConfig.getMaterialAlpha());
                }
                if (blurConfig.getMaterialRegion() != null) {
                    setMaterialRegion(child, blurConfig.getMaterialRegion(), blurConfig.getMaterialRegionRadius());
                }
                if (blurConfig.getGroupId() != -1) {
                    setMaterialGroupId(child, blurConfig.getGroupId());
                }
                if (blurConfig.getDarkenPercent() != -1.0F) {
                    setMaterialDarkenPercent(child, blurConfig.getDarkenPercent());
                }
                if (blurConfig.hasWindowBlurAutoClip()) {
                    setWindowBlurAutoClip(child, blurConfig.isWindowBlurAutoClip());
                }
            } else {
                LogUtils2.debug(TAG, "Method setBlurEffectCustomized is null");
                notifyBlurResult(iBlurCallback, false);
            }
        } else {
            notifyBlurResult(iBlurCallback, false);
        }
    }

    /**
     * Main blur entry point. A null view reports false and a customized config is delegated. A
     * null context is replaced by the view's, and blur is applied only if every gate passes. On
     * the applied path, the material code comes from the mode, then from config materialType, then
     * from config customMaterial, with each later choice overriding the earlier one.
     */
    public static void applyBlurEffectWithContext(Context context, View view, int material,
                                                   BlurParams.BlurConfig blurConfig, boolean isWindow, boolean blurEnabled, boolean transEnabled, boolean hasBackground,
                                                   int materialNightMode, BlurParams.BlurCallback iBlurCallback) {
        if (view == null) {
            LogUtils2.debug(TAG, "view == null");
            notifyBlurResult(iBlurCallback, false);
            return;
        }
        // A customized config skips material and mode resolution as well as the window and view
        // switches.
        if (blurConfig != null && blurConfig.isCustomized()) {
            applyBlurEffectCustomized(view, blurConfig, blurEnabled, transEnabled, hasBackground, iBlurCallback);
            return;
        }
        if (context == null) {
            context = view.getContext();
        }
        boolean globalBlurEnabled = isGlobalBlurEnabled(context);
        if (LogUtils2.isDebug) {
            String temp2 = "view:" + view +
                    ",globalBlurEnabled:" + globalBlurEnabled +
                    ",sGlobalWindowBlurEnabled:" + sGlobalWindowBlurEnabled +
                    ",sGlobalViewBlurEnabled:" + sGlobalViewBlurEnabled +
                    ",isVivoPhone:" + VivoPhoneUtils.isVivoPhone() +
                    ",isViewBlurEnabled:" + blurEnabled +
                    ",isApplyGlobalTheme:" + transEnabled +
                    ",hasCustomBackground:" + hasBackground +
                    ",clearMaterialTag:" + ValueUtils.toBooleanOr(ViewUtils.getTag(view, R.id.tag_child_view_clear_material), false) +
                    ",materialTag:" + ViewUtils.getTag(view, R.id.tag_child_view_clear_material) +
                    ",materialNightMode:" + materialNightMode;
            LogUtils2.debug(TAG, temp2);
        }
        // global switch on & (window and window switch on, or view and view switch on)
        // & view blur enabled & no global theme & no custom background & vivo phone & no clear-material tag
        if (globalBlurEnabled && ((isWindow && sGlobalWindowBlurEnabled) || (!isWindow && sGlobalViewBlurEnabled)) && blurEnabled && !transEnabled && !hasBackground && VivoPhoneUtils.isVivoPhone() &&
                !ValueUtils.toBooleanOr(ViewUtils.getTag(view, R.id.tag_child_view_clear_material), false)) {
            // Example: applyBlurEffect passes materialNightMode 0, so with the default static
            // modes the theme decides; material 4 under a night theme becomes 254.
            int mMaterialNightMode = getMaterialByMode(context, view, material, materialNightMode);
            // Window blur uses content type 0 and view blur uses 1, unless the config supplies its
            // own.
            int contentForBlur = isWindow ? 0 : 1;

            // set materialType by user config first
            if (blurConfig != null && blurConfig.getMaterialType() != -1) {
                // Resolved with the view's own context rather than the context argument, and with
                // the same materialNightMode.
                mMaterialNightMode = getMaterialForView(view, blurConfig.getMaterialType(), materialNightMode);
            }

            // set content type by user config
            if (blurConfig != null && blurConfig.getContentType() != -1) {
                LogUtils2.debug(TAG, "custom contentType:" + contentForBlur);
                contentForBlur = blurConfig.getContentType();
            }
            // A custom material goes to setMaterial as is, skipping the day/night maps, and
            // overrides both earlier choices.
            if (blurConfig != null && blurConfig.getCustomMaterial() != -1) {
                mMaterialNightMode = blurConfig.getCustomMaterial();
            }
            if (LogUtils2.isDebug) {
                LogUtils2.debug(TAG, "final material:" + mMaterialNightMode + ",final contentType:" + contentForBlur);
            }
            // Its result goes to the callback; the fps and config setters below run whether it was
            // true or false.
            boolean blurRet = setMaterial(view, mMaterialNightMode, contentForBlur);
            if (LogUtils2.isDebug) {
                LogUtils2.debug(TAG, "blur result:" + blurRet);
            }
            notifyBlurResult(iBlurCallback, blurRet);
            // With no config, or an fps of -1, the frame rate is 60.
            setMaterialFps(view, (blurConfig == null || blurConfig.getMaterialFps() == -1) ? 60 : blurConfig.getMaterialFps()); // Material frame rate, 60 by default
            // Apply the custom parameters of the config
            if (blurConfig != null) {
                // A value of -1 leaves the flag untouched; 0 sends false and any other value sends
                // true.
                if (blurConfig.getForceUpdateBg() != -1) {
                    setMaterialForceUpdateBg(view, blurConfig.getForceUpdateBg() != 0);
                }

                if (blurConfig.getCornerRadius() != null) {
                    BlurParams.BlurCornerRadius blurCornerRadius = blurConfig.getCornerRadius();
                    setMaterialCornerRadiusAll(view, blurCornerRadius.topLeft, blurCornerRadius.topRight, blurCornerRadius.bottomLeft, blurCornerRadius.bottomRight);
                }

                // -1.0F is the unset marker for alpha, as -1 is for group id and darken percent
                // below.
                if (blurConfig.getMaterialAlpha() != -1.0F) {
                    setMaterialAlphaForView(view, blurConfig.getMaterialAlpha());
                }
                if (blurConfig.getMaterialRegion() != null) {
                    setMaterialRegion(view, blurConfig.getMaterialRegion(), blurConfig.getMaterialRegionRadius());
                }
                if (blurConfig.getGroupId() != -1) {
                    setMaterialGroupId(view, blurConfig.getGroupId());
                }
                if (blurConfig.getDarkenPercent() != -1.0F) {
                    setMaterialDarkenPercent(view, blurConfig.getDarkenPercent());
                }
                if (blurConfig.hasWindowBlurAutoClip()) {
                    setWindowBlurAutoClip(view, blurConfig.isWindowBlurAutoClip());
                }
                // Material type 19 also sets the gray clear type
                if (blurConfig.getMaterialType() == 19) {
                    // getClearTypeByMode maps only type 19, which matches this condition; it gives
                    // 1 by day and 2 by night, using the same mode resolution as the material.
                    setGrayClearType(view, getClearTypeByMode(context, view, blurConfig.getMaterialType(), materialNightMode));
                }
                // Called whenever a config is present: a G2 style of -1 sends false, and any other
                // value sends true.
                setMaterialG2Style(view, blurConfig.getG2Style() != -1);
            }
            // Window materials 4 and 6 intersect with the view bounds
            if (isWindow && (material == 6 || material == 4)) {
                // Checks the caller's material argument, not the resolved code, so config
                // overrides do not affect this step.
                ReflectionUtils.invokeMethod(view,
                        "setMaterialIntersectBounds",
                        new Class<?>[]{boolean.class},
                        new Object[]{true});
            }
        } else {
            // Failed gates end with clearMaterial and a false callback, so each call to this
            // method reports exactly one result.
            LogUtils2.debug(TAG, "can not setBlurEffect");
            clearMaterial(view);
            notifyBlurResult(iBlurCallback, false);
        }
    }

    /**
     * isNightMode true becomes materialNightMode 1, forcing night; false becomes 2, forcing day.
     */
    public static void applyBlurEffectWithNightMode(View view, int material,
                                                     BlurParams.BlurConfig blurConfig, boolean isWindow, boolean blurEnabled, boolean transEnabled,
                                                     boolean isNightMode, boolean hasBackground, BlurParams.BlurCallback iBlurCallback) {
        applyBlurEffectNoContext(
                view,
                material,
                blurConfig,
                isWindow,
                blurEnabled,
                transEnabled,
                hasBackground,
                isNightMode ? 1 : 2,
                iBlurCallback);
    }

    /**
     * materialNightMode 0 lets getMaterialByMode decide from the static modes and the theme.
     */
    public static void applyBlurEffect(View view, int type, BlurParams.BlurConfig blurConfig, boolean isWindow, boolean blurEnabled
            , boolean transEnabled, boolean hasBackground, BlurParams.BlurCallback iBlurCallback) {

        applyBlurEffectNoContext(view, type, blurConfig, isWindow, blurEnabled, transEnabled, hasBackground, 0, iBlurCallback);
    }

    /**
     * Receives the config region together with its corner radius.
     */
    public static void setMaterialRegion(View view, RectF rectF, float r) {
        if (view == null) {
            return;
        }
        ReflectionUtils.invokeMethod(view,
                "setMaterialRegion",
                new Class<?>[]{RectF.class, float.class},
                new Object[]{rectF, r});
    }

    /**
     * Uses the same day/night resolution as getMaterialByMode, then maps through getClearType, so
     * type must be 19.
     */
    public static int getClearTypeByMode(Context context, View view, int type, int systemMode) {
        context = context == null ? view.getContext() : context;
        // systemMode 1 forces night, 2 forces day
        boolean isNightMode = true;
        if (systemMode != 1 && (!sCustomizedNightMode || systemMode == 2)) {
            int spaceSystemMode = sSpaceSystemMode;
            // sSpaceSystemMode 1 keeps the night default unless the caller forced day with 2.
            if (spaceSystemMode != 1 || systemMode == 2) {
                if (systemMode == 2 || spaceSystemMode == 2) {
                    isNightMode = false;
                } else if (systemMode == -1 || spaceSystemMode == -1) {
                    isNightMode = !VThemeIconUtils.isNightMode(context);
                } else {
                    isNightMode = VThemeIconUtils.isNightMode(context);
                }
            }
        }
        int clearType = getClearType(context, isNightMode, type);
        if (LogUtils2.isDebug) {
            LogUtils2.debug(TAG, "getClearTypeByMode-view:" + view + ",type:" + type
                    + ",materialNightMode:" + systemMode + ",clearType:" + clearType);
        }
        return clearType;
    }

    /**
     * Decides day or night, then maps type through getMaterial. systemMode 1 means night. If
     * sCustomizedNightMode is set, anything but 2 means night. Otherwise, sSpaceSystemMode 1 means
     * night unless systemMode is 2; a 2 in either value means day; a -1 in either inverts the
     * theme's night flag; and any other pair follows the theme. Example: systemMode 0 with
     * sSpaceSystemMode 0 and a day theme gives day, so type 0 becomes 206.
     */
    public static int getMaterialByMode(Context context, View view, int type, int systemMode) {
        context = (context == null ? view.getContext() : context);
        // systemMode 1 forces night, 2 forces day
        boolean isNightMode = true;
        if (systemMode != 1 && (!sCustomizedNightMode || systemMode == 2)) {
            int spaceSystemMode = sSpaceSystemMode;
            // sSpaceSystemMode 1 keeps the night default unless the caller forced day with 2.
            if (spaceSystemMode != 1 || systemMode == 2) {
                if (systemMode == 2 || spaceSystemMode == 2) {
                    isNightMode = false;
                } else if (systemMode == -1 || spaceSystemMode == -1) {
                    isNightMode = !VThemeIconUtils.isNightMode(context);
                } else {
                    isNightMode = VThemeIconUtils.isNightMode(context);
                }
            }
        }
        int material = getMaterial(context, isNightMode, type);
        if (LogUtils2.isDebug) {
            LogUtils2.debug
                    (TAG,
                            "getMaterialByMode-view:" + view + ",type:" + type + ",materialNightMode:" + systemMode);
        }
        return material;
    }

    public static int getMaterialForView(View view, int type, int systemMode) {
        return getMaterialByMode(null, view, type, systemMode);
    }

    /**
     * True for switch value 2, which is also the fallback whenever reading the mode fails.
     */
    public static boolean isSpaceSystemMode(Context context) {
        return getSystemBlurSwitch(context) == 2;
    }

    /**
     * Reads the space system mode from the context's Configuration through a hidden getter. A null
     * context, a null configuration or any reflective failure yields 2.
     */
    public static int getSystemBlurSwitch(Context context) {
        if (context == null) {
            LogUtils2.debug
                    (TAG, "getSystemBlurSwitchByConfig-context is null");
            return 2;
        }
        int spaceSystemMode;
        // getConfiguration().getSpaceSystemMode
        Configuration configuration = context.getResources().getConfiguration();
        if (configuration == null) {
            LogUtils2.debug(TAG, "getSystemBlurSwitchByConfig-configuration is null");
            return 2;
        }
        try {
            if (mGetSpaceSystemModeMethod == null) {
                // Found on the runtime class of the first configuration and cached with access
                // forced, so later calls skip the lookup.
                mGetSpaceSystemModeMethod = configuration.getClass().getDeclaredMethod("getSpaceSystemMode");
                mGetSpaceSystemModeMethod.setAccessible(true);
            }
            spaceSystemMode = (int) mGetSpaceSystemModeMethod.invoke(configuration);
            if (LogUtils2.isDebug) {
                LogUtils2.debug
                        (TAG, "GetSpaceSystemMode success-value:" + spaceSystemMode);
            }
        } catch (Exception e) {
            if (LogUtils2.isDebug) {
                LogUtils2.error
                        (TAG, "GetSpaceSystemMode error");
            }
            spaceSystemMode = 2;
        }
        return spaceSystemMode;
    }

    /**
     * Only the first call probes the platform feature class. sFeatureSupportChecked is set before
     * the probe, so a thrown exception leaves false cached and the probe is not run again.
     */
    public static boolean isFeatureSupported() {
        if (sFeatureSupportChecked) {
            return sFeatureSupport;
        }
        sFeatureSupportChecked = true;
        try {
            Class<?> featureClass = Class.forName("android.util.FtFeature");
            // Get the FtFeature.isFeatureSupport method
            if (mIsFeatureSupportMethod == null) {
                mIsFeatureSupportMethod = featureClass.getDeclaredMethod("isFeatureSupport", new Class[]{String.class});
                mIsFeatureSupportMethod.setAccessible(true);
            }

            // Call the method to check if it is supported
            Boolean isSpaceSystemSupport = (Boolean) mIsFeatureSupportMethod.invoke(null, "vivo.software.spacesystem");

            // Support also requires the feature's version attribute to parse as 2; a null or
            // non-numeric value makes parseInt throw, which lands in the catch and caches false.
            if (isSpaceSystemSupport != null && isSpaceSystemSupport) {

                if (mGetFeatureAttributeMethod == null) {
                    mGetFeatureAttributeMethod = featureClass.getDeclaredMethod("getFeatureAttribute",
                            new Class[]{String.class, String.class, String.class});
                    mGetFeatureAttributeMethod.setAccessible(true);
                }
                String param = (String) mGetFeatureAttributeMethod.invoke(featureClass,
                        "vivo.software.spacesystem", "version", "1");
                // Supported only for version 2
                if (Integer.parseInt(param) == 2) {
                    sFeatureSupport = true;
                    return true;
                }
                sFeatureSupport = false;
            } else {
                sFeatureSupport = false;
            }
        } catch (Exception e) {
            LogUtils2.error(TAG,
                    "isFeatureSupport failed: " + e.toString());
            sFeatureSupport = false;
        }
        return sFeatureSupport;
    }
}
