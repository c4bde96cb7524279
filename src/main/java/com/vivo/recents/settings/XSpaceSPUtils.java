/*
 * Static helpers that read and write two boolean flags in the launcher's shared preferences file,
 * through the application context. The getters default to false. The HasInited variants report
 * whether a key has ever been written, which tells "never set" apart from a stored false. Every
 * read and write goes through getSharedPreferences. When the normal storage throws
 * IllegalStateException, it falls back to device-protected storage.
 */
package com.vivo.recents.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.vivo.recents.RecentsApplication;
import com.vivo.recents.util.LogUtils;

public class XSpaceSPUtils {

    /**
     * Resolved once when the class loads and reused by every call.
     */
    private static final Context APPLICATION_CONTEXT = RecentsApplication.getRightApplication();

    private static final String SP_LAUNCHER_PREFERENCES = "com.bbk.launcher2.prefs";
    private static final String XSPACE_HIDDEN_TASK_STATE = "xspace_hidden_recent_task";
    private static final String XSPACE_OPEND_STATE = "xspace_opend_state";

    private static boolean getBoolean(String spName, String key, boolean defaultValue){
        return getSharedPreferences(spName).getBoolean(key, defaultValue);
    }

    private static SharedPreferences getSharedPreferences(String spName) {
        SharedPreferences sp;
        try {
            // On Android, credential-protected preferences throw IllegalStateException while that
            // storage is locked. The fallback then opens the same-named file in device-protected
            // storage, which is a separate file from the credential-protected one.
            sp = APPLICATION_CONTEXT.getSharedPreferences(spName, Context.MODE_PRIVATE);
        } catch (IllegalStateException e) {
            LogUtils.d(TAG, "SharedPreferences IllegalStateException", e);
            sp = APPLICATION_CONTEXT.createDeviceProtectedStorageContext()
                    .getSharedPreferences(spName, Context.MODE_PRIVATE);
        }

        return sp;
    }

    public static boolean getXSpaceOpendState() {
        return getBoolean(SP_LAUNCHER_PREFERENCES, XSPACE_OPEND_STATE, false);
    }

    public static boolean getXSpaceOpendStateHasInited() {
        return hasSharedPreferenceKey(SP_LAUNCHER_PREFERENCES, XSPACE_OPEND_STATE);
    }

    public static boolean getXspaceHiddenTaskState() {
        return getBoolean(SP_LAUNCHER_PREFERENCES, XSPACE_HIDDEN_TASK_STATE, false);
    }

    public static boolean getXspaceHiddenTaskStateHasInited() {
        return hasSharedPreferenceKey(SP_LAUNCHER_PREFERENCES, XSPACE_HIDDEN_TASK_STATE);
    }

    public static boolean hasSharedPreferenceKey(String spName, String key) {
        SharedPreferences sp = getSharedPreferences(spName);
        return sp.contains(key);
    }

    private static void saveSharedPreferences(String spName, String key, Object value) {
        SharedPreferences.Editor editor = getSharedPreferences(spName).edit();
        // Chooses the editor method by runtime type; the boolean setters below arrive as Boolean
        // and use putBoolean. Any other non-null object is stored through toString(). A null value
        // writes nothing, but apply() still runs.
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            if (value != null) {
                editor.putString(key, value.toString());
            }
        }
        editor.apply();
    }

    public static void setXspaceHiddenTaskState(boolean value) {
        saveSharedPreferences(SP_LAUNCHER_PREFERENCES, XSPACE_HIDDEN_TASK_STATE, value);
    }

    public static void setXspaceOpendState(boolean value) {
        saveSharedPreferences(SP_LAUNCHER_PREFERENCES, XSPACE_OPEND_STATE, value);
    }

    /**
     * This is a static field, so it is initialized during class loading, before any static method
     * that logs with it can run.
     */
    private static final String TAG = XSpaceSPUtils.class.getSimpleName();
}
