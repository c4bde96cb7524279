/*
 * Exposes recents privacy and layout settings to other processes through a content provider keyed
 * by URI path. Writes go through insert, which uses the static matcher to route each path to a
 * SharedPreferences setter, a save of the privacy list through the helper, or a delayed kill of
 * this process, and then notifies observers of that URI. Reads go through query, which compares
 * the raw path and fills a two-column cursor of (packageName, type) rows, where type is a fixed
 * integer tag for each section. ALL_INFO combines several sections in one cursor. onCreate must
 * run before the privacy setters, since they use the preferences it opens.
 */
package com.vivo.recents.blur;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.recents.settings.WhiteListHelper;
import com.vivo.recents.util.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BlurRecentsAppProvider extends ContentProvider {
    /**
     * Used in every matcher registration and in BLUR_APP_URI_PREFIX, so client URIs must carry
     * exactly this authority for insert to match them.
     */
    public static final String AUTHORITY = "com.bbk.launcher2.recents.blurapp";
    public static final String RECENTS_BLUR_APP = "/recents_blur_app"; // id 101
    public static final String PRIVACY_SETTING_SWITCH = "/privacy_setting_switch"; // id 102

    public static final String CLOSED_RECENTS_BLUR_APP = "/closed_recents_blur_app";// id 104 / 106
    public static final String DYNAMIC_PRIVACY_APP = "/dynamic_privacy_app";// id 105
    public static final String DYNAMIC_SETTING_SWITCH = "/dynamic_setting_switch";//id 103
    // 软件上锁临时解锁列表
    public static final String SOFTWARE_LOCK_APP = "/software_lock_app";
    /**
     * Only insert acts on this path; query adds no rows for it.
     */
    public static final String KILL_RECENTS_PROCESS = "/kill_recents_process";

    public static final String LAYOUT_MODE = "/layout_mode"; // 布局模式

    public static final String LAYOUT_MODE_INNER = "/layout_mode_inner"; // 布局模式内侧

    /**
     * Query-only path that is not registered with the matcher, so an insert to it only triggers
     * the change notification.
     */
    public static final String ALL_CLOSED_RECENT_BLUR_APP = "/all_closed_recents_blur_app";

    public static final String BLUR_APP_URI_PREFIX = "content://" + AUTHORITY;
    /**
     * Query-only aggregate path that returns the dynamic switch, privacy switch, self list, last
     * checked app, dynamic list and software lock list in one cursor, but not the layout modes or
     * the full closed list.
     */
    public static final String ALL_INFO = "/all_info";

    private static final String TAG = "BlurRecentsAppProvider";
    private static final String PRIVACY_SETTING_SP_NAME = "privacy_settings";
    /**
     * Delay in milliseconds before the kill runnable fires; a repeated kill insert within this
     * window restarts the countdown.
     */
    private static final long DELAY_TO_KILL_PROCESS = 3000L;
    /**
     * Match codes returned by sUriMatcher; they are separate from the type tags written into query
     * rows.
     */
    private static final int SELFPRIVACYLIST = 0;
    private static final int PRIVACYSETTING = 1;
    private static final int DYNAMICPRIVACYSETTING = 2;
    private static final int LAYOUTMODESETTING = 3;
    private static final int KILL_PROCESS = 4;

    private static final int LAYOUTMODESETTINGINNER = 5;

    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Opened in onCreate; holds the two privacy switches written by insert.
     */
    private SharedPreferences mPrivacySettingsSp;
    /**
     * Bound to the main looper, so the delayed kill runs on the main thread whichever thread
     * called insert.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Kills the current process by its own pid; only the KILL_PROCESS branch of insert schedules
     * it.
     */
    private Runnable mKillRunnable = () -> {
        LogUtils.i(TAG, "killProcess");
        Process.killProcess(Process.myPid());
    };

    static {
        // Only these six paths are matched; any other path falls to the default branch of insert.
        sUriMatcher.addURI(AUTHORITY, RECENTS_BLUR_APP, SELFPRIVACYLIST);
        sUriMatcher.addURI(AUTHORITY, PRIVACY_SETTING_SWITCH, PRIVACYSETTING);
        sUriMatcher.addURI(AUTHORITY, DYNAMIC_SETTING_SWITCH, DYNAMICPRIVACYSETTING);
        sUriMatcher.addURI(AUTHORITY, LAYOUT_MODE, LAYOUTMODESETTING);
        sUriMatcher.addURI(AUTHORITY, LAYOUT_MODE_INNER, LAYOUTMODESETTINGINNER);
        sUriMatcher.addURI(AUTHORITY, KILL_RECENTS_PROCESS, KILL_PROCESS);
    }

    @Override
    public boolean onCreate() {
        mPrivacySettingsSp = getContext().getSharedPreferences(PRIVACY_SETTING_SP_NAME,
                Context.MODE_PRIVATE);
        return true;
    }

    /**
     * Layout modes live in a preferences file separate from the privacy switches; apply updates
     * the in-memory value at once, so a following query already sees the new mode.
     */
    private void setLayoutMode(int mode) {
        getContext().getSharedPreferences("pref_recents", Context.MODE_PRIVATE).edit()
                .putInt("recents_layout_mode", mode)
                .apply();
    }

    /**
     * Returns 0 when no outer layout mode has been stored.
     */
    private int getLayoutMode() {
        return getContext().getSharedPreferences("pref_recents", Context.MODE_PRIVATE)
                .getInt("recents_layout_mode", 0);
    }

    private void setInnerLayoutMode(int mode) {
        getContext().getSharedPreferences("pref_recents", Context.MODE_PRIVATE).edit()
                .putInt("recents_layout_mode_inner", mode)
                .apply();
    }

    /**
     * Falls back to the outer mode when no inner mode is stored, and to 4 when neither exists; for
     * example, an outer mode of 2 with no inner key returns 2.
     */
    private int getInnerLayoutMode() {
        SharedPreferences sp = getContext().getSharedPreferences("pref_recents", Context.MODE_PRIVATE);
        return sp.getInt("recents_layout_mode_inner",
                sp.getInt("recents_layout_mode", 4));
    }

    /**
     * The list is handed to the helper singleton, which decides how it is stored.
     */
    private void setSelfPrivacyList(List<String> packageNames) {
        WhiteListHelper whiteListHelper = WhiteListHelper.getInstance(getContext(), true);
        whiteListHelper.saveSelfPrivacyPkgnames(packageNames);
    }

    private void setPrivacySetting(boolean isOn) {
        SharedPreferences.Editor editor = mPrivacySettingsSp.edit();
        editor.putBoolean("recent_privacy_setting", isOn);
        editor.apply();
    }

    private void setDynamicPrivacySetting(boolean isOn) {
        SharedPreferences.Editor editor = mPrivacySettingsSp.edit();
        editor.putBoolean("recent_dynamic_privacy_setting", isOn);
        editor.apply();
    }


    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        LogUtils.i(TAG, "insert: " + uri + ", " + values);
        // Each settings path reads one fixed key from values, so the caller must supply that key
        // with the expected type.
        int match = sUriMatcher.match(uri);
        switch (match) {
            case SELFPRIVACYLIST:
                // The list arrives as one comma-joined string; for example "a,b" is saved as [a,
                // b], and an absent key saves an empty list.
                String privacyListString = (String) values.get("recent_self_privacy_list_setting");
                setSelfPrivacyList(privacyListString == null ? new ArrayList<>()
                        : Arrays.asList(privacyListString.split(",")));
                break;
            case PRIVACYSETTING:
                setPrivacySetting(values.getAsBoolean("recent_privacy_setting"));
                break;
            case DYNAMICPRIVACYSETTING:
                setDynamicPrivacySetting(values.getAsBoolean("recent_dynamic_privacy_setting"));
                break;
            case LAYOUTMODESETTING:
                setLayoutMode(values.getAsInteger("recent_layout_setting"));
                break;
            case LAYOUTMODESETTINGINNER:
                setInnerLayoutMode(values.getAsInteger("recent_layout_setting_inner"));
                break;
            case KILL_PROCESS:
                // Removing before posting keeps at most one kill pending, so each new kill insert
                // pushes the kill back to 3 seconds after the latest call.
                mHandler.removeCallbacks(mKillRunnable);
                mHandler.postDelayed(mKillRunnable, DELAY_TO_KILL_PROCESS);
                break;
            default:
                break;
        }
        // Runs for every path, including unmatched ones, so observers of any URI under this
        // authority hear about each insert.
        getContext().getContentResolver().notifyChange(uri, null);
        return uri;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The column names are the same for all paths; switch and layout rows put a boolean or int
        // in the packageName column instead of a package name.
        MatrixCursor matrixCursor = new MatrixCursor(new String[]{"packageName", "type"});
        // Dispatch uses the raw path string rather than sUriMatcher, so query also serves paths
        // that insert does not register.
        String path = uri.getPath();
        LogUtils.d(TAG, "call query" + path);
        WhiteListHelper whiteListHelper = WhiteListHelper.getInstance(getContext(),  true);
        // Settings in the helper are refreshed before either switch row is read.
        if (ALL_INFO.equals(path) || DYNAMIC_SETTING_SWITCH.equals(path)
                || PRIVACY_SETTING_SWITCH.equals(path)) {
            whiteListHelper.updateRecentsSettings();
        }
        if (ALL_INFO.equals(path) || DYNAMIC_SETTING_SWITCH.equals(path)) {
            if (!whiteListHelper.getIsPrivacySettingOn()) {
                whiteListHelper.updateRecentsSettings();
            }
            // One row carrying the dynamic switch state, tagged 103.
            matrixCursor.addRow(new Object[]{
                    whiteListHelper.getIsDynamicSettingOn(),
                    103});
        }
        if (ALL_INFO.equals(path) || PRIVACY_SETTING_SWITCH.equals(path)) {
            if (!whiteListHelper.getIsPrivacySettingOn()) {
                whiteListHelper.updateRecentsSettings();
            }
            // One row carrying the privacy switch state, tagged 102.
            matrixCursor.addRow(new Object[]{
                    whiteListHelper.getIsPrivacySettingOn(),
                    102});
        }
        if (ALL_INFO.equals(path) || RECENTS_BLUR_APP.equals(path)) {
            // Each self-chosen privacy package gets its own row tagged 101; an empty list adds
            // nothing.
            whiteListHelper.getSelfPrivacyList().forEach(
                    itemPckName -> {
                        matrixCursor.addRow(new Object[]{
                                itemPckName, 101});
                    }
            );
        }
        // When the helper holds a last-checked app, it adds one row tagged 106 if its boolean is
        // true and 104 otherwise.
        if ((ALL_INFO.equals(path) || CLOSED_RECENTS_BLUR_APP.equals(path)) && whiteListHelper.getLastCheckApp() != null) {
            matrixCursor.addRow(new Object[]{
                    whiteListHelper.getLastCheckApp().first,
                    (whiteListHelper.getLastCheckApp().second
                            ? 106
                            : 104)});
        }
        if (ALL_INFO.equals(path) || DYNAMIC_PRIVACY_APP.equals(path)) {
            // Each dynamic privacy package gets its own row tagged 105.
            whiteListHelper.getmDynamicPrivacyAppList().forEach(
                    itemPckName -> {
                        matrixCursor.addRow(new Object[]{
                                itemPckName, 105});
                    }
            );

        }
        if (ALL_INFO.equals(path) || SOFTWARE_LOCK_APP.equals(path)) {
            // Each temporarily unlocked package gets its own row tagged 106.
            whiteListHelper.getSoftwareLockAppsTempLockList().forEach(
                    itemPckName -> {
                        matrixCursor.addRow(new Object[]{itemPckName, 106});
                    });
        }
        // Layout rows appear only for their own paths, never under ALL_INFO; tags are 107 for the
        // outer mode and 110 for the inner mode.
        if (LAYOUT_MODE.equals(path)) {
            matrixCursor.addRow(new Object[]{getLayoutMode(),
                    107});
        }
        if (LAYOUT_MODE_INNER.equals(path)) {
            matrixCursor.addRow(new Object[]{getInnerLayoutMode(),
                    110});
        }
        if (ALL_CLOSED_RECENT_BLUR_APP.equals(path)) {
            // When the helper has not yet filled the closed list, it is reloaded before rows are
            // built, so the rows come from a fresh load rather than an unset list.
            if (!whiteListHelper.ismHasOccurRecentWriteClosedRecentBlurPkgList()) {
                LogUtils.e(TAG, "occur recent not get closed blur app,but launcher deal query");
                whiteListHelper.updateClosedRecentBlurPkgList();
            }
            // Each closed package gets its own row tagged 109.
            whiteListHelper.getClosedRecentBlurPkgList().forEach(
                    itemPckName -> {
                        matrixCursor.addRow(new Object[]{
                                itemPckName, 109});
                    }
            );
        }
        LogUtils.d(TAG, "query: " + matrixCursor.getCount());
        // An unknown path returns an empty cursor that still has both columns, never null.
        return matrixCursor;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        // Returns the full URI string as the type rather than a MIME type.
        return uri.toString();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates and deletes change nothing and report zero affected rows.
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
