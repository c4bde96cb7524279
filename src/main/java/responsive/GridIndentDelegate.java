/*
 * Computes a horizontal grid indent for one view and applies it as left and right padding or as
 * left and right margin. The host drives it through bindResponsive and onResponsiveLayout, and
 * through setters that recompute only when a value really changes. Each of those paths ends in
 * updateIndent, which chooses between applying getGridIndent, restoring the saved defaults, or
 * doing nothing. Support checks and split-window detection read platform internals by reflection
 * and cache the found members in static fields shared by all instances. The view's original
 * padding and margins are captured on its first attach, so resetIndent only restores real values
 * after that point.
 */
package responsive;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import com.torviria.core.utils.DensityUtils;
import com.torviria.core.utils.DeviceUtils;
import com.torviria.core.utils.LogUtils2;
import com.torviria.core.utils.ResourceUtils;
import com.torviria.core.utils.RomVersionUtils;
import com.torviria.core.utils.StatusBarUtils;
import com.torviria.core.utils.ValueUtils;
import com.torviria.core.utils.ViewUtils;
import com.torviria.widget.responsive.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * @description: 栅格缩进委托类
 */
public class GridIndentDelegate implements ResponsiveDelegate, GridIndentController {

    public static Method isActivityEmbeddedMethod;
    public static Class sysPropsClass;
    public boolean isDisplayCutout;
    /**
     * Holds the right navigation-bar inset, not a cutout inset; it is recorded by the insets
     * listener when a side cutout is present.
     */
    public int cutoutRightInset;
    public boolean cardStyle;
    public View.OnAttachStateChangeListener attachListener;

    public int customDefaultIndent;
    public int defaultLeftPadding;
    public int defaultRightPadding;
    public int defaultLeftMargin;
    public int defaultRightMargin;
    public int gridOffset;
    public boolean splitScreen;
    public boolean leftSplitScreen;
    public boolean gridIndentEnabled;
    /**
     * -1 means splitScreen is re-derived from the window on every responsive layout; once
     * setSplitScreen changes the value it stops being -1 for any view id other than -3, and the
     * explicit value sticks.
     */
    public long splitScreenToken = -1;
    /**
     * 0 applies the indent as padding and 1 as margins; any other value makes applyIndent and
     * resetIndent do nothing.
     */
    public int indentType = 0;
    public ResponsiveState responsiveState;
    public BaseStateManager baseStateManager;
    public Context context;
    public View view;
    /**
     * 0 selects a 20dp margin in the unfolded four-column layout; any other value selects 24dp.
     */
    public int foldPageMargin;
    public static Method inSplitScreenModeMethod;
    public static Field windowConfigurationField = null;
    public static Method isEmbeddingMethod;
    public static Method windowingModeMethod;
    public static Method sysPropsGetMethod;

    public static String indentVersion;
    /**
     * Support result seen by the previous updateIndent; comparing against it lets updateIndent
     * skip repeated no-op refreshes.
     */
    public boolean lastSystemIndentSupport;
    public static boolean manifestUseIndentDefault;
    /**
     * -1 means the manifest has not been read yet; it becomes 1 only after a read that found no
     * usable value, so a found value is looked up again on each call.
     */
    public static int manifestIndentDefaultState = -1;

