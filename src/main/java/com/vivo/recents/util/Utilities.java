/*
 * Static helpers for a recents screen: synthetic HOME and BACK key presses, mapping points and
 * rectangles between view coordinate spaces, reading device and platform properties (often by
 * reflection), and haptic feedback. The public goHome and sendBackEvent methods store a down time
 * in a static field, inject the DOWN event at once and post the UP event to the main looper after
 * a delay; every sendEvent overload funnels into the six-argument one, which reads that stored
 * down time. Several values (first OS version, ROM version, round radius, vibration effect id) are
 * cached in static fields on first use and reused later. The coordinate helpers share static
 * scratch arrays and matrices, so each call overwrites what the previous call left there.
 */
package com.vivo.recents.util;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.ActivityTaskManager;
import android.app.IActivityManager;
import android.app.Person;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.hardware.display.DisplayManager;
import android.hardware.input.InputManager;
import android.os.Build;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.FtBuild;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.TransactionTooLargeException;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TtsSpan;
import android.util.ArraySet;
import android.util.DisplayMetrics;
import android.util.FtDeviceInfo;
import android.util.FtFeature;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Display;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.RemoteAnimationTarget;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;

import com.vivo.recents.LauncherThreadPool;
import com.vivo.recents.compat.ReflectionsForCompat;
import com.vivo.recents.fold.FoldStateManager;
import com.vivo.recents.fold.FoldedStateMonitor;
import com.vivo.recents.graphics.RotationMode;
import com.vivo.recents.shared.util.IntArray;
import com.vivo.recents.system.SystemServiceUtil;
import com.vivo.recents.views.Transposable;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Utilities {

    /**
     * Same value getUid returns when the package name is empty or the lookup fails.
     */
    public static final int APP_UID_UNKNOWN = -1;
    /**
     * About one frame at 60 Hz, 1000 / 60 truncated to 16 ms.
     */
    public static final int SINGLE_FRAME_MS = 16;
    private static final String TAG = "Recents.Utilities";

    /**
     * Down time of the current HOME press, written by goHome before its DOWN event and read by
     * sendEvent for both DOWN and UP so the pair shares one down time.
     */
    private static long sHomeDownTime;
    /**
     * Down time of the current BACK press, written by sendBackEvent before its DOWN event and read
     * for both DOWN and UP of that press.
     */
    private static long sBackDownTime;

    /**
     * The leading class skips whitespace and Unicode space characters before the captured group;
     * trim() replaces the whole match with that group.
     */
    private static final Pattern sTrimPattern =
            Pattern.compile("^[\\s|\\p{javaSpaceChar}]*(.*)[\\s|\\p{javaSpaceChar}]*$");

    /**
     * Scratch location buffers for getCenterDeltaInScreenSpace; each call overwrites them.
     */
    private static final int[] sLoc0 = new int[2];
    private static final int[] sLoc1 = new int[2];
    /**
     * Scratch matrix shared by the rotation branch of getDescendantCoordRelativeToAncestor and by
     * mapCoordInSelfToDescendant.
     */
    private static final Matrix sMatrix = new Matrix();
    /**
     * Holds the inverse built in mapCoordInSelfToDescendant.
     */
    private static final Matrix sInverseMatrix = new Matrix();

    /**
     * File names opened by getPrefs and getDevicePrefs in private mode.
     */
    public static final String SHARED_PREFERENCES_KEY = "com.android.launcher3.prefs";
    public static final String DEVICE_PREFERENCES_KEY = "com.android.launcher3.device.prefs";

    /**
     * Shared zero-length arrays, so callers need not allocate an empty array each time.
     */
    public static final String[] EMPTY_STRING_ARRAY = new String[0];
    public static final Person[] EMPTY_PERSON_ARRAY = new Person[0];

    /**
     * Platform checks evaluated once at class load from Build.VERSION.SDK_INT.
     */
    public static final boolean ATLEAST_P = AndroidVersion.isAtLeastP9();
    public static final boolean ATLEAST_OREO_MR1 = AndroidVersion.isAtLeastO8D1();
    public static final boolean ATLEAST_OREO = AndroidVersion.isAtLeastO8();
    public static final String EXTRA_WALLPAPER_FLAVOR = "com.android.launcher3.WALLPAPER_FLAVOR";
    public static final String EXTRA_WALLPAPER_OFFSET = "com.android.launcher3.WALLPAPER_OFFSET";
    public static final String FIELD_ACTIVITY_ROTATION = "activityRotation";

    /**
     * True for debug-like builds, computed once in the static block below.
     */
    public static final boolean IS_DEBUG_DEVICE;

    static {
        // Lower-cased with Locale.ROOT so the test does not depend on the device locale;
        // "userdebug" contains "debug" and gives true, "eng" gives true, "user" gives false.
        String buildType = Build.TYPE;
        IS_DEBUG_DEVICE = buildType.toLowerCase(Locale.ROOT).contains("debug")
                || buildType.toLowerCase(Locale.ROOT).equals("eng");
    }

    /**
     * Set at class initialisation from a reflection check on RemoteAnimationTarget; the field is
     * not final, so other code can still reassign it.
     */
    public static boolean ENABLED_DOUBLE_GESTURE = isFrameworkSupportDoubleGesture();

    /**
     * Fixed size empty drawable
     */
    public static class FixedSizeEmptyDrawable extends ColorDrawable {

        private final int mSize;

        /**
         * A transparent ColorDrawable that reports the given size as both intrinsic width and
         * height, so a layout reserves a square of that size with nothing drawn.
         */
        public FixedSizeEmptyDrawable(int size) {
            super(Color.TRANSPARENT);
            mSize = size;
        }

        @Override
        public int getIntrinsicWidth() {
            return mSize;
        }

        @Override
        public int getIntrinsicHeight() {
            return mSize;
        }
    }

    /**
     * Clamps value into [min, max]; the upper bound is applied first, so with min greater than max
     * the result is min, e.g. (2, 4, 1) gives 4.
     */
    public static float boundToRange(float value, float min, float max) {
        return Math.max(min, Math.min(value, max));
    }

    /**
     * Convenience form with no transposition handling and no rotation output.
     */
    public static float getDescendantCoordRelativeToAncestor(View descendant,
            View ancestor, float[] coord, boolean includeRootScroll) {
        return getDescendantCoordRelativeToAncestor(descendant, ancestor, coord, includeRootScroll,
                false, null);
    }

    /**
     * Sends HOME with vibration and without forcing display 0.
     */
    public static void goHome() {
        goHome(false);
    }

    /**
     * Sends HOME without FLAG_VIRTUAL_HARD_KEY and without forcing display 0.
     */
    public static void goHomeWithoutVibrate() {
        goHomeWithoutVibrate(false);
    }

    /**
     * BACK press whose UP follows 30 ms after DOWN, without vibration.
     */
    public static void sendBackEvent() {
        sendBackEvent(30);
    }

    /**
     * Builds one synthetic key event from the stored down time and the given event time, then
     * injects it; the other overloads only supply the timestamp and the display choice.
     */
    private static void sendEvent(int keyCode, int action, int flags, long when, boolean vibrate, boolean defaultDisplay) {
        int eventFlags = flags | KeyEvent.FLAG_FROM_SYSTEM;
        if (vibrate) {
            eventFlags |= KeyEvent.FLAG_VIRTUAL_HARD_KEY;
        }
        // The down time comes from sBackDownTime for KEYCODE_BACK and from sHomeDownTime for other
        // key codes, so it must be set before the
        // DOWN event is sent. FLAG_FROM_SYSTEM is always set, FLAG_VIRTUAL_HARD_KEY only when
        // vibrate is true, and the repeat count is 1 only when the caller passes FLAG_LONG_PRESS.
        final KeyEvent ev = new KeyEvent(
                keyCode == KeyEvent.KEYCODE_BACK ? sBackDownTime : sHomeDownTime,
                when,
                action,
                keyCode,
                /* repeat */ (flags & KeyEvent.FLAG_LONG_PRESS) != 0 ? 1 : 0,
                /* metaState */ 0,
                KeyCharacterMap.VIRTUAL_KEYBOARD,
                /* scancode */ 0,
                eventFlags,
                InputDevice.SOURCE_KEYBOARD);
        // Only when asked does the event get display id 0; otherwise the display id is left as the
        // constructor set it.
        if (defaultDisplay) {
            final String displayId = "0";
            ev.setDisplayId(Integer.parseInt(displayId));
        }
        // Asynchronous mode returns without waiting for the event to be dispatched.
        InputManager.getInstance().injectInputEvent(ev,
                InputManager.INJECT_INPUT_EVENT_MODE_ASYNC);
    }

    /**
     * Integer form of the clamp above, with the same ordering rule.
     */
    public static int boundToRange(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }

    /**
     * Converts coord, an array of x,y pairs changed in place, from descendant space toward
     * ancestor space by walking up parents, and returns the product of each visited view's scaleX;
     * the loop ends on reaching ancestor or when v becomes null.
     */
    public static float getDescendantCoordRelativeToAncestor(
            View descendant, View ancestor, float[] coord,
            boolean includeRootScroll, boolean ancestorIsTransposed,
            float[] position) {
        float scale = 1.0F;
        View v = descendant;
        while (v != ancestor && v != null) {
            // The descendant's own scroll is applied only when includeRootScroll is set; every
            // other view on the path always has its scroll removed.
            if (v != descendant || includeRootScroll) {
                offsetPoints(coord, (float) (-v.getScrollX()),
                        (float) (-v.getScrollY()));
            }
            // In transposed mode the full view matrix is not applied; only Transposable views
            // whose rotation mode is transposed rotate the points around their pivot, and their
            // rotation in degrees is added to position[0] when position is given.
            if (ancestorIsTransposed) {
                if (v instanceof Transposable) {
                    RotationMode mode = ((Transposable) v)
                            .getRotationMode();
                    if (mode.isTransposed) {
                        sMatrix.setRotate((float) mode.surfaceRotation,
                                v.getPivotX(), v.getPivotY());
                        sMatrix.mapPoints(coord);
                        if (position != null) {
                            position[0] += (float) mode.surfaceRotation;
                        }
                    }
                }
            } else {
                v.getMatrix().mapPoints(coord);
            }
            // Moves the points from this view's space into its parent's space.
            offsetPoints(coord, (float) v.getLeft(), (float) v.getTop());
            // Only the horizontal scale is tracked, e.g. a child at scaleX 0.5 inside a parent at
            // scaleX 2 gives 1.0.
            scale *= v.getScaleX();
            v = (View) v.getParent();
        }
        return scale;
    }

    /**
     * Injects HOME DOWN now and HOME UP 30 ms later on the main looper; vibrate is true, so both
     * events carry FLAG_VIRTUAL_HARD_KEY.
     */
    public static void goHome(boolean defaultPrimaryDisplay) {
        LogUtils.i("Recents.Utilities", "goHome defaultPrimaryDisplay " + defaultPrimaryDisplay);
        // Must be stored before the DOWN event, because sendEvent reads it as the down time of
        // both events.
        sHomeDownTime = SystemClock.uptimeMillis();
        sendEvent(KeyEvent.KEYCODE_HOME, KeyEvent.ACTION_DOWN, 0, true, defaultPrimaryDisplay);
        // Send the key up event after a short delay
        new Handler(Looper.getMainLooper()).postDelayed(() ->
                sendEvent(KeyEvent.KEYCODE_HOME, KeyEvent.ACTION_UP, 0, true, defaultPrimaryDisplay), 30);
    }

    /**
     * Same sequence as goHome, but vibrate is false, so neither event carries
     * FLAG_VIRTUAL_HARD_KEY.
     */
    public static void goHomeWithoutVibrate(boolean defaultPrimaryDisplay) {
        LogUtils.i("Recents.Utilities", "goHomeWithoutVibrate defaultPrimaryDisplay " + defaultPrimaryDisplay);
        sHomeDownTime = SystemClock.uptimeMillis();
        sendEvent(KeyEvent.KEYCODE_HOME, KeyEvent.ACTION_DOWN, 0, false, defaultPrimaryDisplay);
        // Send the key up event after a short delay
        new Handler(Looper.getMainLooper()).postDelayed(() ->
                sendEvent(KeyEvent.KEYCODE_HOME, KeyEvent.ACTION_UP, 0, false, defaultPrimaryDisplay), 30);
    }

    /**
     * Delayed BACK press without vibration.
     */
    public static void sendBackEvent(long delayTime) {
        sendBackEvent(delayTime, false);
    }

    /**
     * Stamps the event with the current uptime and leaves the display id alone; the BACK path goes
     * through here.
     */
    private static void sendEvent(int keyCode, int action, int flags, boolean vibrate) {
        long when = SystemClock.uptimeMillis();
        sendEvent(keyCode, action, flags, when, vibrate, false);
    }

    /**
     * Long form of the clamp, with the same ordering rule.
     */
    public static long boundToRange(long value, long min, long max) {
        return Math.max(min, Math.min(value, max));
    }

    /**
     * Stores the BACK down time, injects DOWN now and UP after delayTime ms on the main looper;
     * unlike goHome it never forces display 0.
     */
    public static void sendBackEvent(long delayTime, boolean vibrate) {
        LogUtils.i("Recents.Utilities", "sendBackEvent");
        sBackDownTime = SystemClock.uptimeMillis();
        sendEvent(KeyEvent.KEYCODE_BACK, KeyEvent.ACTION_DOWN, 0, vibrate);
        new Handler(Looper.getMainLooper()).postDelayed(() ->
                sendEvent(KeyEvent.KEYCODE_BACK, KeyEvent.ACTION_UP, 0, vibrate), delayTime);
    }

    /**
     * Stamps the current uptime and passes the display choice through; the HOME path uses this
     * one.
     */
    private static void sendEvent(int keyCode, int action, int flags, boolean vibrate, boolean defaultDisplay) {
        long when = SystemClock.uptimeMillis();
        sendEvent(keyCode, action, flags, when, vibrate, defaultDisplay);
    }

    /**
     * BACK press with the default 30 ms gap and the given vibrate choice.
     */
    public static void sendBackEvent(boolean vibrate) {
        sendBackEvent(30, vibrate);
    }

    /**
     * From O onward this asks ValueAnimator whether animators run at all; on older releases
     * power-save mode is treated as animations being off.
     */
    public static boolean areAnimationsEnabled(Context context) {
        return ATLEAST_OREO ? ValueAnimator.areAnimatorsEnabled() :
                !context.getSystemService(PowerManager.class).isPowerSaveMode();
    }

    /**
     * Height of a text line at this size from font metrics, rounded up, e.g. top -20.3 and bottom
     * 5.1 give 25.4 and then 26.
     */
    public static int calculateTextHeight(float textSizePx) {
        Paint p = new Paint();
        p.setTextSize(textSizePx);
        Paint.FontMetrics fm = p.getFontMetrics();
        return (int) Math.ceil(fm.bottom - fm.top);
    }

    /**
     * A widget whose version cannot be read reports -1, so it fails any check against a version of
     * 0 or higher, e.g. checking for 2.0 returns false.
     */
    public static boolean checkAtLeastWidgetUIVersion(ComponentName componentName, float version) {
        float widgetUiVersion = getWidgetUIVersion(componentName);
        return Float.compare(widgetUiVersion, version) >= 0;
    }

    /**
     * Pool sizes derived from the processor count, e.g. 8 cores give a core size of 9 and a
     * maximum of 17.
     */
    private static final int KEEP_ALIVE = 1;
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;

    /**
     * Ignores null; an IOException from close is logged at debug level and not rethrown.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                LogUtils.d("Recents.Utilities", "Error closing", e);
            }
        }
    }

    /**
     * Ignores null and logs, without rethrowing, any IOException from close.
     */
    public static void closeSilently(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                LogUtils.d("Recents.Utilities", "Error closing", e);
            }
        }
    }

    /**
     * Contrast ratio between two colours from sRGB relative luminance, as in the WCAG formula;
     * alpha is ignored and the result is foreground over background, not larger over smaller.
     */
    public static float computeContrastBetweenColors(int bg, int fg) {
        float bgR = (float) Color.red(bg) / 255f;
        float bgG = (float) Color.green(bg) / 255f;
        float bgB = (float) Color.blue(bg) / 255f;
        // Each channel is linearised: small values are divided by 12.92, larger ones raised to the
        // 2.4 power after the offset.
        bgR = (bgR < 0.03928f) ? bgR / 12.92f : (float) Math.pow((bgR + 0.055f) / 1.055f, 2.4f);
        bgG = (bgG < 0.03928f) ? bgG / 12.92f : (float) Math.pow((bgG + 0.055f) / 1.055f, 2.4f);
        bgB = (bgB < 0.03928f) ? bgB / 12.92f : (float) Math.pow((bgB + 0.055f) / 1.055f, 2.4f);
        // Weighted sum giving relative luminance in [0, 1]; green counts most.
        float bgL = 0.2126f * bgR + 0.7152f * bgG + 0.0722f * bgB;

        float fgR = (float) Color.red(fg) / 255f;
        float fgG = (float) Color.green(fg) / 255f;
        float fgB = (float) Color.blue(fg) / 255f;
        fgR = (fgR < 0.03928f) ? fgR / 12.92f : (float) Math.pow((fgR + 0.055f) / 1.055f, 2.4f);
        fgG = (fgG < 0.03928f) ? fgG / 12.92f : (float) Math.pow((fgG + 0.055f) / 1.055f, 2.4f);
        fgB = (fgB < 0.03928f) ? fgB / 12.92f : (float) Math.pow((fgB + 0.055f) / 1.055f, 2.4f);
        float fgL = 0.2126f * fgR + 0.7152f * fgG + 0.0722f * fgB;

        // The 0.05 offsets keep the ratio finite for black, e.g. white on black gives 1.05 / 0.05
        // = 21, black on white gives about 0.048.
        return Math.abs((fgL + 0.05f) / (bgL + 0.05f));
    }

    /**
     * Returns def for null or empty text and for any text Float.parseFloat rejects, e.g. "13.5"
     * gives 13.5 and "abc" gives def.
     */
    public static float convertToFloat(String text, float def) {
        if (TextUtils.isEmpty(text)) {
            return def;
        }

        try {
            return Float.parseFloat(text);
        } catch (Exception ignored) {

        }

        return def;
    }

    /**
     * Builds a SQL IN clause from the column name and the text IntArray.toConcatString produces.
     */
    public static String createDbSelectionQuery(String columnName, IntArray values) {
        return String.format(Locale.ENGLISH, "%s IN (%s)", columnName, values.toConcatString());
    }

    /**
     * Divides pixels by the density ratio against 160 dpi, e.g. 300 px at 480 dpi is 300 / 3 =
     * 100.
     */
    public static float dpiFromPx(int size, DisplayMetrics metrics){
        float densityRatio = metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
        return (size / densityRatio);
    }

    /**
     * Overrides the value read from ActivityManager at class load.
     */
    public static void enableRunningInTestHarnessForTests() {
        IS_RUNNING_IN_TEST_HARNESS = true;
    }

    /**
     * Returns the first receiver of the action that belongs to a system app and whose resources
     * load; a package whose resources cannot be found is logged and skipped, and null means none
     * matched.
     */
    public static Pair<String, Resources> findSystemApk(String action, PackageManager pm) {
        final Intent intent = new Intent(action);
        for (ResolveInfo info : pm.queryBroadcastReceivers(intent, 0)) {
            if (info.activityInfo != null &&
                    (info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                final String packageName = info.activityInfo.packageName;
                try {
                    final Resources res = pm.getResourcesForApplication(packageName);
                    return Pair.create(packageName, res);
                } catch (PackageManager.NameNotFoundException e) {
                    LogUtils.w("Recents.Utilities", "Failed to find resources for " + packageName);
                }
            }
        }
        return null;
    }

    /**
     * Offset from v0's centre to v1's centre in window coordinates, with each size multiplied by
     * its view's scale.
     */
    public static int[] getCenterDeltaInScreenSpace(View v0, View v1) {
        v0.getLocationInWindow(sLoc0);
        v1.getLocationInWindow(sLoc1);
        // The arrays are int, so the float half-size is truncated by the compound assignment, e.g.
        // left 200, width 50 at scale 0.5 gives 212.
        sLoc0[0] += v0.getMeasuredWidth() * v0.getScaleX() / 2;
        sLoc0[1] += v0.getMeasuredHeight() * v0.getScaleY() / 2;
        sLoc1[0] += v1.getMeasuredWidth() * v1.getScaleX() / 2;
        sLoc1[1] += v1.getMeasuredHeight() * v1.getScaleY() / 2;

        return new int[] {sLoc1[0] - sLoc0[0], sLoc1[1] - sLoc0[1]};
    }

    /**
     * Get system default density
     * @param displayId id of the {@link android.view.Display}
     * @return densityDpi if success, -1 if failed
     */
    public static int getDefaultDisplayDensity(final int displayId) {
        try {
            // Reaches the window manager service reflectively; the class is passed as receiver
            // because the call is static and the receiver is then ignored.
            Class<?> windowManagerGlobalClass = Class.forName("android.view.WindowManagerGlobal");
            Method method = windowManagerGlobalClass.getMethod("getWindowManagerService");
            method.setAccessible(true);
            Object wm = method.invoke(windowManagerGlobalClass);
            // Get default density for display
            Method getInitialDisplayDensityMethod = wm.getClass().getMethod("getInitialDisplayDensity", int.class);
            getInitialDisplayDensityMethod.setAccessible(true);
            // The initial density is read, not the current one, so a user density change does not
            // affect it; any reflection failure falls through to -1.
            int densityDpi = (int)getInitialDisplayDensityMethod.invoke(wm, displayId);
            LogUtils.d("Recents.Utilities", "getDefaultDisplayDensity densityDpi: " + densityDpi);
            return densityDpi;

        } catch (Exception e) {
            LogUtils.e("Recents.Utilities", "getDefaultDisplayDensity," + e);
        }
        return -1;
    }

    /**
     * Preferences kept separate from the main launcher preferences file.
     */
    public static SharedPreferences getDevicePrefs(Context context) {
        return context.getSharedPreferences(
                DEVICE_PREFERENCES_KEY, Context.MODE_PRIVATE);
    }

    /**
     * Reads a field declared directly on clazz, not an inherited one; pass null obj for a static
     * field. Null comes back both on lookup failure and when the field itself holds null, so
     * callers cannot tell them apart.
     */
    public static Object getField(Class<?> clazz, String name, Object obj) {
        try {
            Field originField = clazz.getDeclaredField(name);
            originField.setAccessible(true);
            Object origin = originField.get(obj);
            return origin;
        } catch (NoSuchFieldException e) {
            LogUtils.e("Launcher", "error", e);
        } catch (IllegalAccessException e) {
            LogUtils.e("Launcher", "error", e);
        }
        return null;
    }

    /**
     * Cache for getFirstOsVersion; the initial empty value is what makes the first call query it.
     */
    private static String sFirstOsVersion = "";

    /**
     * Calls FtBuild.getFirstOsVersion reflectively once; a failed or empty result is stored as
     * "0", which is non-empty, so later calls return the cache without asking again.
     */
    private static String getFirstOsVersion() {
        if (sFirstOsVersion.equals("")) {
            try {
                Method method = FtBuild.class.getMethod("getFirstOsVersion");
                sFirstOsVersion = (String) method.invoke(null);
                LogUtils.dDebugVersion("Recents.Utilities", "getFirstOsVersion: sFirstOsVersion " + sFirstOsVersion);
            } catch (NoSuchMethodException
                    | IllegalAccessException
                    | InvocationTargetException e) {
                LogUtils.d("Recents.Utilities", e.getMessage(), e);
            }
            if (TextUtils.isEmpty(sFirstOsVersion)) {
                sFirstOsVersion = "0";
                LogUtils.dDebugVersion("Recents.Utilities", "getFirstOsVersion: sFirstOsVersion " + sFirstOsVersion);
            }
        }
        return sFirstOsVersion;
    }

    /**
     * Splits on commas and trims each token; StringTokenizer skips empty tokens, so "1,,2," gives
     * [1, 2], and any non-numeric token throws NumberFormatException.
     */
    public static int[] getIntArrayFromString(String intStringWithSpliter) {
        StringTokenizer token = new StringTokenizer(intStringWithSpliter, ",");
        int[] intArray = new int[token.countTokens()];
        int i = 0;
        while(token.hasMoreTokens()){
            intArray[i] = Integer.parseInt(token.nextToken().trim());
            i++;
        }
        return intArray;
    }

    /**
     * Zero means the ROM version has not been loaded yet.
     */
    private static Float sRomVersion = 0.0F;
    /**
     * Starts false; the getter below returns it.
     */
    private static boolean sIsFosUpdate = false;

    public static boolean getIsFosUpdate() {
        return sIsFosUpdate;
    }

    /**
     * Calls getMainStageRootTaskInfo on the activity manager interface by reflection; null on any
     * failure.
     */
    private static Object getMainStageRootTaskInfo(IActivityManager activityManager) {
        Object rootTaskInfo = null;
        try {
            rootTaskInfo = Class.forName("android.app.IActivityManager")
                    .getDeclaredMethod("getMainStageRootTaskInfo")
                    .invoke(activityManager);
        } catch (Exception e) {
            LogUtils.w("Recents.Utilities", "getMainStageRootTaskInfo exception, " + e);
        }
        return rootTaskInfo;
    }

    /**
     * Child task ids of the main stage root task, or {0, 0} when that info is unavailable.
     */
    public static int[] getMainStageTaskInfoIds() {
        Object rootTaskInfo = getMainStageRootTaskInfo(ActivityManager.getService());
        int[] childTaskIds = {0, 0};
        if (rootTaskInfo != null) {
            childTaskIds = ((ActivityTaskManager.RootTaskInfo) rootTaskInfo).childTaskIds;
        }
        return childTaskIds;
    }

    /**
     * Formats "x,y" with ASCII digits; parsePoint reads the same form back.
     */
    public static String getPointString(int x, int y) {
        return String.format(Locale.ENGLISH, "%d,%d", x, y);
    }

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(
                SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
    }

    /**
     * Fraction of the distance from start to end, by absolute value, e.g. 25 between 0 and 100
     * gives 0.25; values past end exceed 1, and start equal to end divides by zero, which
     * mapToRange guards against.
     */
    public static float getProgress(float currentValue, float start, float end) {
        return Math.abs(currentValue - start) / Math.abs(end - start);
    }

    /**
     * Loaded on first call; if FtBuild reports 0, the cache stays 0 and is read again on the next
     * call.
     */
    public static float getRomVersion() {
        if (sRomVersion == 0) {
            sRomVersion = FtBuild.getRomVersion();
        }
        return sRomVersion;
    }

    /**
     * Both checks compare Build.VERSION.SDK_INT, with 30 and 31 as thresholds.
     */
    public static boolean isAtLeastR() {
        return ANDROID_VERSION.isAtLeastR_11();
    }

    public static boolean isAtLeastS() {
        return AndroidVersion.isAtLeastS12();
    }

    /**
     * Cached corner radius; 0 means not computed, and updateRoundRadius also writes it.
     */
    private static float sIsRoundRadius = 0.0F;

    /**
     * Computes only while the cache is 0, so on devices without round corners every call
     * recomputes and gets 0 again.
     */
    public static float getRoundRadius(Context context) {
        if (sIsRoundRadius == 0.0F) {
            sIsRoundRadius = updateRoundRadius(context);
        }
        LogUtils.d("Recents.Utilities", "getRoundRadius mIsRoundRadius ==  " + sIsRoundRadius);
        return sIsRoundRadius;
    }

    /**
     * Calls getFoldedUpRoundRaidus on a new FtDeviceInfo instance by reflection; any failure
     * returns 0.
     */
    public static float getRoundRadiusNew(Context context) {
        int roundRaidus = 0;
        try {
            Class<?> cls = Class.forName("android.util.FtDeviceInfo");
            Class[] clsArr = new Class[]{Context.class};
            Method method = cls.getMethod("getFoldedUpRoundRaidus", clsArr);
            roundRaidus = (Integer) method.invoke(cls.newInstance(), new Object[]{context});
        } catch (Exception e) {
            LogUtils.d("Recents.Utilities", "[getRoundRadiusNew] getFoldedUpRoundRaidus e = ", e);
            return 0.0F;
        }
        return (float) roundRaidus;
    }

    /**
     * Every value, including the last, is followed by a comma, e.g. [1, 2] gives "1,2," and an
     * empty array gives ""; getIntArrayFromString skips the trailing comma.
     */
    public static String getStringFromIntArray(int[] intArray) {
        StringBuilder sb = new StringBuilder();
        for (int value : intArray) {
            sb.append(value).append(",");
        }
        return sb.toString();
    }

    /**
     * Reads android.os.SystemProperties.get reflectively; an empty value or any failure gives
     * defaultValue.
     */
    public static String getSystemProperty(String key, String defaultValue) {
        try {
            Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            String reValue = (String) SystemProperties.getDeclaredMethod("get", String.class)
                    .invoke(null, key);
            if (!TextUtils.isEmpty(reValue)) {
                return reValue;
            }
        } catch (Exception e) {
            LogUtils.d("Recents.Utilities", "Unable to read system properties");
        }
        return defaultValue;
    }

    /**
     * From S onward reads the focused root task, before that the focused stack, each through
     * ReflectionsForCompat; an exception or missing info gives null.
     */
    public static ComponentName getTopActivityComponent() {
        ComponentName topActivity;
        try {
            if (isAtLeastS()) {
                Object rootTaskInfo =
                        ReflectionsForCompat.getFocusedRootTaskInfo(ActivityManager.getService());
                topActivity = rootTaskInfo != null ?
                        ReflectionsForCompat.getRootTaskTopActivity(rootTaskInfo) : null;
            } else {
                Object stackInfo = ReflectionsForCompat.getFocusedStackInfo(ActivityManager.getService());
                topActivity = stackInfo != null ?
                        ReflectionsForCompat.getStackTopActivity(stackInfo) : null;
            }
        } catch (Exception e) {
            topActivity = null;
            LogUtils.e("Recents.Utilities", "getTopActivityComponent Fail because Exception", e);
        }
        return topActivity;
    }

    /**
     * Returns -1 for an empty package name and when the package lookup throws.
     */
    public static int getUid(Context context, String pkg) {
        ApplicationInfo appInfo;
        int uid = -1;
        PackageManager pm = context.getPackageManager();
        try {
            if (TextUtils.isEmpty(pkg)) {
                return uid;
            }
            appInfo = pm.getApplicationInfo(pkg, 0);
            if (appInfo != null) {
                uid = appInfo.uid;
            }
        } catch (Exception e) {
            LogUtils.d("Recents.Utilities", "getUid for packageName:" + pkg + " fail exception: " + e);
        }
        return uid;
    }

    /**
     * Reads the receiver's metadata; if the metadata exists but lacks the version key,
     * Bundle.getFloat gives 0, and built-in widgets flagged in metadata are forced to 2.0. A null
     * component or a lookup error leaves -1.
     */
    public static float getWidgetUIVersion(ComponentName componentName) {
        float uiVersion = ORIGIN_WIDGET_SDK_BUILD.UI_VERSION_UNKNOWN;
        if (componentName != null) {
            PackageManager pm = SystemServiceUtil.getPackageManager();
            try {
                ActivityInfo receiverInfo = pm.getReceiverInfo(
                        componentName, PackageManager.GET_META_DATA);
                if (receiverInfo != null) {
                    Bundle bundle = receiverInfo.metaData;
                    if (bundle != null) {
                        uiVersion = bundle.getFloat("com.vivo.widget_ui_version");
                        boolean vivoWidget = bundle.getBoolean("vivo_widget", false);
                        boolean vivoWidgetBuildIn = vivoWidget && LauncherSpecialConstants.VIVO_WIDGET_BUILD_IN
                                .contains(componentName.getPackageName());
                        if (vivoWidgetBuildIn) {
                            uiVersion = ORIGIN_WIDGET_SDK_BUILD.UI_VERSION_2_0;
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.eWithStackInfo("Recents.Utilities", "getWidgetUIVersion error " + e.getMessage());
            }
        }
        return uiVersion;
    }

    /**
     * Shrinks rect by the insets but never past the opposite edge, e.g. 0..100 with left and right
     * insets of 60 gives left 60 and right max(60, 40) = 60, a zero width.
     */
    public static void insetRect(Rect rect, Rect insets) {
        rect.left = Math.min(rect.right, rect.left + insets.left);
        rect.top = Math.min(rect.bottom, rect.top + insets.top);
        rect.right = Math.max(rect.left, rect.right - insets.right);
        rect.bottom = Math.max(rect.top, rect.bottom - insets.bottom);
    }

    /**
     * Only the cause is checked, not the exception itself.
     */
    public static boolean isBinderSizeError(Exception e) {
        return e.getCause() instanceof TransactionTooLargeException
                || e.getCause() instanceof DeadObjectException;
    }

    /**
     * The default "1" means an unreadable or empty property counts as boot completed.
     */
    public static boolean isBootCompleted() {
        return "1".equals(getSystemProperty("sys.boot_completed", "1"));
    }

    /**
     * Reads the global developer-options switch, treating a missing value as off.
     */
    public static boolean isDevelopersOptionsEnabled(Context context) {
        return Settings.Global.getInt(
                context.getContentResolver(),
                Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
    }

    /**
     * True when the first OS version is 13 or higher, e.g. "13.5" gives true; the cached "0" for
     * an unreadable version gives false, and an unparsable string falls back to 11 and also gives
     * false.
     */
    public static boolean isFirstRom13Project() {
        float firstVersionCode = convertToFloat(getFirstOsVersion(), 11.0f);
        LogUtils.d("Recents.Utilities", "isFirstRom13Project. firstOsVersion: " + firstVersionCode);
        return !(firstVersionCode < 13.0f);
    }

    /**
     * True only for finite values, so NaN and both infinities are rejected.
     */
    public static boolean isFloatValid(float value) {
        return !Float.isNaN(value) && !Float.isInfinite(value) && !Double.isNaN(value) && !Double.isInfinite(value);
    }

    /**
     * getDeclaredField throws when the field is absent, so the method returns true when the field
     * exists and false otherwise.
     */
    public static boolean isFrameworkSupportDoubleGesture() {
        try {
            Field field = RemoteAnimationTarget.class.getDeclaredField(FIELD_ACTIVITY_ROTATION);
            return field != null;
        } catch (Exception e) {
            LogUtils.e("Recents.Utilities", "isFrameworkSupportDoubleGesture", e);
            return false;
        }
    }

    public static final boolean ATLEAST_Q = AndroidVersion.isAtLeastQ10();

    /**
     * A plain launcher start: MAIN action, an explicit component, LAUNCHER as its only category,
     * no data, and no extras or an empty extras bundle.
     */
    public static boolean isLauncherAppTarget(Intent launchIntent) {
        if (launchIntent != null
                && Intent.ACTION_MAIN.equals(launchIntent.getAction())
                && launchIntent.getComponent() != null
                && launchIntent.getCategories() != null
                && launchIntent.getCategories().size() == 1
                && launchIntent.hasCategory(Intent.CATEGORY_LAUNCHER)
                && TextUtils.isEmpty(launchIntent.getDataString())) {
            Bundle extras = launchIntent.getExtras();
            return extras == null || extras.keySet().isEmpty();
        } else {
            return false;
        }
    }

    /**
     * True for null, empty, or text that String.trim reduces to nothing (all characters at or
     * below U+0020).
     */
    public static boolean isNullString(String str) {
        if (str == null || str.length() == 0) {
            return true;
        }
        if (str.trim().isEmpty()) {
            return true;
        }
        return false;
    }

    public static boolean isRtl(Resources res) {
        return res.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Either the panel reports several physical sizes or a feature flag declares software scaling.
     */
    public static boolean isSupportResolutionMode(Context context) {
        return isSupportResolutionModeHardware(context)
                || isSupportResolutionModeSoftware();
    }

    /**
     * Counts distinct physical sizes among the default display's modes; Point compares by x and y,
     * so modes differing only in refresh rate collapse into one entry, e.g. 1080x2400 at 60 and
     * 120 Hz count once and give false.
     */
    private static boolean isSupportResolutionModeHardware(Context context) {
        DisplayManager displayManager =
                (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        Display display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
        ArraySet<Point> sizes = new ArraySet<Point>();
        if (display != null) {
            Display.Mode[] modes = display.getSupportedModes();
            if (modes != null) {
                for (Display.Mode mode : modes) {
                    final Point point = new Point();
                    point.x = mode.getPhysicalWidth();
                    point.y = mode.getPhysicalHeight();
                    sizes.add(point);
                }
                LogUtils.d("Recents.Utilities", "Resolution set size is " + sizes.size());
            }
        }
        if (sizes.size() > 1) {
            return true;
        }
        return false;
    }

    /**
     * Reads a feature attribute with "false" as default; Boolean.parseBoolean accepts "true" in
     * any case, and errors give false.
     */
    private static boolean isSupportResolutionModeSoftware() {
        String featureName = "ap_scaling_support";
        String namespace = "vivo.software.default.resolution";
        String defaultValue = "false";
        try {
            String supportDualResolution = FtFeature.getFeatureAttribute(namespace, featureName, defaultValue);
            LogUtils.d("Recents.Utilities", "getSupportDoubleReslution: " + supportDualResolution);
            return Boolean.parseBoolean(supportDualResolution);
        } catch (Exception e) {
            LogUtils.w("Recents.Utilities", "getSupportDoubleReslution: " + e.toString());
        }
        return false;
    }

    /**
     * Queries FtFeature for the multi-service wallpaper feature; errors give false.
     */
    public static  boolean isSupportThemeMultiScreen() {
        try {
            boolean isSupport = FtFeature.isFeatureSupport(FEATURE_MULTI_WALLPAPER_SERVICES);
            LogUtils.d("Recents.Utilities", "isSupportThemeMultiScreen value: " + isSupport);
            return isSupport;
        } catch (Exception e) {
            LogUtils.e("Recents.Utilities", "isSupportThemeMultiScreen", e);
        }
        return false;
    }

    /**
     * Takes the package from the explicit component, or else from the default activity that
     * resolves the intent, then checks FLAG_SYSTEM; no package or an unknown package gives false.
     */
    public static boolean isSystemApp(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        ComponentName cn = intent.getComponent();
        String packageName = null;
        if (cn == null) {
            ResolveInfo info = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if ((info != null) && (info.activityInfo != null)) {
                packageName = info.activityInfo.packageName;
            }
        } else {
            packageName = cn.getPackageName();
        }
        if (packageName != null) {
            try {
                PackageInfo info = pm.getPackageInfo(packageName, 0);
                return (info != null) && (info.applicationInfo != null) &&
                        ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Asks WallpaperManager whether this user may set a wallpaper.
     */
    public static boolean isWallpaperAllowed(Context context) {
        return context.getSystemService(WallpaperManager.class).isSetWallpaperAllowed();
    }

    /**
     * The Throwable records the caller's stack in the log before the process is killed.
     */
    public static void launcherKillProcess(int pid, String reason) {
        LogUtils.w("Recents.Utilities", "launcher kill process. caller = "
                + reason, new Throwable());
        android.os.Process.killProcess(pid);
    }

    /**
     * Maps coord from root space into descendant's local space: it builds the forward transform
     * from descendant up to root (scroll, view matrix, then position at each level), adds root's
     * own scroll, and applies the inverse. The loop only ends when root is reached.
     */
    public static void mapCoordInSelfToDescendant(View descendant,
            View root, float[] coord) {
        sMatrix.reset();
        View v = descendant;
        while (v != root) {
            sMatrix.postTranslate((float) (-v.getScrollX()),
                    (float) (-v.getScrollY()));
            sMatrix.postConcat(v.getMatrix());
            sMatrix.postTranslate((float) v.getLeft(), (float) v.getTop());
            v = (View) v.getParent();
        }
        sMatrix.postTranslate((float) (-v.getScrollX()),
                (float) (-v.getScrollY()));
        sMatrix.invert(sInverseMatrix);
        sInverseMatrix.mapPoints(coord);
    }

    /**
     * Linear interpolation with value as the fraction, e.g. 0.25 between 10 and 20 gives 12.5.
     */
    public static float mapRange(float value, float min, float max) {
        return min + (value * (max - min));
    }

    /**
     * Turns value into progress within [min, max], shapes it with the interpolator and maps it
     * into [toMin, toMax], e.g. 50 in 0..100 with a linear curve into 200..400 gives 300; a
     * zero-length range logs and returns toMin.
     */
    public static float mapToRange(float value, float min, float max,
            float toMin, float toMax, Interpolator interpolator) {
        if (min == max || toMin == toMax) {
            LogUtils.e("Recents.Utilities", "mapToRange: range has 0 length");
            return toMin;
        }
        return mapRange(interpolator.getInterpolation(
                getProgress(value, min, max)), toMin, toMax);
    }

    public static final String FEATURE_MULTI_WALLPAPER_SERVICES = "vivo.software.wallpaper.multiservices";

    /**
     * Treats points as x,y pairs; the array length must be even, or the last y access throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void offsetPoints(float[] points, float offsetX, float offsetY) {
        for (int i = 0; i < points.length; i += 2) {
            points[i] += offsetX;
            points[i + 1] += offsetY;
        }
    }

    /**
     * Parses "x,y"; text with fewer than two comma-separated parts throws.
     */
    public static Point parsePoint(String point) {
        String[] split = point.split(",");
        return new Point(Integer.parseInt(split[0]), Integer.parseInt(split[1]));
    }

    /**
     * Set once vibratorFeatureQuery has run, so the query happens at most once per process.
     */
    private static boolean sIsQueryVibrationType = false;
    /**
     * Effect id passed to vibratorPro; vibratorFeatureQuery replaces it when the query returns
     * non-zero.
     */
    private static int sGestureVibrationEffectId = 133;

    /**
     * Does nothing without a vibrator or with haptic feedback off. When the property equals 1 it
     * runs the feature query once and then vibratorPro on the thread pool; otherwise it needs the
     * predefined click effect to exist and vibrates 50 ms, or 20 ms when the model string is null
     * or contains either listed model.
     */
    public static void performHapticFeedback(Context context) {
        Vibrator mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (mVibrator == null || !mVibrator.hasVibrator()) {
            return;
        }
        if (Settings.System.getInt(context.getContentResolver(),
                Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) == 0) {
            return;
        }
        if (android.os.SystemProperties.getInt("persist.vivo.support.lra", 0) == 1) {
            if (!sIsQueryVibrationType) {
                vibratorFeatureQuery(context);
            }
            LauncherThreadPool.run(() -> vibratorPro(context, sGestureVibrationEffectId));
            return;
        }
        if (VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK) == null) {
            return;
        }
        final String systemModel = RecentsConfigManager.getInstance().getTelModel();
        if (systemModel != null
                && !systemModel.contains("PD2047")
                && !systemModel.contains("PD2046")) {
            UiThreadHelper.BACKGROUND_EXECUTOR.execute(() -> mVibrator.vibrate(50));
        } else {
            UiThreadHelper.BACKGROUND_EXECUTOR.execute(() -> mVibrator.vibrate(20));
        }
    }

    /**
     * Same guards as performHapticFeedback, but the property path calls vibratorPro synchronously
     * with a fixed id and no query, and the other path plays the predefined click effect on the
     * background executor.
     */
    public static void performHapticFeedbackForLauncher(Context context) {
        Vibrator mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (mVibrator == null || !mVibrator.hasVibrator()) {
            return;
        }
        if (Settings.System.getInt(context.getContentResolver(),
                Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) == 0) {
            return;
        }
        LogUtils.i("Recents.Utilities", "performHapticFeedbackForLauncher");
        if (android.os.SystemProperties.getInt("persist.vivo.support.lra", 0) == 1) {
            vibratorPro(context, 133);
        } else {
            final VibrationEffect effect =
                    VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK);
            if (effect == null) {
                return;
            }
            UiThreadHelper.BACKGROUND_EXECUTOR.execute(() -> mVibrator.vibrate(effect));
        }
    }

    /**
     * Bounds widened by slop on every side, lower edges inclusive and upper exclusive, e.g. width
     * 100 and slop 10 accept x in [-10, 110).
     */
    public static boolean pointInView(View v, float localX, float localY, float slop) {
        return localX >= -slop && localY >= -slop && localX < (v.getWidth() + slop)
                && localY < (v.getHeight() + slop);
    }

    /**
     * Asynchronous messages are not held back by sync barriers, and front-of-queue placement runs
     * the callback before work already queued.
     */
    public static void postAsyncCallback(Handler handler, Runnable callback) {
        Message msg = Message.obtain(handler, callback);
        msg.setAsynchronous(true);
        handler.sendMessageAtFrontOfQueue(msg);
    }

    /**
     * Asynchronous like postAsyncCallback but appended at the end of the queue.
     */
    public static void postAsyncCallbackNormal(Handler handler, Runnable callback) {
        Message msg = Message.obtain(handler, callback);
        msg.setAsynchronous(true);
        handler.sendMessage(msg);
    }

    /**
     * Jumps to the front of the queue but is not marked asynchronous, so a sync barrier still
     * holds it.
     */
    public static void postAtFrontOfQueueAsynchronously(Handler handler, Runnable runnable) {
        handler.sendMessageAtFrontOfQueue(handler.obtainMessage().setCallback(runnable));
    }

    /**
     * Logs "key: a, b, c" at debug level, separators only between arguments.
     */
    public static void println(String key, Object... args) {
        StringBuilder b = new StringBuilder();
        b.append(key);
        b.append(": ");
        boolean isFirst = true;
        for (Object arg : args) {
            if (isFirst) {
                isFirst = false;
            } else {
                b.append(", ");
            }
            b.append(arg);
        }
        LogUtils.d("Recents.Utilities", b.toString());
    }

    /**
     * Density-independent pixels to rounded pixels, e.g. 16 dp at density 3 gives 48.
     */
    public static int pxFromDp(float size, DisplayMetrics metrics) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, metrics));
    }

    /**
     * Scaled pixels to rounded pixels; unlike dp this also follows the font scale in metrics.
     */
    public static int pxFromSp(float size, DisplayMetrics metrics) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, metrics));
    }

    /**
     * dest must be at least as long as src; each entry is rounded to the nearest int.
     */
    public static void roundArray(float[] src, int[] dest) {
        for (int i = 0; i < src.length; i++) {
            dest[i] = Math.round(src[i]);
        }
    }

    /**
     * Scales about the origin, adding 0.5 before the int cast, e.g. left 10 at scale 1.5 is 15.5
     * and becomes 15.
     */
    public static void scaleRect(Rect r, float scale) {
        if (scale != 1.0f) {
            r.left = (int) (r.left * scale + 0.5f);
            r.top = (int) (r.top * scale + 0.5f);
            r.right = (int) (r.right * scale + 0.5f);
            r.bottom = (int) (r.bottom * scale + 0.5f);
        }
    }

    /**
     * Moves the centre to the origin, scales with scaleRect and moves back, so the centre stays
     * about where it was.
     */
    public static void scaleRectAboutCenter(Rect r, float scale) {
        if (scale != 1.0f) {
            int cx = r.centerX();
            int cy = r.centerY();
            r.offset(-cx, -cy);
            scaleRect(r, scale);
            r.offset(cx, cy);
        }
    }

    /**
     * Float form without rounding, e.g. (0, 0, 100, 100) at scale 0.5 becomes (25, 25, 75, 75).
     */
    public static void scaleRectFAboutCenter(RectF r, float scale) {
        if (scale != 1.0f) {
            float cx = r.centerX();
            float cy = r.centerY();
            r.offset(-cx, -cy);
            r.left = r.left * scale;
            r.top = r.top * scale;
            r.right = r.right * scale;
            r.bottom = r.bottom * scale;
            r.offset(cx, cy);
        }
    }

    /**
     * Sets a field declared on target's runtime class only, without setAccessible, so a private
     * field causes an exception that is logged.
     */
    public static void setDeclaredField(Object target, String fieldName, Object value) {
        try {
            target.getClass().getDeclaredField(fieldName).set(target, value);
        } catch (Exception e) {
            LogUtils.e("Recents.Utilities", "setDeclaredField", e);
        }
    }

    /**
     * Uses the smaller of the two scales, capped at 1, and insets each axis by half of its extra
     * scale, e.g. 200x100 with scaleX 0.8 and scaleY 0.5 gives scale 0.5, deltaX 200 * 0.3 * 0.5 =
     * 30 and deltaY 0.
     */
    public static float shrinkRect(Rect r, float scaleX, float scaleY) {
        float scale = Math.min(Math.min(scaleX, scaleY), 1.0f);
        if (scale < 1.0f) {
            int deltaX = (int) (r.width() * (scaleX - scale) * 0.5f);
            r.left += deltaX;
            r.right -= deltaX;

            int deltaY = (int) (r.height() * (scaleY - scale) * 0.5f);
            r.top += deltaY;
            r.bottom -= deltaY;
        }
        return scale;
    }

    /**
     * Squared length, compared against squaredTouchSlop so no square root is needed.
     */
    public static float squaredHypot(float x, float y) {
        return (x * x) + (y * y);
    }

    /**
     * Squares the scaled touch slop so it can be compared with squaredHypot directly.
     */
    public static float squaredTouchSlop(Context context) {
        float slop = (float) ViewConfiguration.get(context).getScaledTouchSlop();
        return slop * slop;
    }

    /**
     * Needs U or later, and the debug property defaults to true when unset.
     */
    public static boolean supportShellTransitions() {
        return AndroidVersion.isAtLeastU14()
                && android.os.SystemProperties.getBoolean("persist.wm.debug.shell_transit", true);
    }

    /**
     * Holds a copy of the input so target can be overwritten while the old edges are still read.
     */
    private static final RectF sTmpRect = new RectF();
    /**
     * Rotates bounds within a w by h space for 90 and 270 degrees; other rotations leave target
     * untouched. For example, at 90 with w 1000, (100, 200, 300, 400) becomes (600, 100, 800,
     * 300).
     */
    public static void transformBounds(RectF target, int rotation, float w, float h) {
        sTmpRect.set(target);
        if (rotation == Surface.ROTATION_90) {
            target.left = w - sTmpRect.bottom;
            target.top = sTmpRect.left;
            target.right = w - sTmpRect.top;
            target.bottom = sTmpRect.right;
        } else if (rotation == Surface.ROTATION_270) {
            target.left = sTmpRect.top;
            target.top = h - sTmpRect.right;
            target.right = sTmpRect.bottom;
            target.bottom = h - sTmpRect.left;
        }
    }

    /**
     * Null in, null out; otherwise the match is replaced by the captured group.
     */
    public static String trim(CharSequence s) {
        if (s == null) {
            return null;
        }
        final Matcher m = sTrimPattern.matcher(s);
        return m.replaceAll("$1");
    }

    /**
     * Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered; that case is swallowed.
     */
    public static void unregisterReceiverSafely(Context context, BroadcastReceiver receiver) {
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {

        }
    }

    /**
     * Returns 0 and leaves the cache untouched on devices without the round-phone feature.
     * Otherwise it uses the reflective folded radius when the device is foldable and the fold
     * monitor reports state 1, else FtDeviceInfo's up radius, and stores the result in the cache.
     */
    public static float updateRoundRadius(Context context) {
        LogUtils.d("Recents.Utilities", " updateRoundRadius  ");
        boolean isRound = Boolean.valueOf(
                FtFeature.isFeatureSupport("vivo.hardware.roundphone")).booleanValue();
        if (isRound) {
            sIsRoundRadius = FoldedStateMonitor.isFoldable()
                    && FoldStateManager.getInstance().getFoldedMonitorState() == 1 ? getRoundRadiusNew(context)
                            : FtDeviceInfo.getUpRoundRaidus(context);
            LogUtils.d("Recents.Utilities", "    updateRoundRadius: isRoundRadius : " + sIsRoundRadius);
            return sIsRoundRadius;
        }
        return 0.0F;
    }

    /**
     * The flag is set before the query so a failure is not retried; a non-zero query result
     * switches the stored effect id.
     */
    private static void vibratorFeatureQuery(Context context) {
        sIsQueryVibrationType = true;
        try {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            Method method = vibrator.getClass().getDeclaredMethod("vibratorFeatureQuery", int.class);
            int gestureVibration = (int) method.invoke(vibrator, 1);
            if (gestureVibration != 0) {
                sGestureVibrationEffectId = 139;
            }
        } catch (Exception e) {
            LogUtils.e("Recents.Utilities", "vibratorFeatureQuery error:", e);
        }
    }

    /**
     * Calls vibratorPro(int) on the vibrator's runtime class by reflection; only methods declared
     * on that class are found, the result is discarded, and errors are logged.
     */
    public static void vibratorPro(Context context, int effectId) {
        try {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            Method method = vibrator.getClass().getDeclaredMethod("vibratorPro", int.class);
            if (method != null) {
                long invoke = (long) method.invoke(vibrator, effectId);
            }
        } catch (Exception e) {
            LogUtils.e("Recents.Utilities", "Exception:", e);
        }
    }

    /**
     * Spans the whole text with a TtsSpan so text-to-speech reads ttsText instead of the visible
     * text.
     */
    public static CharSequence wrapForTts(CharSequence text, String ttsText) {
        SpannableString result = new SpannableString(text);
        result.setSpan(new TtsSpan.TextBuilder(ttsText).build(), 0, result.length(),
                Spannable.SPAN_POINT_MARK);
        return result;
    }

    /**
     * Version constants read by getWidgetUIVersion; UI_VERSION_UNKNOWN is its fallback.
     */
    public static class ORIGIN_WIDGET_SDK_BUILD {
        public static final int ADAPTER_LAYOUT_FEATURE = 1;
        public static final float UI_VERSION_2_0 = 2.0F;
        public static final float UI_VERSION_2_DOT_5 = 2.5F;
        public static final float UI_VERSION_UNKNOWN = -1.0F;
        public static final int UNKNOWN_FEATURE = -1;
    }

    /**
     * Android Build Version
     */
    public static class ANDROID_VERSION {
        /**
         * These checks compare Build.VERSION.SDK_INT against the VERSION_CODES table below.
         */
        public static boolean isAtLeastO_8_1() {
            return Build.VERSION.SDK_INT >= VERSION_CODES.O_MR1;
        }

        public static boolean isAtLeastP_9() {
            return Build.VERSION.SDK_INT >= VERSION_CODES.P;
        }

        public static boolean isAtLeastQ_10() {
            return Build.VERSION.SDK_INT >= VERSION_CODES.Q;
        }

        public static boolean isAtLeastR_11() {
            return Build.VERSION.SDK_INT >= VERSION_CODES.R;
        }

        public static boolean isAtLeastS_12() {
            return Build.VERSION.SDK_INT >= VERSION_CODES.S;
        }

        public static boolean isAtLeastS_12_1() {
            return Build.VERSION.SDK_INT >= VERSION_CODES.S_MR1;
        }

        public static boolean isAtLeastT_13() {
            return Build.VERSION.SDK_INT >= VERSION_CODES.T;
        }

        public static boolean isAtLeastU14() {
            return Build.VERSION.SDK_INT >= VERSION_CODES.U;
        }

        public static boolean isAtLeastU_14() {
            return Build.VERSION.SDK_INT >= VERSION_CODES.U;
        }

        public static boolean isAtLeastL_5_1() {
            return Build.VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP_MR1;
        }

        public static boolean isAtLeastM_6() {
            return Build.VERSION.SDK_INT >= VERSION_CODES.M;
        }

        public static boolean isAtLeastN_7() {
            return Build.VERSION.SDK_INT >= VERSION_CODES.N;
        }

        public static boolean isAtLeastN_7_1() {
            return Build.VERSION.SDK_INT >= VERSION_CODES.N_MR1;
        }

        public static boolean isAtLeastO_8() {
            return Build.VERSION.SDK_INT >= VERSION_CODES.O;
        }

        public static boolean isAtLeastK_4_4() {
            return Build.VERSION.SDK_INT >= VERSION_CODES.KITKAT;
        }

        public static boolean isAtLeastL5() {
            return Build.VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP;
        }

        public static boolean isAtLeastJ_4_1() {
            return Build.VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN;
        }

        public static boolean isAtLeastJ_4_2() {
            return Build.VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN_MR1;
        }

        public static boolean isAtLeastJ_4_3() {
            return Build.VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN_MR2;
        }

        public static boolean isNycOrAbove() {
            return Build.VERSION.SDK_INT >= VERSION_CODES.N;
        }

        /**
         * Compares the cached ROM version from getRomVersion against 15.0; the first call loads it
         * from FtBuild.
         */
        public static boolean isAtLeastOSROM15() {
            return getRomVersion() >= VERSION_CODES.ORIGIN_OS_ROM_15;
        }

        public static boolean isAtLeastAPI32() {
            return Build.VERSION.SDK_INT >= VERSION_CODES.S_MR1;
        }

        public static boolean isAtLeastAPI33() {
            return Build.VERSION.SDK_INT >= VERSION_CODES.T;
        }
    }

    /**
     * SDK checks against the VersionCodes table; apart from isAtMostT13 they are all lower bounds.
     */
    public static class AndroidVersion {
        public static boolean isAtLeastAPI32() {
            return Build.VERSION.SDK_INT >= VersionCodes.S_MR1;
        }

        public static boolean isAtLeastAPI33() {
            return Build.VERSION.SDK_INT >= VersionCodes.T;
        }

        public static boolean isAtLeastJ4D1() {
            return Build.VERSION.SDK_INT >= VersionCodes.JELLY_BEAN;
        }

        public static boolean isAtLeastJ4D2() {
            return Build.VERSION.SDK_INT >= VersionCodes.JELLY_BEAN_MR1;
        }

        public static boolean isAtLeastJ4D3() {
            return Build.VERSION.SDK_INT >= VersionCodes.JELLY_BEAN_MR2;
        }

        public static boolean isAtLeastK4D4() {
            return Build.VERSION.SDK_INT >= VersionCodes.KITKAT;
        }

        public static boolean isAtLeastL5() {
            return Build.VERSION.SDK_INT >= VersionCodes.LOLLIPOP;
        }

        public static boolean isAtLeastL5D1() {
            return Build.VERSION.SDK_INT >= VersionCodes.LOLLIPOP_MR1;
        }

        public static boolean isAtLeastM6() {
            return Build.VERSION.SDK_INT >= VersionCodes.M;
        }

        public static boolean isAtLeastN7() {
            return Build.VERSION.SDK_INT >= VersionCodes.N;
        }

        public static boolean isAtLeastN7D1() {
            return Build.VERSION.SDK_INT >= VersionCodes.N_MR1;
        }

        public static boolean isAtLeastO8() {
            return Build.VERSION.SDK_INT >= VersionCodes.O;
        }

        public static boolean isAtLeastO8D1() {
            return Build.VERSION.SDK_INT >= VersionCodes.O_MR1;
        }

        public static boolean isAtLeastP9() {
            return Build.VERSION.SDK_INT >= VersionCodes.P;
        }

        public static boolean isAtLeastQ10() {
            return Build.VERSION.SDK_INT >= VersionCodes.Q;
        }

        public static boolean isAtLeastR11() {
            return Build.VERSION.SDK_INT >= VersionCodes.R;
        }

        public static boolean isAtLeastS12() {
            return Build.VERSION.SDK_INT >= VersionCodes.S;
        }

        public static boolean isAtLeastS_12_1() {
            return Build.VERSION.SDK_INT >= VersionCodes.S_MR1;
        }

        public static boolean isAtLeastT13() {
            return Build.VERSION.SDK_INT >= VersionCodes.T;
        }

        public static boolean isAtLeastU14() {
            return Build.VERSION.SDK_INT >= VersionCodes.U;
        }

        public static boolean isAtLeastV15() {
            return Build.VERSION.SDK_INT >= VersionCodes.V;
        }

        /**
         * Inclusive upper bound, so T itself (33) returns true.
         */
        public static boolean isAtMostT13() {
            return Build.VERSION.SDK_INT <= VersionCodes.T;
        }

        public static boolean isNycOrAbove() {
            return Build.VERSION.SDK_INT >= VersionCodes.N;
        }
    }

    /**
     * SDK_INT value of each named platform release.
     */
    public static class VersionCodes {
        public static final int JELLY_BEAN = 16;
        public static final int JELLY_BEAN_MR1 = 17;
        public static final int JELLY_BEAN_MR2 = 18;
        public static final int KITKAT = 19;
        public static final int KITKAT_WATCH = 20;
        public static final int LOLLIPOP = 21;
        public static final int LOLLIPOP_MR1 = 22;
        public static final int M = 23;
        public static final int N = 24;
        public static final int N_MR1 = 25;
        public static final int O = 26;
        public static final int O_MR1 = 27;
        public static final int P = 28;
        public static final int Q = 29;
        public static final int R = 30;
        public static final int S = 31;
        public static final int S_MR1 = 32;
        public static final int T = 33;
        public static final int U = 34;
        public static final int V = 35;
    }

    /**
     * Same SDK values as VersionCodes, plus a ROM threshold compared against getRomVersion.
     */
    public static class VERSION_CODES {
        public static final int JELLY_BEAN = 16;
        public static final int JELLY_BEAN_MR1 = 17;
        public static final int JELLY_BEAN_MR2 = 18;
        public static final int KITKAT = 19;
        public static final int KITKAT_WATCH = 20;
        public static final int LOLLIPOP = 21;
        public static final int LOLLIPOP_MR1 = 22;
        public static final int M = 23;
        public static final int N = 24;
        public static final int N_MR1 = 25;
        public static final int O = 26;
        public static final int O_MR1 = 27;
        public static final int P = 28;
        public static final int Q = 29;
        public static int R = 30;
        public static final int S = 31;
        public static final int S_MR1 = 32;
        public static final int T = 33;
        public static final int U = 34;
        private static final Float ORIGIN_OS_ROM_15 = 15.0F;
    }

    private static final int FT_NAV_BACKGROUD = 1;
    public static final int EDGE_NAV_BAR = 256;

    /**
     * Read from ActivityManager at class load; enableRunningInTestHarnessForTests can set it to
     * true later.
     */
    public static boolean IS_RUNNING_IN_TEST_HARNESS = ActivityManager.isRunningInTestHarness();

}
