/*
 * Exposes recent-tasks privacy settings to other processes as a content provider. The settings are
 * a list of package names kept through WhiteListHelper, plus two boolean flags kept in the
 * privacy_settings preferences file. query matches the URI against sUriMatcher and answers with a
 * one-column cursor holding the value as text. insert reads the matching key from ContentValues,
 * writes it, then notifies observers of that URI. onCreate must run first, because the flag
 * getters and setters use the preferences it opens.
 */
package com.vivo.recents.settings;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vivo.recents.util.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecentsSettingsProvider extends ContentProvider {

    private Context mContext;
    private static final String TAG="RecentsSettingsProvider";

    private SharedPreferences mSelfPrivacySp;
    private SharedPreferences mPrivacySettingsSp;
    public static final String SELF_PRIVACY_PREFS_NAME = "upslide_self_privacy_apps";
    public static final String SELF_PRIVACY_COUNT_KEY = "upslide_self_privacy_count";
    private static final String PRIVACY_SETTING_SP_NAME = "privacy_settings";
    public static final String AUTHORITY = "com.vivo.recents.selfprivacy.provider";
    private static final int SELFPRIVACYLIST = 0;
    private static final int PRIVACYSETTING = 1;
    private static final int DYNAMICPRIVACYSETTING = 2;
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    public static final String SEPARATOR = ",";

    /**
     * The list comes from WhiteListHelper's own storage and may be null, which query handles.
     */
    private List<String> getSelfPrivacyList() {
        WhiteListHelper helper = WhiteListHelper.getInstance(mContext,true);
        return helper.getSelfPrivacyPkgnamesFromSharedPrefs();
    }

    /**
     * Defaults to true when the key has never been written, so a fresh install reports the setting
     * as enabled.
     */
    private boolean getPrivacySetting() {
        return mPrivacySettingsSp.getBoolean("recent_privacy_setting", true);
    }

    private boolean getDynamicPrivacySetting() {
        return mPrivacySettingsSp.getBoolean("recent_dynamic_privacy_setting", true);
    }

    private void setSelfPrivacyList(List<String> list) {
        WhiteListHelper helper = WhiteListHelper.getInstance(mContext,true);
        helper.saveSelfPrivacyPkgnames(list);
    }

    /**
     * apply() writes to disk asynchronously but updates the in-memory value at once, so a query
     * right after an insert already sees the new value.
     */
    private void setPrivacySetting(boolean isEnabled) {
        SharedPreferences.Editor editor = mPrivacySettingsSp.edit();
        editor.putBoolean("recent_privacy_setting", isEnabled);
        editor.apply();
    }

    private void setDynamicPrivacySetting(boolean isEnabled) {
        SharedPreferences.Editor editor = mPrivacySettingsSp.edit();
        editor.putBoolean("recent_dynamic_privacy_setting", isEnabled);
        editor.apply();
    }

    static {
        // Paths are compared exactly and case-sensitively, so "privacySetting" and
        // "dynamicprivacysetting" must be used with exactly this casing.
        sUriMatcher.addURI(AUTHORITY, "selfprivacylist", SELFPRIVACYLIST);
        sUriMatcher.addURI(AUTHORITY,"privacySetting",PRIVACYSETTING);
        sUriMatcher.addURI(AUTHORITY,"dynamicprivacysetting",DYNAMICPRIVACYSETTING);
    }

    /**
     * A null or empty value yields a cursor with the column but zero rows, so callers get
     * getCount() == 0 rather than a null cell.
     */
    public Cursor createSingleCursor(String columName, String cellValue) {
        MatrixCursor cursor = new MatrixCursor(new String[]{columName}, 1);
        if (!TextUtils.isEmpty(cellValue)) {
            cursor.addRow(new Object[]{cellValue});
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        // Caches the context and opens both preferences files once; the accessor methods rely on
        // these fields being set here.
        mContext = getContext();
        mSelfPrivacySp = mContext.getSharedPreferences(SELF_PRIVACY_PREFS_NAME,Context.MODE_PRIVATE);
        mPrivacySettingsSp = mContext.getSharedPreferences(PRIVACY_SETTING_SP_NAME, Context.MODE_PRIVATE);
        return true;
    }

    // 外部读一下自我隐私列表开关对应的值
    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] strings, @Nullable String s, @Nullable String[] strings1, @Nullable String s1) {
        LogUtils.i(TAG,"query: "+uri);
        List<String> list;
        Cursor cursor = null;
        boolean isEnabled;
        // A URI that matches none of the registered paths falls to default and returns a null
        // cursor.
        switch (sUriMatcher.match(uri)) {
            case SELFPRIVACYLIST:
                list = getSelfPrivacyList();
                String cellStr = null;
                // Joins the packages into one cell: ["a"] gives "a", ["a","b"] gives "a,b". A null
                // or empty list leaves cellStr null, which produces an empty cursor.
                if (list != null && list.size() == 1) {
                    cellStr = list.get(0);
                } else if (list != null && list.size() > 1) {
                    cellStr = String.join(",",list);
                }
                cursor = createSingleCursor("recent_self_privacy_list_setting", cellStr);
                break;
            case PRIVACYSETTING:
                isEnabled = getPrivacySetting();
                // The boolean travels as the text "true" or "false", so readers must parse the
                // string.
                cursor = createSingleCursor("recent_privacy_setting", String.valueOf(isEnabled));
                break;
            case DYNAMICPRIVACYSETTING:
                isEnabled = getDynamicPrivacySetting();
                cursor = createSingleCursor("recent_privacy_setting", String.valueOf(isEnabled));
                break;
            default:
                break;
        }
        return cursor;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // Returns an empty MIME type for every URI.
        return "";
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues) {
        LogUtils.i(TAG,"insert: "+uri+", "+contentValues);
        switch (sUriMatcher.match(uri)) {
            case SELFPRIVACYLIST:
                // Reverses the join done in query: "a,b" splits into [a, b]. When the key is
                // absent, an empty list is saved, which clears the stored list.
                String privacyListString = (String) contentValues.get("recent_self_privacy_list_setting");
                List<String> list = privacyListString == null ? new ArrayList<>()
                        : Arrays.asList(privacyListString.split(SEPARATOR));
                setSelfPrivacyList(list);
                break;
            case PRIVACYSETTING:
                boolean isEnabled = contentValues.getAsBoolean("recent_privacy_setting");
                setPrivacySetting(isEnabled);
                break;
            case DYNAMICPRIVACYSETTING:
                boolean isDynamicEnabled = contentValues.getAsBoolean("recent_dynamic_privacy_setting");
                setDynamicPrivacySetting(isDynamicEnabled);
                break;
            default:
                break;
        }
        // Runs for every URI that reaches this point, so observers registered on it re-query. The
        // method returns the same URI it was given rather than a row URI.
        getContext().getContentResolver().notifyChange(uri, null);
        return uri;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String s, @Nullable String[] strings) {
        // Deleting is not supported, and the method always reports zero rows affected.
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues contentValues, @Nullable String s, @Nullable String[] strings) {
        // Updates go through insert instead; this method always returns 0.
        return 0;
    }
}