    public GridIndentDelegate(View view, Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        baseStateManager = new BaseStateManager();
        // Default for the grid-indent flag, passed to the attribute read as the fallback through
        // isGridIndent().
        gridIndentEnabled = !DeviceUtils.isNewSystem();
        this.view = view;
        // context and view must be set before readAttributes, which reads this.context for the
        // manifest check and reaches the activity through the view in isSplitLayout.
        this.context = context;
        readAttributes(context, attrs, defStyleAttr, defStyleRes);
        attachListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Captures padding and margins only once the view is attached, when its layout
                // params exist, then refreshes the state manager.
                saveDefaultPadding();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // The listener removes itself on the first detach, so later attaches do not
                // overwrite the saved defaults.
                view.removeOnAttachStateChangeListener(attachListener);
            }
        };
        view.addOnAttachStateChangeListener(attachListener);
        // The insets listener, and with it the cutout fields, is only installed on cutout-adapted
        // devices.
        if (DeviceUtils.isCutoutAdapted()) {
            setupInsetsListener(view);
        }
    }

    @Override
    public void bindResponsive(ResponsiveState responsiveState) {
        this.responsiveState = responsiveState;
        if (LogUtils2.isDebug) {
            LogUtils2.debug("responsive_5.1.0.5_VGridDelegate", view + " onBindResponsive " + this.responsiveState);
        }
        updateIndent();
    }

    @Override
    public void onResponsiveLayout(Configuration configuration, ResponsiveState responsiveState,
            boolean onSizeChanged) {
        this.responsiveState = responsiveState;
        // Only re-derive the split flag while no explicit value has come from setSplitScreen.
        if (splitScreenToken == -1) {
            splitScreen = isSplitLayout();
        }

        if (LogUtils2.isDebug) {
            LogUtils2.debug("responsive_5.1.0.5_VGridDelegate", view + " onResponsiveLayout " + this.responsiveState);
        }
        updateIndent();
    }

    @Override
    public BaseStateManager getBaseStateManager() {
        return baseStateManager;
    }

    @Override
    public int getCustomDefaultIndent() {
        return customDefaultIndent;
    }

    @Override
    public int getFoldPageMargin() {
        return foldPageMargin;
    }

    @Override
    public int getGridIndent() {
        // Without system support the custom default indent is used, reduced by the offset only
        // when that stays non-negative; for example 48px with offset 12 gives 36, while 8px with
        // offset 12 stays 8.
        if (!isSystemIndentSupport()) {
            if (LogUtils2.isDebug) {
                LogUtils2.debug("responsive_5.1.0.5_VGridDelegate", "return default indent ,system don't support indent");
            }
            return (getCustomDefaultIndent() < getOffset()) ? getCustomDefaultIndent()
                    : getCustomDefaultIndent() - getOffset();
        }

        if (responsiveState == null || responsiveState.getGridLayout() == null) {
            if (LogUtils2.isDebug) {
                LogUtils2.debug("responsive_5.1.0.5_VGridDelegate", "return default indent ,responsiveState error");
            }
            return (getCustomDefaultIndent() < getOffset()) ? getCustomDefaultIndent()
                    : getCustomDefaultIndent() - getOffset();
        }
        GridLayoutState current = responsiveState.getGridLayout();
        // Card style is pushed into the grid state before any column width is read from it.
        current.setCardStyle(cardStyle);
        int gridIndent = 0;
        // 8: foldable device, unfolded
        if (responsiveState.deviceType == 8) {
            if (LogUtils2.isDebug) {
                LogUtils2.debug("responsive_5.1.0.5_VGridDelegate",
                        "WindowStatus=" + responsiveState.windowStatus + ",current=" + current);
            }
            // Split windows get a fixed 20dp (card) or 24dp indent. A windowStatus with any bit in
            // 0xF0 set, except exactly 16, takes the same value: 32 qualifies, but 256 has no such
            // bits and matches only the next test.
            if (isSplitScreen() || isLeftSplitScreen()) {
                gridIndent = DensityUtils.dpToPx(context, isCardStyle() ? 20 : 24);
            } else if ((responsiveState.windowStatus & 0xF0) != 0 && responsiveState.windowStatus != 16) {
                gridIndent = DensityUtils.dpToPx(context, isCardStyle() ? 20 : 24);
            } else if (responsiveState.windowStatus == 256) {
                gridIndent = DensityUtils.dpToPx(context, isCardStyle() ? 20 : 24);
            } else {
                // These setters change the returned GridLayoutState to four columns at a window
                // width of 920, so the indent is one margin plus one column width, with no gutter.
                current.setGridSize(4);
                current.setGutter(8);
                current.setSpacing(8);
                current.setWindowWidth(920);
                current.setMargin(foldPageMargin == 0 ? 20 : 24);
                gridIndent = DensityUtils.dpToPx(context, current.getMargin())
                        + current.getColumnWidth(current.getWindowWidth());
            }
        } else if (responsiveState.deviceType == 1 || responsiveState.deviceType == 4) {
            // With a side cutout the indent is the larger of the stored navigation-bar inset and
            // 10dp plus the status-bar height.
            if ((responsiveState.windowStatus & 0xF0) != 0) {
                if (isDisplayCutout) {
                    gridIndent = Math.max(cutoutRightInset, DensityUtils.dpToPx(context, 10)
                            + StatusBarUtils.getStatusBarHeight(view.getContext()));
                } else {
                    gridIndent = DensityUtils.dpToPx(context, isCardStyle() ? 24 : 30);
                }
            } else {
                gridIndent = DensityUtils.dpToPx(context, current.getMargin());
            }
        } else if (current.getGridSize() == 2
                || isSplitScreen()
                || isLeftSplitScreen()) {
            if (isLeftSplitScreen()) {
                gridIndent = DensityUtils.dpToPx(context, isCardStyle() ? 20 : 24);
            } else if (!isLeftSplitScreen() && isSplitScreen()) {
                gridIndent = DensityUtils.dpToPx(context, isCardStyle() ? 20 : 30);
            } else {
                gridIndent = DensityUtils.dpToPx(context, current.getMargin());
            }
        } else if (current.getGridSize() == 4) {
            int margin = 30;
            current.setMargin(margin);
            gridIndent = DensityUtils.dpToPx(context, current.getMargin()) + current.getColumnWidth(
                    current.getWindowWidth()) + DensityUtils.dpToPx(context, current.getGutter());
        } else if (current.getGridSize() == 8) {
            int margin = 30;
            current.setMargin(margin);
            gridIndent =
                    DensityUtils.dpToPx(context, current.getMargin()) + current.getColumnWidth(current.getWindowWidth()) * 2
                            + DensityUtils.dpToPx(context, current.getGutter()) * 2;
        }

        // The offset is subtracted only when the result stays non-negative; for example an indent
        // of 72 with offset 12 gives 60, while offset 80 returns 0. A grid size of 3 or 6 outside
        // split mode reaches here with 0.
        if (gridIndent >= getOffset()) {
            LogUtils2.debug("responsive_5.1.0.5_VGridDelegate", "gridIndent=" + gridIndent + ",set customOffset="
                    + getOffset());
            gridIndent -= getOffset();
            if (LogUtils2.isDebug) {
                LogUtils2.debug("responsive_5.1.0.5_VGridDelegate", view + " gridIndent=" + gridIndent);
            }
            return gridIndent;
        }
        return 0;
    }

    @Override
    public int getIndentType() {
        return indentType;
    }

    @Override
    public int getOffset() {
        return gridOffset;
    }

    @Override
    public ResponsiveState getResponsiveState() {
        return responsiveState;
    }

    @Override
    public Activity getResponsiveSubject() {
        return ViewUtils.findActivity(view.getContext());
    }

    /**
     * Asks the extensions split controller, found by reflection, whether the activity is embedded;
     * the method lookup is cached statically. Any failure, including a view context that is not an
     * Activity, is logged and yields false.
     */
    public final boolean isActivityEmbedded() {
        boolean isSplit = false;
        Object activityEmbeddingController = null;
        try {
            Class splitController = Class.forName(
                    "androidx.window.extensions.embedding.SplitController");
            activityEmbeddingController = splitController.getDeclaredMethod("getInstance")
                    .invoke(null);
            if (activityEmbeddingController != null) {
                if (isActivityEmbeddedMethod == null) {
                    isActivityEmbeddedMethod = activityEmbeddingController.getClass()
                            .getDeclaredMethod("isActivityEmbedded",
                                    new Class[]{Activity.class});
                    isActivityEmbeddedMethod.setAccessible(true);
                }
                isSplit = (boolean) isActivityEmbeddedMethod.invoke(activityEmbeddingController,
                        view.getContext());
            }
        } catch (Exception ex) {
            LogUtils2.error("responsive_5.1.0.5_VGridDelegate", "activityEmbeddingControllererror: ", ex);
        }
        if (LogUtils2.isDebug) {
            LogUtils2.debug("responsive_5.1.0.5_VGridDelegate", "activityEmbeddingController isSplit=" + isSplit);
        }
        return isSplit;
    }

    /**
     * 是否支持系统设定的系统缩进
     */
    @Override
    public boolean isSystemIndentSupport() {
        // Newer ROMs, new-system devices, cutout-adapted devices and any device type other than 8
        // report support at once; only type 8, or a call made before a state is bound, goes on to
        // read the system property.
        if (RomVersionUtils.getRomVersion() > 15.1) {
            if (LogUtils2.isDebug) {
                LogUtils2.debug("responsive_5.1.0.5_VGridDelegate", "isSystemIndentSupport is over os6.0=true");
            }
            return true;
        }
        if (DeviceUtils.isNewSystem()) {
            if (LogUtils2.isDebug) {
                LogUtils2.debug("responsive_5.1.0.5_VGridDelegate", "isSystemIndentSupport is over os6.0=true");
            }
            return true;
        }

        if (DeviceUtils.isCutoutAdapted()) {
            if (LogUtils2.isDebug) {
                LogUtils2.debug("responsive_5.1.0.5_VGridDelegate", "isSystemIndentSupport is over os6.0=true");
            }
            return true;
        }

        if (responsiveState != null && responsiveState.deviceType != 8) {
            if (LogUtils2.isDebug) {
                LogUtils2.debug("responsive_5.1.0.5_VGridDelegate", "isSystemIndentSupport is not FOLDABLE_UNFOLD=true");
            }
            return true;
        }

        boolean isSupportIndent = false;
        // indentVersion is set before the read, so a successful lookup runs at most once per
        // process and is shared by all instances; a failed lookup is retried on the next call.
        if (indentVersion == null) {
            indentVersion = "unknown";
            try {
                if (sysPropsGetMethod == null) {
                    sysPropsClass = Class.forName("android.os.SystemProperties");
                    sysPropsGetMethod = sysPropsClass.getDeclaredMethod("get", new Class[]{String.class, String.class});
                }
                indentVersion = (String) sysPropsGetMethod.invoke(sysPropsClass, "ro.vivo.os.indent_version", "unknown");
            } catch (Exception e) {
                LogUtils2.debug("responsive_5.1.0.5_VGridDelegate", "get(<String>), e = " + e);
                indentVersion = null;
                return true;
            }
            if (LogUtils2.isDebug) {
                LogUtils2.debug("responsive_5.1.0.5_VGridDelegate", "sIsSupportIndent init=" + indentVersion);
            }
        }
        if (LogUtils2.isDebug) {
            LogUtils2.debug("responsive_5.1.0.5_VGridDelegate", "isSystemIndentSupport sIsSupportIndent=" + indentVersion);
        }
        // An unknown or unparsable property keeps 1.0, which is below 5.1 and so yields false; for
        // example "5.1" on ROM 15.0 yields true, and "5.0" yields false.
        float versionValue = 1.0f;
        if (!TextUtils.equals(indentVersion, "unknown")) {
            try {
                versionValue = Float.valueOf(indentVersion);
            } catch (NumberFormatException e) {
                // Do nothing
            }
        }
        isSupportIndent =
                RomVersionUtils.getRomVersion() >= 15.0f && versionValue >= 5.1f;
        return isSupportIndent;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        baseStateManager.onConfigurationChanged(newConfig);
    }

    public final boolean getManifestUseIndentDefault(Context context) {
        // Served from the static cache only after an earlier read that found no usable value.
        if (manifestIndentDefaultState != -1) {
            return manifestUseIndentDefault;
        }

        String manifestData;
        try {
            ApplicationInfo appInfo =
                    context.getPackageManager().getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            if (bundle != null) {
                // The value may be stored as a boolean or a string in the metadata; toString plus
                // parseBoolean handles both, and anything other than "true" in any case reads as
                // false.
                Object value = bundle.get("torviria.gridIndent.useGridIndentDefault");
                if (value != null) {
                    manifestData = value.toString();
                    if (!TextUtils.isEmpty(manifestData)) {
                        manifestUseIndentDefault = Boolean.parseBoolean(manifestData);
                        LogUtils2.debug(
                                "getIsManifestUseIndentDefault : " + manifestUseIndentDefault);
                        return manifestUseIndentDefault;
                    }
                }
            }
            manifestIndentDefaultState = 1;
        } catch (Exception e) {
            if (LogUtils2.isDebug) {
                LogUtils2.error("responsive_5.1.0.5_VGridDelegate", "getIsManifestUseIndentDefault error = ", e);
            }
        }
        return manifestUseIndentDefault;
    }

    public final void readAttributes(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        // 初始化默认值
        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.GridLayout, defStyleAttr, defStyleRes);
        // Read first because the manifest default check below depends on it.
        gridIndentEnabled =
                array.getBoolean(R.styleable.GridLayout_vIsGridIndent, isGridIndent());
        cardStyle = array.getBoolean(R.styleable.GridLayout_vIsCardStyle, false);
        // When the manifest asks for the default and the system lacks support on ROM 15 or later,
        // a 20dp (card) or 24dp default is computed; the attribute read next still overrides it if
        // set.
        if (getManifestUseIndentDefault(this.context) && gridIndentEnabled) {
            if (RomVersionUtils.getMergedRomVersion(context) >= 15.0f
                    && !isSystemIndentSupport()) {
                customDefaultIndent = DensityUtils.dpToPx(context, cardStyle ? (20) : (24));
            }
        }
        customDefaultIndent =
                array.getDimensionPixelSize(R.styleable.GridLayout_vCustomDefaultIndent,
                        customDefaultIndent);
        indentType = array.getInt(R.styleable.GridLayout_vIndentType, 0);
        // The fallback calls isSplitLayout, which needs the view's activity, so this runs only
        // after the view field is set.
        splitScreen = array.getBoolean(R.styleable.GridLayout_vIsSplitScreen, isSplitLayout());
        gridOffset = array.getDimensionPixelSize(R.styleable.GridLayout_vGridIndentOffset, 0);
        leftSplitScreen = array.getBoolean(R.styleable.GridLayout_vIsLeftSplitScreen, false);
        foldPageMargin = array.getInt(R.styleable.GridLayout_vFoldPageMargin, 0);
        // A left split implies split mode even if the split attribute was false.
        if (!splitScreen) {
            splitScreen = leftSplitScreen;
        }
        array.recycle();
    }

    public final void saveDefaultPadding() {
        defaultLeftPadding = view.getPaddingLeft();
        defaultRightPadding = view.getPaddingRight();
        // Margins are saved only for views whose params support margins; otherwise the saved
        // margins stay 0.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams layoutParams =
                    (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            defaultLeftMargin = layoutParams.leftMargin;
            defaultRightMargin = layoutParams.rightMargin;
        }
        if (LogUtils2.isDebug) {
            LogUtils2.debug("responsive_5.1.0.5_VGridDelegate",
                    view + " mDefaultLeftPadding=" + defaultLeftPadding + ",mDefaultLeftMargin="
                            + defaultLeftMargin);
        }
        baseStateManager.refresh(this);
    }

    public boolean isCardStyle() {
        return cardStyle;
    }

    public boolean isGridIndent() {
        return gridIndentEnabled;
    }

    public boolean isLeftSplitScreen() {
        return leftSplitScreen;
    }

    /**
     * Reads the hidden window configuration from the activity's resources by reflection and caches
     * the member lookups statically. Any reflection failure leaves the window result false, and an
     * embedded activity still returns true.
     */
    public final boolean isSplitLayout() {
        boolean isSplit = false;
        try {
            int SDK_INT = Build.VERSION.SDK_INT;
            Class configurationClass = Class.forName("android.content.res.Configuration");
            if (windowConfigurationField == null) {
                windowConfigurationField = configurationClass.getField("windowConfiguration");
            }
            Object windowConfiguration = windowConfigurationField.get(
                    getResponsiveSubject().getResources().getConfiguration());
            Class windowConfigurationClass = windowConfiguration.getClass();

            if (isEmbeddingMethod == null) {
                isEmbeddingMethod = windowConfigurationClass.getDeclaredMethod("isEmbedding");
                isEmbeddingMethod.setAccessible(true);
            }

            if (windowingModeMethod == null) {
                windowingModeMethod = windowConfigurationClass.getDeclaredMethod("getWindowingMode");
                windowingModeMethod.setAccessible(true);
            }

            // windowing mode 1: fullscreen, 6: multi-window
            if (SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                boolean fallbackSplit = false;
                try {
                    if (inSplitScreenModeMethod == null) {
                        inSplitScreenModeMethod = windowConfigurationClass.getDeclaredMethod("inSplitScreenMode");
                        inSplitScreenModeMethod.setAccessible(true);
                    }
                } catch (Exception e) {
                    if (LogUtils2.isDebug) {
                        LogUtils2.error("responsive_5.1.0.5_VGridDelegate", "inSplitScreenMode error: ", e);
                    }
                    fallbackSplit = (boolean) isEmbeddingMethod.invoke(windowConfiguration)
                            && (int) windowingModeMethod.invoke(windowConfiguration) != 1
                            && (int) windowingModeMethod.invoke(windowConfiguration) != 6;
                }
                try {
                    // Embedded and not fullscreen counts as split unless the window is both in
                    // split-screen mode and multi-window.
                    isSplit = (boolean) isEmbeddingMethod.invoke(windowConfiguration)
                            && (int) windowingModeMethod.invoke(windowConfiguration) != 1
                            && (!(boolean) inSplitScreenModeMethod.invoke(windowConfiguration)
                            || (int) windowingModeMethod.invoke(windowConfiguration) != 6);
                } catch (Exception e) {
                    isSplit = fallbackSplit;
                    if (LogUtils2.isDebug) {
                        LogUtils2.error("responsive_5.1.0.5_VGridDelegate", "isSplitLayout error: ", e);
                    }
                }
            } else {
                    isSplit = (boolean) isEmbeddingMethod.invoke(windowConfiguration)
                            && (int) windowingModeMethod.invoke(windowConfiguration) != 1
                            && (int) windowingModeMethod.invoke(windowConfiguration) != 6;
            }
        } catch (Exception e2) {
            if (LogUtils2.isDebug) {
                LogUtils2.error("responsive_5.1.0.5_VGridDelegate", "isSplitLayout error: ", e2);
            }
        }
        // Equivalent to isSplit || isActivityEmbedded(); the embedding check runs only when the
        // window test said no.
        return !isSplit && !isActivityEmbedded() ? false : true;
    }

    public boolean isSplitScreen() {
        return splitScreen;
    }

    @Override
    public void resetIndent() {
        // Restores the values saved on attach; before the first attach these are 0, so a reset
        // then clears horizontal padding or margins.
        if (getIndentType() == 0) {
            view.setPadding(defaultLeftPadding, view.getPaddingTop(), defaultRightPadding,
                    view.getPaddingBottom());
        } else if (getIndentType() == 1) {
            try {
                ViewGroup.MarginLayoutParams marginLayoutParams =
                        (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                marginLayoutParams.leftMargin = defaultLeftMargin;
                marginLayoutParams.rightMargin = defaultRightMargin;
                view.setLayoutParams(marginLayoutParams);
            } catch (Exception e) {
                // Also catches views whose layout params cannot hold margins.
                LogUtils2.error("responsive_5.1.0.5_VGridDelegate", "resetIndent margin error:", e);
            }
        }
    }

    public final void updateIndent() {
        // Manifest-default mode on ROM 15 or later without system support skips all reset logic
        // and applies the indent, which then comes from the custom default in getGridIndent.
        if (getManifestUseIndentDefault(context) && isGridIndent() && RomVersionUtils.getMergedRomVersion(
                view.getContext()) >= 15.0f && !isSystemIndentSupport()) {
            if (LogUtils2.isDebug) {
                LogUtils2.debug("responsive_5.1.0.5_VGridDelegate",
                        view + " isGridIndent: " + isGridIndent() + ",isSystemIndentSupport:"
                                + isSystemIndentSupport() + " don't respone refresh");
            }
        } else {
            // Returns early when indenting is off or unsupported and support has not changed since
            // the last call; a change still gets one pass so a reset can happen.
            if ((!isGridIndent() || !isSystemIndentSupport())
                    && lastSystemIndentSupport == isSystemIndentSupport()) {
                return;
            }
            lastSystemIndentSupport = isSystemIndentSupport();

            // Where resets are enabled, an off flag, an older ROM or missing support restores the
            // saved defaults instead of applying an indent.
            if (DeviceUtils.isIndentResetEnabled()) {
                if (!isGridIndent() || RomVersionUtils.getMergedRomVersion(
                        view.getContext()) < 15.0f

                        || !isSystemIndentSupport()) {
                    resetIndent();
                    if (LogUtils2.isDebug) {
                        LogUtils2.debug("responsive_5.1.0.5_VGridDelegate", view + " close gridIndent, isSupport="
                                + isSystemIndentSupport());
                    }
                    return;
                }
            }
        }
        applyIndent(view);
    }

    @Override
    public void setCardStyle(boolean cardStyle) {
        if (this.cardStyle != cardStyle) {
            this.cardStyle = cardStyle;
            updateIndent();
        }
    }

    @Override
    public void setCustomDefaultIndent(int customDefaultIndent) {
        if (this.customDefaultIndent != customDefaultIndent) {
            this.customDefaultIndent = customDefaultIndent;
            updateIndent();
        }
    }

    @Override
    public void setFoldPageMargin(int margin) {
        foldPageMargin = margin;
    }

    @Override
    public void setGridIndent(boolean isGridIndent) {
        if (gridIndentEnabled != isGridIndent) {
            gridIndentEnabled = isGridIndent;
            updateIndent();
        }
    }

    @Override
    public void setGridIndentListener(GridIndentListener listener) {
        updateIndent();
    }

    @Override
    public void setIndentType(int indentType) {
        if (this.indentType != indentType) {
            // The old mode is reset first so padding is not left behind when switching to margins,
            // or the other way around.
            resetIndent();
            this.indentType = indentType;
            updateIndent();
        }
    }

    @Override
    public void setLeftSplitScreen(boolean leftSplitScreen) {
        if (this.leftSplitScreen != leftSplitScreen) {
            this.leftSplitScreen = leftSplitScreen;
            // Setting left split also sets or clears plain split mode.
            this.splitScreen = leftSplitScreen;
            updateIndent();
        }
    }

    @Override
    public void setOffset(int customOffset) {
        if (this.gridOffset != customOffset) {
            this.gridOffset = customOffset;
            updateIndent();
        }
    }

    @Override
    public void setSplitScreen(boolean isSplitScreen) {
        if (this.splitScreen != isSplitScreen) {
            this.splitScreen = isSplitScreen;
            // Marks the split flag as set explicitly so onResponsiveLayout stops recomputing it.
            splitScreenToken = view.getId() + 2;
            updateIndent();
        }
        // Clearing split mode always clears left split too, even when split was already false.
        if (!isSplitScreen) {
            leftSplitScreen = isSplitScreen;
        }
    }

    public void notifyStateManager() {
        baseStateManager.refresh(this);
    }

    public void applyIndent(View view) {
        // Computed before the mode check, so getGridIndent's side effects on the grid state happen
        // even for an indent type that applies nothing.
        int gridIndent = getGridIndent();
        if (LogUtils2.isDebug && responsiveState != null && responsiveState.getGridLayout() != null) {
            LogUtils2.debug("responsive_5.1.0.5_VGridDelegate",
                    view + " refreshIndent gridLayout=" + responsiveState.getGridLayout() + ",windowWidth="
                            + responsiveState.getGridLayout().getWindowWidth() + ",isDisplayCutout=" + isDisplayCutout
                            + ",isSplitScreen=" + isSplitScreen() + ",isLeftSplitScreen="
                            + isLeftSplitScreen() + ",density=" + Resources.getSystem()
                            .getDisplayMetrics().density + ",mIsCardStyle=" + cardStyle
                            + ",getIndentType=" + getIndentType() + ",mFoldPageMargin="
                            + foldPageMargin);
        }
        if (getIndentType() == 0) {
            // The same value goes on both sides, keeping the content centred.
            view.setPadding(gridIndent, view.getPaddingTop(), gridIndent, view.getPaddingBottom());
        } else if (getIndentType() == 1) {
            try {
                ViewGroup.MarginLayoutParams marginLayoutParams =
                        (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                marginLayoutParams.rightMargin = gridIndent;
                marginLayoutParams.leftMargin = gridIndent;
                view.setLayoutParams(marginLayoutParams);
            } catch (Exception e) {
                LogUtils2.error("responsive_5.1.0.5_VGridDelegate", "refreshViewIndent error: ", e);
            }
        }
    }

    public final void setupInsetsListener(View view) {
        view.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            // Rects are reused across callbacks and only refilled from each new insets object.
            public Rect cutoutInsetRect = new Rect();
            public Rect statusBarInsetRect = new Rect();
            public Rect navigationBarInsetRect = new Rect();

            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets inset) {
                StringBuffer sb =
                        new StringBuffer().append("view = " + ValueUtils.getSimpleClassName(v) + "-"
                                + ResourceUtils.getViewResourceName(v) + "@" + v.hashCode() + ";");
                DisplayCutout displayCutout = inset.getDisplayCutout();
                if (displayCutout == null) {
                    cutoutInsetRect.setEmpty();
                } else {
                    //获取安全区域上下左右的inset
                    cutoutInsetRect.set(displayCutout.getSafeInsetLeft(),
                            displayCutout.getSafeInsetTop(),
                            displayCutout.getSafeInsetRight(),
                            displayCutout.getSafeInsetBottom());
                }
                sb.append("cutoutInsetRect  = " + cutoutInsetRect + ";");

                Insets statusBarsInsets = inset.getInsets(WindowInsets.Type.statusBars());
                statusBarInsetRect.set(statusBarsInsets.left, statusBarsInsets.top,
                        statusBarsInsets.right, statusBarsInsets.bottom);
                sb.append("statusBarInsetRect  = " + statusBarInsetRect + ";");

                Insets navigationBarsInsets = inset.getInsets(WindowInsets.Type.navigationBars());
                navigationBarInsetRect.set(navigationBarsInsets.left, navigationBarsInsets.top,
                        navigationBarsInsets.right, navigationBarsInsets.bottom);
                sb.append("navigationBarInsetRect  = " + navigationBarInsetRect + ";");
                //系统原始开启刘海屏模式下左或者右不为0
                if (cutoutInsetRect.left != 0 || cutoutInsetRect.right != 0) {
                    isDisplayCutout = true;
                    cutoutRightInset = navigationBarInsetRect.right;
                    updateIndent();
                }
                LogUtils2.debug("responsive_5.1.0.5_VGridDelegate", " onApplyWindowInsets: sb = " + sb);
                // Hands the insets to the view's own handling, so default processing still happens
                // after the listener.
                return v.onApplyWindowInsets(inset);
            }
        });
    }
}
