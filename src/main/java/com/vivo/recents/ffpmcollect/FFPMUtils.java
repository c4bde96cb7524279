/*
 * Reports recents failures as policy events. Each public record method picks a fixed subtype
 * string and an optional reason code, and all of them funnel through recordException.
 * recordException builds a PolicyEventBuilder with type 10117, the package version string, level 2
 * and user-impact 1, adds the reason and any integer-keyed data, sends the event and logs it. The
 * two open-app methods attach the component name under key 1, and testFFPMUtilsFunctions fires
 * each of the nine reports once with sample names.
 */
package com.vivo.recents.ffpmcollect;

import android.text.TextUtils;

import com.vivo.recents.util.LogUtils;

import app.exception.PolicyEventBuilder;

import java.util.HashMap;
import java.util.Map;

public class FFPMUtils {
    public static final int EXCEPTION_AFFECT_USER_USE = 1;
    public static final int EXCEPTION_LEVEL_THREE = 3;
    public static final int EXCEPTION_LEVEL_TWO = 2;
    public static final int FFPM_EXTYPE = 10117;
    public static final String FRAMEWORK_CALLBACK_TIME_OUT_SUBTYPE = "10117_12";
    public static final String LANDSCAPE_RECENTS_LAYOUT_EXCEPTION_SUBTYPE = "10117_14";
    public static final String LAST_ANIMATION_UNFINISHED_SUBTYPE = "10117_10";
    public static final String OPEN_RECENTS_FAILED_SUBTYPE = "10117_15";
    public static final String REASON_LAUNCHER_LANDSCAPE = "10117_14_1";
    public static final String REASON_LAYOUT_UNINITIALIZED = "10117_15_1";
    public static final String REASON_REMOTE_EXCEPTION = "10117_9_2";
    public static final String REASON_START_ACTIVITY_EXCEPTION = "10117_13_2";
    public static final String REASON_TIME_OUT = "10117_13_1";
    public static final String REASON_UPSLIDE_IS_NULL = "10117_9_1";
    public static final String RECENTS_OPEN_APP_FAILED_SUBTYPE = "10117_13";
    public static final String SCHEDULE_TIME_OUT_SUBTYPE = "10117_11";
    private static final String TAG = "FFPMUtils";
    public static final String UP_SLIDE_FAILED_SUBTYPE = "10117_9";
    private static boolean finishTest = false;
    /**
     * Passed as the version argument of every event; it is a mutable public static, so a value
     * assigned elsewhere applies to events sent afterward.
     */
    public static String sPackageVersion = "15.1.0.250";

    private static void recordLevelTwoException(String subType, String reason) {
        recordException(2, 1, subType, reason, null);
    }

    /**
     * Passes a null reason, which recordException's isEmpty check skips, so the event carries only
     * its subtype.
     */
    private static void recordLevelTwoExceptionNoReason(String subType) {
        recordException(2, 1, subType, null, null);
    }

    private static void recordLevelTwoExceptionWithData(String subType, String reason, Map<Integer, String> map) {
        recordException(2, 1, subType, reason, map);
    }

    /**
     * The reason is set only when it is non-null and non-empty. Data is copied entry by entry with
     * each Integer key unboxed, so a null key would throw on intValue. send runs before the info
     * log, so an exception from send skips the log line.
     */
    private static void recordException(int level, int userUse, String subType, String reason, Map<Integer, String> data) {
        PolicyEventBuilder exception = new PolicyEventBuilder(10117, sPackageVersion, level, userUse);
        exception.setSubType(subType);
        if (!TextUtils.isEmpty(reason)) {
            exception.setReason(reason);
        }
        if (data != null && data.size() > 0) {
            for (Map.Entry<Integer, String> entry : data.entrySet()) {
                exception.putData(entry.getKey().intValue(), entry.getValue());
            }
        }
        exception.send();
        LogUtils.i(TAG, "recordException, subType:" + subType + ", reason: " + reason);
    }

    /**
     * Returns an empty map, not null, for null or empty content, so recordException sees size 0
     * and adds no data; otherwise the single entry is key 1. For example, "pkg/.Main" gives {1:
     * "pkg/.Main"}.
     */
    private static Map<Integer, String> getMapSavedContent(String content) {
        Map<Integer, String> map = new HashMap<>(1);
        if (!TextUtils.isEmpty(content)) {
            map.put(1, content);
        }
        return map;
    }

    public static void recordUpSlideServerIsNull() {
        recordLevelTwoException(UP_SLIDE_FAILED_SUBTYPE, REASON_UPSLIDE_IS_NULL);
    }

    public static void recordUpSlideRemoteException() {
        recordLevelTwoException(UP_SLIDE_FAILED_SUBTYPE, REASON_REMOTE_EXCEPTION);
    }

    public static void recordLastAnimationUnfinished() {
        recordLevelTwoExceptionNoReason(LAST_ANIMATION_UNFINISHED_SUBTYPE);
    }

    public static void recordScheduleTimeOut() {
        recordLevelTwoExceptionNoReason(SCHEDULE_TIME_OUT_SUBTYPE);
    }

    public static void recordFrameworkCallbackTimeOut() {
        recordLevelTwoExceptionNoReason(FRAMEWORK_CALLBACK_TIME_OUT_SUBTYPE);
    }

    /**
     * For example, recordRecentsOpenAppTimeOut("pkg/.Main") sends subtype 10117_13, reason
     * 10117_13_1 and data {1: "pkg/.Main"}; a null name sends the same event without data.
     */
    public static void recordRecentsOpenAppTimeOut(String componentName) {
        recordLevelTwoExceptionWithData(RECENTS_OPEN_APP_FAILED_SUBTYPE, REASON_TIME_OUT, getMapSavedContent(componentName));
    }

    /**
     * Same subtype and data handling as the timeout report; only the reason code differs, so the
     * two cases stay apart in the collected events.
     */
    public static void recordRecentsOpenAppException(String componentName) {
        recordLevelTwoExceptionWithData(RECENTS_OPEN_APP_FAILED_SUBTYPE, REASON_START_ACTIVITY_EXCEPTION, getMapSavedContent(componentName));
    }

    public static void recordRecentsLandscapeLayoutException() {
        recordLevelTwoException(LANDSCAPE_RECENTS_LAYOUT_EXCEPTION_SUBTYPE, REASON_LAUNCHER_LANDSCAPE);
    }

    public static void recordOpenRecentsLayoutUninitialized() {
        recordLevelTwoException(OPEN_RECENTS_FAILED_SUBTYPE, REASON_LAYOUT_UNINITIALIZED);
    }

    /**
     * Sends nine events through the same send path as real failures, so each call to this method
     * produces reports that look like genuine ones.
     */
    public static void testFFPMUtilsFunctions() {
        recordUpSlideServerIsNull();
        recordUpSlideRemoteException();
        recordLastAnimationUnfinished();
        recordScheduleTimeOut();
        recordFrameworkCallbackTimeOut();
        recordRecentsOpenAppTimeOut("com.bbk.launcher2.test_time_out");
        recordRecentsOpenAppException("com.bbk.launcher2.test_exception");
        recordRecentsLandscapeLayoutException();
        recordOpenRecentsLayoutUninitialized();
    }
}
